/*
 * Shows Report entries, each a call or message record, as rows under sticky date headers. getView
 * fills the row from the report's name or formatted number, type icon, auto-reply text, expanded
 * state, selection and photo, then calls ViewReportsUtils to attach click, long-click, call, SMS
 * and image handlers that receive the same Report objects the next bind reads. getHeaderId turns
 * each report's date into a number and getHeaderView renders that date through DateUtilsConduint,
 * so reports must be ordered by date for each day to form a single group.
 */
package cat.gencat.mobi.conduint.view.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cat.gencat.mobi.conduint.R;
import cat.gencat.mobi.conduint.beans.Report;
import cat.gencat.mobi.conduint.service.DrivingService;
import cat.gencat.mobi.conduint.utils.ContactUtils;
import cat.gencat.mobi.conduint.utils.DateUtilsConduint;
import cat.gencat.mobi.conduint.utils.ViewReportsUtils;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class ReportAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    private LayoutInflater inflater;
    private Context context;
    private List<Report> reports;

    /**
     * The list is kept by reference, not copied, so later changes to it are seen by getCount and
     * getView.
     */
    public ReportAdapter(Context context, List<Report> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.reports = items;
    }

    public int getCount() {
        return reports.size();
    }

    public Object getItem(int position) {
        return reports.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        final Report report = reports.get(position);
        ViewHolder holder;
        View view = null;
        // A null convertView means a new row is inflated and its nine child views are cached in a
        // ViewHolder kept as the tag; recycled rows reuse that holder.
        if (convertView == null) {
            holder = new ViewHolder();

            view = inflater.inflate(R.layout.adapter_report_item, parent, false);

            holder.text = (TextView) view.findViewById(R.id.adapter_report_number_tv);
            holder.hour = (TextView) view.findViewById(R.id.adapter_report_hour_tv);
            holder.autoReply = (TextView) view.findViewById(R.id.adapter_report_text_autoreply_tv);
            holder.photoContact = (ImageView) view.findViewById(R.id.adapter_report_iv);
            holder.callTypeIcon = (ImageView) view.findViewById(R.id.adapter_report_call_sms_iv);
            holder.layoutGeneral = (RelativeLayout) view.findViewById(R.id.adapter_report_item_principal_rl);
            holder.layoutDesplegable = (RelativeLayout) view.findViewById((R.id.adapter_report_item_desplagable_rl));
            holder.layoutCall = (LinearLayout) view.findViewById(R.id.adapter_report_item_call_ll);
            holder.layoutSMS = (LinearLayout) view.findViewById(R.id.adapter_report_item_sms_ll);
            view.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
            view = convertView;
        }


        // Reports with a null or empty name fall back to the number as formatted by ContactUtils.
        if(report.getName() != null && !report.getName().contentEquals("")) {
            holder.text.setText(report.getName());
        }
        else{
            holder.text.setText(ContactUtils.getInstance().getNumberString(context, report.getNumber()));
        }

        // Only the STATE_CALL type gets the call icon; any other type value is shown with the
        // message icon.
        if(report.getType() == DrivingService.STATE_CALL){
            holder.callTypeIcon.setImageResource(R.drawable.btn_trucada_blue);
        }
        else{
            holder.callTypeIcon.setImageResource(R.drawable.btn_missatge_blue);
        }

        if(report.isAutoReply()) {
            holder.autoReply.setText(context.getString(R.string.report_autoreply_ok));
        }
        else{
            holder.autoReply.setText(context.getString(R.string.report_autoreply_not));
        }

        // The expandable panel's visibility follows the report's own flag, so its expanded or
        // collapsed state survives row recycling while scrolling.
        if(report.isDeplegat())
        {
            holder.layoutDesplegable.setVisibility(View.VISIBLE);
        }
        else{
            holder.layoutDesplegable.setVisibility(View.GONE);
        }


        // Each branch sets both the background and the image, so a recycled row never keeps the
        // previous report's look; selected rows show the vip mark in place of the contact photo.
        if(!report.isSelected()) {
            holder.layoutGeneral.setBackgroundResource(R.drawable.item_selector);
            if(report.getPhoto() != null && !report.getPhoto().contentEquals(""))
            {
                holder.photoContact.setImageURI(Uri.parse(report.getPhoto()));
            }
            else
                holder.photoContact.setImageResource(R.drawable.unknown);

        }
        else{
            holder.layoutGeneral.setBackgroundResource(R.color.item_selected);
            holder.photoContact.setImageResource(R.drawable.vip_mark);
        }

        // These helpers run on every bind, recycled rows included, so whatever they attach to the
        // row's views is tied to this report rather than the one the row last held.
        ViewReportsUtils.getInstance().phoneNumberType(report, holder.layoutSMS);
        ViewReportsUtils.getInstance().onClickListener(report, holder.layoutGeneral, holder.layoutDesplegable);
        ViewReportsUtils.getInstance().onLongClickListener(context, report, holder.layoutGeneral, holder.photoContact);
        ViewReportsUtils.getInstance().onClickListenerCall(context, report, holder.layoutCall);
        ViewReportsUtils.getInstance().onClickListenerSMS(context, report, holder.layoutSMS);
        ViewReportsUtils.getInstance().onImageClickListener(context, report, holder.layoutGeneral, holder.photoContact);

        holder.hour.setText(report.getHour());

        return view;
    }

    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        Report report = reports.get(position);
        HeaderViewHolder holder;
        View view = null;

        if (convertView == null) {
            holder = new HeaderViewHolder();

            view = inflater.inflate(R.layout.adapter_report_item_header, parent, false);

            holder.text = (TextView) view.findViewById(R.id.adapter_report_header_tv);
            view.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
            view = convertView;
        }

        // The header text is whatever getTextForDay returns for the report's date string.
        holder.text.setText(DateUtilsConduint.getInstance().getTextForDay(context, report.getDate()));

        return view;
    }

    public long getHeaderId(int i) {
        // getDateNoSlash must return digits only, or parseLong throws NumberFormatException. Rows
        // with the same date must be adjacent to share a header.
        return Long.parseLong(DateUtilsConduint.getInstance().getDateNoSlash(reports.get(i).getDate()));
    }

    static class HeaderViewHolder {
        TextView text;
    }

    /**
     * Caches the row's child views so rebinding a recycled row needs no further findViewById
     * calls.
     */
    static class ViewHolder {
        TextView text;
        TextView autoReply;
        TextView hour;
        ImageView photoContact;
        ImageView callTypeIcon;
        RelativeLayout layoutGeneral;
        RelativeLayout layoutDesplegable;
        LinearLayout layoutCall;
        LinearLayout layoutSMS;
    }
}
