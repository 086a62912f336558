/*
 * Robolectric tests drive the VIP contacts screen against contacts that setUp registers through
 * TestContacts before any activity is built. They check the list rows and letter headers, the chip
 * row of chosen contacts, the toasts, and what the contacts business object stores once the screen
 * is left. loadedList builds the screen and waits for its adapter, row finds a contact's row by
 * name, and texts gathers the visible texts under a given view id. The activity field is set by
 * loadedList or directly by a test, and later steps of the same test read it.
 */
package cat.gencat.mobi.conduint.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import cat.gencat.mobi.conduint.R;
import cat.gencat.mobi.conduint.TestContacts;
import cat.gencat.mobi.conduint.beans.ContactConduint;
import cat.gencat.mobi.conduint.controller.FrontControllerConduint;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * The 1200dp-tall screen lets the list lay out all five rows at once, so row and texts can reach
 * every contact without scrolling.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class ContactsVIPActivityTest {

    /**
     * Holds the screen most recently built by the running test; loadedList overwrites it each time
     * it is called.
     */
    private ContactsVIPActivity activity;

    @Before
    public void setUp() {
        // Names are registered out of order and one starts in lower case, so the asserted sorted
        // order shows that sorting ignores case; every number is distinct and the third field is
        // left null.
        TestContacts.register(new String[]{"Omar Ruiz", "600000005", null}, new String[]{"Jordi Vila", "600000002", null},
                new String[]{"Marta Puig", "600000004", null}, new String[]{"anna Roca", "600000001", null},
                new String[]{"Maria Soler", "600000003", null});
    }

    // Lists contacts by letter, chooses up to three as chips, removes one, searches, and stores them on leaving.
    @Test
    public void choosesSearchesAndSavesVipContacts() throws Exception {
        // Granted before the screen is built, so it loads the contacts instead of failing the
        // permission check the way deniedPermissionShowsToast does.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        StickyListHeadersListView list = loadedList();
        // The names come out sorted without regard to case, so "anna Roca" leads; Maria and Marta
        // share a single "M" header, which leaves four headers for five rows.
        assertEquals(List.of("anna Roca", "Jordi Vila", "Maria Soler", "Marta Puig", "Omar Ruiz"), texts(list, R.id.adapter_item_contact_name));
        assertEquals(List.of("A", "J", "M", "O"), texts(list, R.id.adapter_contact_header_tv));
        ViewGroup chips = activity.findViewById(R.id.activity_contacts_vip_predicate_layout);
        // With nothing chosen, the chip row holds one placeholder text.
        assertEquals(List.of("Tria fins a 3 contactes"), texts(chips, R.id.layout_contact_vip_text));

        // The picks are made out of alphabetical order, and the next assertion shows that the
        // chips keep the order of the clicks.
        for (String name : new String[]{"Omar Ruiz", "anna Roca", "Maria Soler"}) {
            row(list, name).performClick();
        }
        assertEquals(List.of("Omar Ruiz", "anna Roca", "Maria Soler"), texts(chips, R.id.layout_contact_vip_text));
        // A fourth pick is refused: a toast appears and the chip count stays at three.
        row(list, "Jordi Vila").performClick();
        assertEquals("Només pots triar 3 contactes VIP", ShadowToast.getTextOfLatestToast());
        assertEquals(3, chips.getChildCount());

        // Chip index 1 is "anna Roca"; deleting it frees a slot and the other two chips keep their
        // order.
        chips.getChildAt(1).findViewById(R.id.layout_contact_vip_delete).performClick();
        assertEquals(List.of("Omar Ruiz", "Maria Soler"), texts(chips, R.id.layout_contact_vip_text));
        // Re-adding anna puts her at the end; clicking Maria's row, which is already chosen, then
        // unselects her, leaving Omar and anna.
        row(list, "anna Roca").performClick();
        row(list, "Maria Soler").performClick();
        assertEquals(List.of("Omar Ruiz", "anna Roca"), texts(chips, R.id.layout_contact_vip_text));

        MenuItem searchItem = activity.getToolbar().getMenu().findItem(R.id.action_search);
        searchItem.expandActionView();
        SearchView search = (SearchView) searchItem.getActionView();
        // "mar" matches Maria, Marta and Omar but not Jordi or anna; setQuery without submit fires
        // the text-change path, and idling the looper lets the filtered list be rebuilt.
        search.setQuery("mar", false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("Maria Soler", "Marta Puig", "Omar Ruiz"), texts(list, R.id.adapter_item_contact_name));
        search.setQuery("xyz", false);
        // With nothing matching, the list is hidden, and texts would then return an empty list
        // because it skips views that are not visible.
        assertEquals(View.GONE, list.getVisibility());
        // The collapse arrow closes the search and the list comes back whole.
        activity.getToolbar().collapseActionView();
        assertFalse(searchItem.isActionViewExpanded());
        // After the search collapses, the toolbar background is a ColorDrawable in the app bar
        // colour.
        assertEquals(activity.getColor(R.color.app_color_bar), ((ColorDrawable) activity.getToolbar().getBackground()).getColor());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, texts(list, R.id.adapter_item_contact_name).size());

        // Leaving the screen stores the chosen contacts in chip order, each one with its number.
        activity.onBackPressed();
        List<String> saved = new ArrayList<>();
        for (ContactConduint c : FrontControllerConduint.getInstance().getContactsBO().getContactsVip(activity)) {
            saved.add(c.getName() + " " + c.getNumber());
        }
        assertEquals(List.of("Omar Ruiz 600000005", "anna Roca 600000001"), saved);
    }

    // Leaving before the contacts have loaded stores nothing; a number that two contacts share is listed once.
    @Test
    public void earlyLeaveAndSharedNumber() throws Exception {
        // Omar's number, spaces aside, is the same as anna's; the list asserted below holds anna
        // but not Omar.
        TestContacts.register(new String[]{"anna Roca", "600000001", null}, new String[]{"Jordi Vila", "600000002", null},
                new String[]{"Maria Soler", "600000003", null}, new String[]{"Omar Ruiz", "600 00 00 01", null});
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Only create() runs here, not start or resume, so the back press comes before any contact
        // has loaded.
        activity = Robolectric.buildActivity(ContactsVIPActivity.class).create().get();
        activity.onBackPressed();
        assertTrue(FrontControllerConduint.getInstance().getContactsBO().getContactsVip(activity).isEmpty());

        // loadedList builds a second screen and replaces the activity field.
        assertEquals(List.of("anna Roca", "Jordi Vila", "Maria Soler"), texts(loadedList(), R.id.adapter_item_contact_name));
    }

    /**
     * setup() runs the full lifecycle, and the loop then polls up to 3000 times at 10 ms, about 30
     * seconds, for the adapter. Idling the main looper on each pass runs the work posted by the
     * contact load. If the load never finishes, the list is returned with a null adapter and the
     * caller's assertions fail.
     */
    private StickyListHeadersListView loadedList() throws InterruptedException {
        activity = Robolectric.buildActivity(ContactsVIPActivity.class).setup().get();
        StickyListHeadersListView list = activity.findViewById(R.id.activity_contacts_vip_lv);
        for (int i = 0; i < 3000 && list.getAdapter() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return list;
    }

    // Without READ_CONTACTS a denied request shows the toast and loads nothing.
    @Test
    public void deniedPermissionShowsToast() {
        activity = Robolectric.buildActivity(ContactsVIPActivity.class).setup().get();
        // Calls the permission callback directly with a denial rather than going through a system
        // dialog.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_CONTACTS}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("L'aplicació no té permís per llegir els contactes", ShadowToast.getTextOfLatestToast());
        assertNull(((StickyListHeadersListView) activity.findViewById(R.id.activity_contacts_vip_lv)).getAdapter());
    }

    /**
     * Depth-first search for a row layout whose name text equals the given name, compared with
     * contentEquals so no toString is needed; visibility is not checked, and it returns null when
     * no row matches.
     */
    private static View row(View root, String name) {
        if (root.getId() == R.id.adapter_report_item_principal_ll
                && name.contentEquals(((TextView) root.findViewById(R.id.adapter_item_contact_name)).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = row(((ViewGroup) root).getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Pre-order walk that collects the texts of views carrying the id, skipping any subtree that
     * is not VISIBLE. A view that has the id is cast to TextView.
     */
    private static List<String> texts(View root, int id) {
        List<String> out = new ArrayList<>();
        if (root.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (root.getId() == id) {
            out.add(((TextView) root).getText().toString());
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) root).getChildAt(i), id));
            }
        }
        return out;
    }
}
