/*
 * A LinearLayout that watches touches passing to its children and highlights whichever button in
 * an attached RadioGroup the finger is over. When the finger lifts, it reports that button to the
 * listener. setPopup attaches the group and listener, and clearPopup detaches both, which turns
 * the tracking off.
 */
package com.ixravio.falloutchat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ixravio.falloutchat.R;
import com.ixravio.falloutchat.editfield.KeyboardFragment;
import com.ixravio.falloutchat.util.Logger;

public class APXPopup extends LinearLayout {
	RadioGroup mPopup;
	PopupSelectionListener mPoster;
	
	/**
	 * Drawable states for a pressed and checked look, set on the background of the button under
	 * the finger.
	 */
	private static final int[] STATE_PRESSED = new int[]{android.R.attr.state_pressed, android.R.attr.state_checked};

	public APXPopup(Context context) {
		super(context);
	}
	
	public APXPopup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public APXPopup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Tests only the horizontal extent, with both edges inclusive, against the view's position on
	 * screen; y is ignored.
	 */
	public static boolean isPointInsideView(float x, float y, View view){
	    int location[] = new int[2];
	    view.getLocationOnScreen(location);
	    int viewX = location[0];
	    int viewY = location[1];

	    //point is inside the view's horizontal bounds
	    if(( x >= viewX && x <= (viewX + view.getWidth()))){
	    	return true;
	    }else{
	    	return false;
	    }
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Only move and up events are tracked; down events pass through untouched.
		if (event.getAction() == MotionEvent.ACTION_MOVE
				|| event.getAction() == MotionEvent.ACTION_UP) {
			try {
				if (mPopup != null) {
					int x = (int) event.getX();
					int y = (int) event.getY();

					for (int i = 0; i < mPopup.getChildCount(); i++) {
						// Assumes every child of the group is a RadioButton; a failed cast is
						// caught and logged below.
						RadioButton button = (RadioButton) mPopup.getChildAt(i);
						if (isPointInsideView(x, y, button)) {
							button.getBackground().setState(STATE_PRESSED);
							button.setTextColor(getResources().getColor(R.color.black));
							// Selection is reported only on release, so dragging across buttons
							// only changes their highlight.
							if (mPoster != null && event.getAction() == MotionEvent.ACTION_UP) {
								mPoster.postSelection(button);
							}
						} else {
							button.getBackground().setState(KeyboardFragment.defaultStates);
							button.setTextColor(getResources().getColor(R.color.white));
						}
					}
				}
			} catch (Exception e) {
				Logger.printStackTrace(e);
			}
		}

		// Always returns false, so the event is never taken away from the children.
		return false;
	}
	
	public void setPopup(RadioGroup popup, PopupSelectionListener poster) {
		mPopup = popup;
		mPoster = poster;
	}
	
	public void clearPopup() {
		mPopup = null;
		mPoster = null;
	}

}
