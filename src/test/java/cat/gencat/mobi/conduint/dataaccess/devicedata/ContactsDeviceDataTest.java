/*
 * Checks that ContactsDeviceData turns the rows of the phone's contacts provider, played by
 * TestContacts, into ContactConduint objects in provider order.
 */
package cat.gencat.mobi.conduint.dataaccess.devicedata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import cat.gencat.mobi.conduint.TestContacts;
import cat.gencat.mobi.conduint.beans.ContactConduint;

@RunWith(RobolectricTestRunner.class)
public class ContactsDeviceDataTest {

    @Test // The phone's contacts with their numbers and photos; none when the provider gives no cursor
    public void readsContactsFromProvider() {
        // The second contact has a null photo, which comes back as an empty string at the last
        // assertion.
        TestContacts.register(new String[]{"Anna", "600111222", "content://photo/1"},
                new String[]{"Bernat", "+34 933 000 000", null});
        List<ContactConduint> contacts = new ContactsDeviceData().getContactsFromDevice(RuntimeEnvironment.getApplication());
        assertEquals(2, contacts.size());
        assertEquals("Anna", contacts.get(0).getName());
        assertEquals("600111222", contacts.get(0).getNumber());
        assertEquals("content://photo/1", contacts.get(0).getPhoto());
        assertEquals("Bernat", contacts.get(1).getName());
        assertEquals("+34 933 000 000", contacts.get(1).getNumber());
        assertEquals("", contacts.get(1).getPhoto());

        // Registering with no rows replaces the provider with one whose query returns null, and
        // the reader must then give an empty list.
        TestContacts.register();
        assertTrue(new ContactsDeviceData().getContactsFromDevice(RuntimeEnvironment.getApplication()).isEmpty());
    }
}
