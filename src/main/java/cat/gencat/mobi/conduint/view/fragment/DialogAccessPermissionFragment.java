package cat.gencat.mobi.conduint.view.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.RequiresApi;
import androidx.fragment.app.DialogFragment;

import cat.gencat.mobi.conduint.R;

import org.jetbrains.annotations.NotNull;

/**
 * Class DialogAccessPermissionFragment that controls the access permission dialog fragment
 */
public class DialogAccessPermissionFragment extends DialogFragment {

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
        // onCreateDialog reads this field for the message text, so it must be set before the
        // dialog is shown. It is a plain field, so after the fragment is recreated it holds a
        // value only if this is called again.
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
        builder.setMessage(context.getText(R.string.permission_dialog_message))
                .setPositiveButton(getString(R.string.permission_dialog_accept), (dialog, id) -> askDoNotDisturbPermission(getActivity()));
        return builder.create();
    }

    /**
     * Method that asks to user rights for Do Not Disturb mode
     *
     * @param activity Instance of main activity
     */
    public void askDoNotDisturbPermission(Activity activity) {
        // Opens the system screen where the user grants Do Not Disturb access. The outcome goes to
        // the activity under request code 0, not to this fragment.
        Intent intent = new Intent(android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
        activity.startActivityForResult(intent, 0);
    }

}
