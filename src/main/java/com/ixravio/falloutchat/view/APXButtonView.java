/*
 * A Button that, when inflated from XML, takes its font from the layout attributes through
 * FontManager; the one-argument constructor keeps the default font.
 */
package com.ixravio.falloutchat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.ixravio.falloutchat.util.FontManager;

public class APXButtonView extends Button {

	public APXButtonView(Context context) {
		super(context);
	}

	public APXButtonView(Context context, AttributeSet attrs) {
		super(context, attrs);
		FontManager.setFontFromAttributeSet(context, attrs, this);
	}
}
