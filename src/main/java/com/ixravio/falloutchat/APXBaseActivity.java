/*
 * Base activity that tracks whether the screen is landscape and turns reference sizes into pixel
 * sizes for the current screen; subclasses call the size helpers after super.onCreate. On API 21
 * and later it also paints the status bar black and sets isLollipop for subclasses.
 */
package com.ixravio.falloutchat;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;

import com.ixravio.falloutchat.util.DisplayUtils;

public class APXBaseActivity extends AppCompatActivity {

    /**
     * Set during onCreate, so subclasses can rely on it only after calling super.onCreate.
     */
    public boolean isLollipop=false;
    private boolean isLandscape;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isLandscape = true ;
        } else {
            isLandscape = false;
        }

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			isLollipop=true;
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			// The flag added just above is needed for the window to draw this color.
			window.setStatusBarColor(Color.BLACK);
		}
	}

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Android calls this only when the activity handles orientation changes itself; any other
        // orientation value leaves the flag unchanged.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            isLandscape = false;
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isLandscape = true;
        }
    }


    // Scales a width given for a 360x592 dp reference layout to the current screen
    public int getWidthInDp(int width){
        // In portrait on a 411 dp wide screen, 19 becomes 19 / 360 * 411 = 21.69, which is
        // truncated to 21 before conversion to pixels. Landscape divides by 592 instead, because
        // the reference axes swap.
        return DisplayUtils.getWidthInDp(width, isLandscape, this);
    }

    // Scales a height given for a 360x592 dp reference layout to the current screen
    public int getHeightInDp(int height) {
        return DisplayUtils.getHeightInDp(height, isLandscape, this);
    }

    public float getTextSize(float dpSize){
        // Multiplies by screen density; for example, 14 at density 2.0 gives 28.
        float textSize = getResources().getDisplayMetrics().density * dpSize;
        return textSize ;
    }
	
	
}
