package cat.gencat.mobi.conduint.view.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import cat.gencat.mobi.conduint.R;
import cat.gencat.mobi.conduint.analytics.ScreenName;
import cat.gencat.mobi.conduint.beans.Report;
import cat.gencat.mobi.conduint.controller.FrontControllerConduint;
import cat.gencat.mobi.conduint.loader.ReportsLoader;
import cat.gencat.mobi.conduint.utils.LolliPopUtils;
import cat.gencat.mobi.conduint.view.adapter.ReportAdapter;
import cat.gencat.mobi.conduint.view.fragment.DialogDeleteReportFragment;

import java.util.List;

import org.jetbrains.annotations.NotNull;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Screen listing saved reports. A counter of selected rows switches the toolbar between normal and
 * edit mode, and both the back and delete actions branch on that counter.
 */
public class ReportActivity extends GeneralActivity implements androidx.loader.app.LoaderManager.LoaderCallbacks<List<Report>> {

    /**
     * Milliseconds the deleted-records bar stays up before it slides away: 2000 means 2 seconds.
     */
    private static final int DELAY_HIDE_MESSAGE_DELETE = 2000;

    // Número d'elements seleccionats
    private int itemsSelecteds = 0;

    // Contenidor de les reports
    private List<Report> mReports;

    // llista visual (per suportar els headers del listview utilitzem una altre llibreria)
    private StickyListHeadersListView listView;
    // missatge de no hi han missages
    private TextView messageNoReports;
    // barra de progrés per quan es carreguen les dades
    private ProgressBar progressBar;
    // visió de registres esborrats
    private LinearLayout messageDeleteLayout;
    // text dels missatges esborrats
    private TextView messageDeleteText;
    // adapatdor de les reports
    private ReportAdapter reportAdapter;

