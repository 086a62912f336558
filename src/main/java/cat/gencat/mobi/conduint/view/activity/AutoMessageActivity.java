package cat.gencat.mobi.conduint.view.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import cat.gencat.mobi.conduint.R;
import cat.gencat.mobi.conduint.beans.PreferencesConduint;
import cat.gencat.mobi.conduint.controller.FrontControllerConduint;

/**
 * Activity per gestionar el missatge auto resposta per la funcionalitat d'enviar un SMS automàtic.
 */
public class AutoMessageActivity extends GeneralActivity {

    //region ATTRIBUTES

    /**
     * Text del que es composa el missatge auto resposta
     */
    private EditText messageEditText;

    /**
     * Variable que guarda les dades de les preferències
     */
    private PreferencesConduint preferences;

    //endregion

    //region OVERRIDE METHODS

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto_message);

        //ToolBar
        setToolbar();

        //Establim la fletxa per tornar enrere
        getToolbar().setNavigationIcon(R.drawable.ic_arrow_back);
        getToolbar().setNavigationContentDescription(R.string.back_arrow_content_description);

        //EditText que conté el missatge
        messageEditText = findViewById(R.id.activity_auto_message_et);

        //Recuperem les preferències i establim el seu valor al contingut del text del EditText
        preferences = FrontControllerConduint.getInstance().getConfigurationBO().getPreferences(this);
        // The loaded preferences object is kept so that saveMessage writes it back with only the
        // auto-reply text changed.
        messageEditText.setText(preferences.getAutoReplyMessage());
    }

    @Override
    public String getToolbarTitle() {

        return getString(R.string.title_activity_auto_message);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.auto_message, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        //Gestionem els events que es produeixen als botons de la toolbar
        int id = item.getItemId();

        //Si cliquem la fletxa del toolbar
        if (id == android.R.id.home){

            // The back arrow closes without saving. Only the save action stores the edited text.
            finish();
            return true;
        }

        //Si cliquem el botó de guardar el missatge auto resposta
        if (id == R.id.action_save_message){

            saveMessage();
            return true;
        }

        // Any other menu id is passed to the base class.
        return super.onOptionsItemSelected(item);
    }

    //endregion

    //region PRIVATE METHODS

    private void saveMessage(){

        //Recuperem el missatge del EditText
        String message = messageEditText.getText().toString();

        //Afegim este missatge a les preferencies
        preferences.setAutoReplyMessage(message);

        //Actualitzem les preferencies
        FrontControllerConduint.getInstance().getConfigurationBO().setPreferences(this,preferences);

        // The screen closes right after the message is stored.
        finish();

    }

    //endregion
}
