/*
 * Runs a chat-bubble text box that takes its input from calls by the host activity (addKeyText,
 * addEmoji, deleteBeforeCaret, clearText) rather than from the system keyboard, and renders the
 * finished bubble as a shareable PNG. Emojis are stored in the text as a "|" placeholder carrying
 * an image span, and mEditTextContent keeps a parallel list of the entries typed; entries longer
 * than one character are treated as emoji names whose images are loaded from storage. A lone emoji is drawn
 * at its intrinsic size and is redrawn at a fixed 42-unit square once a second character arrives,
 * or back at full size when the text shrinks to one character again. The OK button trims trailing
 * spaces, measures the content, draws it onto the chosen bubble image and hands the stored file to
 * the share listener.
 */
package com.ixravio.falloutchat.editfield;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixravio.falloutchat.APXKeyboardActivity;
import com.ixravio.falloutchat.R;
import com.ixravio.falloutchat.sync.AssetFileManager;
import com.ixravio.falloutchat.util.CachedDrawableSpan;
import com.ixravio.falloutchat.util.DisplayUtils;
import com.ixravio.falloutchat.util.FontManager;
import com.ixravio.falloutchat.util.ImageUtils;
import com.ixravio.falloutchat.util.Logger;
import com.ixravio.falloutchat.util.StorageCompleteListener;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * Fragment holding the chat bubble edit field, with emoji support and sharing
 * of the bubble as an image.
 */
