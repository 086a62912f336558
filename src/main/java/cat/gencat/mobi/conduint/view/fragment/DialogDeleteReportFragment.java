package cat.gencat.mobi.conduint.view.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import cat.gencat.mobi.conduint.R;
import cat.gencat.mobi.conduint.controller.FrontControllerConduint;
import cat.gencat.mobi.conduint.view.activity.ReportActivity;

/**
 * Class DialogDeleteReportFragment that controls the delete report dialog fragment
 */
public class DialogDeleteReportFragment extends DialogFragment {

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
        // Besides loading the texts, the accept button casts this to ReportActivity, so it must be
        // set to that activity before the dialog is shown.
        this.context = context;
    }

    /**
     * Method overridden to add and set  needed UI element as the dialog view attributes
     *
     * @return configured dialog to shown
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Accept removes every stored report first, then tells the activity to clear its list, and
        // only then dismisses.
        builder.setMessage(context.getString(R.string.report_dialog_text))
                .setPositiveButton(context.getString(R.string.report_dialog_ok), (dialog, id) -> {
                    //delete all stored reports
                    FrontControllerConduint.getInstance().getReportBO().removeAllReports(context);
                    ((ReportActivity) context).deleteAllReports();
                    dismiss();
                })
                .setNegativeButton(context.getString(R.string.report_dialog_cancel), (dialog, id) -> dismiss());
        return builder.create();
    }

}
