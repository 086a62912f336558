/*
 * Gets contacts from the device through ContactsDeviceData. A separate VIP list is kept in the
 * FILE_CONTACTS_VIP file through DataStorage, wrapped in a ContactsListObject when saved.
 */
package cat.gencat.mobi.conduint.dataaccess;

import android.content.Context;
import android.util.Log;

import cat.gencat.mobi.conduint.beans.ContactConduint;
import cat.gencat.mobi.conduint.beans.ContactsListObject;
import cat.gencat.mobi.conduint.data.files.DataStorage;
import cat.gencat.mobi.conduint.dataaccess.devicedata.ContactsDeviceData;

import java.util.ArrayList;
import java.util.List;

public class ContactsDAO {
    public List<ContactConduint> getAllContactsFromDevice(Context ctx) {
        List<ContactConduint> listContacts = new ContactsDeviceData().getContactsFromDevice(ctx);
        Log.d("CONTACTS", "SAVED");

        return listContacts;
    }

    /**
     * Returns an empty list when the file read yields null, so callers can iterate the result
     * without a null check.
     */
    public List<ContactConduint> getContactsVIP(Context ctx) {
        List<ContactConduint> listContacts = new DataStorage(ctx)
                .getContactsFromFile(DataStorage.FILE_CONTACTS_VIP);

        if (listContacts != null) {
            return listContacts;
        }

        return new ArrayList<>();
    }

    public void saveContactsVIP(Context ctx, List<ContactConduint> contactsVIP) {
        ContactsListObject list = new ContactsListObject();
        list.setContacts(contactsVIP);

        // The whole list is written as one ContactsListObject; getContactsVIP reads the same file.
        new DataStorage(ctx).saveAllContacts(list, DataStorage.FILE_CONTACTS_VIP);
    }
}
