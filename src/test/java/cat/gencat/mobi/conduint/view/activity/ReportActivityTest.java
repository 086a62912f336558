/*
 * Robolectric tests of the call and SMS log screen. Before each test, setUp stores three call
 * reports through ReportBO: one dated yesterday and two dated today. The tests check that the log
 * groups rows under day headers, that a tapped row expands and starts a call or SMS, that long
 * taps select rows which delete then removes, and that delete with nothing selected asks before
 * clearing everything, even after the screen turns. The screen loads behind a progress bar, so
 * open and awaitLoad wait for that bar to go before laying out the window, which makes the list
 * create its row views.
 */
package cat.gencat.mobi.conduint.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.List;

import cat.gencat.mobi.conduint.R;
import cat.gencat.mobi.conduint.beans.Report;
import cat.gencat.mobi.conduint.business.ReportBO;
import cat.gencat.mobi.conduint.controller.FrontControllerConduint;
import cat.gencat.mobi.conduint.service.DrivingService;
import cat.gencat.mobi.conduint.utils.DateUtilsConduint;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@RunWith(RobolectricTestRunner.class)
public class ReportActivityTest {

    private Application app;
    private ReportBO reportBO;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        reportBO = FrontControllerConduint.getInstance().getReportBO();
        // Without a contacts list, createReport leaves each report under its bare number.
        MainActivity.contacts = null;
        store("699111222", DateUtilsConduint.getInstance().getDayMounthYearYesterdayFormatted());
        store("934123456", DateUtilsConduint.getInstance().getDayMounthYearFormatted());
        store("612345678", DateUtilsConduint.getInstance().getDayMounthYearFormatted());
    }

    private void store(String number, String date) {
        // Each report is a call report, and its date is then replaced by the given day.
        Report report = reportBO.createReport(MainActivity.contacts, number, DrivingService.STATE_CALL);
        report.setDate(date);
        reportBO.addNewReport(app, report);
    }

    private ReportActivity open() throws InterruptedException {
        ReportActivity activity = Robolectric.buildActivity(ReportActivity.class).setup().get();
        awaitLoad(activity);
        return activity;
    }

    private void awaitLoad(ReportActivity activity) throws InterruptedException {
        // Polls up to 500 times, sleeping 10 ms of real time and idling the looper between checks,
        // so the wait lasts about 5 s at most. The loop ends early once the progress bar hides. If
        // the bar is still shown at the end, the loop gives up quietly and the assertions that
        // follow fail instead.
        for (int i = 0; i < 500 && activity.findViewById(R.id.activity_report_pb).getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A list view creates no children until it is measured and laid out. The fixed 480×1600
        // size is tall enough for the three rows, so row() can reach each one.
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 1600);
    }

    /**
     * Returns the position-th child of the list wrapped inside the sticky-header view. This is a
     * visible child index, which matches the adapter position here only because all rows fit on
     * the screen.
     */
    private ViewGroup row(ReportActivity activity, int position) {
        return (ViewGroup) ((StickyListHeadersListView) activity.findViewById(R.id.activity_report_lv)).getWrappedList().getChildAt(position);
    }

    private String text(View view, int id) {
        TextView textView = view.findViewById(id);
        // Gives null when the row has no such view. The test uses this to check that only the
        // first row of each day carries the header text.
        return textView == null ? null : textView.getText().toString();
    }

    // The log groups the stored reports under today and yesterday; a tap expands a row with call back and, for mobiles, SMS.
    @Test
    public void reportsGroupedAndExpandable() throws Exception {
        // Grants the permissions the call and SMS actions need before they start their intents.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.SEND_SMS);
        ReportActivity activity = open();

        // Today's group comes first and yesterday's last. Within today, 612345678, which was
        // stored last, sits above 934123456.
        assertEquals(app.getString(R.string.title_today), text(row(activity, 0), R.id.adapter_report_header_tv));
        assertNull(text(row(activity, 1), R.id.adapter_report_header_tv));
        assertEquals(app.getString(R.string.title_yesterday), text(row(activity, 2), R.id.adapter_report_header_tv));
        assertEquals("612345678", text(row(activity, 0), R.id.adapter_report_number_tv));
        assertEquals("699111222", text(row(activity, 2), R.id.adapter_report_number_tv));
        // The 934123456 row keeps its SMS option hidden, while the 612345678 row shows it once
        // expanded.
        assertEquals(View.GONE, row(activity, 1).findViewById(R.id.adapter_report_item_sms_ll).getVisibility());

        ViewGroup mobile = row(activity, 0);
        assertEquals(View.GONE, mobile.findViewById(R.id.adapter_report_item_desplagable_rl).getVisibility());
        mobile.findViewById(R.id.adapter_report_item_principal_rl).performClick();
        assertEquals(View.VISIBLE, mobile.findViewById(R.id.adapter_report_item_desplagable_rl).getVisibility());
        assertEquals(View.VISIBLE, mobile.findViewById(R.id.adapter_report_item_sms_ll).getVisibility());

        mobile.findViewById(R.id.adapter_report_item_call_ll).performClick();
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The call action starts ACTION_CALL on a tel: URI of the row's number.
        assertEquals("tel:612345678", call.getData().toString());
        mobile.findViewById(R.id.adapter_report_item_sms_ll).performClick();
        assertEquals("sms:612345678", shadowOf(app).getNextStartedActivity().getData().toString());
    }

    // Long taps select two rows, shown in the toolbar; delete removes them from storage and shows the message bar.
    @Test
    public void deleteSelectedReports() throws Exception {
        ReportActivity activity = open();
        row(activity, 0).findViewById(R.id.adapter_report_item_principal_rl).performLongClick();
        row(activity, 1).findViewById(R.id.adapter_report_item_principal_rl).performLongClick();
        // The toolbar title shows the selection text followed by the number of selected rows.
        assertEquals(app.getString(R.string.report_delete_select) + " 2", activity.getToolbar().getTitle().toString());

        shadowOf(activity).clickMenuItem(R.id.action_delete);
        List<Report> stored = reportBO.getAllReports(app);
        // The two selected rows were today's reports, so only yesterday's 699111222 remains in
        // storage.
        assertEquals(1, stored.size());
        assertEquals("699111222", stored.get(0).getNumber());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.delete_message_ll).getVisibility());
        assertEquals(app.getString(R.string.report_delete_registers_message, 2), text(activity.findViewById(R.id.delete_message_ll), R.id.delete_message_tv));
        // After deleting, the message bar shows the count 2 and the toolbar title goes back to the
        // calls title.
        assertEquals(app.getString(R.string.menu_calls), activity.getToolbar().getTitle().toString());
        // Two seconds later the message bar has hidden itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, activity.findViewById(R.id.delete_message_ll).getVisibility());
    }

    // Delete with nothing selected asks first, also after the screen turns; accepting removes every stored report and empties the list.
    @Test
    public void deleteAllAfterConfirmation() throws Exception {
        ActivityController<ReportActivity> controller = Robolectric.buildActivity(ReportActivity.class).setup();
        awaitLoad(controller.get());
        // With nothing selected, delete opens a confirmation dialog instead of deleting.
        shadowOf(controller.get()).clickMenuItem(R.id.action_delete);
        shadowOf(Looper.getMainLooper()).idle();
        // The activity is recreated with the dialog still open, and the latest alert dialog is
        // then the one the test accepts.
        ReportActivity activity = controller.recreate().get();
        awaitLoad(activity);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        awaitLoad(activity);

        assertEquals(0, reportBO.getAllReports(app).size());
        // With no reports left, the empty-list message shows and the adapter holds no rows.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_report_message).getVisibility());
        assertEquals(0, ((StickyListHeadersListView) activity.findViewById(R.id.activity_report_lv)).getAdapter().getCount());
        // Pressing delete again on the empty list opens no new dialog, so the latest dialog is
        // still the accepted one.
        shadowOf(activity).clickMenuItem(R.id.action_delete);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }
}
