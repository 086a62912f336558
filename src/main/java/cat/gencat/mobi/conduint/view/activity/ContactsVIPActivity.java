/*
 * Lets the user pick VIP contacts from the phone's address book and shows them as removable chips
 * in `predicateLayout`. `onCreate` either asks for READ_CONTACTS or starts `ContactsLoader`.
 * `onLoadFinished` then loads the saved VIP list, marks matching contacts as selected and binds
 * the list adapter. Rows call back into `addContactVip`, `deleteContactVip` and
 * `getContactsVIPElements` through `ViewReportsUtils.selectedItemContact`. While the VIP list is
 * empty, a placeholder chip whose number is `CONTACT_EMPTY` is shown and is never stored in
 * `contactsVip`. The home arrow, the OK action and the back button all save the list and send a
 * tracker event with its size.
 */
package cat.gencat.mobi.conduint.view.activity;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import cat.gencat.mobi.conduint.R;
import cat.gencat.mobi.conduint.analytics.ScreenName;
import cat.gencat.mobi.conduint.analytics.contacts.ContactTracker;
import cat.gencat.mobi.conduint.beans.Constants;
import cat.gencat.mobi.conduint.beans.ContactConduint;
import cat.gencat.mobi.conduint.controller.FrontControllerConduint;
import cat.gencat.mobi.conduint.loader.ContactsLoader;
import cat.gencat.mobi.conduint.utils.LolliPopUtils;
import cat.gencat.mobi.conduint.utils.PermissionsUtils;
import cat.gencat.mobi.conduint.view.adapter.ContactAdapter;
import cat.gencat.mobi.conduint.view.adapter.PredicateLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Activity per fer la gestió dels Contactes VIP de la APP
 */
public class ContactsVIPActivity extends GeneralActivity implements LoaderManager.LoaderCallbacks<List<ContactConduint>>,View.OnClickListener, SearchView.OnQueryTextListener, ActivityCompat.OnRequestPermissionsResultCallback {

    //region ATTRIBUTES

    private static final String CONTACT_EMPTY = "cat.gencat.mobi.conduint.view.activity.ContactsVIPActivity.CONTACT_EMPTY";
    /**
     * Duration in milliseconds of the scale-in played when a chip is added interactively.
     */
    private static final int TIME_EXECUTE_ANIME = 250;

    /**
     * Adaptador per anestjar la informació a la lista
     */
    private ContactAdapter contactAdapter;

    /**
     * Informació de la lista que pinta els contactes a la App
     * agrupats per una capçalera
     */
    private StickyListHeadersListView listView;

    /**
     * Columna dels contactes VIP
     */
    private PredicateLayout predicateLayout;

    /**
     * Barra de progrés de la activity
     */
    private ProgressBar progressBar;

    /**
     * Llista dels contactes que hi ha a la agenda del telefon
     */
    private List<ContactConduint> contacts;

    /**
     * Llista dels contactes que s'han trobat amb l'opció de la cerca de la pantalla
     */
    private List<ContactConduint> contactsSearch;

    /**
     * Llista dels contactes considerats VIP a la APP
     */
    private List<ContactConduint> contactsVip;

    /**
     * Assigned in `inject()` during `onCreate`, and used only when the VIP list is saved.
     */
    ContactTracker contactTracker;

    //endregion

    //region OVERRIDE METHODS

    @Override
    protected ScreenName getScreenName() {

        return ScreenName.VIP_CONTACTS;
    }
   

