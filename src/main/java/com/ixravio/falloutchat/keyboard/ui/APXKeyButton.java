/*
 * One key of the keyboard: a square TextView with a background drawable and the special
 * characters its long-press popup offers. Background image 0 leaves the key's own background.
 */
package com.ixravio.falloutchat.keyboard.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.TextView;

import com.ixravio.falloutchat.keyboard.model.APXKeyboardKey;

import java.util.List;

/**
 * The key centres its text both ways; its look, size and popup choices come only from the setters
 * below.
 */
public class APXKeyButton extends TextView {

    private Drawable mBackgroundImage;
    private List<APXKeyboardKey.SpecialCharacter> mSpecialCharacters;

    public APXKeyButton(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    /**
     * Resource id 0 clears the stored drawable but leaves the view's current background untouched,
     * so getBackgroundImage returns null while the key still shows what it had.
     */
    public void setBackgroundImage(int resId) {
        if (resId == 0) {
            mBackgroundImage = null;
            return;
        }
        mBackgroundImage = getResources().getDrawable(resId);
        setBackground(mBackgroundImage);
    }

    public Drawable getBackgroundImage() {
        return mBackgroundImage;
    }

    /**
     * Only minimums are set, so the key is at least size by size pixels and can still grow with
     * its text or its parent's layout.
     */
    public void setKeySize(int size) {
        setMinimumWidth(size);
        setMinimumHeight(size);
    }

    public void setKeyText(String text) {
        setText(text);
    }

    /**
     * The list is kept as given and handed back by getSpecialCharacterArray for the long-press
     * popup.
     */
    public void setSpecialCharacterArray(List<APXKeyboardKey.SpecialCharacter> specialCharacters) {
        mSpecialCharacters = specialCharacters;
    }

    public List<APXKeyboardKey.SpecialCharacter> getSpecialCharacterArray() {
        return mSpecialCharacters;
    }
}
