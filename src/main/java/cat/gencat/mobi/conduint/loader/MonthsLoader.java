package cat.gencat.mobi.conduint.loader;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.loader.content.AsyncTaskLoader;

import cat.gencat.mobi.conduint.beans.MonthData;
import cat.gencat.mobi.conduint.controller.FrontControllerConduint;

import java.util.List;

/**
 * A custom Loader that loads all of the months.
 */
public class MonthsLoader extends AsyncTaskLoader<List<MonthData>> {

    private Context context;

    // We hold a reference to the Loader's data here.
    List<MonthData> mMonthsData;

    /* Runs on a worker thread */
    @Override
    public List<MonthData> loadInBackground() {

        // Passed through unchanged. If this is null, nothing is cached, so every onStartLoading
        // forces another load.
        List<MonthData> months = FrontControllerConduint.getInstance().getMonthsBO().getAllMonths(context);

        return months;
    }

    /**
     * Called when there is new data to deliver to the client. The super class will take care of delivering it; the implementation here just adds a
     * little more logic.
     */
    @Override
    public void deliverResult(List<MonthData> monthsData) {
        if (isReset()) {
            // An async query came in while the loader is stopped. We don't need the result.
            if (monthsData != null) {
                onReleaseResources(monthsData);
            }
            return;
        }
        // The previous list is released only after the new one is stored and delivered.
        List<MonthData> oldObject = mMonthsData;
        mMonthsData = monthsData;

        if (isStarted()) {
            super.deliverResult(monthsData);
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
        // A cached list is shown immediately when the loader restarts, without waiting for a
        // query.
        if (mMonthsData != null) {
            // If we currently have a result available, deliver it immediately.
            deliverResult(mMonthsData);
        }

        if (takeContentChanged() || mMonthsData == null) {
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
    public void onCanceled(List<MonthData> monthsData) {
        // A cancelled load's list is never delivered, so it is released here.
        super.onCanceled(monthsData);

        // At this point we can release the resources associated with 'monthsData' if needed.
        onReleaseResources(monthsData);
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
        if (mMonthsData != null) {
            onReleaseResources(mMonthsData);
            // Dropping the cache makes the next start reload instead of redelivering stale data.
            mMonthsData = null;
        }
    }

    /**
     * Helper function to take care of releasing resources associated with an actively loaded data set.
     */
    protected void onReleaseResources(List<MonthData> monthsData) {
        // For a simple List<> there is nothing to do. For something like a Cursor, we would close it here.
    }

    final PackageManager mPm;

    public MonthsLoader(Context context) {
        super(context);
        this.context = context;

        mPm = getContext().getPackageManager();
    }
}