    /**
     * Mètode per injectar dependències.
     */
    private void inject() {
        contactTracker = trackerProvider.provideContactTracker();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        //Injectem les dependències.
        inject();
        setContentView(R.layout.activity_contacts_vip);

        //Toolbar
        setToolbar();

        //Recuperem les vistes
        listView = findViewById(R.id.activity_contacts_vip_lv);
        predicateLayout = findViewById(R.id.activity_contacts_vip_predicate_layout);
        progressBar = findViewById(R.id.adapter_all_contacts_pb);
        // Enables fast scrolling, which helps move through a long address book.
        listView.setFastScrollEnabled(true);

        // Created up front because `onQueryTextChange` clears it on every keystroke.
        contactsSearch = new ArrayList<>();

        //Establim la fletxa per tornar enrere
        getToolbar().setNavigationIcon(R.drawable.ic_arrow_back);
        getToolbar().setNavigationContentDescription(R.string.back_arrow_content_description);

        // Without the permission, loading waits for `onRequestPermissionsResult`. With it,
        // contacts load immediately.
        if(!PermissionsUtils.getInstance().permissionIsChecked(this,Manifest.permission.READ_CONTACTS)){
            PermissionsUtils.getInstance().showCheckedPermission(this, Manifest.permission.READ_CONTACTS, Constants.PERMISSIONS_REQUEST_CODE);
        }
        else{

            executeLoader();
        }
    }

    @Override
    public String getToolbarTitle() {

        return getString(R.string.title_activity_contacts_vip);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.contacts_vi, menu);

