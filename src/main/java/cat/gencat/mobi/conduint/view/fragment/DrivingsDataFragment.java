package cat.gencat.mobi.conduint.view.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cat.gencat.mobi.conduint.R;
import cat.gencat.mobi.conduint.beans.DrivingData;
import cat.gencat.mobi.conduint.beans.DrivingsMonthObject;
import cat.gencat.mobi.conduint.controller.FrontControllerConduint;
import cat.gencat.mobi.conduint.loader.DrivingsLoader;
import cat.gencat.mobi.conduint.view.activity.ReportDrivingsActivity;
import cat.gencat.mobi.conduint.view.adapter.DrivingsListAdapter;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Class DrivingsDataFragment that works with the manage and UI of view
 * of the drivings, for an specific month and year, in adittion to the loader.
 * This fragment is the one used by the viewpager
 */
public class DrivingsDataFragment extends Fragment implements LoaderManager.LoaderCallbacks<DrivingsMonthObject> {

    /**
     * These keys are prefixed with the full class name so they do not clash with other extras or
     * broadcast actions.
     */
    public static final String PARAM_MONTH = "cat.gencat.mobi.conduint.view.fragment.DrivingsDataFragment.PARAM_MONTH";
    public static final String PARAM_YEAR = "cat.gencat.mobi.conduint.view.fragment.DrivingsDataFragment.PARAM_YEAR";
    public static final String PARAM_PAGE_VIEWPAGER = "cat.gencat.mobi.conduint.view.fragment.DrivingsDataFragment.PARAM_PAGE_VIEWPAGER";
    public static final String PARAM_PAGE = "cat.gencat.mobi.conduint.view.fragment.DrivingsDataFragment.PARAM_PAGE";
    public static final String PARAM_WIDTH_FOR_BAR = "cat.gencat.mobi.conduint.view.fragment.DrivingsDataFragment.PARAM_WIDTH_FOR_BAR";
    public static final String TASK_SELECTION_DATE = "cat.gencat.mobi.conduint.view.fragment.DrivingsDataFragment.TASK_SELECTION_DATE";
    public static final String TASK_DELETE_ITEMS = "cat.gencat.mobi.conduint.view.fragment.DrivingsDataFragment.TASK_DELETE_ITEMS";
    public static final String TASK_UNMARK_ITEMS = "cat.gencat.mobi.conduint.view.fragment.DrivingsDataFragment.TASK_UNMARK_ITEMS";
    /**
     * Class properties
     */
    private StickyListHeadersListView listView;
    private TextView timeDrivings;
    private TextView numberDrivings;
    private DrivingsListAdapter drivingAdapter;
    /**
     * The defaults for month and year apply only when no arguments are set.
     */
    private int month = 1;
    private int year = 2015;
    private int page = 0;
    private int widthForBars = 0;
    private List<DrivingData> drivingsList;
    private DrivingsMonthObject drivingsMonthObject;
    View mView;


    /**
     * Method overridden to instance or retrieve arguments needed on the execution
     * of the logic
     *
     * @param savedInstanceState Instance of data bundle
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Bundle.getInt returns 0 for a missing key, so an arguments bundle without a month
            // gives month 0, not the default 1.
            month = getArguments().getInt(PARAM_MONTH);
            year = getArguments().getInt(PARAM_YEAR);
            page = getArguments().getInt(PARAM_PAGE);
            widthForBars = getArguments().getInt(PARAM_WIDTH_FOR_BAR);
        }
    }

    /**
     * Method overridden to register the broadcasts for date selection,
     * unmarking and removing drivings data
     */
    @Override
    public void onResume() {
        super.onResume();
        // The receivers are registered here and removed in onPause, so only a resumed page reacts
        // to broadcasts.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(sendSelection, new IntentFilter(TASK_SELECTION_DATE));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(unmarkSelectedItems, new IntentFilter(TASK_UNMARK_ITEMS));
        // The delete action carries the page as a suffix, for example TASK_DELETE_ITEMS + "3" for
        // page 3, so each page listens on its own action.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(removeDataSelects, new IntentFilter(TASK_DELETE_ITEMS + page));
    }

