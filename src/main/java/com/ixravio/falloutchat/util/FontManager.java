/*
 * Applies custom typefaces to TextViews. An integer font ID, read from a layout attribute or
 * passed in directly, is mapped to a FontType. That FontType's asset path is loaded into a
 * process-wide cache once and then reused. setFontFromAttributeSet reads the ID and hands it to
 * setFont, which resolves it through getFontFromId and then getTypeface. The cache is static and
 * shared by every caller and thread.
 */
package com.ixravio.falloutchat.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ixravio.falloutchat.R;

import java.util.Hashtable;

public class FontManager {
	/**
	 * Font IDs accepted by setFont and by the layout attribute; any other value, including 0, gets
	 * the default font in getFontFromId.
	 */
	public static final int FNT_INTRO_TXT              = 1;
	public static final int FNT_INTRO_TITLE            = 2;
	public static final int FNT_BTN_NEW_COMMUNICATION  = 3;
	public static final int FNT_HELP_TITLE             = 4;
	public static final int FNT_ERROR_SORRY_TXT 	   = 5;
	public static final int FNT_ERROR_NOTHING_TXT 	   = 6;

	// Cache of the loaded fonts
	private static final Hashtable<String, Typeface> fontCache = new Hashtable<>();
	private static Typeface typeface;

	private final Context mContext;
	private static FontManager instance;

	private FontManager(Context context) {
		mContext = context;
	}

	/*
	 * This method is used to set the font to the param view
	 * @param context
	 * @param attrs the attributes of textview to get our custom attribute @see res/attrs.xml
	 * @param textView
	 */
	public static void setFontFromAttributeSet(Context context, AttributeSet attrs, TextView textView){
		TypedArray values = context.obtainStyledAttributes(attrs, R.styleable.customView);

		// If the view sets no value, 0 comes back and the default font applies.
		setFont(context, textView, values.getInteger(R.styleable.customView_fontType, 0));

		// The TypedArray must be recycled after the read so the system can reuse it.
		values.recycle();
	}

	public static void setFont(Context context, TextView textView, int fontType){
		FontType fontTypeface = getFontFromId(fontType);
		if(textView != null){
			// The asset lookup uses the view's own context, not the context argument; a null view
			// is skipped.
			textView.setTypeface(getTypeface(textView.getContext(), fontTypeface.fileName));
		}
	}

	/**
	 * Returns the typeface for the given font asset. Each typeface is created
	 * from the assets only once and then taken from the cache.
	 *
	 * @param context
	 * @param font
	 * @return Typeface for the given font asset
	 */
	public static Typeface getTypeface(Context context, String font) {
		// Locking the cache makes the check and the creation one step, so two threads asking for
		// the same path create only one Typeface.
		synchronized (fontCache) {
			if (!fontCache.containsKey(font)) {
				Typeface tf = Typeface.createFromAsset(context.getAssets(), font);
				fontCache.put(font, tf);
			}
			return fontCache.get(font);
		}
	}

	/**
	 * Lazily creates one shared instance bound to the first context passed in; contexts passed
	 * later are ignored.
	 */
	public static synchronized FontManager getInstance(Context context) {
		if(instance == null)
			instance = new FontManager(context);

		return instance;
	}

	private static FontType getFontFromId(int fontId) {
		FontType font;
		switch (fontId) {
			case FNT_INTRO_TXT:
                font = FontType.CENTURY_SCHOOLBOOK;
				break;
            case FNT_ERROR_NOTHING_TXT:
                font = FontType.HOUSE_SLANT_REGULAR;
                break;
            case FNT_ERROR_SORRY_TXT:
                font = FontType.SOUTHERN_AIRE;
                break;
            case FNT_HELP_TITLE:
                font = FontType.PARATYPE_FUTURA_PT_COND_BOLD;
                break;
			// The intro title and the new-communication button share the same bold face.
			case FNT_INTRO_TITLE:
			case FNT_BTN_NEW_COMMUNICATION:
                font = FontType.PARATYPE_FUTURA_PT_BOLD;
				break;
			// Covers 0 and any unknown ID.
			default:
                font = FontType.PARATYPE_FUTURA_PT_Cond_Book_Oblique;
				break;
		}
		return font;
	}

	/**
	 * Maps a font ID to a dimension resource: intro text and intro title each get their own size,
	 * and every other ID gets fnt_sz_mx.
	 */
	private static int getFontDimensions(int fontId) {
		int font;
		switch (fontId) {
			case FNT_INTRO_TXT:
				font = R.dimen.fnt_sz_mm;
				break;
			case FNT_INTRO_TITLE:
				font = R.dimen.fnt_sz_ms;
				break;
			default :
				font = R.dimen.fnt_sz_mx;
				break;
		}
		return font;
	}
}
