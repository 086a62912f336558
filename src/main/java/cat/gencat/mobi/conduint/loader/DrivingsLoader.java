package cat.gencat.mobi.conduint.loader;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.loader.content.AsyncTaskLoader;

import cat.gencat.mobi.conduint.beans.DayDrivingTime;
import cat.gencat.mobi.conduint.beans.DrivingData;
import cat.gencat.mobi.conduint.beans.DrivingsMonthObject;
import cat.gencat.mobi.conduint.controller.FrontControllerConduint;
import cat.gencat.mobi.conduint.utils.MonthAndDaysUtils;

import java.util.HashMap;
import java.util.List;

/**
 * A custom Loader that loads the drivings of a month.
 */
public class DrivingsLoader extends AsyncTaskLoader<DrivingsMonthObject> {

    private Context context;
    private int month;
    private int year;

    // We hold a reference to the Loader's data here.
    DrivingsMonthObject mDrivingsMonthObject;

    /* Runs on a worker thread */
    @Override
    public DrivingsMonthObject loadInBackground() {
        // The day map is built first because both the month total and the per-day list are derived
        // from it.
        DrivingsMonthObject drivingsMonthObject = new DrivingsMonthObject();

        // Retrieve all drivings for a specific month / year
        List<DrivingData> drivings = FrontControllerConduint.getInstance().getDrivingsBO().getDrivingsByMonthAndYearOrderDescendent(context, month, year);

        // Generate total days and total month
        HashMap<Integer, DayDrivingTime> days = MonthAndDaysUtils.getInstance().getDaysHashMapTotals(drivings);

        // Add days totals
        drivingsMonthObject.setMapDays(days);

        // Add total driving month
        String totalMonth = MonthAndDaysUtils.getInstance().getTotalOfMonthTime(days);
        drivingsMonthObject.setTotal(totalMonth);

        // Add month drivings and totals by day.
        drivingsMonthObject.setDrivingsList(MonthAndDaysUtils.getInstance().getDrivingListWithTotalByDay(drivings, days));

        return drivingsMonthObject;

    }

    /**
     * Called when there is new data to deliver to the client. The super class will take care of delivering it; the implementation here just adds a
     * little more logic.
     */
    @Override
    public void deliverResult(DrivingsMonthObject drivingsMonthObject) {
        if (isReset()) {
            // An async query came in while the loader is stopped. We don't need the result.
            if (drivingsMonthObject != null) {
                onReleaseResources(drivingsMonthObject);
            }
            return;
        }
        // The old object is released only after the new one is stored and delivered, so the client
        // never sees a released object.
        DrivingsMonthObject oldObject = mDrivingsMonthObject;
        mDrivingsMonthObject = drivingsMonthObject;

        if (isStarted()) {
            super.deliverResult(drivingsMonthObject);
        }

        if (oldObject != null) {
            onReleaseResources(oldObject);
        }
    }

    /**
     * Handles a request to start the Loader.
     */
    @Override
    protected void onStartLoading() {
        // A restarted client gets the cached month at once. A new load runs only if content
        // changed or nothing is cached.
        if (mDrivingsMonthObject != null) {
            // If we currently have a result available, deliver it immediately.
            deliverResult(mDrivingsMonthObject);
        }

        if (takeContentChanged() || mDrivingsMonthObject == null) {
            // If the data has changed since the last time it was loaded or is not currently available, start a load.
            forceLoad();
        }
    }

    /**
     * Handles a request to stop the Loader.
     */
    @Override
    protected void onStopLoading() {
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }

    /**
     * Handles a request to cancel a load.
     */
    @Override
    public void onCanceled(DrivingsMonthObject drivingsMonthObject) {
        // The result of a cancelled load is never delivered, so it is released here.
        super.onCanceled(drivingsMonthObject);

        // At this point we can release the resources associated with 'drivingsMonthObject' if needed.
        onReleaseResources(drivingsMonthObject);
    }

    /**
     * Handles a request to completely reset the Loader.
     */
    @Override
    protected void onReset() {
        super.onReset();

        // Ensure the loader is stopped
        onStopLoading();

        // At this point we can release the resources associated with the loaded data if needed.
        if (mDrivingsMonthObject != null) {
            onReleaseResources(mDrivingsMonthObject);
            // With the cache cleared, the next start always triggers a fresh load.
            mDrivingsMonthObject = null;
        }
    }

    /**
     * Helper function to take care of releasing resources associated with an actively loaded data set.
     */
    protected void onReleaseResources(DrivingsMonthObject drivingsMonthObject) {
        // For a simple object there is nothing to do. For something like a Cursor, we would close it here.
    }

    final PackageManager mPm;

    /**
     * This constructor leaves month and year at 0, and loadInBackground passes those zeros
     * straight to the query.
     */
    public DrivingsLoader(Context context) {
        super(context);
        this.context = context;

        mPm = getContext().getPackageManager();
    }

    /**
     * Month and year go to the query unchanged. Their numbering follows whatever
     * getDrivingsByMonthAndYearOrderDescendent expects.
     */
    public DrivingsLoader(Context context, int month, int year) {
        super(context);
        this.context = context;
        this.month = month;
        this.year = year;

        mPm = getContext().getPackageManager();
    }
}
