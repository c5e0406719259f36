/*
 * Reads battery charge and temperature from the battery-changed broadcast, using the context held
 * by AppContext. It converts the raw extras into a percent and whole degrees.
 */
package thor.util;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

public class BatteryUtil {
    private final static Intent getBatteryIntent() {
        // A null receiver registers nothing and only returns the last sticky battery intent.
        return AppContext.getContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    public static int getBatteryPercent() {
        return computePercent(getBatteryIntent());
    }

    public static int computePercent(Intent batteryIntent) {
        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // Multiplying before dividing keeps integer precision: a level of 45 on a scale of 50
        // gives 4500 / 50 = 90.
        return level * 100 / scale;
    }

    public static int getBatteryTemperature() {
        return computeTemperature(getBatteryIntent());
    }

    public static int computeTemperature(Intent batteryIntent) {
        int temperature = batteryIntent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);
        // The extra is in tenths of a degree Celsius, so 357 becomes 35 and the fraction is
        // dropped.
        return temperature / 10;
    }


}
