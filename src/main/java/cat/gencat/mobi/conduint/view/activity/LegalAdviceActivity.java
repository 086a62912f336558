package cat.gencat.mobi.conduint.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import cat.gencat.mobi.conduint.R;
import cat.gencat.mobi.conduint.beans.PreferencesConduint;
import cat.gencat.mobi.conduint.controller.FrontControllerConduint;

/**
 * Pantalla de l'avís legal. A la primera execució mostra el text amb el botó d'acceptar; oberta des
 * de Preferències (BUNDLE_EXTRA_PARAM a true) només mostra el text amb la fletxa enrere.
 */
public class LegalAdviceActivity extends GeneralActivity {

    /**
     * Extra booleà: true quan la pantalla s'obre des de Preferències.
     */
    public static final String BUNDLE_EXTRA_PARAM = "cat.gencat.mobi.conduint.view.activity.LegalAdviceActivity.BUNDLE_EXTRA_PARAM";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_legal_advice);
        setToolbar();

        Button acceptButton = findViewById(R.id.activity_legal_advice_accept_bt);
        if (getIntent().getBooleanExtra(BUNDLE_EXTRA_PARAM, false)) {
            // des de Preferències: només lectura, amb la fletxa per tornar enrere
            getToolbar().setNavigationIcon(R.drawable.ic_arrow_back);
            getToolbar().setNavigationContentDescription(R.string.back_arrow_content_description);
            acceptButton.setVisibility(View.GONE);
        } else {
            acceptButton.setOnClickListener(v -> acceptLegalAdvice());
        }
    }

    /**
     * Guarda l'acceptació a les preferències i continua cap a l'ajuda inicial (HelpActivity).
     */
    private void acceptLegalAdvice() {
        PreferencesConduint preferences = FrontControllerConduint.getInstance().getConfigurationBO().getPreferences(this);
        preferences.setAcceptLegalAdvice(true);
        FrontControllerConduint.getInstance().getConfigurationBO().setPreferences(this, preferences);

        startActivity(new Intent(this, HelpActivity.class));
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public String getToolbarTitle() {
        return getString(R.string.legal_advice_title);
    }
}
