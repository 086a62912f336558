/*
 * Provides helpers for the rows of the report list and the VIP contact list. It attaches click
 * listeners that expand or collapse a row, dial or text a report's number once the permission is
 * granted, and toggle a row's selection with a flip animation. It classifies numbers as mobile
 * with libphonenumber, using the Spain region. It also decides whether enough time has passed
 * since the last report from the same number. The listeners keep their state in the `deplegat` and
 * `selected` flags of the `Report` or `ContactConduint` they capture, so the state belongs to the
 * data item rather than to the view. Selection changes are pushed to the hosting activity, which
 * must be `ReportActivity` or `ContactsVIPActivity`.
 */
package cat.gencat.mobi.conduint.utils;

import android.Manifest;
import android.animation.AnimatorInflater;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cat.gencat.mobi.conduint.R;
import cat.gencat.mobi.conduint.beans.Constants;
import cat.gencat.mobi.conduint.beans.ContactConduint;
import cat.gencat.mobi.conduint.beans.LastReport;
import cat.gencat.mobi.conduint.beans.Report;
import cat.gencat.mobi.conduint.view.activity.ContactsVIPActivity;
import cat.gencat.mobi.conduint.view.activity.ReportActivity;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;

import java.util.List;

public class ViewReportsUtils {


    //region ATRIBUTES
    public static ViewReportsUtils viewReportsUtils = null;
    //endregion

    //region PUBLIC METHODS

    public static ViewReportsUtils getInstance() {
        // The first call creates the shared instance, and every later call returns that same
        // object.
        if (viewReportsUtils == null) {
            viewReportsUtils = new ViewReportsUtils();
        }
        return viewReportsUtils;
    }

