/*
 * Parses duration strings of the form "Xh Ymin" and sums or formats driving time.
 * getHoursMinsByDuration and getTimeConduintToDelete share the same parsing.
 * getTimeConduintToDelete sums only selected entries and carries minutes into hours and hours into
 * days. getTotalTimeString formats the stored total with localized unit words.
 */
package cat.gencat.mobi.conduint.utils;

import android.content.Context;

import cat.gencat.mobi.conduint.R;
import cat.gencat.mobi.conduint.beans.DrivingData;
import cat.gencat.mobi.conduint.beans.HoursMins;
import cat.gencat.mobi.conduint.beans.TimeConduint;
import cat.gencat.mobi.conduint.controller.FrontControllerConduint;

import java.util.List;

public class TimeTotalUtils {

    public static TimeTotalUtils timeTotalUtils;

    public static TimeTotalUtils getInstance() {
        if (timeTotalUtils == null) timeTotalUtils = new TimeTotalUtils();
        return timeTotalUtils;
    }

    /**
     * Example: "2h 45min" becomes "2:45" and adds 2 hours and 45 minutes. A duration without "h "
     * has no second part, and a non-numeric part makes parseInt throw.
     */
    public TimeConduint getTimeConduintToDelete(List<DrivingData> drivingDataList) {
        TimeConduint timeConduint = new TimeConduint();
        int hours = 0, days = 0, minutes = 0;
        for (DrivingData aux : drivingDataList) {
            if (aux.isSelected()) {
                String durationString = aux.getDuration();
                durationString = durationString.replace("min", "").replace("h ", ":");
                String[] parts = durationString.split(":");
                hours += Integer.parseInt(parts[0]);
                minutes += Integer.parseInt(parts[1]);
            }
        }
        // Example: 130 minutes and 25 hours become 10 minutes and 27 hours, then 1 day and 3
        // hours.
        if (minutes > 59)  {
            int totalHours = minutes/60;
            minutes = minutes%60;
            hours += totalHours;
        }

        if (hours > 23) {
            int totalDays = hours/24;
            hours = hours%24;
            days += totalDays;
        }

        timeConduint.setDays(days);
        timeConduint.setHours(hours);
        timeConduint.setMinutes(minutes);
        return timeConduint;
    }

    /**
     * Uses the same parsing as getTimeConduintToDelete: "1h 5min" gives 1 hour and 5 minutes.
     * Values are not normalised, so "0h 75min" gives 0 hours and 75 minutes.
     */
    public HoursMins getHoursMinsByDuration(String durationString) {
        HoursMins hoursMins = new HoursMins();
        durationString = durationString.replace("min", "").replace("h ", ":");
        String[] parts = durationString.split(":");
        hoursMins.setHours(Integer.parseInt(parts[0]));
        hoursMins.setMins(Integer.parseInt(parts[1]));
        return hoursMins;
    }

    /**
     * Drops leading zero units. With days, the string shows days, hours and minutes; with only
     * hours, it shows hours and minutes; otherwise it shows just minutes. The share_text_space
     * string separates each number from its unit word.
     */
    public String getTotalTimeString(Context context) {
        TimeConduint timeConduint = FrontControllerConduint.getInstance().getConfigurationBO()
                .getTimeTotal(context);
        if (timeConduint.getDays() > 0)
            return (timeConduint.getDays() + context.getResources().getString(R.string.share_text_space) +
                    context.getResources().getString(R.string.days_string) + context.getResources().getString(R.string.share_text_space) +
                    timeConduint.getHours() + context.getResources().getString(R.string.share_text_space) +
                    context.getResources().getString(R.string.hours_string) + context.getResources().getString(R.string.share_text_space) +
                    timeConduint.getMinutes() + context.getResources().getString(R.string.share_text_space) +
                    context.getResources().getString(R.string.mins_string));
        else if (timeConduint.getHours() > 0) {
            return (timeConduint.getHours() + context.getResources().getString(R.string.share_text_space) +
                    context.getResources().getString(R.string.hours_string) + context.getResources().getString(R.string.share_text_space) +
                    timeConduint.getMinutes() + context.getResources().getString(R.string.share_text_space) +
                    context.getResources().getString(R.string.mins_string));
        }
        else {
            return (timeConduint.getMinutes() + context.getResources().getString(R.string.share_text_space) +
                    context.getResources().getString(R.string.mins_string));
        }
    }


}
