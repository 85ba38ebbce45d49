/*
 * Robolectric tests of the compose screen driven through its real key views: typing and deleting,
 * the background key, emoji entries, the OK button's shared image, and the layout reload after a
 * locale change. Keys are found by walking the view tree under keysLayout and matching a key's tag
 * or text. A tap is a down and an up event followed by an idle of the main looper, so posted work
 * has run before the assertions. startTyping focuses the edit box and switches to the letter
 * layout before any key is tapped.
 */
package com.ixravio.falloutchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixravio.falloutchat.editfield.KeyboardFragment;
import com.ixravio.falloutchat.keyboard.ui.APXKeyButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ComposeTest {

    /**
     * Depth-first, so keys are collected in view order and key returns the first match.
     */
    private static void keys(View view, List<APXKeyButton> out) {
        if (view instanceof APXKeyButton) {
            out.add((APXKeyButton) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                keys(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static APXKeyButton key(APXKeyboardActivity activity, String text) {
        List<APXKeyButton> all = new ArrayList<>();
        keys(activity.findViewById(R.id.keysLayout), all);
        for (APXKeyButton key : all) {
            if (text.equals(String.valueOf(key.getTag())) || text.contentEquals(key.getText())) {
                return key;
            }
        }
        // The count in the message tells an empty layout apart from a single missing key.
        throw new AssertionError("no key " + text + " among " + all.size());
    }

    private static void tap(View key) {
        long now = SystemClock.uptimeMillis();
        key.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        key.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the compose screen with the edit box focused and the letter keys showing. */
    private static APXKeyboardActivity startTyping() {
        APXKeyboardActivity activity = Robolectric.buildActivity(APXKeyboardActivity.class).setup().get();
        activity.findViewById(R.id.editTextBox).requestFocus();
        activity.onABCButtonPressed(null);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void typingKeysFillsTheEditBox() {
        APXKeyboardActivity activity = startTyping();
        EditText box = (EditText) activity.findViewById(R.id.editTextBox);
        tap(key(activity, "Q"));
        tap(key(activity, "W"));
        assertEquals("QW", box.getText().toString());
        assertEquals("33", ((TextView) activity.findViewById(R.id.text_count)).getText().toString());

        View bubble = activity.findViewById(R.id.editbox_layout);
        android.graphics.drawable.Drawable before = bubble.getBackground();
        // The key view with id 11 is expected to swap the bubble's background drawable without
        // typing anything.
        tap(activity.findViewById(R.id.keysLayout).findViewById(11));
        assertTrue(before != bubble.getBackground());
        assertEquals("QW", box.getText().toString());

        tap(key(activity, "DELETE"));
        assertEquals("Q", box.getText().toString());

        // An emoji put before the Q stays the one entry left once the Q is deleted.
        box.setSelection(0);
        activity.postEmoji("/smile.png", new android.graphics.drawable.BitmapDrawable(activity.getResources(),
                android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)));
        // The cursor goes right after the Q, so DELETE acts on the Q and not on the emoji.
        box.setSelection(2);
        tap(key(activity, "DELETE"));
        assertEquals(java.util.Collections.singletonList("/smile.png"), activity.getEmojiCharacterList());
        activity.onClearButtonPressed(null);
        assertEquals("", box.getText().toString());
    }

    @Test
    public void okWritesTheMessageImageAndOffersToShareIt() throws Exception {
        APXKeyboardActivity activity = startTyping();
        EditText box = (EditText) activity.findViewById(R.id.editTextBox);
        tap(key(activity, "H"));
        activity.findViewById(R.id.ok_button).performClick();
        // The image is expected as CHAT.png in the external files directory, and the chooser must
        // wrap a PNG share intent whose stream is that file's Uri.
        java.io.File chat = new java.io.File(activity.getExternalFilesDir(null), "CHAT.png");
        // The file's length is checked only once the chooser has been started.
        Intent chooser = AppTest.nextStarted(activity);
        assertTrue(chat.length() > 0);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", share.getType());
        assertEquals(android.net.Uri.fromFile(chat), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void localeChangeReloadsTheKeysAndLongPressOffersTheirAccents() throws Exception {
        APXKeyboardActivity activity = startTyping();
        EditText box = (EditText) activity.findViewById(R.id.editTextBox);
        java.util.Locale.setDefault(java.util.Locale.GERMAN);
        try {
            // The keyboard reacts to the broadcast; the idle lets the reload run before keys are
            // looked up.
            activity.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
            shadowOf(Looper.getMainLooper()).idle();
            APXKeyButton accented = key(activity, "S");
            assertEquals("\u00dc", key(activity, "\u00dc").getText().toString());

            long now = SystemClock.uptimeMillis();
            // The key is held with no up event, so the press opens its popup instead of typing.
            accented.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
            Thread.sleep(700);
            shadowOf(Looper.getMainLooper()).idle();
            android.widget.PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
            assertTrue(popup.isShowing());
            ViewGroup choices = (ViewGroup) popup.getContentView().findViewById(R.id.popup_btn_layout);
            // The popup holds one button per special character of the pressed key.
            assertEquals(accented.getSpecialCharacterArray().size(), choices.getChildCount());
            View choice = choices.getChildAt(0);
            ((KeyboardFragment) activity.getFragmentManager().findFragmentByTag(APXKeyboardActivity.TAG_KEYBOARD))
                    .postSelection(choice);
            assertEquals(String.valueOf(choice.getTag()), box.getText().toString());
        } finally {
            java.util.Locale.setDefault(java.util.Locale.US);
            // The default Locale and the receiver's static LOCALE both outlive this test, so both
            // are put back to English for the tests after it.
            LocaleChangeReceiver.LOCALE = "en";
        }
    }
}
