package cat.gencat.mobi.conduint.view.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import androidx.annotation.RequiresApi;
import androidx.fragment.app.DialogFragment;

import cat.gencat.mobi.conduint.R;
import cat.gencat.mobi.conduint.beans.Constants;

import org.jetbrains.annotations.NotNull;

/**
 * Class DialogDrawerPermissionFragment that controls the drawer permission dialog fragment
 */
public class DialogDrawerPermissionFragment extends DialogFragment {

    /**
     * Class properties
     */
    private Context context;

    /**
     * Method that sets the context for the dialog
     *
     * @param context Instance of data context
     */
    public void setContext(Context context) {
        // Both onCreateDialog and askSystemDrawerPermission read this field, for the message text,
        // the overlay check and the package name, so it must be set before the dialog is shown.
        this.context = context;
    }

    /**
     * Method overridden to add and set  needed UI element as the dialog view attributes
     *
     * @return configured dialog to shown
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @NotNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(context.getText(R.string.permission_display_over_message))
                .setPositiveButton(getString(R.string.permission_dialog_accept), (dialog, id) -> askSystemDrawerPermission(getActivity()));
        return builder.create();
    }

    /**
     * Method that asks to user right for drawing over applications mode
     *
     * @param activity Instance of main activity
     */
    public void askSystemDrawerPermission(Activity activity) {
        // Below Android M there is no runtime grant for drawing over other apps, so nothing is
        // asked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The settings screen is opened only while the grant is still missing.
            if (!Settings.canDrawOverlays(context)) {
                // The package: URI opens this app's own overlay page rather than the list of all
                // apps. The result reaches the activity under
                // ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE.
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + context.getPackageName()));
                activity.startActivityForResult(intent, Constants.ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE);
            }
        }
    }

}
