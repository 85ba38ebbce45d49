/*
 * Builds an on-screen keyboard for a chat edit field from JSON layouts of letters, digits and
 * symbols, chosen by locale and by phone or tablet. Each parsed layout is cached in
 * SharedPreferences as Gson JSON, so later views skip the assets. setKeyboardKeys turns a layout
 * into rows of APXKeyButton views, sizing keys from orientation, device class and locale, and
 * every key shares one touch listener. A touch starts a long-press timer that opens a popup of
 * special characters or colour choices. A short tap goes through onClick, which either swaps the
 * layout or passes text to the host activity as a KeyboardListener and briefly shows a preview
 * bubble. The lifecycle order matters: onAttach sets the listener and tablet flag, onCreate builds
 * the popup views and opens the preferences, and only then can onCreateView load and lay out the
 * keyboard.
 */
package com.ixravio.falloutchat.editfield;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixravio.falloutchat.APXKeyboardActivity;
import com.ixravio.falloutchat.LocaleChangeListener;
import com.ixravio.falloutchat.LocaleChangeReceiver;
import com.ixravio.falloutchat.R;
import com.ixravio.falloutchat.keyboard.model.APXKeyboard;
import com.ixravio.falloutchat.keyboard.model.APXKeyboardKey;
import com.ixravio.falloutchat.keyboard.ui.APXKeyButton;
import com.ixravio.falloutchat.util.DisplayUtils;
import com.ixravio.falloutchat.util.FontManager;
import com.ixravio.falloutchat.util.Logger;
import com.ixravio.falloutchat.view.APXPopup;
import com.ixravio.falloutchat.view.PopupSelectionListener;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Fragment that renders the keyboard and reacts both to locale changes, through
 * LocaleChangeReceiver, and to selections in the APXPopup special-key popup, through
 * postSelection.
 */
public class KeyboardFragment extends ScalableFragment implements LocaleChangeListener, PopupSelectionListener {

    /**
     * Folder names under localization/ in the assets; parseRowsData picks one by isTablet.
     */
    public static final String PHONE = "phone";
    public static final String TABLET = "tablet";
    /**
     * Layout kinds. Each is the suffix of an asset file name built by getSelectedLocale. Joined
     * with the locale string, it is also the SharedPreferences key under which the parsed layout
     * is cached.
     */
    public static final String LETTERS = "alpha";
    public static final String NUMERIC = "numeric";
    public static final String SYMBOLIC = "symbol";
    /**
     * Bundle key under which onSaveInstanceState stores mState and onCreateView restores it.
     */
    public static final String COLOR_STATE = "state";
    /**
     * Key ids read from the JSON layouts and matched case-insensitively in setKeyboardKeys to pick
     * a key's look and size; onClick and onLongClick also compare some of them case-sensitively
     * with view tags.
     */
    public static final String KEY_ID_ALPHA = "ABC";
    public static final String KEY_ID_NUMERIC = "123";
    public static final String KEY_ID_SPACE = "SPACE";
    public static final String KEY_ID_RETURN = "RETURN";
    public static final String KEY_ID_DELETE = "DELETE";
    public static final String KEY_ID_BGCOLOR = "BGCOLOR";
    /**
     * View ids given to the colour key and to the delete key; touch, click and popup code test for
     * COLOR_PICKER to treat the colour key apart from character keys.
     */
    public static final int COLOR_PICKER = 11;
    public static final int BUTTON_ID_DELETE = 12;
    /**
     * Tags that onClick treats as layout switches; a mode key's character in the JSON must equal
     * one of these exactly, spaces included, or the tap is sent as text.
     */
    private static final String KEY_CONTENT_NUMERIC = "1 2 3";
    private static final String KEY_CONTENT_NUMERIC_TABLET = ".?123";
    private static final String KEY_CONTENT_ALPHABETIC = "ABC";
    private static final String KEY_CONTENT_SYMBOLIC = " # + = ";
    /**
     * First view id for the widened keys of row index 2 in phone numeric and symbol layouts; ids
     * count up from here in each row, and isWideKey accepts this value through this value plus 6.
     */
    private static final int ID_WIDE_KEY = 1000;
    /**
     * Drawable state of the last RadioButton built by showPopUp, overwritten on every popup.
     */
    public static int[] defaultStates;
    private static final int DEFAULT_STATE = 0;
    /**
     * Message codes for mHandler; of these only MSG_REMOVE_PREVIEW does work there, hiding the
     * preview text.
     */
    private static final int MSG_SHOW_PREVIEW = 1;
    private static final int MSG_REMOVE_PREVIEW = 2;
    private static final int MSG_REPEAT = 3;
    private static final int MSG_LONGPRESS = 4;
    /**
     * Milliseconds between showing the preview text and the MSG_REMOVE_PREVIEW that hides it.
     */
    private static final int DELAY_AFTER_PREVIEW = 250;
    /**
     * Milliseconds a key must stay down before the timer calls onLongClick.
     */
    private static final int LONGPRESS_THRESHOLD = 500;
    private static final String TAG = "keyboardFragment";
    /**
     * Together with "de", the locale strings that setKeyboardKeys treats as wide, giving narrower
     * letter keys and larger row gaps.
     */
    private static final String RUS_LOCALE = "ru";
    private static final int MIN_ROW_SiZE = 4;
    private static final int MAX_ROW_SIZE = 10;
    /**
     * Scratch buffer for view positions, filled by getLocationInWindow in showPopUp and by
     * getLocationOnScreen in showPreview; its contents are only meaningful right after each call.
     */
    private final int[] mCoordinates = new int[2];
    /**
     * Gates building the letters layout in onCreateView and onLocaleChanges; no shown code sets it
     * to false.
     */
    private boolean isCharacterType = true;
    /**
     * Language codes that getSelectedLocale accepts; any other locale string falls back to the
     * English asset names.
     */
    private String[] supportedLanguageList = {"de", "en", "es", "fr", "it", "pl", "pt", "ru"};
    private LinearLayout mKeyBoardLayout;
    private RadioGroup mPopupkeysLayout;
    private ImageView mBridgeBarImage;
    private View mPopupParentView;
    private LayoutInflater layoutInflater;
    private APXKeyboard mApxKeyboardNumeric;
    private APXKeyboard mApxKeyboardLetters;
    private APXKeyboard mApxKeyboardSymbolic;
    private SharedPreferences.Editor mPrefEditor;
    /**
     * Backgrounds for the colour choices, indexed by the position of each special character of the
     * colour key, so that key may list at most three choices.
     */
    private int[] mColorPickerBackground = {R.drawable.selector_light_color, R.drawable.selector_medium_color, R.drawable.selector_dark_color};
    /**
     * Created on each ACTION_DOWN and cancelled on ACTION_UP, on ACTION_CANCEL or when a second
     * pointer appears; if it fires first, the long press is handled.
     */
    private Timer longpressTimer;
    private PopupWindow previewPopup;
    TextView mPreviewText;
    /**
     * Special-character popup, built anew in each showPopUp call and dismissed by
     * closePopupKeyboard.
     */
    PopupWindow mPopupKeyboard;
    private int mPopupPreviewX;
    private int mPopupPreviewY;
    /**
     * True only on tablets in certain locales; recomputed in onAttach and at the start of every
     * setKeyboardKeys, because the locale can change between builds.
     */
    private boolean isWideDeleteButton;
    private boolean isTablet;
    /**
     * Host activity as KeyboardListener, set in onAttach and cleared in onDetach; onClick sends
     * nothing while it is null.
     */
    private KeyboardListener mListener;
    /**
     * Handler bound to the looper of the thread that creates the fragment, so the delayed preview
     * removal runs on that thread.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW_PREVIEW:
                    break;
                case MSG_REMOVE_PREVIEW:
                    // Hides only the text; the window stays open so the next preview can move it
                    // with update instead of showing it again.
                    mPreviewText.setVisibility(View.INVISIBLE);
                    break;
                case MSG_REPEAT:
                case MSG_LONGPRESS:
                    break;
            }
        }
    };
    private SharedPreferences sharedPreferences;
    /**
     * Index into the colour choices. Starting at 2 means the first touch of the colour key wraps
     * it to 0 when the key has three choices (see setColorPickerKeyState).
     */
    private int mState = 2;
    private Gson mGson = new Gson();

