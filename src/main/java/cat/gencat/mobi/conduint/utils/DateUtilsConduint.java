/*
 * Date and time text helpers for the driving screens and reports. They build unpadded
 * day/month/year strings for today and yesterday, two-digit hour-minute strings with ':' or '.',
 * localized day and month names from resources, and elapsed-time labels. getTextForDay and
 * getTextForDayMonthYear compare against the same unpadded format, so dates passed in must use it.
 * Every value uses the current clock in the default time zone, and getInstance hands out one
 * shared instance.
 */
package cat.gencat.mobi.conduint.utils;

import android.content.Context;

import cat.gencat.mobi.conduint.R;
import cat.gencat.mobi.conduint.beans.Constants;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtilsConduint {
    public static DateUtilsConduint dateUtilsConduint = null;

    public static DateUtilsConduint getInstance() {
        if (dateUtilsConduint == null) {
            dateUtilsConduint = new DateUtilsConduint();
        }

        return dateUtilsConduint;
    }

    /**
     * Not zero-padded and the month is 1-based: the fifth day of the third month gives "5/3/" plus
     * the four-digit year.
     */
    public String getDayMounthYearFormatted() {
        Calendar calendar = Calendar.getInstance();
        return String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)) + "/" + String.valueOf(calendar.get(Calendar.MONTH) + 1) + "/" + String.valueOf(calendar.get(Calendar.YEAR));
    }

    /**
     * Calendar.add crosses month and year boundaries, so on the first of a month this gives the
     * last day of the previous month.
     */
    public String getDayMounthYearYesterdayFormatted() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        return String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)) + "/" + String.valueOf(calendar.get(Calendar.MONTH) + 1) + "/" + String.valueOf(calendar.get(Calendar.YEAR));
    }

    /**
     * Zero-padded 24-hour time: 9:05 gives "09:05".
     */
    public String getHour() {
        Calendar calendar = Calendar.getInstance();
        DecimalFormat decimalFormat = new DecimalFormat("00");
        return decimalFormat.format(calendar.get(Calendar.HOUR_OF_DAY)) + ":" + decimalFormat.format(calendar.get(Calendar.MINUTE));
    }

    public long getTimeInMillis() {
        return System.currentTimeMillis();
    }

    public String getHourCatFormat() {
        Calendar calendar = Calendar.getInstance();
        DecimalFormat decimalFormat = new DecimalFormat("00");
        return decimalFormat.format(calendar.get(Calendar.HOUR_OF_DAY)) + "." + decimalFormat.format(calendar.get(Calendar.MINUTE));
    }

    /**
     * Adds one hour and wraps past midnight: 23.40 gives "00.40". Minutes are unchanged and the
     * date is not advanced.
     */
    public String getHourSum1CatFormat() {
        Calendar calendar = Calendar.getInstance();
        DecimalFormat decimalFormat = new DecimalFormat("00");
        return decimalFormat.format((calendar.get(Calendar.HOUR_OF_DAY) + 1) % 24) + "." + decimalFormat.format(calendar.get(Calendar.MINUTE));
    }

    /**
     * A padded input such as "05/03/…" never matches today or yesterday and is returned as given.
     */
    public String getTextForDay(Context context, String strDate) {
        String strConvertedDate;

        if (strDate.contentEquals(getDayMounthYearFormatted())) {
            strConvertedDate = context.getString(R.string.title_today);
        } else if (strDate.contentEquals(getDayMounthYearYesterdayFormatted())) {
            strConvertedDate = context.getString(R.string.title_yesterday);
        } else {
            strConvertedDate = strDate;
        }

        return strConvertedDate;
    }

    /**
     * Returns null, not the date text, when the date is neither today nor yesterday. The month
     * must be 1-based for the comparison to match.
     */
    public String getTextForDayMonthYear(Context context, int day, int mounth, int year) {
        String strDate = day + "/" + mounth + "/" + year;

        if (strDate.contentEquals(getDayMounthYearFormatted())) {
            return context.getString(R.string.title_today);
        } else if (strDate.contentEquals(getDayMounthYearYesterdayFormatted())) {
            return context.getString(R.string.title_yesterday);
        }

        return null;
    }

    /**
     * The final return is reached only if DAY_OF_WEEK is none of the seven constants.
     */
    public String getNameOfDay(Context context) {
        Calendar calendar = Calendar.getInstance();

        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);

        if (dayOfWeek == Calendar.SATURDAY) {
            return context.getString(R.string.driving_day_saturday);
        }

        if (dayOfWeek == Calendar.SUNDAY) {
            return context.getString(R.string.driving_day_sunday);
        }

        if (dayOfWeek == Calendar.MONDAY) {
            return context.getString(R.string.driving_day_monday);
        }

        if (dayOfWeek == Calendar.TUESDAY) {
            return context.getString(R.string.driving_day_tuesday);
        }

        if (dayOfWeek == Calendar.WEDNESDAY) {
            return context.getString(R.string.driving_day_wednesday);
        }

        if (dayOfWeek == Calendar.THURSDAY) {
            return context.getString(R.string.driving_day_thursday);
        }

        if (dayOfWeek == Calendar.FRIDAY) {
            return context.getString(R.string.driving_day_friday);
        }

        return context.getString(R.string.driving_day_sunday);
    }

    /**
     * Gives day, localized month name and year, for example "5 <March text> <year>". If no month
     * constant matches, the month part is empty.
     */
    public String getDateDetailed(Context context) {
        Calendar calendar = Calendar.getInstance();

        String strMonth = "";
        int iMonth = calendar.get(Calendar.MONTH);

        if (iMonth == Calendar.JANUARY) {
            strMonth = context.getString(R.string.driving_month_jan);
        } else if (iMonth == Calendar.FEBRUARY) {
            strMonth = context.getString(R.string.driving_month_feb);
        } else if (iMonth == Calendar.MARCH) {
            strMonth = context.getString(R.string.driving_month_mar);
        } else if (iMonth == Calendar.APRIL) {
            strMonth = context.getString(R.string.driving_month_apr);
        } else if (iMonth == Calendar.MAY) {
            strMonth = context.getString(R.string.driving_month_may);
        } else if (iMonth == Calendar.JUNE) {
            strMonth = context.getString(R.string.driving_month_jun);
        } else if (iMonth == Calendar.JULY) {
            strMonth = context.getString(R.string.driving_month_jul);
        } else if (iMonth == Calendar.AUGUST) {
            strMonth = context.getString(R.string.driving_month_ago);
        } else if (iMonth == Calendar.SEPTEMBER) {
            strMonth = context.getString(R.string.driving_month_set);
        } else if (iMonth == Calendar.OCTOBER) {
            strMonth = context.getString(R.string.driving_month_oct);
        } else if (iMonth == Calendar.NOVEMBER) {
            strMonth = context.getString(R.string.driving_month_nov);
        } else if (iMonth == Calendar.DECEMBER) {
            strMonth = context.getString(R.string.driving_month_dec);
        }

        return String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)) + " " + strMonth + " " + String.valueOf(calendar.get(Calendar.YEAR));
    }

    /**
     * 24-hour format in the default locale and time zone; getTimeCat uses the same pattern with a
     * dot.
     */
    public String getTime() {
        return new SimpleDateFormat("HH:mm").format(new Date());
    }

    public String getTimeCat() {
        return new SimpleDateFormat("HH.mm").format(new Date());
    }

    /**
     * Treats timeInMillis as a duration, and hours wrap at 24. Example: 5,400,000 ms gives 1 hour
     * and 90 % 60 = 30 minutes, that is "1<hours text> 30<mins text>".
     */
    public String getTime(Context context, long timeInMillis) {
        int iHours   = (int) ((timeInMillis / (1000*60*60)) % 24);
        int iMinutes = (int) ((timeInMillis / (1000 * 60)) % 60);

        String strHours = iHours + context.getString(R.string.main_last_report_hours);
        String strMinutes = iMinutes + context.getString(R.string.main_last_report_mins);

        return strHours + " " + strMinutes;
    }

    public String getDateNoSlash(String strDate) {
        return strDate.replace("/", "");
    }

    /**
     * Uses the absolute difference, so timestamps in the past and the future both count once they
     * are at least DRIVING_TIME_TO_ACTIVE_DRIVE_DETECTION away from now.
     */
    public boolean majorOneHour(long timeInMillis) {
        long now = System.currentTimeMillis();

        return Math.abs((timeInMillis - now)) >= Constants.DRIVING_TIME_TO_ACTIVE_DRIVE_DETECTION; //58 minutes
    }

    /**
     * Follows Calendar.DAY_OF_WEEK numbering, 1 for Sunday through 7 for Saturday; any other
     * number returns the literal "day".
     */
    public String getDayNameByNumber(Context context, int number) {
        switch (number) {
            case 1:
                return context.getResources().getString(R.string.driving_day_sunday);
            case 2:
                return context.getResources().getString(R.string.driving_day_monday);
            case 3:
                return context.getResources().getString(R.string.driving_day_tuesday);
            case 4:
                return context.getResources().getString(R.string.driving_day_wednesday);
            case 5:
                return context.getResources().getString(R.string.driving_day_thursday);
            case 6:
                return context.getResources().getString(R.string.driving_day_friday);
            case 7:
                return context.getResources().getString(R.string.driving_day_saturday);

            default:
                return "day";
        }
    }
}
