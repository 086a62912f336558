/*
 * Turns driving entries into per-day totals and formats time sums for the month views.
 * getDaysHashMapTotals groups entries by day and adds up their parsed durations.
 * getDrivingListWithTotalByDay then stamps each entry with its day's total, and
 * getTotalOfMonthTime sums the map into a compact string. The conversion helpers share the minute
 * and hour arithmetic, and the class also maps month numbers to localized names and counts the
 * days in a month relative to today.
 */
package cat.gencat.mobi.conduint.utils;

import android.content.Context;

import cat.gencat.mobi.conduint.R;
import cat.gencat.mobi.conduint.beans.DayDrivingTime;
import cat.gencat.mobi.conduint.beans.DrivingData;
import cat.gencat.mobi.conduint.beans.HoursMins;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MonthAndDaysUtils {

    public static MonthAndDaysUtils monthUtils;

    public static MonthAndDaysUtils getInstance() {
        if (monthUtils == null) monthUtils = new MonthAndDaysUtils();
        return monthUtils;
    }

    /**
     * The month is 1-based (1 for the first month, 12 for the last); any other value yields an
     * empty string.
     */
    public String getMonthByInteger(Context context, int month) {
        String monthString;
        switch (month) {
            case 1:
                monthString = context.getResources().getString(R.string.title_months_gen);
                break;
            case 2:
                monthString = context.getResources().getString(R.string.title_months_feb);
                break;
            case 3:
                monthString = context.getResources().getString(R.string.title_months_mar);
                break;
            case 4:
                monthString = context.getResources().getString(R.string.title_months_abr);
                break;
            case 5:
                monthString = context.getResources().getString(R.string.title_months_mai);
                break;
            case 6:
                monthString = context.getResources().getString(R.string.title_months_jun);
                break;
            case 7:
                monthString = context.getResources().getString(R.string.title_months_jul);
                break;
            case 8:
                monthString = context.getResources().getString(R.string.title_months_ago);
                break;
            case 9:
                monthString = context.getResources().getString(R.string.title_months_set);
                break;
            case 10:
                monthString = context.getResources().getString(R.string.title_months_oct);
                break;
            case 11:
                monthString = context.getResources().getString(R.string.title_months_nov);
                break;
            case 12:
                monthString = context.getResources().getString(R.string.title_months_des);
                break;
            default:
                monthString = "";
        }
        return monthString;
    }

    /**
     * Returns one DayDrivingTime per distinct day key. The first loop sums minutes raw, and the
     * second pass carries them into hours. Example: "1h 40min" and "0h 30min" on day 5 give 1h
     * 70m, then 2h 10m.
     */
    public HashMap<Integer, DayDrivingTime> getDaysHashMapTotals(List<DrivingData> drivingDataList) {
        HashMap<Integer, DayDrivingTime> mapHashMap = new HashMap<>();
        DayDrivingTime dayDrivingTime;
        int hour, min;
        for (DrivingData aux : drivingDataList) {
            dayDrivingTime = mapHashMap.get(aux.getDay());
            if (dayDrivingTime == null) {
                dayDrivingTime = new DayDrivingTime();
                hour = 0;
                min = 0;
            } else {
                hour = dayDrivingTime.getHours();
                min = dayDrivingTime.getMin();
            }
            HoursMins hoursMins = TimeTotalUtils.getInstance().getHoursMinsByDuration(aux.getDuration());
            dayDrivingTime.setHours(hour + hoursMins.getHours());
            dayDrivingTime.setMin(min + hoursMins.getMins());
            mapHashMap.put(aux.getDay(), dayDrivingTime);
        }
        // Each put replaces the value of a key already in the map, so no keys are added while
        // iterating.
        for (Map.Entry<Integer, DayDrivingTime> aux : mapHashMap.entrySet()) {
            DayDrivingTime dayDrivingTimeAux = getTimeConversion(aux.getValue());
            mapHashMap.put(aux.getKey(), dayDrivingTimeAux);
        }
        return mapHashMap;
    }

    /**
     * Sets the total on each input object and adds the same objects to the new list, so the
     * caller's entries change too. Every entry's day must be a key of mapHashMap, as it is when
     * the map comes from getDaysHashMapTotals on the same list.
     */
    public List<DrivingData> getDrivingListWithTotalByDay(List<DrivingData> drivingDataList, HashMap<Integer, DayDrivingTime> mapHashMap) {
        List<DrivingData> drivingDataListResult = new ArrayList<>();
        for (DrivingData aux : drivingDataList) {
            HoursMins hoursMins = new HoursMins();
            hoursMins.setHours(mapHashMap.get(aux.getDay()).getHours());
            hoursMins.setMins(mapHashMap.get(aux.getDay()).getMin());
            aux.setTotalTimeDay(hoursMins);
            drivingDataListResult.add(aux);
        }
        return drivingDataListResult;
    }

    public DayDrivingTime getTimeConversion(DayDrivingTime dayDrivingTime) {
        int minAux = convertDayDrivingTimeToMins(dayDrivingTime);
        return getDayDrivingValue(minAux);
    }

    public int convertDayDrivingTimeToMins(DayDrivingTime dayDrivingTime) {
        return (dayDrivingTime.getMin() + (dayDrivingTime.getHours() * 60));
    }

    public int convertHoursMinsToMins(HoursMins hoursMins) {
        return (hoursMins.getMins() + (hoursMins.getHours() * 60));
    }

    /**
     * Example: 130 minutes gives 2 hours and 10 minutes.
     */
    public DayDrivingTime getDayDrivingValue(int minAux) {
        DayDrivingTime dayDrivingTimeAux = new DayDrivingTime();
        dayDrivingTimeAux.setHours(minAux / 60);
        dayDrivingTimeAux.setMin(minAux % 60);
        return dayDrivingTimeAux;
    }

    public String getTotalOfMonthTime(HashMap<Integer, DayDrivingTime> mapHashMap) {
        int minAux = 0;
        for (Map.Entry<Integer, DayDrivingTime> aux : mapHashMap.entrySet()) {
            minAux += convertDayDrivingTimeToMins(aux.getValue());
        }
        return getStringByMinutes(minAux);
    }

    /**
     * Leading zero units are dropped: 1530 minutes gives "1d 1h 30m", 90 gives "1h 30m" and 45
     * gives "45m".
     */
    private String getStringByMinutes(int minAux) {
        int days = minAux / 24 / 60;
        if (days > 0) {
            int hours = minAux / 60;
            hours = hours % 24;
            int mins = minAux % 60;
            return (days + "d " + hours + "h " + mins + "m");
        } else {
            int hours = minAux / 60;
            hours = hours % 24;
            if (hours > 0) {
                int mins = minAux % 60;
                return (hours + "h " + mins + "m");
            } else {
                int mins = minAux % 60;
                return (mins + "m");
            }
        }
    }

    /**
     * Adds the month offset, then the year offset, to the current date and returns the length of
     * that month. Example: an offset of -1 in March returns 28 or 29.
     */
    public int getDayForMonthAndYear(int offset, int offsetYear) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, offset);
        c.add(Calendar.YEAR, offsetYear);
        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

}
