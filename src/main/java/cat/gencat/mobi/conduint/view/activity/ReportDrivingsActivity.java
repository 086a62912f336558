package cat.gencat.mobi.conduint.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.PagerTitleStrip;
import androidx.viewpager.widget.ViewPager;

import cat.gencat.mobi.conduint.R;
import cat.gencat.mobi.conduint.analytics.ScreenName;
import cat.gencat.mobi.conduint.beans.MonthData;
import cat.gencat.mobi.conduint.loader.MonthsLoader;
import cat.gencat.mobi.conduint.utils.LolliPopUtils;
import cat.gencat.mobi.conduint.utils.MonthAndDaysUtils;
import cat.gencat.mobi.conduint.view.fragment.DrivingsDataFragment;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;

import java.util.Calendar;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Screen showing drivings by month, one pager page per MonthData, with a calendar overlay for
 * jumping to a date. The fragments handle selection and deletion. This activity keeps only the
 * selected count for the toolbar, and it reaches the fragments through local broadcasts.
 */
public class ReportDrivingsActivity extends GeneralActivity implements OnDateSelectedListener, ViewPager.OnPageChangeListener, LoaderManager.LoaderCallbacks<List<MonthData>> {

    /**
     * Duration in milliseconds of the calendar reveal and hide animations.
     */
    private static final long ANIM_DURATION = 300;

    // visó del calendari
    private LinearLayout layoutCalendar;
    private MaterialCalendarView calendarView;
    // el widget de seleccionar mesos
    private ViewPager viewPager;
    private PagerTitleStrip pagerTitleStrip;
    // dia seleccionat
    private int daySelected = -1;
    // pàgina seleccionada
    private int pageSelected = -1;
    // missatge quan no li han mesos disponibels
    private LinearLayout layoutNoItems;

    // toolbars
    private int itemsSelects = 0;
    private MenuItem calendar;
    private MenuItem delete;

    // Noms dels paràmetres
    public static final String PARAM_WIDTH_FOR_BAR = "cat.gencat.mobi.conduint.view.activity.ReportDrivingsActivity.PARAM_WIDTH_FOR_BAR";

    // llista de meses que hi han com a dades
    private List<MonthData> monthsList;
    // amplada disponible per a la barra dels drivings
    private int widthForDrivingsList = 0;

    // fragments creats pel viewpager, per posició
    private final SparseArray<Fragment> fragments = new SparseArray<>();

    @Override
    protected ScreenName getScreenName() {
        return ScreenName.DRIVE_LIST;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // layout del activity
        setContentView(R.layout.activity_report_drivings);

        setToolbar();

        // configurem el backarrow
        this.getToolbar().setNavigationIcon(R.drawable.ic_arrow_back);
        this.getToolbar().setNavigationContentDescription(R.string.back_arrow_content_description);

        // 1.- buscar el viewpager
        viewPager = findViewById(R.id.pager);
        // 2.- buscar el layoutCalendar
        layoutCalendar = findViewById(R.id.activity_report_drivings_calendar_layout);
        calendarView = findViewById(R.id.activity_report_drivings_calendarview);
        pagerTitleStrip = findViewById(R.id.pager_title_strip);
        layoutNoItems = findViewById(R.id.activity_report_drivings_no_items_layout);

        // 3.- Assignar el escoltador de canvis a les dates
        calendarView.setOnDateChangedListener(this);

        // 5.- posar el listener del canvi de pàgines
        viewPager.addOnPageChangeListener(this);

        // 9 .- Mostrem el layout del calendari perquè es pugui dibuixar abans d'amagar-lo
        layoutCalendar.setVisibility(View.VISIBLE);

        // 10.- calculem la mida del layout del calendari per poder animar-lo
        widthForDrivingsList = getIntent().getIntExtra(PARAM_WIDTH_FOR_BAR, 0);
        // The calendar layout is made VISIBLE just before this call so that it gets laid out once.
        // The listener hides it after that first pass.
        calculateSizeCalendar();

        // executem el loader per carregar els mesos
        executeLoader();
    }

