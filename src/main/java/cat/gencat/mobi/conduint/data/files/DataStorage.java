/*
 * Saves a contact list as JSON text, using Gson, into a file in the app's private files directory,
 * and reads the list back from that file. The file name in FILE_CONTACTS_VIP ends in .xml, but the
 * content is JSON.
 */
package cat.gencat.mobi.conduint.data.files;

import android.content.Context;

import cat.gencat.mobi.conduint.beans.ContactConduint;
import cat.gencat.mobi.conduint.beans.ContactsListObject;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

public class DataStorage {

    private final Context context;
    /**
     * Starts with a slash because both methods append the name directly to the files directory
     * path.
     */
    public static String FILE_CONTACTS_VIP = "/contactsVIPConduint.xml";

    public DataStorage(Context context) {
        this.context = context;
    }

    /**
     * Replaces any existing file with the whole serialized list. An IOException is only printed,
     * so the caller gets no sign that the write failed.
     */
    public void saveAllContacts(ContactsListObject contacts, String nameFile) {

        // The path is the files directory plus nameFile with no separator added, so nameFile must
        // begin with "/".
        String path = context.getFilesDir().getPath() + nameFile;
        Gson gson = new Gson();
        String jsonContacts = gson.toJson(contacts);

        FileWriter writer;
        try {
            writer = new FileWriter(path);
            writer.write(jsonContacts);
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the file cannot be opened or read, or is empty.
     */
    public List<ContactConduint> getContactsFromFile(String nameFile) {
        List<ContactConduint> contacts = null;
        String path = context.getFilesDir().getPath() + nameFile;
        Gson gson = new Gson();
        try {
            BufferedReader br = new BufferedReader(new FileReader(path));
            // Malformed JSON makes Gson throw an unchecked exception, which the IOException
            // handler does not catch, so it reaches the caller.
            ContactsListObject fromJson = gson.fromJson(br, ContactsListObject.class);
            br.close();
            // An empty file gives no object, which reads as no contacts.
            if (fromJson != null) contacts = fromJson.getContacts();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return contacts;
    }

}