    public KeyboardFragment() {
    }


    /**
     * Factory returning a fragment with an empty argument bundle; the parameters are not stored.
     */
    public static KeyboardFragment newInstance(String param1, String param2) {
        KeyboardFragment fragment = new KeyboardFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Needs the activity, so it relies on onAttach having run. The inflater must be set before
     * initPopUpViews uses it, and the preferences must be open before onCreateView reads the
     * cache.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Registers for locale changes so onLocaleChanges can rebuild the letters layout; onDetach
        // unregisters by passing null.
        LocaleChangeReceiver.setListener(this);
        initPopUpViews();
        initKeyPreviewViews();
        sharedPreferences = getActivity().getSharedPreferences("keys preference", Context.MODE_PRIVATE);

        // One editor is kept for the fragment's life and reused by every loadRowsDataFromAssets
        // call.
        mPrefEditor = sharedPreferences.edit();

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    /**
     * Inflates the popup container once; the throwaway LinearLayout parent lets the inflater
     * produce LinearLayout params without attaching the view anywhere. showPopUp reuses these
     * views for every popup.
     */
    private void initPopUpViews() {
        mPopupParentView = layoutInflater.inflate(R.layout.popup_parent, new LinearLayout(getActivity()), false);
        mPopupkeysLayout = (RadioGroup) mPopupParentView.findViewById(R.id.popup_btn_layout);
        mBridgeBarImage = (ImageView) mPopupParentView.findViewById(R.id.bridgeView);
        // The bridge image is sized from the same scaled 6 that showPopUp subtracts when placing
        // it under the pressed key.
        mBridgeBarImage.getLayoutParams().width = getWidthInDp(6);
        mBridgeBarImage.getLayoutParams().height = getHeightInDp(12);
    }

    /**
     * Builds the reusable preview bubble: a centred TextView in a PopupWindow that is not
     * touchable, so it does not take touches meant for the keys below it.
     */
    private void initKeyPreviewViews() {
        previewPopup = new PopupWindow(getActivity());
        previewPopup.setTouchable(false);
        previewPopup.setOutsideTouchable(true);
        previewPopup.setFocusable(true);
        mPreviewText = new TextView(getActivity());
        mPreviewText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        mPreviewText.setGravity(Gravity.CENTER);
        mPreviewText.setBackground(getResources().getDrawable(R.drawable.key_pressed_state));
        mPreviewText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize(getResources().getDimension(R.dimen.editfield_textsize)));
        mPreviewText.setTextColor(getResources().getColor(R.color.white));
        FontManager.setFont(getActivity(), mPreviewText, FontManager.FNT_INTRO_TITLE);
        previewPopup.setContentView(mPreviewText);
        // Removing the window background leaves only the TextView's pressed-key drawable visible.
        previewPopup.setBackgroundDrawable(null);

    }

    /**
     * Restores the colour state, then loads the three layouts for the current locale from the
     * preference cache or, on a cache miss, from assets, and builds the letters layout. A
     * JsonSyntaxException from a bad cache entry is logged and the view is returned without keys.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_keyboard, container, false);
        mKeyBoardLayout = (LinearLayout) view.findViewById(R.id.keysLayout);
        if (savedInstanceState != null) {
            mState = savedInstanceState.getInt(COLOR_STATE);
        }
        try {
            // Cache keys join the layout kind and the locale string; for a locale string "fr" the
            // letters entry is "alphafr".
            String serializedAlpha = sharedPreferences.getString(LETTERS + LocaleChangeReceiver.getLocaleStr(), null);
            // Only the letters entry decides between cache and assets, because
            // loadRowsDataFromAssets writes all three entries together.
            if (serializedAlpha != null && !serializedAlpha.equalsIgnoreCase("")) {
                // Missing numeric or symbol entries default to an empty string, for which Gson
                // returns null rather than throwing.
                String serializedNumeric = sharedPreferences.getString(NUMERIC + LocaleChangeReceiver.getLocaleStr(), "");
                String serializedSymbol = sharedPreferences.getString(SYMBOLIC + LocaleChangeReceiver.getLocaleStr(), "");

                mApxKeyboardLetters = mGson.fromJson(serializedAlpha, APXKeyboard.class);
                mApxKeyboardNumeric = mGson.fromJson(serializedNumeric, APXKeyboard.class);
                mApxKeyboardSymbolic = mGson.fromJson(serializedSymbol, APXKeyboard.class);
            } else {
                loadRowsDataFromAssets();
            }

            // The layout is only built when letters loaded; a null result leaves the inflated view
            // empty.
            if (mApxKeyboardLetters != null && isCharacterType)

            {
                setKeyboardKeys(mApxKeyboardLetters, 0);
            }
        } catch (
                JsonSyntaxException exception
                )

        {
            Logger.printStackTrace(exception);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * mState is stored before super so the saved bundle carries it into onCreateView after a
     * configuration change.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(COLOR_STATE, mState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    /**
     * Parses the three asset layouts for the current locale and device class and commits their
     * JSON to the preference cache, under the same keys onCreateView reads. commit writes
     * synchronously, so the cache is in place before the method returns. Any failure, including a
     * Gson parse error from an asset, is logged, and the fields keep whatever was assigned before
     * it.
     */
    private void loadRowsDataFromAssets() {

        try {
            Gson gson = new Gson();
            mApxKeyboardLetters = parseRowsData(getSelectedLocale(LETTERS));

            mApxKeyboardNumeric = parseRowsData(getSelectedLocale(NUMERIC));
            mApxKeyboardSymbolic = parseRowsData(getSelectedLocale(SYMBOLIC));
            String jsonNumeric = gson.toJson(mApxKeyboardNumeric);
            String jsonApha = gson.toJson(mApxKeyboardLetters);
            String jsonSymbol = gson.toJson(mApxKeyboardSymbolic);
            // These keys must stay in step with the ones built in onCreateView, or the cache is
            // never hit.
            mPrefEditor.putString(LETTERS + LocaleChangeReceiver.getLocaleStr(), jsonApha);
            mPrefEditor.putString(NUMERIC + LocaleChangeReceiver.getLocaleStr(), jsonNumeric);
            mPrefEditor.putString(SYMBOLIC + LocaleChangeReceiver.getLocaleStr(), jsonSymbol);
            mPrefEditor.commit();
        } catch (
                Exception e
                )

        {
            Logger.printStackTrace(e);
        }

    }

