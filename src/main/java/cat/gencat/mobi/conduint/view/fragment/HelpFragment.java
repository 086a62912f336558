package cat.gencat.mobi.conduint.view.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import cat.gencat.mobi.conduint.R;
import cat.gencat.mobi.conduint.utils.HelpScreensUtils;

/**
 * Class HelpFragment that controls de screen help fragment
 */
public class HelpFragment extends Fragment {

    /**
     * Class properties
     */
    private int position = 0;
    private int mParam1;
    private View mView;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_POSITION = "position";
    /**
     * The delay is in milliseconds, as postDelayed expects.
     */
    private static final long RUNNABLE_TIME = 20;

    /**
     * Empty constructor method
     */
    public HelpFragment() {
        // Required empty public constructor
    }

    /**
     * Method that sent model parameter
     *
     * @param param1 Parameter 1.
     * @return A new instance of fragment HelpFragment.
     */
    public static HelpFragment newInstance(int param1) {
        HelpFragment fragment = new HelpFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Method for sent the position navigation to ViewPager
     *
     * @param position int of navigation so
     */
    public void setPosition(int position) {
        // Must be called before onCreateView. onSaveInstanceState keeps it, so a recreated
        // fragment shows the same page.
        this.position = position;
    }

    /**
     * Method overridden to save arguments param in attributes
     *
     * @param savedInstanceState Bundle of information attributes
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getInt(ARG_PARAM1);
        }
        if (savedInstanceState != null) {
            position = savedInstanceState.getInt(ARG_POSITION);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(ARG_POSITION, position);
    }

    /**
     * Method overridden to set the view of the fragment according to logic attributes
     *
     * @param inflater           Layout inflater object
     * @param container          Container view group
     * @param savedInstanceState Bundle of info saved of fragment
     * @return indicate represent binary of fragment
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (position == 4) {
            // Position 4 is the only one with its own layout. Every other position uses help1.
            mView = inflater.inflate(R.layout.fragment_help6, container, false);
        } else mView = inflater.inflate(R.layout.fragment_help1, container, false);
        return mView;
    }

    /**
     * Method overridden to execute configure animation
     */
    @Override
    public void onResume() {
        super.onResume();
        if (position == 4) {
            // For position 4, the help screen is set up again on every resume, and then the
            // delayed animation starts.
            HelpScreensUtils.getInstance().setHelpScreen6(mView);
            configureDelayedAnimation();
        }
    }

    /**
     * Method that execute delay to animation
     */
    private void configureDelayedAnimation() {
        // The handler is bound to the main looper, so the runnable touches the views on the UI
        // thread.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(getRunnableAnimatePageDrivings(), RUNNABLE_TIME);
    }

    /**
     * Method that the runnable when the initial animation is executed
     *
     * @return runnable object
     */
    private Runnable getRunnableAnimatePageDrivings() {
        return new Runnable() {
            @Override
            public void run() {
                HelpScreensUtils.getInstance().setGoneElementsPageDrivingsList();
                HelpScreensUtils.getInstance().animatePageDrivings(getActivity());
            }
        };
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}