public class EditFieldFragment extends ScalableFragment implements
        OnFocusChangeListener {

    /**
     * Values of the screen_type string resource that mark a tablet; on tablets a lone emoji gets a
     * density-dependent share size.
     */
    private static final String TAB_10 = "10inch_tab";
    private static final String TAB_7 = "7inch_tab";

    EditText mEditTextBox;
    Button mOkButton;
    TextView mTextCount;
    private LinearLayout mBubbleLayout;

    private ScrollView mScroller;
    /**
     * One entry per item typed, either a single character or an emoji name; only the first entry
     * is read back, to decide whether a lone remaining character is an emoji that must be redrawn.
     */
    private ArrayList<String> mEditTextContent;
    private final String EMPTY_STRING = "";
    /**
     * Flags passed to isSingleCharacter and addImageBetweenText: true means the check runs before
     * drawing (box still empty), false means after (box holds exactly one character).
     */
    private final boolean LENGTH_BEFORE_DRAW = true;
    private final boolean LENGTH_AFTER_DRAW = false;
    private String mEmojiFileStoragePath;
    /**
     * Placeholder character inserted into the text for every emoji; the drawable span covers
     * exactly this one character.
     */
    public static final String EMOJI_CHAR_INSERT = "|";

    private RelativeLayout mShareButtonLayout;

    /**
     * Maximum number of characters; an emoji counts as one because it occupies one placeholder
     * character.
     */
    private static final int TEXT_LENGTH = 35;

    /**
     * Receives the path of the stored combined bubble image and opens a share with it as a PNG
     * file URI.
     */
    StorageCompleteListener listener = new StorageCompleteListener() {

        @Override
        public void onCompleteStorage(String path) {
            Uri imageFilePath = Uri.fromFile(new File(path));
            ImageUtils.imageShare(getActivity(), imageFilePath, ImageUtils.MIME_TYPE_PNG);
        }
    };

    public EditFieldFragment() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_field, container,
                false);
        // A fresh content list per view, so entries from an earlier view are not kept here; the
        // host can restore them through setCharacterList.
        mEditTextContent = new ArrayList<String>();
        // Emoji images are read from this directory prefix followed by the emoji name, for example
        // the storage path plus "Emoji" plus "smile".
        mEmojiFileStoragePath = AssetFileManager.getStoragePath(getActivity())
                + "Emoji";
        initViews(view);
        updateViewParams();
        mEditTextBox.setOnFocusChangeListener(this);
        mEditTextBox.setOnTouchListener(onEditTouchListener);
        addTextChangeListerner();
        mOkButton.setEnabled(false);
        mTextCount.setTextColor(ContextCompat.getColor(getActivity(),
                R.color.inActiveEditBoxBg));
        // Restores the editing flag and the bubble colour saved by onSaveInstanceState before the
        // background is applied; on a first launch the defaults stay, and "inActive" falls through
        // to the inactive bubble.
        if (savedInstanceState != null) {
            isEditing = savedInstanceState.getBoolean(KEY_EDIT);
            mBubbleState = savedInstanceState.getString(KEY_BUBBLE_BG);
        }
        changeBubbleBackground(mBubbleState);
        FontManager.setFont(getActivity(), mEditTextBox, FontManager.FNT_BTN_NEW_COMMUNICATION);
        mEditTextBox.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getTextSize(getResources().getDimension(R.dimen.editfield_previewsize)));
        return view;
    }

    private void addTextChangeListerner() {
        mEditTextBox.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                // Resets the caret to its own start position after every change, which collapses
                // any selected range to its start.
                int caretPosition = mEditTextBox.getSelectionStart();
                mEditTextBox.setSelection(caretPosition);

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Guards against text events arriving after the fragment has been detached, when
                // getActivity would be null.
                if (getActivity() != null) {
                    // Shows the remaining count, e.g. 31 characters gives 35 - 31 = 4, which is at
                    // most 5 and turns the counter red; 29 characters gives 6 and keeps the normal
                    // colour.
                    mTextCount.setText(String.valueOf(TEXT_LENGTH
                            - editable.length()));

                    if (Integer.parseInt(mTextCount.getText().toString()) <= 5) {
                        mTextCount.setTextColor(ContextCompat.getColor(
                                getActivity(), R.color.red));
                    } else {
                        mTextCount.setTextColor(ContextCompat.getColor(
                                getActivity(), R.color.inActiveEditBoxBg));
                    }

                    // An empty box disables OK and greys the activity's clear button; any text
                    // enables both. The cast assumes the host activity is an APXKeyboardActivity.
                    if (mEditTextBox.getText().length() == 0) {
                        mOkButton.setEnabled(false);
                        mOkButton.setBackground(ContextCompat.getDrawable(getActivity(),
                                R.drawable.selector_ok_button));
                        ((APXKeyboardActivity) getActivity()).getClearButton().setTextColor(
                                ContextCompat.getColor(getActivity(),
                                        R.color.gray));
                    } else {
                        mOkButton.setEnabled(true);
                        mOkButton.setBackground(ContextCompat.getDrawable(getActivity(),
                                R.drawable.selector_ok_button2));
                        ((APXKeyboardActivity) getActivity()).getClearButton().setTextColor(
                                ContextCompat.getColor(getActivity(),
                                        R.color.white));
                    }
                }
            }
        });

    }

    private void updateViewParams() {
        // Sizes the bubble, the scroll area and the OK button from fixed design values scaled to
        // the screen; the scroller widths 220 and 211 must match the widths used in
        // getMaxWidthHeightOfContent.
        if (isLandscape) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mBubbleLayout
                    .getLayoutParams();
            params.setMargins(0, getWidthInDp(5), 0, getHeightInDp(11));
            params.width = getWidthInDp(247);
            params.height = getHeightInDp(63);
            mBubbleLayout.setLayoutParams(params);

            LinearLayout.LayoutParams scrollerParams = (LinearLayout.LayoutParams) mScroller
                    .getLayoutParams();
            scrollerParams.setMargins(getWidthInDp(13), getHeightInDp(8),
                    getWidthInDp(13), getWidthInDp(13));
            // Start and end margins are set as well as left and right so the values also apply to
            // right-to-left layouts.
            scrollerParams.setMarginStart(getWidthInDp(13));
            scrollerParams.setMarginEnd(getWidthInDp(13));
            
            scrollerParams.width = getWidthInDp(220);
            scrollerParams.height = getHeightInDp(41);
            mScroller.setLayoutParams(scrollerParams);

            RelativeLayout.LayoutParams buttonParams = (RelativeLayout.LayoutParams) mOkButton
                    .getLayoutParams();
            buttonParams.setMargins(getWidthInDp(0), getWidthInDp(0),
                    getWidthInDp(10), getWidthInDp(0));
            buttonParams.setMarginEnd(getWidthInDp(10));
            buttonParams.width = getWidthInDp(50);
            buttonParams.height = getWidthInDp(50);
            mOkButton.setLayoutParams(buttonParams);

        } else {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mBubbleLayout
                    .getLayoutParams();
            params.setMargins(0, getWidthInDp(18), 0, getHeightInDp(0));
            params.width = getWidthInDp(247);
            params.height = getHeightInDp(174);
            mBubbleLayout.setLayoutParams(params);

            LinearLayout.LayoutParams scrollerParams = (LinearLayout.LayoutParams) mScroller
                    .getLayoutParams();
            scrollerParams.setMargins(getWidthInDp(13), getHeightInDp(8),
                    getWidthInDp(13), getWidthInDp(13));
            scrollerParams.setMarginStart(getWidthInDp(13));
            scrollerParams.setMarginEnd(getWidthInDp(13));

            scrollerParams.width = getWidthInDp(211);
            scrollerParams.height = getHeightInDp(148);
            mScroller.setLayoutParams(scrollerParams);

            // Only the portrait layout resizes the share-button container; landscape leaves its
            // layout height as inflated.
            LayoutParams layoutParams = mShareButtonLayout.getLayoutParams();
            layoutParams.height = getHeightInDp(88);

            RelativeLayout.LayoutParams buttonParams = (RelativeLayout.LayoutParams) mOkButton
                    .getLayoutParams();
            buttonParams.setMargins(getWidthInDp(15), getWidthInDp(14),
                    getWidthInDp(20), getWidthInDp(14));
            buttonParams.setMarginEnd(getWidthInDp(20));
            buttonParams.setMarginStart(getWidthInDp(15));
            buttonParams.width = getHeightInDp(60);
            buttonParams.height = getHeightInDp(60);
            mOkButton.setLayoutParams(buttonParams);
        }
    }

    private void initViews(View view) {
        mEditTextBox = (EditText) view.findViewById(R.id.editTextBox);
        mScroller = (ScrollView) view.findViewById(R.id.editbox_scroller);
        mOkButton = (Button) view.findViewById(R.id.ok_button);
        mTextCount = (TextView) view.findViewById(R.id.text_count);
        mBubbleLayout = (LinearLayout) view.findViewById(R.id.editbox_layout);
        mShareButtonLayout = (RelativeLayout) view.findViewById(R.id.ok_button_layout);
        // OK renders and shares the bubble; it stays disabled until the box holds text.
        mOkButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                getBitmapFromEditText();

            }
        });

        mTextCount.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getTextSize(getResources().getDimension(R.dimen.text_size_14sp)));
        // Starts the counter at the full allowance, 35, before any text is entered.
        mTextCount.setText(String.valueOf(TEXT_LENGTH));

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
    public void onFocusChange(View v, boolean hasFocus) {

        // Only gaining focus changes the flag; losing focus leaves isEditing set, so key input
        // keeps being accepted.
        if (v == mEditTextBox) {
            if (hasFocus) {
                isEditing = true;
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putBoolean(KEY_EDIT, isEditing);
        savedInstanceState.putString(KEY_BUBBLE_BG, mBubbleState);
    }

    private static final String KEY_BUBBLE_BG = "bubble";
    private static final String KEY_EDIT = "editing";
    private boolean isEditing = false;
    private String mBubbleState = "inActive";

    /**
     * Handles a key from the custom keyboard: the three colour names switch the bubble colour
     * instead of being typed, and any other non-empty text replaces the current selection. Nothing
     * happens until the box has gained focus once.
     */
    public void addKeyText(String text) {
        if (isEditing && text != null && text.length() > 0) {
            if (text.equals("WHITE") || text.equals("BROWN")
                    || text.equals("BLACK")) {
                mBubbleState = text;
                changeBubbleBackground(mBubbleState);
            } else {
                // Selection ends can be -1 when there is no caret, so both are clamped to 0; min
                // and max are ordered again in the replace call because a backward selection has
                // start after end.
                int min = Math.max(mEditTextBox.getSelectionStart(), 0);
                int max = Math.max(mEditTextBox.getSelectionEnd(), 0);
                // If the box holds a lone full-size emoji, this shrinks it to the two-character
                // size before the new text is added beside it.
                setFirstEmojiDimension();
                mEditTextBox
                        .getText()
                        .replace(Math.min(min, max), Math.max(min, max), text,
                                0, text.length());
                // Records the entry at the caret index, keeping the list in step with the
                // positions of characters in the text.
                mEditTextContent.add(min, text);
            }
        }
    }

    /**
     * Sets the bubble drawable and a matching text colour; any value other than WHITE or BROWN,
     * including the "inActive" default, gets the inactive bubble with white text.
     */
    private void changeBubbleBackground(String buttonText) {
        Drawable bubble;
        if (buttonText.equals("WHITE")) {
            bubble = ContextCompat.getDrawable(getActivity(),
                    R.drawable.bubble_light_land);
            mEditTextBox
                    .setTextColor(ContextCompat.getColor(getActivity(),
                            R.color.active_light_textcolor));
        } else if (buttonText.equals("BROWN")) {
            bubble = ContextCompat.getDrawable(getActivity(),
                    R.drawable.bubble_medium_land);
            mEditTextBox.setTextColor(ContextCompat.getColor(getActivity(),
                            R.color.active_medium_textcolor));
        } else if (buttonText.equals("BLACK")) {
            bubble = ContextCompat.getDrawable(getActivity(),
                    R.drawable.bubble_inactive_land);
            mEditTextBox.setTextColor(ContextCompat.getColor(getActivity(),
                            R.color.white));
        } else {
            bubble = ContextCompat.getDrawable(getActivity(),
                    R.drawable.bubble_inactive_land);
            mEditTextBox.setTextColor(ContextCompat.getColor(getActivity(),
                    R.color.white));
        }

        mBubbleLayout.setBackground(bubble);
    }

    final void hideDefaultKeyboard() {
        // Leaves the soft keyboard alone unless the focused view is an EditText, so the early
        // return also covers no focus at all.
        if (getActivity().getCurrentFocus() == null
                || !(getActivity().getCurrentFocus() instanceof EditText)) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEditTextBox.getWindowToken(), 0);
    }

    /**
     * Deletes the item just before the caret, like a backspace key. For text "ab|c" with the caret
     * at 3, the prefix "ab" is set, content entry 2 is removed, the suffix "c" is appended and the
     * caret is placed at 2.
     */
    public void deleteBeforeCaret() {
        if (isEditing) {
            CharSequence text = mEditTextBox.getText();
            int selectionStart = mEditTextBox.getSelectionStart();
            if (selectionStart > 0 && text != null && text.length() > 0) {
                mEditTextBox.setText(EMPTY_STRING);
                // Rebuilding from the prefix and then appending the suffix drops exactly the one
                // character before the caret while keeping the spans on the remaining text.
                mEditTextBox.setText(text.subSequence(0, selectionStart - 1));
                try {
                    mEditTextContent.remove(selectionStart - 1);
                    mEditTextBox.append(text.subSequence(selectionStart,
                            text.length()));
                    mEditTextBox.setSelection(selectionStart - 1);
                } catch (Exception e) {
                }
            }
            // If one character is left and its entry is an emoji name, the emoji is redrawn at its
            // intrinsic single-emoji size.
            if (isSingleCharacter(LENGTH_AFTER_DRAW)) {
                try {
                    if (mEditTextContent.get(0).length() > 1) {
                        drawSingleEmoji(LENGTH_AFTER_DRAW);
                    }
                } catch (Exception e) {
                    Logger.printStackTrace(e);
                }
            }
            // Once the box is empty, the content list is replaced by a fresh one.
            if (mEditTextBox.length() == 0) {
                resetEditText();
            }
        }
    }

    /** Method for editing the current textview and removing the white spaces at the end
     */
    void removeEmptySpacesAtTheEnd() {
        // Scans back from the end while it sees spaces; index ends on the first trailing space,
        // e.g. "hi  " has length 4 and gives index 2, so the text becomes "hi".
        String text = mEditTextBox.getText().toString();
        int index = text.length();
        for (int i = text.length() - 1; i >= 0; i--) {
            if (text.charAt(i) == ' ') {
                index = i;
            } else {
                break;
            }
        }
        if (index < text.length()) {
            index = index == text.length() ? text.length() - 1 : index;
            mEditTextBox.setText(mEditTextBox.getText().subSequence(0, index));
            // Trimming can leave a single emoji, which is then redrawn at full size with the caret
            // after it.
            if (isSingleCharacter(LENGTH_AFTER_DRAW)) {
                try {
                    if (mEditTextContent.get(0).length() > 1) {
                        mEditTextBox.setSelection(1);
                        drawSingleEmoji(LENGTH_AFTER_DRAW);
                    }
                } catch (Exception e) {
                    Logger.printStackTrace(e);
                }
            }
        }

    }

    /*
     * Redraws the first emoji alone from its stored image. Called before a
     * second character is added after a single emoji, when the back key is
     * pressed, or when white spaces at the end are removed.
     */
    private void drawSingleEmoji(boolean squareSize) {
        // Clears the box so that addImageBetweenText inserts the placeholder at position 0 and the
        // emoji ends up as the only content.
        mEditTextBox.setText(EMPTY_STRING);
        Drawable resource = loadDrawableFromStorage(mEmojiFileStoragePath
                + mEditTextContent.get(0));
        addImageBetweenText(resource, squareSize);
    }

    /**
     * Empties the content list, scrolls back to the top and clears the text; the text watcher then
     * disables OK and resets the counter.
     */
    public void clearText() {
        resetEditText();
        mScroller.setScrollY(0);
        mEditTextBox.setText(EMPTY_STRING);
    }

    private void resetEditText() {
        mEditTextContent = new ArrayList<String>();

    }

    /** Method for loading the emoji image to edittextview. A | symbol is
     * inserted into the text and shown as the emoji image, and the name of
     * the emoji is added to the content list.
     * 
     * @param name name of the emoji
     * @param drawable drawable of the emoji
     */
    public void addEmoji(String name, Drawable drawable) {
        // Draws from a new drawable created from the shared constant state, so setting bounds here
        // does not resize the caller's drawable.
        Drawable emojiDrawable = drawable.getConstantState().newDrawable();
        setFirstEmojiDimension();
        // Emojis beyond the 35-character limit are ignored; the emoji name is recorded only when
        // its image is inserted.
        if (mEditTextBox.length() < TEXT_LENGTH) {
            // An emoji typed into an empty box keeps its intrinsic size; one typed beside other
            // text gets the smaller square size.
            addImageBetweenText(emojiDrawable,
                    !isSingleCharacter(LENGTH_BEFORE_DRAW));
            // Recorded at the placeholder's index, just before the caret that follows it.
            mEditTextContent.add(mEditTextBox.getSelectionStart() - 1, name);
        }
    }

    private void setFirstEmojiDimension() {
        // Fires only when the box holds exactly one character whose content entry is longer than
        // one character, i.e. a lone emoji about to gain a neighbour.
        if (isFirstEmojiAndDrawingSecondCharacter()) {
            if (mEditTextContent != null && mEditTextContent.size() > 0
                    && mEditTextContent.get(0).length() > 1) {

                drawSingleEmoji(LENGTH_BEFORE_DRAW);
            }
        }
    }

    private Drawable loadDrawableFromStorage(String storagePath) {
        // Decodes the emoji image from the file path given, wrapping it with the fragment's
        // resources.
        Bitmap emojiBitmap = BitmapFactory.decodeFile(storagePath);
        return new BitmapDrawable(getResources(), emojiBitmap);
    }

    /**
     * With true, reports whether the box is empty (a first character is about to be drawn); with
     * false, whether it holds exactly one character.
     */
    private boolean isSingleCharacter(boolean beforeDraw) {
        if (beforeDraw) {
            if (mEditTextBox.getText() != null
                    && mEditTextBox.getText().length() == 0) {
                return true;
            }
        } else {
            if (mEditTextBox.getText() != null
                    && mEditTextBox.getText().length() == 1) {
                return true;
            }

        }

        return false;
    }

    private boolean isFirstEmojiAndDrawingSecondCharacter() {
        if (mEditTextBox.getText() != null
                && mEditTextBox.getText().length() == 1) {

            return true;
        }
        return false;
    }

    /**
     * this method is called for adding the drawable image to the edittextview
     * so that user sees an emoji in edittextview instead of text
     * 
     * @param drawable drawable of emoji
     * @param squareSize if this is true, the emoji is given a 42dp square
     *        size. if not, its intrinsic size is used.
     */
    private void addImageBetweenText(Drawable drawable, boolean squareSize) {
        // The 42-unit square is scaled to the screen by getWidthInDp and is also passed to the
        // span.
        int squareSide = getWidthInDp(42);
        if (squareSize) {
            drawable.setBounds(0, 0, squareSide,
                    squareSide);
        } else {
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight());
        }
        int selectionStart = mEditTextBox.getSelectionStart();
        // Inserting the placeholder moves the caret past it, so the span is set on [caretPosition
        // - 1, caretPosition), the placeholder just inserted.
        mEditTextBox.getText().insert(selectionStart, EMOJI_CHAR_INSERT);
        int caretPosition = mEditTextBox.getSelectionStart();
        SpannableString spannable = new SpannableString(
                mEditTextBox.getText());
        spannable.setSpan(
                new CachedDrawableSpan(drawable, squareSide, 1),
                caretPosition - EMOJI_CHAR_INSERT.length(), caretPosition,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Setting the text again resets the selection, so the caret is placed back after the new
        // emoji.
        mEditTextBox.setText(spannable);
        mEditTextBox.setSelection(caretPosition);
    }

    /*
     * Converts the edit text to a bitmap, combines it with the bubble image
     * and shares the result.
     */
    final void getBitmapFromEditText() {
        // Trims trailing spaces first so they add no width to the measured content.
        removeEmptySpacesAtTheEnd();
        Point bitmapWH = getMaxWidthHeightOfContent();
        Bitmap textToBitmap = ImageUtils.textToBitmap(mEditTextBox, bitmapWH);
        BitmapDrawable glitterDrawable = ((BitmapDrawable) ContextCompat.getDrawable(
                getActivity(), R.drawable.glitter_share));

        // Picks the share bubble for the current colour; every state other than WHITE or BROWN,
        // including the unset default, uses the black bubble.
        Drawable bubbleDrawable = "WHITE".equals(mBubbleState) ?
                ContextCompat.getDrawable(getActivity(), R.drawable.bubble_white)
                : "BROWN".equals(mBubbleState) ?
                        ContextCompat.getDrawable(getActivity(), R.drawable.bubble_brown) :
                ContextCompat.getDrawable(getActivity(), R.drawable.bubble_black);

        // Combines bubble, rendered text and glitter into a file named CHAT.png; when storage
        // completes, listener receives its path and starts the share.
        ImageUtils.combineImages(
                bubbleDrawable, textToBitmap,
                glitterDrawable, getActivity(),
                ImageUtils.PNG_FILE_NAME, isLandscape, listener);
    }

    /**
     * Works out the pixel size of the bitmap the text is rendered into: a lone emoji gets a fixed
     * size, otherwise the widest line by the visible line count times the font's line height.
     */
    private Point getMaxWidthHeightOfContent() {
        int maxLineWidth = 0;
        int width = 42;
        int height = 42;
        int scaledWidth = DisplayUtils.getWidthInDp(width, isLandscape, getActivity());
        int scaledHeight = DisplayUtils.getWidthInDp(height, isLandscape, getActivity());
        String density = AssetFileManager.getDeviceDensity(getResources().getDisplayMetrics(),
                getResources().getDimension(R.dimen.is_xhdpi_tablet));
        Paint paint = mEditTextBox.getPaint();
        // Scroller widths used in updateViewParams for landscape and portrait.
        int widthInDp = isLandscape ? getWidthInDp(220) : getWidthInDp(211);

        boolean isSingleCharacter = isSingleCharacter(LENGTH_AFTER_DRAW);
        Point result = null;
        try {
            // A lone emoji on a 10-inch or 7-inch tablet gets 126 at xxhdpi or 84 at other
            // densities per side; on any screen the value is then tripled, e.g. 84 * 3.0 = 252.
            if (isSingleCharacter && mEditTextContent.get(0).length() > 1) {
                if (getResources().getString(R.string.screen_type).equals(
                        TAB_10)
                        || getResources().getString(R.string.screen_type)
                        .equals(TAB_7)) {
                    /*
                     * If its single char and this char is emoji on a tablet,
                     * the value of height and width depends on the screen
                     * density.
                     */
                    if (density.equals("xxhdpi")) {
                        scaledHeight = scaledWidth = 42 * 3;

                    } else {
                        scaledHeight = scaledWidth = 28 * 3;
                    }
                }
                result = new Point((int) (scaledWidth * 3.0),
                        (int) (scaledHeight * 3.0));
            } else {
                Layout layout = mEditTextBox.getLayout();
                // Counts the lines down to the box's visible height, so lines scrolled below it
                // are not measured.
                int count = layout.getLineForVertical(mEditTextBox.getHeight()) + 1;
                for (int i = 0; i < count; i++) {
                    int lineWidth = (int) layout.getLineMax(i);
                    if (maxLineWidth < lineWidth) {
                        maxLineWidth = lineWidth;
                    }
                }

                Paint.FontMetrics fm = paint.getFontMetrics();
                // Line height is leading plus descent minus ascent; e.g. ascent -30, descent 8 and
                // leading 0 give 38, so three lines give 114.
                int lineHeightBase = (int) (fm.leading
                        + (fm.descent - fm.ascent));
                // Both sides are at least 1 so an empty measurement still yields a valid bitmap
                // size.
                result = new Point(Math.max(maxLineWidth, 1),
                        Math.max(lineHeightBase * count, 1));

            }
        } catch (Exception e) {
            Logger.printStackTrace(e);
            // Any failure while measuring, such as an empty content list or no layout yet, falls
            // back to a 1 by 1 size.
            result = new Point(1, 1);
        }

        return result;
    }

    /**
     * Replaces the default touch handling so the soft keyboard stays hidden and the caret follows
     * the finger; returning true consumes every event.
     */
    OnTouchListener onEditTouchListener = new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            hideDefaultKeyboard();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:

                    EditText edittext = (EditText) v;
                    // Adds the scroll offsets so a touch maps to text coordinates rather than view
                    // coordinates.
                    float x = event.getX()
                    + mEditTextBox.getScrollX();
                    int y = (int) (event.getY()
                    + mEditTextBox.getScrollY());
                    Layout layout = edittext.getLayout();
                    int line = layout.getLineForVertical(y);
                    int offset = layout.getOffsetForHorizontal(line, x);
                    // A touch past the end of a line places the caret at the offset found; inside
                    // the line the caret goes one position earlier. Offset 0 leaves the caret
                    // where it was.
                    if (offset > 0) {
                        if (x > layout.getLineMax(line)) {
                            mEditTextBox.setSelection(offset);
                        } else {
                            mEditTextBox.setSelection(offset - 1);
                        }

                    }
                    break;
                case MotionEvent.ACTION_UP:
                    break;

            }

            return true;
        }
    };

    @Override
    public void onDestroy() {
        // Drops the content list when the fragment is destroyed; getCharacterList returns null
        // after this.
        mEditTextContent = null;
        super.onDestroy();
    }

    /**
     * Exposes the live content list, not a copy, so the host can save it and pass it back later.
     */
    public ArrayList<String> getCharacterList() {
        return mEditTextContent;
    }

    public void setCharacterList(Serializable list) {
        // Expects an ArrayList of strings, such as one returned by getCharacterList; any other
        // Serializable makes the cast fail.
        mEditTextContent = (ArrayList<String>) list;
    }
}