    /**
     * Builds the asset name "<code>-<fileType>", starting from "en-<fileType>". Each supported
     * code that contains the current locale string may replace it, so locale string "fr" with
     * fileType "numeric" gives "fr-numeric". A match on "pt" only counts when the default locale's
     * country is BR; otherwise the earlier value stays, so Portuguese outside Brazil gets the
     * English layouts.
     */
    private String getSelectedLocale(String fileType) {
        String locale = "en-" + fileType;
        try {
            for (String localeStr : supportedLanguageList) {
                if (localeStr.contains(LocaleChangeReceiver.getLocaleStr())) {
                    if (Locale.getDefault().getCountry().equals("BR") && localeStr.equals("pt")) {
                        locale = localeStr + "-" + fileType;
                    } else if (!localeStr.equals("pt")) {
                        locale = LocaleChangeReceiver.getLocaleStr() + "-" + fileType;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return locale;
    }

    /**
     * Reads and parses localization/<phone|tablet>/<prefix>.json, for example
     * localization/phone/en-alpha.json on a phone. A missing file logs the IOException message and
     * yields null; Gson parse errors are not caught here and reach the caller.
     */
    public APXKeyboard parseRowsData(String fileNamePrefix) {
        AssetManager assetManager = getActivity().getAssets();
        APXKeyboard apxKeyboard = null;
        try (InputStream inputStream = assetManager.open("localization/" + (isTablet ? TABLET : PHONE) + "/" + fileNamePrefix + ".json")) {
            apxKeyboard = new Gson().fromJson(new InputStreamReader(inputStream), APXKeyboard.class);
        } catch (IOException ioe) {
            String err = ioe.getMessage();
            Logger.e(TAG, err);
        }
        return apxKeyboard;
    }

    /**
     * Rebuilds mKeyBoardLayout from scratch for one layout; keyboardType is 0 for letters, 1 for
     * numeric and 2 for symbols, as passed by onClick and the loaders. It first derives keyWidth
     * (square keys), marginValue (horizontal gap) and rowTopMargin from the orientation, tablet,
     * locale and wide-delete flags. It then prepares shared layout params and builds one
     * RelativeLayout per row. Any exception is logged, leaving the rows built so far.
     */
    private void setKeyboardKeys(APXKeyboard apxKeyboard, int keyboardType)

    {


        int keyWidth = 0;
        int marginValue = 0;
        int rowTopMargin = 0;
        boolean isSmallTablet = false;
        // The device counts as a small tablet when the display is under 1600 px wide and the
        // resource value is_xhdpi_tablet equals 2; this only changes top padding when the delete
        // key is wide.
        if (getActivity().getResources().getDisplayMetrics().widthPixels < 1600 && getResources().getDimension(R.dimen.is_xhdpi_tablet) == 2f) {

            isSmallTablet = true;
        }
        boolean isWideLocale = false;
        try {
            if (LocaleChangeReceiver.getLocaleStr().equals(RUS_LOCALE) || LocaleChangeReceiver.getLocaleStr().equals("de")) {
                isWideLocale = true;

            }

            // Recomputed here because onLocaleChanges can call this method after the locale has
            // changed since onAttach.
            isWideDeleteButton = isWideDeleteButton();


            // A layout with no rows changes nothing, leaving the previous keys on screen.
            if (apxKeyboard.getRows() != null && apxKeyboard.getRows().size() > 0) {
                int rowsSize = apxKeyboard.getRows().size();

                // Old rows are removed so that repeated calls, such as layout switches, replace
                // keys instead of appending them.
                if (mKeyBoardLayout.getChildCount() > 0) {
                    mKeyBoardLayout.removeAllViews();
                }
                // In landscape, phone keys are 28 scaled units for letters in a wide locale and 31
                // otherwise. Tablets use 31 height-scaled units, or 25 width-scaled units with
                // extra top padding when the delete key is wide.
                if (isLandscape) {
                    int padding = 0;

                    mKeyBoardLayout.getLayoutParams().height = getHeightInDp(169);
                    if (!isTablet)
                        if (isWideLocale && keyboardType == 0)
                            keyWidth = getWidthInDp(28);
                        else keyWidth = getWidthInDp(31);

                    else
                        keyWidth = getHeightInDp(31);

                    if (isWideDeleteButton && isTablet) {

                        keyWidth = getWidthInDp(25);
                        if (isSmallTablet)
                            padding = 28;
                        else
                            padding = 12;
                    }
                    // Phones widen the row gap only for letters in a wide locale; tablets widen it
                    // for every layout in a wide locale.
                    if (!isTablet) {
                        if (isWideLocale && keyboardType == 0) {
                            rowTopMargin = getHeightInDp(13);


                        } else
                            rowTopMargin = getHeightInDp(9);

                    } else {
                        if (isWideLocale)
                            rowTopMargin = getHeightInDp(13);

                        else
                            rowTopMargin = getHeightInDp(9);


                    }
                    // Side padding shrinks for wide locales, which leaves more row width for their
                    // keys. The top padding is the value chosen above, which stays zero unless a
                    // tablet has a wide delete key.
                    if (isTablet) {
                        if (isWideLocale) {
                            mKeyBoardLayout.setPadding(getWidthInDp(30), getWidthInDp(padding), getWidthInDp(30), 0);
                        } else {
                            mKeyBoardLayout.setPadding(getWidthInDp(38), getWidthInDp(padding), getWidthInDp(38), 0);
                        }
                    } else {
                        if (isWideLocale)
                            mKeyBoardLayout.setPadding(getWidthInDp(52), getWidthInDp(padding), getWidthInDp(52), 0);
                        else
                            mKeyBoardLayout.setPadding(getWidthInDp(64), getWidthInDp(padding), getWidthInDp(64), 0);

                    }
                    // Landscape uses one gap for every device and locale.
                    marginValue = getWidthInDp(16);


                } else

                {

                    // Portrait uses a taller keyboard. The wide-delete branch below only runs on
                    // tablets, since isWideDeleteButton returns false otherwise, and there it
                    // replaces the key size and sets only the top padding.
                    mKeyBoardLayout.getLayoutParams().height = getHeightInDp(188);

                    if (!isTablet) {
                        if (isWideLocale && keyboardType == 0)
                            keyWidth = getWidthInDp(28);
                        else
                            keyWidth = getWidthInDp(31);
                    } else
                        keyWidth = getHeightInDp(28);
                    if (isWideDeleteButton) {
                        keyWidth = getWidthInDp(22);
                        if (isSmallTablet)
                            mKeyBoardLayout.setPadding(0, getWidthInDp(28), 0, 0);

                        else
                            mKeyBoardLayout.setPadding(0, getWidthInDp(18), 0, 0);
                    }
                    // Tablets use the smaller gap and larger row spacing for any layout in a wide
                    // locale; phones use them only for the letters layout.
                    if (isTablet) {
                        if (isWideLocale)
                            marginValue = getWidthInDp(4);

                        else
                            marginValue = getWidthInDp(5);
                        if (isWideLocale)
                            rowTopMargin = getHeightInDp(18);

                        else
                            rowTopMargin = getHeightInDp(13);
                    } else {

                        if (isWideLocale && keyboardType == 0) {
                            marginValue = getWidthInDp(4);
                            rowTopMargin = getHeightInDp(18);


                        } else {

                            marginValue = getWidthInDp(5);
                            rowTopMargin = getHeightInDp(13);
                        }
                    }


                }
                // Square params with half the gap on the end side, used for the delete key when it
                // is not wide.
                LinearLayout.LayoutParams keyBoardLayoutParams = new LinearLayout.LayoutParams(keyWidth, keyWidth);
                if (isTablet) {
                    keyBoardLayoutParams.setMargins(0, 0, marginValue / 2, 0);
                    keyBoardLayoutParams.setMarginEnd(marginValue / 2);
                } else {
                    keyBoardLayoutParams.setMargins(0, 0, marginValue / 2, 0);
                    keyBoardLayoutParams.setMarginEnd(marginValue / 2);
                }
                // Ordinary keys take the gap inside their own width, with no margins: with
                // keyWidth 90 px and marginValue 14 px, each key is 104 px wide and 90 px tall.
                LinearLayout.LayoutParams keyBoardLayoutParamsMargin = new LinearLayout.LayoutParams(keyWidth + marginValue, keyWidth);
                keyBoardLayoutParamsMargin.setMargins(0, 0, 0, 0);
                // Widened keys for row index 2 of phone numeric and symbol layouts: 1.1 times
                // keyWidth in landscape or 1.3 in portrait, plus the gap, truncated, with a full
                // gap after. With keyWidth 90 and marginValue 14 in portrait, that is (int)(117 +
                // 14) = 131 px.
                LinearLayout.LayoutParams keyBoardLayoutParamsWideMargin = new LinearLayout.LayoutParams((int) ((isLandscape ? 1.1f : 1.3f) * keyWidth + marginValue), keyWidth);
                keyBoardLayoutParamsWideMargin.setMargins(0, 0, marginValue, 0);
                LinearLayout.LayoutParams keyBoardLayoutParamsRowMargin = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                keyBoardLayoutParamsRowMargin.setMargins(0, 0, 0, 0);

                // Mode-switch keys have a fixed scaled width of 66 and share one params object,
                // with half the gap after them in landscape and a full gap in portrait.
                LinearLayout.LayoutParams wideKeyboardLayoutParams = new LinearLayout.LayoutParams(getWidthInDp(66), keyWidth);
                if (isLandscape) {
                    wideKeyboardLayoutParams.setMarginEnd(marginValue / 2);
                    wideKeyboardLayoutParams.setMargins(0, 0, marginValue / 2, 0);
                } else {
                    wideKeyboardLayoutParams.setMarginEnd(marginValue);
                    wideKeyboardLayoutParams.setMargins(0, 0, marginValue, 0);
                }

                // Space width is the first match of: tablet landscape 304, tablet 184, phone
                // landscape in a wide locale 277, phone landscape 254, phone portrait 174, all
                // scaled.
                LinearLayout.LayoutParams spaceKeyboardLayoutParams = null;
                if (isTablet && isLandscape)
                    spaceKeyboardLayoutParams = new LinearLayout.LayoutParams(getWidthInDp(304), keyWidth);

                else if (isTablet)
                    spaceKeyboardLayoutParams = new LinearLayout.LayoutParams(getWidthInDp(184), keyWidth);
                else if (isLandscape && isWideLocale)
                    spaceKeyboardLayoutParams = new LinearLayout.LayoutParams(getWidthInDp(277), keyWidth);
                else if (isLandscape)
                    spaceKeyboardLayoutParams = new LinearLayout.LayoutParams(getWidthInDp(254), keyWidth);
                else
                    spaceKeyboardLayoutParams = new LinearLayout.LayoutParams(getWidthInDp(174), keyWidth);


                // End keys of the current row, reset after each row; rightLinearLayout is not
                // reset and carries over to later rows.
                APXKeyButton backKeyButton = null;
                APXKeyButton returnKeyButton = null;
                APXKeyButton deleteKeyButton = null;
                LinearLayout rightLinearLayout = null;

                for (
                        int rowIndex = 0;
                        rowIndex < rowsSize;
                        rowIndex++)

                {

                    // Wide-key ids restart per row, so each row numbers its widened keys from
                    // ID_WIDE_KEY.
                    int id = ID_WIDE_KEY;
                    boolean residueKey = false;
                    LinearLayout linear = new LinearLayout(getActivity());
                    // Each row is a RelativeLayout holding the centred LinearLayout of ordinary
                    // keys, plus optional left and right layouts for end keys.
                    RelativeLayout relative = new RelativeLayout(getActivity());
                    relative.setLayoutParams(keyBoardLayoutParamsRowMargin);
                    linear.setGravity(Gravity.CENTER_HORIZONTAL);
                    RelativeLayout.LayoutParams rowLayoutParms = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                    // Start and end margins are set alongside left and right, so the row has the
                    // same half-gap insets in either layout direction.
                    rowLayoutParms.setMargins(marginValue / 2, rowTopMargin, marginValue / 2, 0);
                    rowLayoutParms.setMarginStart(marginValue / 2);
                    rowLayoutParms.setMarginEnd(marginValue / 2);
                    linear.setLayoutParams(rowLayoutParms);



                    for (
                            int keyIndex = 0;
                            keyIndex < apxKeyboard.getRows().get(rowIndex).getKeys().size();
                            keyIndex++)

                    {

                        String name = "" + apxKeyboard.getRows().get(rowIndex).getKeys().get(keyIndex).getCharacter();
                        APXKeyButton apxKeyButton = new APXKeyButton(getActivity());
                        apxKeyButton.setClickable(true);
                        apxKeyButton.setBackgroundImage(R.drawable.key_bg);
                        // The tag carries the key's output; onClick casts it to String, so
                        // characters must be strings.
                        apxKeyButton.setTag(apxKeyboard.getRows().get(rowIndex).getKeys().get(keyIndex).getCharacter());
                        apxKeyButton.setTextColor(Color.WHITE);
                        apxKeyButton.setKeySize(keyWidth);
                        apxKeyButton.setKeyText(name);
                        apxKeyButton.setGravity(Gravity.CENTER);

                        if (isWideLocale)
                            apxKeyButton.setTextSize(getResources().getDimension(R.dimen.editfield_textsize_russian) * getResources().getDisplayMetrics().density);
                        else
                            apxKeyButton.setTextSize(getResources().getDimension(R.dimen.editfield_textsize_russian) * getResources().getDisplayMetrics().density);
                        // Keys with special characters open a popup on long press.
                        if (apxKeyboard.getRows().get(rowIndex).getKeys().get(keyIndex).getSpecialCharacters() != null) {

                            apxKeyButton.setSpecialCharacterArray(apxKeyboard.getRows().get(rowIndex).getKeys().get(keyIndex).getSpecialCharacters());
                        }
                        String id_key = apxKeyboard.getRows().get(rowIndex).getKeys().get(keyIndex).getId();
                        // The colour key gets the fixed id COLOR_PICKER, no text and a full gap
                        // after it; its tag stays the JSON character until the first touch
                        // replaces it with a colour name.
                        if (id_key != null && id_key.equalsIgnoreCase(KEY_ID_BGCOLOR)) {
                            apxKeyButton.setId(COLOR_PICKER);
                            LinearLayout.LayoutParams colorKeyLayoutParams = new LinearLayout.LayoutParams(keyWidth, keyWidth);
                            colorKeyLayoutParams.setMargins(0, 0, marginValue, 0);
                            colorKeyLayoutParams.setMarginEnd(marginValue);
                            apxKeyButton.setLayoutParams(colorKeyLayoutParams);
                            apxKeyButton.setBackground(getResources().getDrawable(R.drawable.selector_colorpicker_key));
                            apxKeyButton.setText("");
                            linear.setGravity(Gravity.CENTER);
                            apxKeyButton.setBackgroundImage(0);
                            apxKeyButton.setTextSize(getResources().getDimension(R.dimen.intro_title_size) * getResources().getDisplayMetrics().density);

                        } else if (id_key != null && (id_key.equalsIgnoreCase(KEY_ID_NUMERIC) || id_key.equalsIgnoreCase(KEY_ID_ALPHA))) {
                            // Mode keys keep their JSON character as tag, which is what onClick
                            // compares with the layout-switch strings.
                            apxKeyButton.setBackground(getResources().getDrawable(R.drawable.selector_clearbutton));
                            apxKeyButton.setLayoutParams(wideKeyboardLayoutParams);
                            linear.setGravity(Gravity.CENTER);
                            apxKeyButton.setBackgroundImage(0);
                            apxKeyButton.setTextSize(getResources().getDimension(R.dimen.intro_title_size) * getResources().getDisplayMetrics().density);
                        } else if (id_key != null && id_key.equalsIgnoreCase(KEY_ID_SPACE)) {
                            apxKeyButton.setTag(" ");
                            apxKeyButton.setBackground(getResources().getDrawable(R.drawable.selector_clearbutton));
                            apxKeyButton.setLayoutParams(spaceKeyboardLayoutParams);
                            linear.setGravity(Gravity.CENTER);
                            apxKeyButton.setBackgroundImage(0);
                            apxKeyButton.setTextSize(getResources().getDimension(R.dimen.intro_title_size) * getResources().getDisplayMetrics().density);
                        } else if (id_key != null && id_key.equalsIgnoreCase(KEY_ID_RETURN)) {
                            // The tag becomes the id text itself; onClick compares it
                            // case-sensitively with RETURN, so only an id written in upper case
                            // sends a newline.
                            apxKeyButton.setTag(id_key);
                            apxKeyButton.setBackground(getResources().getDrawable(R.drawable.selector_clearbutton));
                            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(getWidthInDp(66), keyWidth);
                            lp.setMargins(0, 0, marginValue / 2, 0);
                            apxKeyButton.setLayoutParams(lp);
                            linear.setGravity(Gravity.CENTER);
                            apxKeyButton.setBackgroundImage(0);
                            apxKeyButton.setTextSize(getResources().getDimension(R.dimen.intro_title_size) * getResources().getDisplayMetrics().density);
                            // In wide-delete layouts the return key gets a generated id and is
                            // remembered, so its right-hand layout can be kept in
                            // rightLinearLayout.
                            if (isWideDeleteButton) {
                                apxKeyButton.setId(View.generateViewId());
                                returnKeyButton = apxKeyButton;
                            }
                        } else if (id_key != null && id_key.equalsIgnoreCase(KEY_ID_DELETE)) {
                            // A wide delete key takes the scaled 66 width with half a gap;
                            // otherwise the key is square. Either way its id becomes
                            // BUTTON_ID_DELETE and its label is cleared, while its tag stays the
                            // JSON character that onClick and onLongClick compare with DELETE.
                            if (isWideDeleteButton) {
                                apxKeyButton.setBackground(getResources().getDrawable(R.drawable.selector_deletekey_tab_fr));
                                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(getWidthInDp(66), keyWidth);
                                lp.setMargins(0, 0, marginValue / 2, 0);
                                lp.setMarginEnd(marginValue / 2);
                                apxKeyButton.setLayoutParams(lp);

                            } else {
                                apxKeyButton.setBackground(getResources().getDrawable(R.drawable.selector_deletekey));
                                apxKeyButton.setLayoutParams(keyBoardLayoutParams);
                            }
                            apxKeyButton.setText("");

                            linear.setGravity(Gravity.CENTER);
                            apxKeyButton.setBackgroundImage(0);
                            apxKeyButton.setTextSize(getResources().getDimension(R.dimen.intro_title_size) * getResources().getDisplayMetrics().density);
                            apxKeyButton.setId(BUTTON_ID_DELETE);
                            apxKeyButton.setKeyText("");

                        } else if (rowIndex == 2 && keyboardType >= 1 && !isTablet) {
                            // Any other key in row index 2 of a phone numeric or symbol layout
                            // becomes a widened key with the next id from ID_WIDE_KEY. The row is
                            // then marked so its keys are left-aligned beside the left end key.
                            apxKeyButton.setBackground(getResources().getDrawable(R.drawable.selector_clearbutton));
                            apxKeyButton.setLayoutParams(keyBoardLayoutParamsWideMargin);
                            apxKeyButton.setBackgroundImage(0);
                            apxKeyButton.setTextSize(getResources().getDimension(R.dimen.editfield_textsize) * getResources().getDisplayMetrics().density);
                            apxKeyButton.setId(id);
                            id++;
                            residueKey = true;


                        } else {
                            // Plain character key.
                            apxKeyButton.setLayoutParams(keyBoardLayoutParamsMargin);

                        }


                        // Keys get no click listener; taps, long presses and previews all come
                        // from keyTouchListener.
                        apxKeyButton.setOnTouchListener(keyTouchListener);
                        // keys with an id at either end of the row are placed in their own side layouts
                        boolean isKeyAddedToRelative = false;
                        // A key with an id in the first slot goes to the left layout and one in
                        // the last slot goes to the right, whatever kind of key it is; id keys
                        // elsewhere stay in the centre row. A one-key row hits the first test
                        // only.
                        if (id_key != null && keyIndex == 0) {
                            isKeyAddedToRelative = true;
                            deleteKeyButton = apxKeyButton;

                        } else if (id_key != null && keyIndex == apxKeyboard.getRows().get(rowIndex).getKeys().size() - 1) {
                            isKeyAddedToRelative = true;
                            backKeyButton = apxKeyButton;
                        }


                        if (!isKeyAddedToRelative)
                            linear.addView(apxKeyButton);

                    }

                    // The left end layout is pinned to the parent's left with a full gap. When the
                    // row has widened keys, or a tablet row lacks a right end key, the centre row
                    // is left-aligned and placed to the right of it.
                    if (deleteKeyButton != null) {
                        LinearLayout deleteLayout = new LinearLayout(getActivity());
                        RelativeLayout.LayoutParams rowBackLayoutParms = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                        rowBackLayoutParms.setMargins(marginValue, rowTopMargin, 0, 0);
                        rowBackLayoutParms.setMarginStart(marginValue);
                        rowBackLayoutParms.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                        deleteLayout.setId(View.generateViewId());
                        deleteLayout.setLayoutParams(rowBackLayoutParms);
                        deleteLayout.addView(deleteKeyButton);
                        relative.addView(deleteLayout);
                        deleteLayout.setGravity(Gravity.LEFT);
                        if (residueKey || (isTablet && backKeyButton == null)) {
                            linear.setGravity(Gravity.LEFT);
                            RelativeLayout.LayoutParams rowLinearLayoutParms = (RelativeLayout.LayoutParams) linear.getLayoutParams();
                            rowLinearLayoutParms.addRule(RelativeLayout.RIGHT_OF, deleteLayout.getId());
                        }

                    }

                    // The right end layout is pinned to the parent's right. A tablet row without a
                    // left key places the centre row to its left; a row with both end keys centres
                    // the centre row.
                    if (backKeyButton != null) {
                        LinearLayout backLayout = new LinearLayout(getActivity());
                        RelativeLayout.LayoutParams rowBackLayoutParms = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                        rowBackLayoutParms.setMargins(0, rowTopMargin, 0, 0);
                        backLayout.setId(View.generateViewId());
                        rowBackLayoutParms.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

                        backLayout.setLayoutParams(rowBackLayoutParms);
                        backLayout.addView(backKeyButton);
                        relative.addView(backLayout);

                        if (isTablet && deleteKeyButton == null) {
                            RelativeLayout.LayoutParams rowLinearLayoutParms = (RelativeLayout.LayoutParams) linear.getLayoutParams();
                            rowLinearLayoutParms.addRule(RelativeLayout.LEFT_OF, backLayout.getId());

                        } else if (deleteKeyButton != null) {
                            RelativeLayout.LayoutParams rowLinearLayoutParms = (RelativeLayout.LayoutParams) linear.getLayoutParams();
                            rowLinearLayoutParms.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        }

                        // the right-hand layout is only remembered for rows holding a wide return key
                        if (returnKeyButton != null)
                            rightLinearLayout = backLayout;
                    }

                    // On the letters layout, once a wide return key's layout has been recorded in
                    // this or an earlier row, row index 2 gets an end margin of the scaled 66
                    // width plus a gap, the same width as that return key.
                    if (rightLinearLayout != null && rowIndex == 2 && keyboardType == 0) {
                        RelativeLayout.LayoutParams rowLinearLayoutParms = (RelativeLayout.LayoutParams) linear.getLayoutParams();
                        rowLinearLayoutParms.setMargins(marginValue / 2, rowTopMargin, getWidthInDp(66) + marginValue, 0);
                        rowLinearLayoutParms.setMarginEnd(getWidthInDp(66) + marginValue);

                    }

                    // The centre row is added last, after its RelativeLayout rules already refer
                    // to the side layouts' ids.
                    relative.addView(linear);
                    mKeyBoardLayout.addView(relative);

                    backKeyButton = null;
                    deleteKeyButton = null;
                    returnKeyButton = null;

                }
            }

        } catch (
                Exception e
                )

        {
            Logger.printStackTrace(e);
        }

    }

    /**
     * Fails fast with ClassCastException when the activity does not implement KeyboardListener.
     * isTablet is set before isWideDeleteButton because the latter reads it.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (KeyboardListener) activity;
            isTablet = DisplayUtils.isTablet(getActivity());
            isWideDeleteButton = isWideDeleteButton();
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Drops the activity reference and the locale registration so no callbacks arrive after
     * detach.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        LocaleChangeReceiver.setListener(null);
    }

    /**
     * Runs on the UI thread from the long-press timer. Keys with special characters open the
     * popup, a key tagged DELETE asks the activity to delete a character, and other keys return
     * false. Any exception is printed and the method still returns true.
     */
    public boolean onLongClick(View view) {

        try {
            List<APXKeyboardKey.SpecialCharacter> keys = ((APXKeyButton) view).getSpecialCharacterArray();
            if (keys != null && keys.size() > 0) {
                showPopUp(view, keys);
            } else {
                // The cast to APXKeyboardActivity requires that concrete host; a failure is caught
                // below.
                if (view.getTag() != null && view.getTag().equals(KEY_ID_DELETE)) {
                    ((APXKeyboardActivity) getActivity()).deleteChar();

                } else {
                    return false;
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }


    /**
     * Dispatches a tap by the key's tag: RETURN sends a newline, layout-switch tags rebuild the
     * keyboard as letters (0), numeric (1) or symbols (2), DELETE goes to onCustomKey, and
     * anything else is sent as text. isPopup is true for picks from the special-character popup,
     * which suppresses the preview.
     */
    final void onClick(View view, boolean isPopup) {
        String tag = (String) view.getTag();
        if (tag != null && mListener != null) {

            view.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
            // Return and the layout switches close any open special-character popup before acting.
            if (tag.equals(KEY_ID_RETURN)) {
                closePopupKeyboard();
                mListener.onTapKey("\n");
            } else if (tag.equals(KEY_ID_ALPHA)) {
                closePopupKeyboard();

                setKeyboardKeys(mApxKeyboardLetters, 0);
                view.setTag(KEY_ID_ALPHA);
            } else if (tag.equals(KEY_CONTENT_NUMERIC) || tag.equals(KEY_CONTENT_NUMERIC_TABLET)) {
                closePopupKeyboard();
                setKeyboardKeys(mApxKeyboardNumeric, 1);
                view.setTag(KEY_CONTENT_NUMERIC);
            } else if (tag.equals(KEY_CONTENT_SYMBOLIC)) {
                closePopupKeyboard();
                setKeyboardKeys(mApxKeyboardSymbolic, 2);
                view.setTag(KEY_CONTENT_SYMBOLIC);
            } else if (tag.equals(KEY_ID_DELETE)) {
                mListener.onCustomKey(KEY_ID_DELETE);
            } else {

                mListener.onTapKey(tag);
                // No preview for spaces, popup picks or the colour key, whose tag is a colour
                // name.
                if (!tag.equals(" ") && !isPopup && view.getId() != COLOR_PICKER)
                    showPreview(view);
            }
        }

    }


    /**
     * Reloads all three layouts for the new locale from assets, overwriting that locale's cache
     * entries, and always returns to the letters layout, whatever layout was showing.
     */
    @Override
    public void onLocaleChanges() {
        loadRowsDataFromAssets();


        if (mApxKeyboardLetters != null && isCharacterType)

        {

            setKeyboardKeys(mApxKeyboardLetters, 0);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Called through APXPopup when a popup entry is chosen. The popup is cleared first, then the
     * chosen RadioButton's tag is dispatched like a tap without a preview. The cast needs
     * R.id.keysLayout to be an APXPopup.
     */
    @Override
    public void postSelection(View view) {
        ((APXPopup) mKeyBoardLayout).clearPopup();
        onClick(view, true);
    }

    /**
     * Schedules onLongClick on a Timer thread after LONGPRESS_THRESHOLD and hops back to the UI
     * thread, since onLongClick touches views. Each call replaces the field with a new Timer.
     */
    final void startLongPressTimer(final View view) {
        longpressTimer = new Timer();
        longpressTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onLongClick(view);
                    }
                });
            }
        }, LONGPRESS_THRESHOLD);
    }

    /**
     * Cancelling before the delay elapses means the long press never fires; nulling the field
     * makes repeated calls harmless.
     */
    final void stopLongPressTimer() {
        if (longpressTimer != null) {
            longpressTimer.cancel();
            longpressTimer = null;
        }
    }

    /**
     * Steps mState through 0 to one less than the number of choices, then wraps. With three
     * choices, 2 becomes 3, which exceeds 2 and wraps to 0; then 0 goes to 1 and 1 to 2. Runs on
     * every ACTION_DOWN of the colour key.
     */
    final void setColorPickerKeyState(APXKeyButton colorPickerKeyButton) {

        mState++;
        if (mState > colorPickerKeyButton.getSpecialCharacterArray().size() - 1) {
            mState = DEFAULT_STATE;
        }
        setColorKeyBackground(colorPickerKeyButton);
    }

    /**
     * Sets the colour key's tag from mState, which onClick later sends through onTapKey as text;
     * states other than 0, 1 and 2 leave the tag unchanged.
     */
    private void setColorKeyBackground(APXKeyButton colorPickerKeyButton) {

        switch (mState) {
            case 0:

                colorPickerKeyButton.setTag("WHITE");
                break;
            case 1:
                colorPickerKeyButton.setTag("BROWN");
                break;
            case 2:
                colorPickerKeyButton.setTag("BLACK");
                break;
        }
    }


    /**
     * Fills the reusable RadioGroup with one button per special character, places it above the
     * pressed key and shows it in a fresh PopupWindow, highlighting the key until dismissal. Any
     * open preview is closed first so the two do not overlap. APXPopup is told about the group and
     * this fragment, so a pick comes back through postSelection.
     */
    private void showPopUp(final View view, List<APXKeyboardKey.SpecialCharacter> keys) {
        closePreviewPopup();
        mPopupKeyboard = new PopupWindow(getActivity());

        ((APXPopup) mKeyBoardLayout).setPopup(mPopupkeysLayout, this);
        // Plain character keys swap to the pressed image; the colour key and widened keys keep the
        // colour-picker selector.
        if (view.getId() != COLOR_PICKER && !isWideKey(view)) {
            ((APXKeyButton) view).setBackgroundImage(R.drawable.key_pressed_state);
        } else
            ((APXKeyButton) view).setBackgroundImage(R.drawable.selector_colorpicker_key);

        // One params object is shared by every button; the colour branch mutates its margins,
        // which then apply to all buttons in that popup.
        LinearLayout.LayoutParams keyBoardLayoutParams = new LinearLayout.LayoutParams(getWidthInDp(31), getWidthInDp(31));
        if (mPopupkeysLayout.getChildCount() > 0) {
            mPopupkeysLayout.removeAllViews();
        }

        if (keys != null && keys.size() > 0) {
            for (int i = 0; i < keys.size(); i++) {
                RadioButton radioButton = new RadioButton(getActivity());

                // Colour choices carry their id as tag and no text; character choices carry the
                // character as both tag and label.
                if (view.getId() == COLOR_PICKER) {
                    radioButton.setBackground(getResources().getDrawable(mColorPickerBackground[i]));
                    keyBoardLayoutParams.setMargins(getWidthInDp(5), getWidthInDp(5), getWidthInDp(5), getWidthInDp(5));
                    radioButton.setTag(keys.get(i).getId());
                } else {
                    radioButton.setBackground(getResources().getDrawable(R.drawable.selector_special_key));
                    radioButton.setTag(keys.get(i).getSpecialCharacter());
                    radioButton.setText(keys.get(i).getSpecialCharacter());
                }
                radioButton.setGravity(Gravity.CENTER);
                radioButton.setTextColor(Color.WHITE);
                radioButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize(getResources().getDimension(R.dimen.text_size_14sp)));
                radioButton.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
                defaultStates = radioButton.getBackground().getState();
                radioButton.setLayoutParams(keyBoardLayoutParams);
                FontManager.setFont(getActivity(), radioButton, FontManager.FNT_BTN_NEW_COMMUNICATION);
                mPopupkeysLayout.addView(radioButton);

            }
        }

        // Measures the group before it is shown so its width can be compared with the screen width
        // below.
        mPopupkeysLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        view.getLocationInWindow(mCoordinates);
        Rect rect = new Rect(mCoordinates[0],
                mCoordinates[1],
                mCoordinates[0] + view.getWidth(),
                mCoordinates[1] + view.getHeight());

        int x = 0;
        int y = 0;

        // In landscape, y sits above the key by the key's width, twice the top padding and a
        // per-kind offset. With the key top at 800 px, width 90, padding 10 and offset 20, y = 800
        // - 90 - 20 - 20 = 670.
        if (isLandscape) {
            x = mCoordinates[0] - mPopupkeysLayout.getPaddingRight();
            int offset = 0;
            if (view.getId() == COLOR_PICKER&&isTablet)
                offset = getWidthInDp(17);
            else if (view.getId() == COLOR_PICKER)
                offset = getWidthInDp(12);
            else if(isTablet)
                offset = getWidthInDp(2);
            else
                offset = getWidthInDp(-4);
            // Without a wide delete key the offset shrinks, moving the popup lower.
            if (!isWideDeleteButton)
                offset -= getWidthInDp(7);
            y = mCoordinates[1] - rect.width() - (mPopupkeysLayout.getPaddingTop() * 2) - offset;
            // If the group, measured from the key's centre, would reach the screen's right edge,
            // it is pinned to the keyboard's right side; otherwise it starts at the key's left
            // edge less the group's right padding.
            if (mPopupkeysLayout.getMeasuredWidth() - (mPopupkeysLayout.getPaddingLeft() * 2) + rect.centerX() >= DisplayUtils.getWidthinPx(getActivity())) {
                mPopupkeysLayout.setX(mKeyBoardLayout.getMeasuredWidth() - mPopupkeysLayout.getMeasuredWidth() - (mPopupkeysLayout.getPaddingLeft() * 2));

            } else
                mPopupkeysLayout.setX(x);

        } else {
            // Portrait uses its own offsets, including a negative one for widened keys, which
            // lowers the popup for them.
            x = mCoordinates[0] - mPopupkeysLayout.getPaddingRight();
            int offset = 0;
            if (view.getId() == COLOR_PICKER && isTablet)
                offset = getWidthInDp(19);
            else if (view.getId() == COLOR_PICKER)
                offset = getWidthInDp(11);
            else if (isWideKey(view))
                offset = getWidthInDp(-4);
            else if(isTablet)
                offset = getWidthInDp(15);
            else
                offset = getWidthInDp(7);
            if (!isWideDeleteButton)
                offset -= getWidthInDp(5);

            y = mCoordinates[1] - rect.width() - (mPopupkeysLayout.getPaddingTop() * 2) - offset;

            if (mPopupkeysLayout.getMeasuredWidth() - (mPopupkeysLayout.getPaddingLeft() * 2) + rect.centerX() >= DisplayUtils.getWidthinPx(getActivity())) {
                mPopupkeysLayout.setX(mKeyBoardLayout.getMeasuredWidth() - mPopupkeysLayout.getMeasuredWidth() - (mPopupkeysLayout.getPaddingLeft() * 2));

            } else
                mPopupkeysLayout.setX(x);

        }
        // Places the bridge under the key using the same scaled 6 that sized it.
        mBridgeBarImage.setX(rect.exactCenterX() - getWidthInDp(6));

        mPopupKeyboard.setContentView(mPopupParentView);
        mPopupKeyboard.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        mPopupKeyboard.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        mPopupKeyboard.setFocusable(true);
        mPopupKeyboard.setTouchable(true);
        mPopupKeyboard.setOutsideTouchable(true);
        if (!mPopupKeyboard.isShowing())
            mPopupKeyboard.showAtLocation(mPopupParentView, Gravity.NO_GRAVITY, x, y);
        else
            mPopupKeyboard.update(x, y, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Makes the default PopupWindow background transparent, then removes it so only the
        // inflated content shows.
        mPopupKeyboard.getBackground().setAlpha(0);
        mPopupKeyboard.setBackgroundDrawable(null);
        // Restores the key's normal image when the popup closes, matching the choice made when it
        // opened.
        mPopupKeyboard.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                if (view.getId() != COLOR_PICKER && !isWideKey(view)) {
                    ((APXKeyButton) view).setBackgroundImage(R.drawable.key_bg);
                } else
                    ((APXKeyButton) view).setBackgroundImage(R.drawable.selector_colorpicker_key);
            }
        });

    }