    @Override
    protected ScreenName getScreenName() {
        return ScreenName.CALL_LIST;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Després d'una recreació el diàleg d'esborrat es restaura sol, sense context: se li torna a donar
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogDeleteReportFragment) ((DialogDeleteReportFragment) fragment).setContext(this);
        }

        // layout del activity
        setContentView(R.layout.activity_report);

        setToolbar();

        // 1.- troba el listview
        listView = findViewById(R.id.activity_report_lv);
        // 2.- troba el text de no hi han missatges
        messageNoReports = findViewById(R.id.activity_report_message);
        // 3.- troba la progressbar
        progressBar = findViewById(R.id.activity_report_pb);
        // 4.- troba la barra d'esborrat de registres i desprès que estigui ocult
        messageDeleteLayout = findViewById(R.id.delete_message_ll);
        messageDeleteText = findViewById(R.id.delete_message_tv);
        // 5.- configura les icones de bak arrow
        this.getToolbar().setNavigationIcon(R.drawable.ic_arrow_back);
        this.getToolbar().setNavigationContentDescription(R.string.back_arrow_content_description);

        // The load starts only after every view is found, because executeLoader and onLoadFinished
        // touch the progress bar, list and empty message.
        executeLoader();
    }

    @Override
    public String getToolbarTitle() {
        return this.getString(R.string.menu_calls);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.report, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // With nothing selected the arrow closes the screen. Otherwise it only clears the
        // selection, matching onBackPressed.
        if (id == android.R.id.home) {
            // els elemnts no estan seleccionats o estan en estat de mostrar
            if (itemsSelecteds <= 0) {
                finish();
            } else {
                // cliken sobre el backarrow, desmarquem tots els items que estan seleccionats
                this.refreshDataAllNotSelecteds();
            }
            return true;
        } else if (id == R.id.action_delete) {
            // elements no marcats, mostrem el diàleg d'esborrat
            if (itemsSelecteds <= 0) {
                // només aparex el dialogFragment si hi ha registres
                if (mReports != null && mReports.size() > 0) {
                    // With no row selected, delete means deleting everything, which goes through a
                    // confirmation dialog. The dialog is shown only when at least one report
                    // exists, and it gets this activity through setContext.
                    DialogDeleteReportFragment reportFragment = new DialogDeleteReportFragment();
                    reportFragment.setContext(this);
                    reportFragment.show(getSupportFragmentManager(),"");
                }
            } else {
                // elements marcats per esborrar, esborrem de la llista de registres
                deleteSelectedItems();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void executeLoader() {
        // executem el loader per carregar els registres
        androidx.loader.app.LoaderManager.getInstance(this).restartLoader(0, null, this);
        progressBar.setVisibility(View.VISIBLE);
    }

    @NotNull
    @Override
    public Loader<List<Report>> onCreateLoader(int id, Bundle args) {
        return new ReportsLoader(this);
    }

    @Override
    public void onLoadFinished(@NotNull Loader<List<Report>> loader, List<Report> data) {
        // Null data only shows the empty message and keeps the previous adapter. An empty list
        // still gets a new adapter, so no rows from an earlier load stay on screen.
        mReports = data;
        if (mReports == null || mReports.size() == 0) {
            messageNoReports.setVisibility(View.VISIBLE);
            if (mReports != null) {
                reportAdapter = new ReportAdapter(ReportActivity.this, mReports);
                listView.setAdapter(reportAdapter);
            }
        } else {
            reportAdapter = new ReportAdapter(ReportActivity.this, mReports);
            listView.setAdapter(reportAdapter);
            messageNoReports.setVisibility(View.GONE);
        }
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Refresca la pantalla tornant a carregar les dades
     */
    public void deleteAllReports() {
        // This only reloads from storage so the screen reflects the deletion. It deletes nothing
        // itself.
        executeLoader();
    }

    /**
     * Funció que controla quantes fitxes estan seleccionades simultàniament (per permetre esborrar vàries simultàniament)
     */
    public void selectedDeleteItem(boolean isSelected) {
        // Each select must be matched by a deselect or the count drifts. At zero or below the
        // toolbar returns to normal; above zero the title appends the count, for example the
        // delete text followed by " 3".
        if (isSelected) {
            itemsSelecteds++;
        } else {
            itemsSelecteds--;
        }
        // actualitzem el color de la toolbar
        if (itemsSelecteds <= 0) {
            // posem el color normal de l'aplicació
            cat.gencat.mobi.conduint.utils.LolliPopUtils.getInstance().setColorAppMode(this);
            this.getToolbar().setBackgroundColor(ContextCompat.getColor(this, R.color.app_color_bar));
            this.getToolbar().setTitle(R.string.menu_calls);
        } else {
            // posem el color de l'aplicació a mode edició
            cat.gencat.mobi.conduint.utils.LolliPopUtils.getInstance().setColorEditReportMode(this);
            this.getToolbar().setBackgroundColor(ContextCompat.getColor(this, R.color.grey_action_bar_selected));
            this.getToolbar().setTitle(getResources().getString(R.string.report_delete_select) + " " + itemsSelecteds);
        }
    }

    /**
     * Invocat per desseleccionar tots els elements marcats
     */
    private void refreshDataAllNotSelecteds() {
        // desmarquem tots els items seleccionats
        for (Report report : mReports) {
            // This clears the mark on every report, so mReports must already be loaded. The
            // counter is zeroed last, after the adapter redraw.
            report.setSelected(false);
        }
        // posem el color normal de l'aplicació
        cat.gencat.mobi.conduint.utils.LolliPopUtils.getInstance().setColorAppMode(this);
        this.getToolbar().setBackgroundColor(ContextCompat.getColor(this, R.color.app_color_bar));
        this.getToolbar().setTitle(R.string.menu_calls);

        // Without this the rows would keep drawing their selection marks.
        reportAdapter.notifyDataSetChanged();

        itemsSelecteds = 0;
    }

    /**
     * Funció que fa l'esborrat d'items seleccionats
     */
    private void deleteSelectedItems() {
        // Eliminem l'element de la llista i l'hem de retocar també a les dades guardades
        int size = mReports.size();
        // The loop walks backwards so that removing entry i never shifts the entries still to be
        // visited. Every entry is also collapsed. Afterwards the remaining list is saved, and
        // expandMessageDeletes receives itemsSelecteds before refreshDataAllNotSelecteds zeroes
        // it. That order keeps the displayed count correct.
        for (int i = size - 1; i >= 0; i--) {
            // tanquem totes les fitxes deplegades
            mReports.get(i).setDeplegat(false);
            // si el registre està seleccionat, l'eliminem de la llista
            if (mReports.get(i).isSelected()) {
                mReports.remove(mReports.get(i));
            }
        }

        // guardem la llista de registres resultant
        FrontControllerConduint.getInstance().getReportBO().saveReportsList(this, mReports);

        // fem visible el missatge d'esborrat
        expandMessageDeletes(itemsSelecteds);

        // resetejem els items seleccionats i refresquem la barra d'eines
        refreshDataAllNotSelecteds();
    }

    @Override
    public void onBackPressed() {
        // Same rule as the home arrow: an active selection is cleared instead of leaving the
        // screen.
        if (itemsSelecteds <= 0) {
            finish();
        } else {
            // cliken sobre el backarrow, desmarquem tots els items que estan seleccionats
            this.refreshDataAllNotSelecteds();
        }
    }

    @Override
    public void onLoaderReset(@NotNull Loader<List<Report>> loader) {

    }

    /*******************************
     * FUNCIONS PEL MISSATGE ESBORRAT
     ****************************************/

    /**
     * Funció que mostra el missatge de la barra d'esborrats
     */
    private void expandMessageDeletes(int nRegisters) {
        // actualitzem el missatge
        // posem el valor correcte de l'esborrat en el missatge
        if (nRegisters == 1) {
            // Exactly one uses the singular text. Every other count, including 0, uses the plural
            // one.
            messageDeleteText.setText(getString(R.string.report_delete_registers_message_one, nRegisters));
        } else {
            messageDeleteText.setText(getString(R.string.report_delete_registers_message, nRegisters));
        }
        // mostreme el missatge
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.bottom_up);
        // The slide-up plays only when the bar is hidden. A second deletion while the bar is
        // visible just updates the text. Each call posts its own hide, so the earliest pending
        // hide closes the bar.
        if (messageDeleteLayout.getVisibility() == View.GONE) {
            messageDeleteLayout.startAnimation(animation);
            messageDeleteLayout.setVisibility(View.VISIBLE);
        }
        // amaguem el missatge desprès de 2 segons de mostrar-lo
        Handler handler = new Handler(Looper.getMainLooper());
        // A main-looper handler makes the hide run on the UI thread after
        // DELAY_HIDE_MESSAGE_DELETE.
        handler.postDelayed(getRunnableHideMessageDeletes(), DELAY_HIDE_MESSAGE_DELETE);
    }

    /**
     * Funció que amaga el missatge de la barra d'esborrats
     */
    private void hideMessageDeletes() {
        // animem el missatge
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.bottom_down);
        messageDeleteLayout.startAnimation(animation);
        messageDeleteLayout.setVisibility(View.GONE);
    }

    /**
     * This runnable only hides the deleted-records bar.
     */
    private Runnable getRunnableHideMessageDeletes() {
        return new Runnable() {
            public void run() {
                hideMessageDeletes();
            }
        };
    }

}
