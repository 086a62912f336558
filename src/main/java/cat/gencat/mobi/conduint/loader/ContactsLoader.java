package cat.gencat.mobi.conduint.loader;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.loader.content.AsyncTaskLoader;

import cat.gencat.mobi.conduint.beans.ContactConduint;
import cat.gencat.mobi.conduint.controller.FrontControllerConduint;
import cat.gencat.mobi.conduint.utils.ContactUtils;

import java.util.List;

/**
 * A custom Loader that loads all of the device contacts.
 */
public class ContactsLoader extends AsyncTaskLoader<List<ContactConduint>> {

    /**
     * Kept so the worker thread can pass it to the contacts business layer.
     */
    private Context context;

    // We hold a reference to the Loader's data here.
    List<ContactConduint> mContacts;

    /* Runs on a worker thread */
    @Override
    public List<ContactConduint> loadInBackground() {
        // Retrieve all contacts from the device.
        List<ContactConduint> contacts = FrontControllerConduint.getInstance().getContactsBO().getAllContactsFromDevice(context);

        // Sort them by name to improve search
        List<ContactConduint> contactsOrdered = ContactUtils.getInstance().orderContactsByName(contacts);

        // Remove duplicate contacts name (if two or more contacts with same name we will keep only 1, but put all the phone numbers)
        ContactUtils.getInstance().removeDuplicates(contactsOrdered);

        // Returned after removeDuplicates has run on it, so any merging that method does in place
        // is included.
        return contactsOrdered;

    }

    /**
     * Called when there is new data to deliver to the client. The super class will take care of delivering it; the implementation here just adds a
     * little more logic.
     */
    @Override
    public void deliverResult(List<ContactConduint> contacts) {
        if (isReset()) {
            // An async query came in while the loader is stopped. We don't need the result.
            if (contacts != null) {
                onReleaseResources(contacts);
            }
            return;
        }
        // The previous result is released only after the new one is stored and handed on, so the
        // client never holds a released set.
        List<ContactConduint> oldApps = mContacts;
        mContacts = contacts;

        if (isStarted()) {
            super.deliverResult(contacts);
        }

        if (oldApps != null) {
            onReleaseResources(oldApps);
        }
    }

    /**
     * Handles a request to start the Loader.
     */
    @Override
    protected void onStartLoading() {
        // A cached result is redelivered at once so a restarted client shows data without waiting.
        // A reload still follows if content changed.
        if (mContacts != null) {
            // If we currently have a result available, deliver it immediately.
            deliverResult(mContacts);
        }

        if (takeContentChanged() || mContacts == null) {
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
    public void onCanceled(List<ContactConduint> contacts) {
        // A cancelled load's result never reaches the client, so it is released here.
        super.onCanceled(contacts);

        // At this point we can release the resources associated with 'contacts' if needed.
        onReleaseResources(contacts);
    }

    /**
     * Handles a request to completely reset the Loader.
     */
    @Override
    protected void onReset() {
        super.onReset();

        // Ensure the loader is stopped
        onStopLoading();

        // At this point we can release the resources associated with the contacts if needed.
        if (mContacts != null) {
            onReleaseResources(mContacts);
            // Clearing the cache makes the next onStartLoading run a fresh load instead of
            // redelivering.
            mContacts = null;
        }
    }

    /**
     * Helper function to take care of releasing resources associated with an actively loaded data set.
     */
    protected void onReleaseResources(List<ContactConduint> apps) {
        // For a simple List<> there is nothing to do. For something like a Cursor, we would close it here.
    }

    final PackageManager mPm;

    public ContactsLoader(Context context) {
        super(context);
        this.context = context;

        mPm = getContext().getPackageManager();
    }
}