    /**
     * True for the ids handed to widened keys, ID_WIDE_KEY through ID_WIDE_KEY + 6 inclusive.
     */
    final boolean isWideKey(View view) {
        return view.getId() >= ID_WIDE_KEY && view.getId() <= ID_WIDE_KEY + 6;
    }

    /**
     * Shows the tag text in a scaled 50 by 50 bubble above the key, moving the window if it is
     * already showing. It then schedules MSG_REMOVE_PREVIEW to hide the text after
     * DELAY_AFTER_PREVIEW; the window itself stays open until closePreviewPopup.
     */
    private void showPreview(final View keyView) {
        String tag = (String) keyView.getTag();
        if (tag != null && tag.length() >= 0) {

            mPreviewText.setText(tag);
            int width = getWidthInDp(50);
            int height = getWidthInDp(50);
            mPreviewText.getLayoutParams().width = width;
            mPreviewText.getLayoutParams().height = height;
            // Screen coordinates are used here, unlike the window coordinates in showPopUp.
            keyView.getLocationOnScreen(mCoordinates);
            Rect rect = new Rect(mCoordinates[0],
                    mCoordinates[1],
                    mCoordinates[0] + keyView.getWidth(),
                    mCoordinates[1] + keyView.getHeight());
            // Landscape puts the bubble at the key's left, 1.5 key widths above its top. Portrait
            // shifts it left by a quarter width and raises it two widths plus a scaled 4. For a
            // key at (300, 900), 80 px wide, in portrait, x = 280 and y = 900 - 160 less the
            // scaled 4.
            mPopupPreviewX = isLandscape ? mCoordinates[0] : mCoordinates[0] - rect.width() / 4;
            mPopupPreviewY = isLandscape ? (int) (mCoordinates[1] - rect.width() * 1.5) : mCoordinates[1] - rect.width() * 2 - getWidthInDp(4);
            if (previewPopup.isShowing()) {
                previewPopup.update(mPopupPreviewX, mPopupPreviewY, width, height);
            } else {
                previewPopup.setWidth(width);
                previewPopup.setHeight(height);
                previewPopup.showAtLocation(mPreviewText, Gravity.NO_GRAVITY, mPopupPreviewX, mPopupPreviewY);
            }
            mPreviewText.setVisibility(View.VISIBLE);
            if (previewPopup.isShowing()) {
                // An earlier key's pending hide would cut this preview short.
                mHandler.removeMessages(MSG_REMOVE_PREVIEW);
                mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_REMOVE_PREVIEW), DELAY_AFTER_PREVIEW);
            }
        }
    }

    /**
     * Dismisses the preview and drops queued handler messages when the view goes away; onDestroy
     * does the same.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        closePreviewPopup();
        removeMessages();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        closePreviewPopup();
        removeMessages();
    }

    /**
     * Guards against a null or hidden window, so it can be called from any path, including before
     * the first preview.
     */
    private void closePreviewPopup() {
        if (previewPopup != null && previewPopup.isShowing()) {
            previewPopup.dismiss();
        }
    }

    /**
     * Same guard for the special-character popup; called from onClick and from the touch listener.
     */
    final void closePopupKeyboard() {
        if (mPopupKeyboard != null && mPopupKeyboard.isShowing()) {
            mPopupKeyboard.dismiss();
        }
    }

    /**
     * Clears pending repeat, long-press and show-preview messages; MSG_REMOVE_PREVIEW is not in
     * this list.
     */
    private void removeMessages() {
        mHandler.removeMessages(MSG_REPEAT);
        mHandler.removeMessages(MSG_LONGPRESS);
        mHandler.removeMessages(MSG_SHOW_PREVIEW);
    }

    /**
     * Shared touch handler for every key. A second pointer cancels the long press and leaves the
     * event unhandled. For one pointer it returns true, so the key keeps receiving the gesture.
     * Down starts the long-press timer and shows the pressed look, cancel undoes that, and up
     * either closes an open special popup or delivers the tap through onClick. Any exception is
     * logged and reported as unhandled.
     */
    View.OnTouchListener keyTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            boolean handled = false;
            try {
                if (event.getPointerCount() > 1) {
                    stopLongPressTimer();
                    handled = false;

                } else {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            startLongPressTimer(view);
                            if (((APXKeyButton) view).getBackgroundImage() != null) {
                                ((APXKeyButton) view).setBackgroundImage(R.drawable.key_pressed_state);
                            } else {
                                view.setSelected(true);
                            }
                            // Each press of the colour key advances its colour before the tap is
                            // delivered on ACTION_UP, so the tap sends the new colour name.
                            if (view.getId() == COLOR_PICKER)
                                setColorPickerKeyState((APXKeyButton) view);

                            break;
                        case MotionEvent.ACTION_MOVE:
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            view.setSelected(false);
                            stopLongPressTimer();

                            if (mPopupKeyboard != null && mPopupKeyboard.isShowing())
                                closePopupKeyboard();

                            break;
                        case MotionEvent.ACTION_UP:
                            stopLongPressTimer();
                            // A lift that ends a long press with the popup open only closes the
                            // popup and sends no tap.
                            if (null != mPopupKeyboard && mPopupKeyboard.isShowing()) {
                                closePopupKeyboard();
                            } else {
                                onClick(view, false);

                            }
                            view.setSelected(false);

                            if (((APXKeyButton) view).getBackgroundImage() != null) {
                                ((APXKeyButton) view).setBackgroundImage(R.drawable.key_bg);
                            } else {
                                view.setSelected(false);
                            }
                            // Tells the activity to stop any delete repeat on lift; a failing cast
                            // or call is printed and ignored.
                            try {
                                ((APXKeyboardActivity) getActivity()).cancelDeleteTimer();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;


                    }
                    handled = true;
                }
            } catch (Exception e) {
                Logger.e(TAG, "on touch key error" + e.getMessage());
                handled = false;
            }
            return handled;
        }
    };

    /**
     * True only on a tablet whose locale string exactly equals fr, de, ru or es. Such layouts use
     * the 66-wide delete key and the return-key row handling in setKeyboardKeys.
     */
    private boolean isWideDeleteButton() {
        boolean isWideDelete = false;
        String[] language_array = new String[]{"fr", "de", "ru", "es"};
        if (isTablet) {
            for (String name : language_array) {
                if (name.equals(LocaleChangeReceiver.getLocaleStr())) {
                    isWideDelete = true;
                    break;
                }

            }
        }
        return isWideDelete;
    }


}
