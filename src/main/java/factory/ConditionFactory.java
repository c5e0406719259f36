/*
 * Builds download-condition objects from their string names for a given executor. One process-wide
 * factory holds the application context. getInstance creates that factory once, with
 * double-checked locking. create makes a new condition on every call, so two calls with the same
 * name give two separate objects.
 */
package factory;

import android.content.Context;

import app.download.condition.DeviceStorageOkCondition;
import app.download.condition.PowerOrChargingCondition;

import com.nearme.thor.app.condition.impl.GamingCondition;
import com.nearme.thor.app.condition.impl.NetworkCondition;
import com.nearme.thor.app.condition.impl.ScreenOffCondition;

import java.util.concurrent.Executor;

import condition.Condition;

/**
 * Makes the download conditions by name: network, power (enough battery or charging), storage,
 * screen off and game mode. An unknown name gives null.
 */
public class ConditionFactory {

    /** Battery level (percent) under which downloads wait unless the device is charging. */
    public static final int POWER_THRESHOLD = 15;

    private static volatile ConditionFactory instance;

    private final Context context;

    private ConditionFactory(Context context) {
        this.context = context;
    }

    public static ConditionFactory getInstance(Context context) {
        if (instance == null) {
            synchronized (ConditionFactory.class) {
                if (instance == null) {
                    // Only the first call's context is kept, and later contexts are ignored.
                    // Taking the application context keeps the singleton from holding an activity.
                    // A null first context leaves every condition built with a null context.
                    instance = new ConditionFactory(context != null ? context.getApplicationContext() : null);
                }
            }
        }
        return instance;
    }

    public Condition create(String name, Executor executor) {
        if (name == null) {
            return null;
        }
        // Names must match exactly, case included; "networkcondition" falls to default and gives
        // null.
        switch (name) {
            case "NetworkCondition":
                return new NetworkCondition(context, executor);
            case "PowerEngoughOrInChargeCondition":
                return new PowerOrChargingCondition(POWER_THRESHOLD, context, executor);
            case "DeviceStorageOkCondition":
                return new DeviceStorageOkCondition(context, executor);
            case "ScreenOffCondition":
                return new ScreenOffCondition(context, executor);
            case "GamingCondition":
                return new GamingCondition(context, executor);
            default:
                return null;
        }
    }
}
