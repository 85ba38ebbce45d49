/*
 * A TextView that, when inflated from XML, takes its font from the layout attributes through
 * FontManager; the one-argument constructor keeps the default font.
 */
package com.ixravio.falloutchat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ixravio.falloutchat.util.FontManager;

public class APXTextView extends TextView {

	public APXTextView(Context context) {
		super(context);
	}

	public APXTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		FontManager.setFontFromAttributeSet(context, attrs, this);
	}

}