    /**
     * Funció que configura el calendar amb la data actual i s'asigna el primer dia de la setmana a dilluns
     */
    private void configureCalendar() {
        // definim el dia actual
        Calendar calendar = Calendar.getInstance();
        // posem la data d'avui
        calendarView.setSelectedDate(calendar);
        // posem dilluns com el primer de la setmana
        calendarView.state().edit().setFirstDayOfWeek(Calendar.MONDAY).commit();

        // definim la data mínima possible
        calendar.set(monthsList.get(monthsList.size() - 1).getYear(), monthsList.get(monthsList.size() - 1).getMonth() - 1,
                1);
        // monthsList is ordered so that its last entry gives the minimum date and entry 0 the
        // maximum date. MonthData months start at 1 and Calendar months at 0; for example month 3
        // of 2023 becomes set(2023, 2, 1). This is only called with a non-empty list.
        calendarView.state().edit().setMinimumDate(calendar).commit();

        // definim la data màxima = (máxim dia de la llista de mesos)
        // getDayForMonthAndYear takes offsets from today, so the month and year of entry 0 are
        // given as their distance from the current ones: the maximum date is that month's last day.
        Calendar today = Calendar.getInstance();
        int dayOfMonthForMaximumDate = MonthAndDaysUtils.getInstance().getDayForMonthAndYear(monthsList.get(0).getMonth() - 1 - today.get(Calendar.MONTH), monthsList.get(0).getYear() - today.get(Calendar.YEAR));
        calendar.set(monthsList.get(0).getYear(), monthsList.get(0).getMonth() - 1, dayOfMonthForMaximumDate);
        calendarView.state().edit().setMaximumDate(calendar).commit();
    }

