package cat.gencat.mobi.conduint.dataaccess.devicedata;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import cat.gencat.mobi.conduint.beans.ContactConduint;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the contacts stored on the phone through the contacts provider.
 */
public class ContactsDeviceData {

    /**
     * One ContactConduint per phone number of the device's contacts, unsorted. A contact without
     * a photo gets "". Never returns null: no contacts, or no cursor from the provider, give an
     * empty list.
     */
    public List<ContactConduint> getContactsFromDevice(Context context) {
        List<ContactConduint> contacts = new ArrayList<>();
        String[] projection = {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.PHOTO_URI};

        Cursor cursor = context.getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null, null);
        if (cursor == null) {
            return contacts;
        }

        int nameIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
        int numberIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
        int photoIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI);
        while (cursor.moveToNext()) {
            ContactConduint contact = new ContactConduint();
            contact.setName(cursor.getString(nameIndex));
            contact.setNumber(cursor.getString(numberIndex));
            String photo = cursor.getString(photoIndex);
            contact.setPhoto(photo != null ? photo : "");
            contacts.add(contact);
        }
        cursor.close();

        return contacts;
    }
}
