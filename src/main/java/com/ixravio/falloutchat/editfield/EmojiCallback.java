/*
 * Implemented by the host activity; EmojiPagerFragment reads getEmojiCharacterList to decide which
 * bitmaps to keep.
 */
package com.ixravio.falloutchat.editfield;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;

public interface EmojiCallback {
	void postEmoji(String emoId, Drawable drawable);
	ArrayList<String> getEmojiCharacterList();
}