    @Override
    public String getToolbarTitle() {
        return this.getString(R.string.menu_drivings);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_report_drivings, menu);
        // Recollim les icones del calendari i l'esborrat
        calendar = menu.findItem(R.id.action_calendar);
        delete = menu.findItem(R.id.action_delete);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Priority order, the same as onBackPressed: close the open calendar, else clear the
        // selection, else leave.
        if (id == android.R.id.home) {
            // Si el calendari està obert i cliquem al backarrow el que fem és tancar el calendari
            if (layoutCalendar.getVisibility() == View.VISIBLE) {
                hideCalendarView();
            } else if (itemsSelects > 0) {
                // Si el calendari està tancat i hi han items marcat, el que fem és desmarcar els items
                // desseleccionem tota la llista de items
                itemsSelects = 0;
                // reseteguem el color de la toolbar
                setToolbarNormalColor();
                unmarkAllSelectedItems();
            } else {
                finish();
            }
            return true;
        } else if (id == R.id.action_calendar) {
            // The calendar and delete branches do not return here. They continue to
            // super.onOptionsItemSelected.
            if (layoutCalendar.getVisibility() == View.GONE) {
                showCalendarView();
            } else {
                hideCalendarView();
            }
        } else if (id == R.id.action_delete) {
            // Aquest valor reseteja quan es confirma un esborrat o quan cliquem al backarrow per desseleccionar els elements
            itemsSelects = 0;

            // The action name carries the current page position, so page 2 sends an action ending
            // in TASK_DELETE_ITEMS2. The same position also travels as an extra.
            int position = viewPager.getCurrentItem();
            Intent intent = new Intent(DrivingsDataFragment.TASK_DELETE_ITEMS + position);
            intent.putExtra(DrivingsDataFragment.PARAM_PAGE_VIEWPAGER, viewPager.getCurrentItem());
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

            // tornem a posar els colors de la toolbar per defecte
            setToolbarNormalColor();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Funció que posa la toolbar en el seu color normal
     */
    public void setToolbarNormalColor() {
        // 1.- mostrar el de calendari i amagar el d'esborrat
        calendar.setVisible(true);
        delete.setVisible(false);

        // 2.- posar el color de fons a la toolbar
        cat.gencat.mobi.conduint.utils.LolliPopUtils.getInstance().setColorAppMode(this);
        getToolbar().setBackgroundColor(ContextCompat.getColor(this, R.color.app_color_bar));

        pagerTitleStrip.setBackgroundColor(ContextCompat.getColor(this, R.color.app_color_bar));
        // 3.- posar el títol
        getToolbar().setTitle(R.string.menu_drivings);
    }

    /**
     * Funció que posa la toolbar en mode d'edició
     */
    public void setToolbarEditColor() {
        calendar.setVisible(false);
        delete.setVisible(true);

        cat.gencat.mobi.conduint.utils.LolliPopUtils.getInstance().setColorEditReportMode(this);
        getToolbar().setBackgroundColor(ContextCompat.getColor(this, R.color.grey_action_bar_selected));

        pagerTitleStrip.setBackgroundColor(ContextCompat.getColor(this, R.color.grey_action_bar_selected));
        // 3.- posar el títol
        getToolbar().setTitle(getResources().getString(R.string.report_delete_select) + " " + itemsSelects);
    }

    /**
     * Funció que modifica el títol de la toolbar en mode d'edició segons el número d'ítems(drivings) seleccionats
     */
    public void selectItems(boolean isSelected) {
        // Edit mode lasts while the count is above zero, and the title shows it, for example the
        // delete text followed by " 2". Every deselect must follow a select or the count goes
        // wrong.
        if (isSelected) {
            itemsSelects++;
            setToolbarEditColor();
        } else {
            itemsSelects--;
            if (itemsSelects <= 0) {
                setToolbarNormalColor();
            } else {
                setToolbarEditColor();
            }
        }
    }

    /*********************************************** FUNCIONS VIEWPAGER ********************************************************/

    // Fragments pagers adapter

    public class MonthsPagerAdapter extends FragmentStatePagerAdapter {

        Context context;
        List<MonthData> monthsListData;

        public MonthsPagerAdapter(FragmentManager fm, Context ctx, List<MonthData> monthsListData) {
            // With this behavior only the visible page's fragment reaches RESUMED. Neighbouring
            // pages stop at STARTED.
            super(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            this.context = ctx;
            this.monthsListData = monthsListData;
        }

        /**
         * The fragment receives the month as MonthData stores it (starting at 1), the year, the
         * pager position and the bar width. Position 0 is the month that configureCalendar uses as
         * the maximum date.
         */
        @Override
        @NotNull
        public Fragment getItem(int position) {
            // Creem el nou fragment
            DrivingsDataFragment drivingsDataFragment = new DrivingsDataFragment();
            // arguments del fragment
            Bundle data = new Bundle();
            // passem el mes
            data.putSerializable(DrivingsDataFragment.PARAM_MONTH, monthsListData.get(position).getMonth());
            // passem l'any
            data.putSerializable(DrivingsDataFragment.PARAM_YEAR, monthsListData.get(position).getYear());
            // passem la pàgina del viewpager (no confondre-ho amb el mes del any)
            data.putSerializable(DrivingsDataFragment.PARAM_PAGE, position);
            // passem l'amplada per poder calcular les coses correctament
            data.putInt(DrivingsDataFragment.PARAM_WIDTH_FOR_BAR, widthForDrivingsList);

            drivingsDataFragment.setArguments(data);

            // guardem el fragment (part de la memória)
            fragments.put(position, drivingsDataFragment);
            // retornem el fragment
            return drivingsDataFragment;
        }

        @Override
        public int getCount() {
            return monthsListData.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return MonthAndDaysUtils.getInstance().getMonthByInteger(context, monthsListData.get(position).getMonth()) + " " + monthsListData.get(position).getYear();
        }

        // Retornant POSITION_NONE es tornen a crear els fragments quan es refresca el pager
        @Override
        public int getItemPosition(@NotNull Object object){
            // POSITION_NONE makes the pager drop and rebuild every fragment on refresh, and
            // getItem then refills the fragments map.
            return POSITION_NONE;
        }
    }

    /*****************************************************************************************************************/

    private void executeLoader() {
        // executem el loader per carregar els mesos
        androidx.loader.app.LoaderManager.getInstance(this).restartLoader(0, null, this);
    }

    @NotNull
    @Override
    public Loader<List<MonthData>> onCreateLoader(int id, Bundle args) {
        return new MonthsLoader(this);
    }

    @Override
    public void onLoadFinished(@NotNull Loader<List<MonthData>> loader, List<MonthData> data) {
        monthsList = data;
        // Null or empty data hides the pager and shows the no-items layout. The calendar is then
        // left unconfigured, since configureCalendar reads the first and last entries. Each
        // non-empty load installs a new adapter.
        if (monthsList == null || monthsList.size() == 0) {
            layoutNoItems.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.GONE);
        } else {
            viewPager.setVisibility(View.VISIBLE);
            layoutNoItems.setVisibility(View.GONE);
            // una vegada carregades les dades, les assignem al viewpagerAdapter
            MonthsPagerAdapter monthsPagerAdapter = new MonthsPagerAdapter(getSupportFragmentManager(), this, monthsList);
            viewPager.setAdapter(monthsPagerAdapter);
            // Configurem el calendari amb les dades de les dates
            configureCalendar();
        }

    }

    /**
     * Funció que calcula les mides del calendari per poder-lo mostrar correctament
     */
    private void calculateSizeCalendar() {
        // The listener runs once, after the calendar's first layout, and hides it. Removing it is
        // required, because otherwise every later layout pass would hide the calendar again right
        // after it was opened.
        layoutCalendar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // un cop dibuixat, amaguem el calendari
                layoutCalendar.setVisibility(View.GONE);
                // eliminem el listener perquè només s'executi una vegada
                layoutCalendar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * Funció que mostra el calendari
     */
    private void showCalendarView() {
        // Reveal animation in the calendar color, running for ANIM_DURATION.
        cat.gencat.mobi.conduint.utils.LolliPopUtils.getInstance().animateRevealShowRight(this, layoutCalendar, ANIM_DURATION,
                R.color.calendar_color, 0);
    }

    /**
     * Funció que amaga el calendari
     */
    public void hideCalendarView() {
        // The guard prevents playing the hide animation on a calendar that is already GONE.
        if (layoutCalendar.getVisibility() == View.VISIBLE) {
            cat.gencat.mobi.conduint.utils.LolliPopUtils.getInstance().animateRevealHide(layoutCalendar, ANIM_DURATION);
        }
    }

    /*************************** FUNCIONS PEL CALENDARI *************************************/

    @Override
    public void onDateSelected(@NotNull MaterialCalendarView widget, CalendarDay date, boolean selected) {
        // Canvi de mes i any al viewpager
        int positionViewPagerToMove = getPositionIfExistsThisMonthAndYear(date.getMonth(), date.getYear());
        // Months from the calendar start at 0. A date outside the loaded months gives -1, shows a
        // toast and keeps the calendar open.
        if (positionViewPagerToMove != -1) {
            // reescribim el dia que està marcat al calendar
            setDaySelected(date.getDay());
            // amaguem el calendari una vegada seleccionem mes i dia
            hideCalendarView();
            // movem la vista al mes seleccionat
            goToPositionSelected(positionViewPagerToMove, date.getDay());
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.calendar_no_month_exists), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Funció que mou la possició del viewpager i selecciona el dia seleccionat de la seva pàgina
     *
     * @param positionViewPagerToMove
     * @param day
     */
    private void goToPositionSelected(int positionViewPagerToMove, int day) {
        // Modifiquem el dia seleccionat
        setDaySelected(day);
        // modifiquem la pàgina seleccionada del viewpager
        setPageSelected(positionViewPagerToMove);

        // The broadcast carries no extras. The new day and page are available only through
        // getDaySelected and getPageSelected, so both are set before sending.
        viewPager.setCurrentItem(positionViewPagerToMove);

        // avisem als fragments de la nova selecció a través del broadcast
        Intent intent = new Intent(DrivingsDataFragment.TASK_SELECTION_DATE);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Funció que busque si el viewpager conté l'any i mes valida. Si l'existeix torna la possició que està al viewpageradapter
     *
     * @param month mes
     * @param year  any
     * @return possició al vieppager. Si el valor torna -1 és que la data no existeix
     */
    private int getPositionIfExistsThisMonthAndYear(int month, int year) {
        // Returns the first matching position. For example calendar month 0 of 2023 matches
        // MonthData month 1 of 2023. Returns -1 when nothing matches.
        for (int i = 0; i < monthsList.size(); i++) {
            MonthData monthData = monthsList.get(i);
            // Els mesos de MonthData comencen per 1 i els del calendari per 0
            if ((monthData.getMonth() - 1) == month && (monthData.getYear() == year)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * En moure el viewpager tanquem el calendari i desmarquem els items seleccionats
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // This fires repeatedly while the pager moves, including moves made by setCurrentItem. The
        // guards keep the reset to once per scroll: the calendar closes and any selection is
        // cleared.
        if (layoutCalendar.getVisibility() == View.VISIBLE) {
            hideCalendarView();
        }
        if (itemsSelects > 0) {
            // reseteguem el important valor dels items seleccionats
            itemsSelects = 0;
            // reseteguem el color de la toolbar
            setToolbarNormalColor();
            // Emetem el broadcast per desseleccionar tots els items seleccionats
            unmarkAllSelectedItems();
        }
    }

    @Override
    public void onPageSelected(int position) {
    }

    private void unmarkAllSelectedItems() {
        Intent intent = new Intent(DrivingsDataFragment.TASK_UNMARK_ITEMS);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Cliquem al botó de backArrow i gestionem els diferents tipus d'esdeveniments
     */
    @Override
    public void onBackPressed() {
        // Only with the calendar closed and nothing selected does back leave the screen.
        if (layoutCalendar.getVisibility() == View.VISIBLE) {
            hideCalendarView();
        } else if (itemsSelects > 0) {
            // Si el calendari està tancat i hi han items marcat, el que fem és desmarcar els items
            // desseleccionem tota la llista de items
            itemsSelects = 0;
            // reseteguem el color de la toolbar
            setToolbarNormalColor();
            unmarkAllSelectedItems();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onLoaderReset(@NotNull Loader<List<MonthData>> loader) {

    }

    public int getDaySelected() {
        return daySelected;
    }

    public void setDaySelected(int daySelected) {
        this.daySelected = daySelected;
    }

    public int getPageSelected() {
        return pageSelected;
    }

    public void setPageSelected(int pageSelected) {
        this.pageSelected = pageSelected;
    }

}
