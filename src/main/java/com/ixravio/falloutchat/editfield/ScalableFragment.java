/*
 * Records whether the activity is in landscape, first in onCreate and then on each configuration
 * change. The scaling methods use that flag to turn a size given for portrait into pixels for the
 * current screen. Width and height scaling divide by 360 or 592, swapped according to orientation.
 * Text size is multiplied by the display density.
 */
package com.ixravio.falloutchat.editfield;

import android.app.Activity;
import android.app.Fragment;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixravio.falloutchat.util.DisplayUtils;

/**
 * Base fragment that helps with scaling standard resource sizes for density and orientation.
 */
public class ScalableFragment extends Fragment {

    public boolean isLandscape = false;

    /**
     * Returns a new instance of this fragment.
     */
    public static ScalableFragment newInstance (String title, String colorCode) {
        ScalableFragment fragment = new ScalableFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    //Activity callbacks
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Any orientation other than landscape, including undefined, counts as portrait here.
        if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isLandscape = true;
        }
        else {
            isLandscape = false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Returns null, so this fragment creates no view of its own.
        return null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {

        super.onDetach();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        // An orientation that is neither portrait nor landscape leaves the flag unchanged.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {

            isLandscape = false;
        }
        else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isLandscape = true;
        }
    }

    //Scaling methods

    /**
     * Gets landscape and protrait compatible width size for dps
     * @param size Starting protrait mode size
     */
    public int getWidthInDp(final int size) {

        // Example in portrait: size 36 on a screen 400 dp wide gives (36/360)*400 = 40 dp, which
        // dpToPx then converts to pixels. The int cast truncates the value before conversion.
        return DisplayUtils.getWidthInDp(size, isLandscape, getActivity());
    }

    /**
     * Gets landscape and protrait compatible height size for dps
     * @param size Starting protrait mode size
     */
    public int getHeightInDp(final int size) {

        // Height uses the opposite divisor, so landscape divides by 360 and portrait divides by
        // 592.
        return DisplayUtils.getHeightInDp(size, isLandscape, getActivity());
    }
    
    public float getTextSize(final float size) {
        
        // Returns pixels, for example 14 at density 2.0 gives 28.
        return size * getResources().getDisplayMetrics().density;
    }
}
