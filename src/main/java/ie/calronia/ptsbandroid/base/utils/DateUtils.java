/*
 * Each helper adds on a Calendar in the device's default time zone and returns a new Date; the
 * Date passed in is not changed.
 */
package ie.calronia.ptsbandroid.base.utils;

import java.util.Calendar;
import java.util.Date;

/** Date arithmetic on the device's calendar. */
public final class DateUtils {

    private DateUtils() {
    }

    public static Date addDays(Date date, int days) {
        return add(date, Calendar.DAY_OF_YEAR, days);
    }

    public static Date addMonths(Date date, int months) {
        return add(date, Calendar.MONTH, months);
    }

    /**
     * Calendar.add clamps the day, so 31 January plus one month gives the last day of February.
     */
    private static Date add(Date date, int field, int amount) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(field, amount);
        return calendar.getTime();
    }
}
