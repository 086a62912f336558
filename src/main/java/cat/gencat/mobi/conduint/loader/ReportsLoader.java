package cat.gencat.mobi.conduint.loader;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.loader.content.AsyncTaskLoader;

import cat.gencat.mobi.conduint.beans.Report;
import cat.gencat.mobi.conduint.controller.FrontControllerConduint;

import java.util.List;

/**
 * A custom Loader that loads all of the reports.
 */
public class ReportsLoader extends AsyncTaskLoader<List<Report>> {

    private Context context;

    // We hold a reference to the Loader's data here.
    List<Report> mReports;

    /* Runs on a worker thread */
    @Override
    public List<Report> loadInBackground() {

        // Returned as is. A null result leaves the cache empty, so the next start loads again.
        List<Report> reports = FrontControllerConduint.getInstance().getReportBO().getAllReports(context);

        return reports;
    }

    /**
     * Called when there is new data to deliver to the client. The super class will take care of delivering it; the implementation here just adds a
     * little more logic.
     */
    @Override
    public void deliverResult(List<Report> reports) {
        if (isReset()) {
            // An async query came in while the loader is stopped. We don't need the result.
            if (reports != null) {
                onReleaseResources(reports);
            }
            return;
        }
        // The old list is released only after the new one is stored and handed to the client.
        List<Report> oldObject = mReports;
        mReports = reports;

        if (isStarted()) {
            super.deliverResult(reports);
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
        // Redelivering the cached reports lets a restarted client show them immediately.
        if (mReports != null) {
            // If we currently have a result available, deliver it immediately.
            deliverResult(mReports);
        }

        if (takeContentChanged() || mReports == null) {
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
    public void onCanceled(List<Report> reports) {
        // Reports from a cancelled load are never delivered, so they are released here.
        super.onCanceled(reports);

        // At this point we can release the resources associated with 'reports' if needed.
        onReleaseResources(reports);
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
        if (mReports != null) {
            onReleaseResources(mReports);
            // With the cache cleared, the next start runs a new load.
            mReports = null;
        }
    }

    /**
     * Helper function to take care of releasing resources associated with an actively loaded data set.
     */
    protected void onReleaseResources(List<Report> reports) {
        // For a simple List<> there is nothing to do. For something like a Cursor, we would close it here.
    }

    final PackageManager mPm;

    public ReportsLoader(Context context) {
        super(context);
        this.context = context;

        mPm = getContext().getPackageManager();
    }
}
