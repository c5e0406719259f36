/*
 * Returns sub as a percent of total, or 0 when total is 0, rounded to one decimal by formatting
 * and parsing back; e.g. 1 of 3 gives 33.3.
 */
package app.percent;

import java.text.DecimalFormat;

public class PercentUtil {
	public static final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("0.0");
	
	public static float percent(long sub, long total) {
		if (total == 0) {
			return 0;
		} else {
			float ret = sub * 100f / total;
			if (!Float.isNaN(ret)) {
				try {
					ret = Float.valueOf(DECIMAL_FORMAT.format(ret));
				} catch (Exception e) {}
			}
			return ret;
		}
	}
}
