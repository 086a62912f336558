/*
 * Sizes a horizontal bar view so its width shows one driving entry's share of that day's total
 * driving time. paintData converts the entry's duration string and the day total to minutes, turns
 * them into a whole-number percentage, scales the available width by it and subtracts a fixed
 * fraction before applying the layout params.
 */
package cat.gencat.mobi.conduint.utils;

import android.view.View;
import android.widget.RelativeLayout;

import cat.gencat.mobi.conduint.R;
import cat.gencat.mobi.conduint.beans.DrivingData;
import cat.gencat.mobi.conduint.beans.HoursMins;

public class LineViewUtils {

    public static LineViewUtils lineViewUtils;

    private  static final int VALUE_FOR_LINE_REST = 37;

    public static LineViewUtils getInstance() {
        if (lineViewUtils == null) lineViewUtils = new LineViewUtils();
        return lineViewUtils;
    }

    /**
     * Does nothing when widthTotal is 0. drivingData must already carry a day total, as set by
     * MonthAndDaysUtils.getDrivingListWithTotalByDay.
     */
    public void paintData(int widthTotal, View viewLine, DrivingData drivingData) {
        if (widthTotal != 0) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewLine.getLayoutParams();
            HoursMins hoursMinsDay = drivingData.getTotalTimeDay();

            int minsDay = MonthAndDaysUtils.getInstance().convertHoursMinsToMins(hoursMinsDay);

            HoursMins hoursMins = TimeTotalUtils.getInstance().getHoursMinsByDuration(drivingData.getDuration());
            int minsDuration = MonthAndDaysUtils.getInstance().convertHoursMinsToMins(hoursMins);

            float percentageDuration = getPercentageByMins(minsDuration, minsDay);
            int width = getPercentValue(widthTotal, percentageDuration);
            // Example: widthTotal 740 and 37% give 740*37/100 = 273; subtracting 740/37 = 20
            // leaves 253.
            params.width = width - (widthTotal / VALUE_FOR_LINE_REST);
            viewLine.setBackgroundResource(R.drawable.line_rounded);
            viewLine.setLayoutParams(params);
        }
    }

    private int getPercentValue(int widthTotal, float percentageDuration) {
        return (int) (widthTotal * percentageDuration) / 100;
    }

    /**
     * Integer division drops the fraction before the float is returned, so 45 of 120 minutes gives
     * 37.0. A zero day total is treated as one minute.
     */
    public float getPercentageByMins(int minsDuration, int minsDay) {
        if (minsDay == 0) minsDay = 1;
        int percentAux = 100;
        minsDuration = minsDuration * percentAux;
        return minsDuration / minsDay;
    }
}