    public void onClickListener(final Report report, final RelativeLayout general, final RelativeLayout layoutDesplegable){

        general.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The report's `deplegat` flag is the only record of whether the detail panel is
                // open, and each tap flips it.
                if(report.isDeplegat()){
                    report.setDeplegat(false);
                    AnimateUtils.getInstance().FadeOut(layoutDesplegable);
                }else{
                    report.setDeplegat(true);
                    // Scales both axes from 0 to 1 around the view's centre (0.5 relative to
                    // itself). With the overshoot interpolator the panel briefly grows past full
                    // size before settling, over 300 ms.
                    ScaleAnimation scaleIn =  new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
                    scaleIn.setDuration(300);
                    scaleIn.setInterpolator(new OvershootInterpolator());
                    // The panel is made visible before the animation starts so that it is drawn
                    // while it scales in.
                    layoutDesplegable.setVisibility(View.VISIBLE);
                    layoutDesplegable.startAnimation(scaleIn);
                }
            }
        });
    }

    public void  onClickListenerCall(final Context context, final Report report, final LinearLayout llCall){

        llCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without CALL_PHONE the tap only asks for the permission and nothing is dialled.
                // The user has to tap again after granting it.
                if(!PermissionsUtils.getInstance().permissionIsChecked(context, Manifest.permission.CALL_PHONE)) {
                    PermissionsUtils.getInstance().showCheckedPermission(context, Manifest.permission.CALL_PHONE, Constants.PERMISSIONS_REQUEST_CODE);
                }
                else{

                    Intent intent = new Intent(Intent.ACTION_CALL);
                    // `ACTION_CALL` places the call straight away with a `tel:` URI built from the
                    // report's raw number string.
                    intent.setData(Uri.parse("tel:" + report.getNumber()));
                    context.startActivity(intent);

                }

            }
        });


    }

    public void  onClickListenerSMS(final Context context, final Report report, final LinearLayout llSend){

        llSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The SEND_SMS permission is requested first, in the same way as for calls.
                if(!PermissionsUtils.getInstance().permissionIsChecked(context, Manifest.permission.SEND_SMS)) {
                    PermissionsUtils.getInstance().showCheckedPermission(context, Manifest.permission.SEND_SMS, Constants.PERMISSIONS_REQUEST_CODE);
                }else {

                    // `ACTION_VIEW` with an `sms` URI opens a messaging app with the number as
                    // recipient, and `fromParts` encodes the number.
                    Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", report.getNumber(), null));
                    context.startActivity(sendIntent);

                }

            }
        });


    }

    public void onLongClickListener(final Context context, final Report report, final RelativeLayout general, final ImageView ivAvatar){

        general.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {


                selectedItem(context,report,general,ivAvatar);

                // Returning true consumes the long press, so the row's normal click listener does
                // not also fire.
                return true;
            }
        });

    }

    public void onImageClickListener(final Context context, final Report report, final RelativeLayout general, final ImageView ivAvatar){

        ivAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                selectedItem(context,report,general,ivAvatar);
            }
        });
    }

    /**
     * Toggles the report's `selected` flag. Deselecting restores the selector background and the
     * contact photo, or the unknown placeholder when the photo is null or empty. Selecting sets
     * the highlight colour and the VIP mark. Both branches load a fresh flip animator from the
     * resource and force its duration to 500 ms. The final cast means the context must be a
     * `ReportActivity`, which receives the new state.
     */
    public void selectedItem(Context context, Report report, RelativeLayout general, ImageView ivAvatar){

        if(report.isSelected()) {

            report.setSelected(false);

            general.setBackgroundResource(R.drawable.item_selector);

            if(report.getPhoto() != null && !report.getPhoto().contentEquals("")) {
                ivAvatar.setImageURI(Uri.parse(report.getPhoto()));
            }
            else {

                ivAvatar.setImageResource(R.drawable.unknown);
            }

            ObjectAnimator flipAnimator = (ObjectAnimator) AnimatorInflater.loadAnimator(context, R.animator.flip_anime);
            flipAnimator.setTarget(ivAvatar);
            flipAnimator.setDuration(500);
            flipAnimator.start();

        }

        else{

            report.setSelected(true);

            general.setBackgroundResource(R.color.item_selected);

            ivAvatar.setImageResource(R.drawable.vip_mark);

            ObjectAnimator flipAnimator = (ObjectAnimator) AnimatorInflater.loadAnimator(context, R.animator.flip_anime);
            flipAnimator.setTarget(ivAvatar);
            flipAnimator.setDuration(500);
            flipAnimator.start();

        }

        ((ReportActivity) context).selectedDeleteItem(report.isSelected());
    }

    /**
     * Toggles a contact's VIP state in `ContactsVIPActivity`, and the context must be that
     * activity. Deselecting removes the contact by number. Selecting is allowed only while the
     * activity holds fewer than three VIPs. Unlike deselecting, selecting leaves the row
     * background as it is.
     */
    public void selectedItemContact(Context context, ContactConduint contactConduint, LinearLayout general, ImageView ivAvatar){

        if(contactConduint.isSelected()) {

            contactConduint.setSelected(false);

            general.setBackgroundResource(R.drawable.item_selector);

            if(contactConduint.getPhoto() != null && !contactConduint.getPhoto().contentEquals("")) {
                ivAvatar.setImageURI(Uri.parse(contactConduint.getPhoto()));
            }
            else {

                ivAvatar.setImageResource(R.drawable.unknown);
            }

            ObjectAnimator flipAnimator = (ObjectAnimator) AnimatorInflater.loadAnimator(context, R.animator.flip_anime);
            flipAnimator.setTarget(ivAvatar);
            flipAnimator.setDuration(500);
            flipAnimator.start();

            ((ContactsVIPActivity) context).deleteContactVip(contactConduint.getNumber());
        }

        else{

            // For example, with two VIPs 2 < 3, so a third is accepted; with three, the toast is
            // shown and the flag stays false.
            if(((ContactsVIPActivity) context).getContactsVIPElements() < 3){

                contactConduint.setSelected(true);

                ivAvatar.setImageResource(R.drawable.vip_mark);

                ObjectAnimator flipAnimator = (ObjectAnimator) AnimatorInflater.loadAnimator(context, R.animator.flip_anime);
                flipAnimator.setTarget(ivAvatar);
                flipAnimator.setDuration(500);
                flipAnimator.start();

                ((ContactsVIPActivity)context).addContactVip(contactConduint,true);

           }else{

                Toast.makeText(context, context.getString(R.string.contacts_vip_toast_limit), Toast.LENGTH_LONG).show();
           }

        }

    }

    /**
     * Shows the SMS button only when the number parses as a MOBILE type. FIXED_LINE_OR_MOBILE or
     * any other type hides it. Region "ES" is used to read numbers written without a leading '+'.
     */
    public void phoneNumberType(Report report, LinearLayout llSend){


        PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
        try {

            final PhoneNumber numberProto = phoneNumberUtil.parse(report.getNumber(), "ES");
            PhoneNumberUtil.PhoneNumberType phoneNumberType =phoneNumberUtil.getNumberType(numberProto);

            if(phoneNumberType == PhoneNumberUtil.PhoneNumberType.MOBILE){

                llSend.setVisibility(View.VISIBLE);
            }else{

                llSend.setVisibility(View.GONE);
            }

        } catch (final NumberParseException e) {
            // On a parse failure the button's visibility is left unchanged and only the error is
            // printed.
            System.err.println("NumberParseException was thrown: " + e.toString());
        }

    }

    /**
     * Uses the same classification as `phoneNumberType`, but returns it. The result stays false on
     * a parse failure or for any non-MOBILE type.
     */
    public boolean isMobilePhoneNumber(String number){

        boolean isMobilePhoneNumber = false;

        PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
        try {

            final PhoneNumber numberProto = phoneNumberUtil.parse(number, "ES");
            PhoneNumberUtil.PhoneNumberType phoneNumberType =phoneNumberUtil.getNumberType(numberProto);

            if(phoneNumberType == PhoneNumberUtil.PhoneNumberType.MOBILE){

               isMobilePhoneNumber = true;
            }

        } catch (final NumberParseException e) {
            System.err.println("NumberParseException was thrown: " + e.toString());
        }

        return isMobilePhoneNumber;
    }

    public void onClickContact(final Context context, final ContactConduint contactConduint, final LinearLayout general, final ImageView ivAvatar){

        general.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                selectedItemContact(context,contactConduint,general,ivAvatar);
            }
        });

    }

    /**
     * Returns false only when the newest report, the last element of the list, comes from the same
     * number and less than `DRIVING_TIME_SEND_AUTOREPLY_CONTROL` milliseconds have passed since
     * it. A null list, an empty list or a different number all give true. Earlier reports from the
     * same number are not examined.
     */
    public boolean moreThan60seconds(String phoneNumber, LastReport lastAdapterReportsOld){

        boolean result = true;

        List<Report> reports = lastAdapterReportsOld.getReports();

        if(reports == null){

            result = true;

        }else if(reports.size() == 0){

            result = true;

        }else{

            Report reportOld = reports.get(reports.size()-1);

            // `PhoneNumberUtils.compare` tolerates formatting differences, so spaced and unspaced
            // forms of the same number can match.
            if(PhoneNumberUtils.compare(phoneNumber,reportOld.getNumber())){

                // The comparison uses >=. If the last report was at time t, a check at t plus the
                // constant gives true, and one millisecond earlier gives false.
                if((DateUtilsConduint.getInstance().getTimeInMillis() - reportOld.getTimeinMillis() >= Constants.DRIVING_TIME_SEND_AUTOREPLY_CONTROL)){

                    result = true;

                }else{

                    result = false;
                }

            }else{

                result = true;
            }
        }

        return result;
    }

    //endregion
}