    /**
     * Method overridden for setting UI component and data to alnd it
     *
     * @param inflater           Instance of layout inflater
     * @param container          Instance of container ViewGroup
     * @param savedInstanceState Instance of data bundle
     * @return view inflated and configured
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_drivings_data, container, false);
        listView = mView.findViewById(R.id.fragment_drivings_listview);
        timeDrivings = mView.findViewById(R.id.fragment_drivings_time);
        numberDrivings = mView.findViewById(R.id.fragment_drivings_number);
        return mView;
    }

    /**
     * Method overridden to execute the loader method
     *
     * @param view               Instance of block view
     * @param savedInstanceState Instance of data bundle
     */
    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        executeLoader();
    }

    /**
     * Method that execute loader from activity
     */
    private void executeLoader() {
        // Using the page as the loader id keeps each page's loader apart. Restarting drops any
        // earlier result, so every new view loads fresh data.
        LoaderManager.getInstance(this).restartLoader(page, null, this);
    }

    /**
     * Method overridden for removing broadcast
     */
    @Override
    public void onPause() {
        super.onPause();
        // Wrapped so that a failure while unregistering does not stop onPause from finishing.
        try {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(sendSelection);
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(unmarkSelectedItems);
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(removeDataSelects);
        } catch (Exception e) {
            //Empty catch
        }
    }

    /**
     * Method that configure the total data in the top of the screen
     *
     * @param drivingsMonthObject instance of data needed to show
     */
    private void paintData(DrivingsMonthObject drivingsMonthObject) {
        this.drivingsMonthObject = drivingsMonthObject;
        this.drivingsList = drivingsMonthObject.getDrivingsList();
        // A month with no drivings has its stored month data deleted. An empty list is still
        // painted, so the header shows 0 drivings.
        if (this.drivingsList == null || this.drivingsList.size() == 0) {
            FrontControllerConduint.getInstance().getMonthsBO().deleteMonthData(getActivity(), month, year);
            if (this.drivingsList != null) paintListItems();
        } else {
            paintListItems();
        }

    }

    /**
     * Method that create the adapter with data for the list of the drivings
     * data days
     */
    private void paintListItems() {
        drivingAdapter = new DrivingsListAdapter(getActivity(), drivingsList, widthForBars);
        listView.setAdapter(drivingAdapter);

        //Texts header of listview
        numberDrivings.setText(String.valueOf(drivingsList.size()));
        timeDrivings.setText(drivingsMonthObject.getTotal());

        //Selected day of calendar
        logicalSelectionCalendarDate();
    }

    /**
     * Receiver that removes the items when the delete broadcast targets this page
     */
    private final BroadcastReceiver removeDataSelects = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            int pageRemove = 0;
            if (extras != null)
                pageRemove = extras.getInt(PARAM_PAGE_VIEWPAGER);
            // Without extras, pageRemove stays 0, so such a broadcast acts only on page 0.
            if (pageRemove == page) {
                removeSelectedItems();
            }
        }
    };

    private final BroadcastReceiver unmarkSelectedItems = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            unmarkAllItems();
        }
    };

    /**
     * Receiver that acts when a day is selected in the calendar view
     */
    private final BroadcastReceiver sendSelection = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            logicalSelectionCalendarDate();
        }
    };


    /**
     * Method that checks if the selected day is valid for this page and scrolls to it
     */
    private void logicalSelectionCalendarDate() {
        // This runs only when the activity holds a selected day (-1 means none) for this same
        // page. Both values are reset to -1 after scrolling, so a selection is used once. While
        // the list is empty, the selection is kept until a later load paints items.
        if (getActivity() != null && ((ReportDrivingsActivity) getActivity()).getDaySelected() != -1 && ((ReportDrivingsActivity) getActivity()).getPageSelected() == page) {
            if (drivingsList != null && drivingsList.size() > 0) {
                goToPositionInListView(((ReportDrivingsActivity) getActivity()).getDaySelected());
                ((ReportDrivingsActivity) getActivity()).setPageSelected(-1);
                ((ReportDrivingsActivity) getActivity()).setDaySelected(-1);
            }
        }
    }

    /**
     * Method that goes to the first list position whose day is not after the given day,
     * or to the last position if there is none
     *
     * @param day selected in the calendar
     */
    private void goToPositionInListView(int day) {
        // This picks the first index whose day is not after the given day, or the last index if
        // there is none. For example, with days [20, 14, 3], day 15 gives index 1 and day 2 gives
        // index 2.
        int position = 0, lastIndex = 0;
        for (int i = 0; i < drivingsList.size(); i++) {
            if (drivingsList.get(i).getDay() <= day) {
                position = i;
                break;
            }
            if (i == drivingsList.size() - 1) {
                lastIndex = i;
            }
            position = lastIndex;
        }
        listView.clearFocus();

        final int finalPosition = position;
        // The call is posted so that setSelection runs after the list has laid out the adapter it
        // was just given.
        listView.post(new Runnable() {
            @Override
            public void run() {
                listView.setSelection(finalPosition);
            }
        });
    }

    /**
     * Method that removes the items of the list
     */
    private void removeSelectedItems() {
        // This check looks at this page's drivings, so it has to run before they are deleted
        // below.
        if (FrontControllerConduint.getInstance().getReportBO().isLastReportInArray(getActivity(), drivingsList)) {
            FrontControllerConduint.getInstance().getReportBO().deleteLastReport(getActivity());
        }
        FrontControllerConduint.getInstance().getDrivingsBO().deleteItemsAndGeneralCounter(getActivity(), drivingsList);
        //reloader
        LoaderManager.getInstance(this).restartLoader(page, null, this);
    }


    /**
     * Method that controls unmark all items and repcet it visually in the adapter
     */
    private void unmarkAllItems() {
        //unselect all items of the list
        for (DrivingData drivingData : drivingsList) {
            // Only the selection flags are cleared here. The adapter refresh that follows makes
            // the change visible.
            drivingData.setSelected(false);
        }

        drivingAdapter.notifyDataSetChanged();
    }

    /**
     * Creates the loader of the drivings for this fragment's month and year.
     */
    @NonNull
    @Override
    public Loader<DrivingsMonthObject> onCreateLoader(int id, Bundle args) {
        // The loader's month and year come from the fragment arguments read in onCreate.
        return new DrivingsLoader(getActivity(), month, year);
    }

    /**
     * Method executing onLoadFinished
     */
    @Override
    public void onLoadFinished(@NonNull Loader<DrivingsMonthObject> loader, DrivingsMonthObject driving) {
        paintData(driving);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<DrivingsMonthObject> loader) {

    }
}
