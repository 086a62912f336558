/*
 * Serves every query on the contacts authority from a fixed in-memory table, so tests control what
 * the app reads from the phone's contacts without a real provider. register hands a new instance
 * to Robolectric's content resolver. query ignores the URI, projection, selection and sort order
 * and returns all rows in the order given.
 */
package cat.gencat.mobi.conduint;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.shadows.ShadowContentResolver;

/**
 * Plays the phone's contacts provider in tests: registers a provider whose phone rows are the
 * given contacts (name, number, photo URI or null each); with no rows given, it returns no cursor.
 */
public class TestContacts extends ContentProvider {

    /**
     * One inner array per contact, each in the cursor's column order: name, number, photo.
     */
    private final String[][] rows;

    private TestContacts(String[][] rows) {
        this.rows = rows;
    }

    public static void register(String[]... rows) {
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new TestContacts(rows));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (rows.length == 0) {
            return null;
        }
        // MatrixCursor.addRow throws when a row's length differs from the column count, so each
        // row must hold exactly these three values.
        String[] columns = {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.PHOTO_URI};
        MatrixCursor cursor = new MatrixCursor(columns);
        for (String[] row : rows) {
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
