/*
 * Reads the current hour from a Calendar in the device's default time zone.
 */
package in.ubee.private_;

import java.util.Calendar;

public final class TimeUtils {

    private TimeUtils() {}

    /**
     * @return the local hour of the day, 0 to 23
     */
    public static int getHourOfDay() {
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    }
}