        MenuItem myActionMenuItem = menu.findItem(R.id.action_search);
        // Expanding the search switches the status bar and toolbar to the search colours, and
        // collapsing restores the app colours.
        myActionMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {

                //Canviem el color de la barra d'estat i la TaskBar
                LolliPopUtils.getInstance().setColorSearchMode(ContactsVIPActivity.this);
                getToolbar().setBackgroundColor(ContextCompat.getColor(ContactsVIPActivity.this, R.color.app_color_bar_thin));

                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {

                //Canviem el color de la barra d'estat i la TaskBar
                LolliPopUtils.getInstance().setColorAppMode(ContactsVIPActivity.this);
                getToolbar().setBackgroundColor(ContextCompat.getColor(ContactsVIPActivity.this, R.color.app_color_bar));

                return true;
            }
        });
        // The search view comes from the menu item's action view and sends text changes to this
        // activity.
        SearchView searchView = (SearchView) myActionMenuItem.getActionView();

        if (null != searchView) {
            // Assumes current activity is the searchable activity
            searchView.setOnQueryTextListener(this);
            searchView.setOnQueryTextListener(this);
        }
        myActionMenuItem.setActionView(searchView);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        //Gestionem els events que es produeixen als botons de la toolbar
        int id = item.getItemId();

        //Si cliquem la fletxa del toolbar
        if (id == android.R.id.home){
            // Saving happens before `finish()`, so leaving through the arrow keeps the current VIP
            // choices.
            saveContactsVip();
            finish();
            return true;
        }

        //Si cliquem el tick per marcar les entrées
        if (id == R.id.action_ok)
        {
            // The OK action saves and closes in the same way as the arrow.
            saveContactsVip();
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    //endregion

    //region PRIVATE METHODS

    private void saveContactsVip(){

        // contactsVip is only filled after the contacts loader has run, and that requires
        // READ_CONTACTS. Without it, or before the load ends, nothing is saved.
        if(!PermissionsUtils.getInstance().permissionIsChecked(this,Manifest.permission.READ_CONTACTS) || contactsVip == null){

        }
        else{

            //Guardem la llista de contactes
            FrontControllerConduint.getInstance().getContactsBO().saveContactsVip(this,contactsVip);

            //Tracker
            contactTracker.sendVipContactsEvent(contactsVip.size());
        }
    }

    /**
     * Replaces `contactsVip` with the stored list. An empty stored list shows the placeholder
     * chip. Otherwise the chips are rebuilt with animation off, because `addContactVip` appends to
     * `contactsVip` only when animating, so the stored entries are not duplicated.
     */
    private void initializeContactsVip(){

       contactsVip =  FrontControllerConduint.getInstance().getContactsBO().getContactsVip(this);

       if(contactsVip == null || contactsVip.size() == 0){

           addInformationItem();

       }else{

           // Clears any chips already shown before the stored ones are added back.
           predicateLayout.removeAllViews();

           for (ContactConduint i : contactsVip){

               addContactVip(i,false);
           }
       }
    }

    private void executeLoader() {
        progressBar.setVisibility(View.VISIBLE);

        // Loader id 0 with `restartLoader` forces a fresh load even if a loader already exists,
        // for example after the permission is granted.
        LoaderManager.getInstance(this).restartLoader(0, null, this);
    }

    @NotNull
    @Override
    public Loader<List<ContactConduint>> onCreateLoader(int i, Bundle args) {
        return new ContactsLoader(this);
    }

    @Override
    public void onLoadFinished(@NotNull Loader<List<ContactConduint>> loader, List<ContactConduint> data) {

        // The VIP list must be loaded first because `markContactsSelected` looks up each contact
        // with `isVip`.
        initializeContactsVip();

        contacts = data;

        markContactsSelected();

        // A non-null empty list still gets an adapter, so the list shows no rows. A null result
        // binds no adapter. The progress bar is hidden in either case.
        if(contacts == null || contacts.size() == 0) {

            if(contacts != null) {

                contactAdapter = new ContactAdapter(this, contacts);
                listView.setAdapter(contactAdapter);
            }

        }else{

            contactAdapter = new ContactAdapter(this, contacts);
            listView.setAdapter(contactAdapter);

        }

        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onLoaderReset(@NotNull Loader<List<ContactConduint>> loader) {

    }

    /**
     * Builds the placeholder chip. Its `CONTACT_EMPTY` number makes `addContactVip` hide the
     * delete icon, and because animation is off it is not added to `contactsVip`.
     */
    private void addInformationItem(){

        ContactConduint contactConduint = new ContactConduint();
        contactConduint.setName(getString(R.string.contacts_vip_add_contact));
        contactConduint.setNumber(CONTACT_EMPTY);
        contactConduint.setPhoto("");

        addContactVip(contactConduint,false);

    }

    /**
     * Removes the first VIP whose number matches exactly and then rebuilds every chip. If the list
     * is left empty, the placeholder chip is shown. For example, deleting B from [A, B, C] removes
     * index 1 and leaves the chips A and C.
     */
    public void deleteContactVip(String numberToDelete){

        int j = 0;

        for(ContactConduint i : contactsVip){

            if(numberToDelete.contentEquals(i.getNumber())){

                contactsVip.remove(j);
                // Stopping right after the removal avoids carrying on the for-each over a list
                // that has just changed, which would throw ConcurrentModificationException.
                break;
            }

            j++;
        }


        predicateLayout.removeAllViews();

        for (ContactConduint i : contactsVip){

            addContactVip(i,false);
        }

        if(contactsVip == null || contactsVip.size() == 0){

            addInformationItem();
        }
    }

    /**
     * Inflates one chip showing the contact's name and, when it is non-empty, the photo. If
     * `contactsVip` is empty, the existing chips, the placeholder among them, are cleared first.
     * Only when `animation` is true is the contact also appended to `contactsVip`, which is the
     * path for a user's selection.
     */
    public void addContactVip(ContactConduint contactConduint, boolean animation){

        if(contactsVip.size() == 0){

            predicateLayout.removeAllViews();
        }

        final View view = ((LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.layout_contact_vip, null);

        final CircleImageView ivAvatar = view.findViewById(R.id.layout_contact_vip_image);
        CircleImageView ivDelete = view.findViewById(R.id.layout_contact_vip_delete);
        final TextView tvName = view.findViewById(R.id.layout_contact_vip_text);

        if(contactConduint.getPhoto() != null && !contactConduint.getPhoto().contentEquals("")) {
            ivAvatar.setImageURI(Uri.parse(contactConduint.getPhoto()));
        }
        tvName.setText(contactConduint.getName());

        predicateLayout.addView(view);

        if(animation) {

            ScaleAnimation scaleIn = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
            scaleIn.setDuration(TIME_EXECUTE_ANIME);
            scaleIn.setInterpolator(new OvershootInterpolator());
            view.setVisibility(View.VISIBLE);
            view.startAnimation(scaleIn);

            contactsVip.add(contactConduint);
        }

        if(!contactConduint.getNumber().contentEquals(CONTACT_EMPTY)) {
            ivDelete.setVisibility(View.VISIBLE);
            // The number is stored as the delete icon's tag so that `onClick` knows which VIP to
            // remove.
            ivDelete.setTag(contactConduint.getNumber());
            ivDelete.setOnClickListener(this);
        }else{
            ivDelete.setVisibility(View.GONE);
        }
    }

    /**
     * Read by `selectedItemContact` to enforce the three-VIP limit. It returns 0 before the list
     * has been loaded.
     */
    public int getContactsVIPElements(){

        if(contactsVip == null){

            return 0;
        }

        return contactsVip.size();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NotNull String permissions[], @NotNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first grant result is checked, and the request code is not compared. Refusal
        // shows a toast and leaves the list unloaded.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            executeLoader();
        }
        else{
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.is_not_permission_contacts_message), Toast.LENGTH_LONG).show();
        }
    }

    //endregion

    //region CLICK LISTENER

    @Override
    public void onClick(View v) {

        // Removing a chip also unticks the matching row, so the chip and the list stay in step.
        if(v.getId() == R.id.layout_contact_vip_delete){

            String numberToDelete = (String) v.getTag();
            deleteContactVip(numberToDelete);
            deSelectedContact(numberToDelete);
        }
    }
    //endregion

    private void deSelectedContact(String number){

        // Unticks the first contact whose number matches exactly. The search list holds the same
        // objects, so the flag also shows when the current adapter is a filtered one.
        for(ContactConduint i : contacts){

            if(i.getNumber().contentEquals(number)){

                i.setSelected(false);
                break;
            }
        }

        contactAdapter.notifyDataSetChanged();
    }

    private void markContactsSelected(){

        for(ContactConduint i : contacts){

            // Selection is recomputed on every load, so the flags always reflect the saved VIP
            // list.
            if(isVip(i.getNumber())){

                i.setSelected(true);

            }else{

                i.setSelected(false);
            }
        }
    }

    /**
     * Matching uses exact string equality. A number stored in a different format from the address
     * book entry is not recognised as VIP.
     */
    private boolean isVip(String number){

        for(ContactConduint i : contactsVip){

            if(i.getNumber().contentEquals(number)){

                return true;
            }
        }

        return false;
    }

    //region CAÇA

    @Override
    public boolean onQueryTextSubmit(String query) {

        // Returning false leaves submit handling to the search view, because filtering already
        // happens on each change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {

        if (contacts != null && contacts.size() > 0) {

            contactsSearch.clear();

            contactsSearch = new ArrayList<ContactConduint>();

            for (ContactConduint i : contacts) {

                // Matches a substring of the name regardless of case, so "an" finds "Joan". An
                // empty query is contained in every name, so it lists all contacts again.
                if (i.getName().toUpperCase().contains(newText.toUpperCase())) {
                    contactsSearch.add(i);
                }
            }

            if (contactsSearch.size() > 0) {

                listView.setVisibility(View.VISIBLE);

                contactAdapter = new ContactAdapter(this, contactsSearch);
                listView.setAdapter(contactAdapter);

            } else {

                // With no matches the list is hidden and its adapter is kept. The next query that
                // matches makes it visible again.
                listView.setVisibility(View.GONE);

            }
        }

        return false;
    }
    //endregion

    @Override
    public void onBackPressed() {

        // Saving before `super.onBackPressed()` persists the choices before the activity closes.
        saveContactsVip();

        super.onBackPressed();
    }

}
