/*
 * Shows DrivingData records as rows grouped under sticky day headers, each row giving an hour, a
 * duration and a bar drawn by LineViewUtils against the width passed to the constructor. Headers
 * show the weekday name, the day number, an optional marker text from DateUtilsConduint and the
 * day's total driving time. Long-pressing a row toggles its selected flag, recolors it and reports
 * the new state to the hosting ReportDrivingsActivity, while a plain tap asks that activity to
 * hide its calendar. Both handlers cast the context, so the adapter must be built with that
 * activity as its context.
 */
package cat.gencat.mobi.conduint.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cat.gencat.mobi.conduint.R;
import cat.gencat.mobi.conduint.beans.DrivingData;
import cat.gencat.mobi.conduint.beans.HoursMins;
import cat.gencat.mobi.conduint.utils.DateUtilsConduint;
import cat.gencat.mobi.conduint.utils.LineViewUtils;
import cat.gencat.mobi.conduint.view.activity.ReportDrivingsActivity;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class DrivingsListAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    private final LayoutInflater inflater;
    private final Context context;
    private final List<DrivingData> drivings;
    private final int widthView;

    /**
     * width is passed unchanged to LineViewUtils.paintData on every bind, so it must already be
     * known when the adapter is created.
     */
    public DrivingsListAdapter(Context context, List<DrivingData> items, int width) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.drivings = items;
        this.widthView = width;
    }

    public int getCount() {
        return drivings.size();
    }

    public DrivingData getItem(int position) {
        return drivings.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        final DrivingData drivingData = getItem(position);
        final ViewHolder holder;
        View view = null;
        // A null convertView means a new row is inflated and its child views cached in a
        // ViewHolder stored as the tag; recycled rows reuse that holder.
        if (convertView == null) {
            holder = new ViewHolder();

            view = inflater.inflate(R.layout.driving_item, parent, false);

            holder.layoutGeneral = (LinearLayout) view.findViewById(R.id.driving_item_layout);
            holder.hour = (TextView) view.findViewById(R.id.driving_item_hour);
            holder.duration = (TextView) view.findViewById(R.id.driving_item_duration);
            holder.viewChecked = (LinearLayout) view.findViewById(R.id.driving_item_checked_layout);
            holder.barProgress = view.findViewById(R.id.driving_item_bar_view);
            holder.barProgressGrey = view.findViewById(R.id.driving_item_bar_view_grey);


            view.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
            view = convertView;
        }

        // The background is set in both branches because a recycled row may still carry the
        // previous record's highlight.
        if (!drivingData.isSelected()) {
            holder.layoutGeneral.setBackgroundResource(R.drawable.item_selector);
        }
        else{
            holder.layoutGeneral.setBackgroundResource(R.color.item_selected);
        }
        holder.hour.setText(String.valueOf(drivingData.getHour()));
        holder.duration.setText(String.valueOf(drivingData.getDuration()));
        LineViewUtils.getInstance().paintData(widthView, holder.barProgress, drivingData);

        // A new animation instance is loaded on every bind, so each displayed bar gets its own
        // rather than sharing one.
        Animation myAnimation = AnimationUtils.loadAnimation(context, R.anim.left_to_right);
        holder.barProgress.setAnimation(myAnimation);

        // Listeners are replaced on each bind so that a recycled row acts on the DrivingData now
        // shown, which the anonymous classes capture through the final local.
        holder.layoutGeneral.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ((ReportDrivingsActivity)context).hideCalendarView();
            }
        });


        // Changes the record's selected flag, the row background and the activity's selection
        // state together so the three stay in step; getView reads the same flag on the next bind.
        // Returning false reports the long press as not consumed.
        holder.layoutGeneral.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View view) {
                if(!drivingData.isSelected()){
                    holder.layoutGeneral.setBackgroundResource(R.color.item_selected);
                    drivingData.setSelected(true);
                    ((ReportDrivingsActivity)context).selectItems(true);
                }
                else{
                    holder.layoutGeneral.setBackgroundResource(R.drawable.item_selector);
                    drivingData.setSelected(false);
                    ((ReportDrivingsActivity)context).selectItems(false);
                }

                return false;
            }
        });

        return view;
    }

    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        DrivingData drivingData = getItem(position);
        HeaderViewHolder holder;
        View view = null;

        if (convertView == null) {
            holder = new HeaderViewHolder();

            view = inflater.inflate(R.layout.header_drivings_item, parent, false);

            holder.textDayName = (TextView) view.findViewById(R.id.adapter_drivings_header_tv);
            holder.textToday = (TextView) view.findViewById(R.id.adapter_drivings_header_today_tv);
            holder.textDayNumber = (TextView) view.findViewById(R.id.adapter_drivings_header_day_tv);
            holder.weekText = (TextView) view.findViewById(R.id.adapter_drivings_week_tv);
            holder.timeDay = (TextView) view.findViewById(R.id.adapter_drivings_time_tv);
            view.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
            view = convertView;
        }

        String dayOfWeek = DateUtilsConduint.getInstance().getDayNameByNumber(context, drivingData.getDayOfWeek());
        String textToday = DateUtilsConduint.getInstance().getTextForDayMonthYear(context, drivingData.getDay() , drivingData.getMonth(), drivingData.getYear());

        holder.textDayName.setText(dayOfWeek);

        // getTextForDayMonthYear may return null, in which case the marker is cleared; otherwise
        // the returned text is shown after the bullet string and a space.
        if(textToday == null)
            holder.textToday.setText("");
        else
            holder.textToday.setText(context.getString(R.string.bullet) + " " + textToday);
        holder.textDayNumber.setText(String.valueOf(drivingData.getDay()));
        HoursMins timeDay = drivingData.getTotalTimeDay();

        // Hours are left out when zero: 0 hours and 45 minutes shows "45m", while 2 hours and 5
        // minutes shows "2h 5m".
        if(timeDay.getHours()==0) {
            holder.timeDay.setText(timeDay.getMins() + "m");
        }
        else{
            holder.timeDay.setText(timeDay.getHours()+"h " + timeDay.getMins() + "m");
        }
        return view;
    }

    public long getHeaderId(int position) {
        // Rows are grouped by day of month alone, so a new header starts wherever adjacent rows
        // have different day values; rows of one day must be contiguous to share a header.
        return drivings.get(position).getDay();
    }

    static class HeaderViewHolder {
        TextView textDayName;
        TextView textToday;
        TextView textDayNumber;
        TextView timeDay;
        TextView weekText;
    }

    /**
     * Caches the row's child views so rebinding a recycled row skips findViewById.
     */
    static class ViewHolder {
        View barProgress;
        View barProgressGrey;
        TextView hour;
        TextView duration;
        LinearLayout viewChecked;
        LinearLayout layoutGeneral;
    }
}
