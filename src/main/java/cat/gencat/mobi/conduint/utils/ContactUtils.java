/*
 * Contact-list helpers: in-place sorting by ContactConduint's own ordering, removal of entries
 * whose phone numbers match, and a resource fallback label for missing numbers. getInstance hands
 * out one shared instance.
 */
package cat.gencat.mobi.conduint.utils;

import android.content.Context;
import android.telephony.PhoneNumberUtils;

import cat.gencat.mobi.conduint.R;
import cat.gencat.mobi.conduint.beans.ContactConduint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class ContactUtils {
    public static ContactUtils contactUtils = null;

    public static ContactUtils getInstance() {
        if (contactUtils == null) {
            contactUtils = new ContactUtils();
        }

        return contactUtils;
    }

    /**
     * Sorts the given list in place and returns the same list object.
     */
    public List<ContactConduint> orderContactsByName(List<ContactConduint> lContacts) {
        Collections.sort(lContacts);

        return lContacts;
    }

    /**
     * Contacts are equal when PhoneNumberUtils.compare matches their numbers. Example: [A "600 111
     * 222", B "600111222", C "611"] becomes [A, C], because B matches A and is dropped. The
     * caller's list is modified in place.
     */
    public void removeDuplicates(List<ContactConduint> lContacts) {
        Set<ContactConduint> s = new TreeSet<>(new Comparator<ContactConduint>() {
            @Override
            public int compare(ContactConduint o1, ContactConduint o2) {
                if (PhoneNumberUtils.compare(o1.getNumber(), o2.getNumber())) {
                    return 0;
                }

                // Numbers that differ keep one order, so the set finds every repeated number.
                return PhoneNumberUtils.normalizeNumber(o1.getNumber()).compareTo(PhoneNumberUtils.normalizeNumber(o2.getNumber()));
            }
        });
        // The first of each number is kept, in the list's own order.
        List<ContactConduint> unique = new ArrayList<>();
        for (ContactConduint contact : lContacts) {
            if (s.add(contact)) unique.add(contact);
        }

        lContacts.clear();
        lContacts.addAll(unique);
    }

    /**
     * A null or empty number becomes the no_number_text resource; any other value is returned
     * unchanged.
     */
    public String getNumberString(Context context, String strNumber) {
        if (strNumber == null || strNumber.contentEquals("")) {
            strNumber = context.getResources().getString(R.string.no_number_text);
        }

        return strNumber;
    }
}
