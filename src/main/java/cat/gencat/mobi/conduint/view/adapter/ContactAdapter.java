/*
 * Binds a list of ContactConduint items to contact rows in a sticky-header list, grouping the rows
 * under a header that shows the upper-cased first letter of each contact's name. getView fills
 * each row with name, number and photo, then hands the row to ViewReportsUtils.onClickContact.
 * getHeaderId and getHeaderView both derive the same letter, and the list library compares those
 * ids to tell where a new group starts. Contacts must therefore be ordered by first letter for
 * each letter to get a single header.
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
import android.widget.TextView;

import cat.gencat.mobi.conduint.R;
import cat.gencat.mobi.conduint.beans.ContactConduint;
import cat.gencat.mobi.conduint.utils.ViewReportsUtils;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class ContactAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    private final LayoutInflater inflater;
    private final Context context;
    private final List<ContactConduint> contacts;

    /**
     * The list is stored by reference, not copied, so any later change to it affects what getCount
     * and getView read.
     */
    public ContactAdapter(Context context, List<ContactConduint> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.contacts = items;
    }

    public int getCount() {
        return contacts.size();
    }

    public Object getItem(int position) {
        return contacts.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        final ContactConduint contact = contacts.get(position);
        final ViewHolder holder;
        View view = null;
        // A null convertView means no recycled row is available, so a new row is inflated and its
        // child views are looked up once and cached in a ViewHolder kept as the view's tag;
        // recycled rows reuse that holder and skip the lookups.
        if (convertView == null) {
            holder = new ViewHolder();

            view = inflater.inflate(R.layout.item_contact, parent, false);

            holder.text = (TextView) view.findViewById(R.id.adapter_item_contact_name);
            holder.phone = (TextView) view.findViewById(R.id.adapter_item_contact_phone);
            holder.photoContact = (ImageView) view.findViewById(R.id.adapter_item_contact_iv);
            holder.layoutGeneral = (LinearLayout) view.findViewById(R.id.adapter_report_item_principal_ll);
            view.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
            view = convertView;
        }

        // Unselected contacts show their stored photo URI, or the unknown image when the photo is
        // null or empty; selected contacts show the vip mark instead.
        if (!contact.isSelected()) {
            holder.layoutGeneral.setBackgroundResource(R.drawable.item_selector);

            if(contact.getPhoto() != null && !contact.getPhoto().contentEquals(""))
            {
                holder.photoContact.setImageURI(Uri.parse(contact.getPhoto()));
            }
            else
                holder.photoContact.setImageResource(R.drawable.unknown);

        }
        else{
            holder.photoContact.setImageResource(R.drawable.vip_mark);
        }

        holder.text.setText(contact.getName());
        holder.phone.setText(contact.getNumber());

        // Called on every bind with the current contact, recycled rows included, so whatever it
        // attaches to the row reflects this contact rather than the one the row last showed.
        ViewReportsUtils.getInstance().onClickContact(context, contact, holder.layoutGeneral, holder.photoContact);

        return view;
    }

    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        ContactConduint contact = contacts.get(position);
        HeaderViewHolder holder;
        View view = null;

        if (convertView == null) {
            holder = new HeaderViewHolder();

            view = inflater.inflate(R.layout.item_contact_header, parent, false);

            holder.text = (TextView) view.findViewById(R.id.adapter_contact_header_tv);
            view.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
            view = convertView;
        }
        // Shows the first character of the upper-cased name, so "zeta" gives "Z"; an empty name
        // makes substring throw, so every name must be non-empty.
        holder.text.setText(contact.getName().toUpperCase().substring(0,1));

        return view;
    }

    // Contacts are grouped by the first letter of their name
    public long getHeaderId(int position) {
        // The char is widened to long, so "zeta" yields 'Z', which is 90; this id must stay in
        // step with the letter getHeaderView displays.
        return contacts.get(position).getName().toUpperCase().subSequence(0, 1).charAt(0);
    }

    static class HeaderViewHolder {
        TextView text;
    }

    /**
     * Caches the row's child views so that recycled rows are rebound without repeated findViewById
     * calls.
     */
    static class ViewHolder {
        TextView text;
        TextView phone;
        ImageView photoContact;
        LinearLayout layoutGeneral;
    }
}
