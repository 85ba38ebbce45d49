/*
 * Hosts a text-entry screen built from fragments: an edit field sits in the first container, and
 * the second container holds a swappable panel that is an emoji pager, a key keyboard or a GIF
 * list. The panel buttons replace the second container and push each change on the back stack. Key
 * taps, emoji posts and clear presses all flow into the edit field fragment, and a held delete
 * button drives a repeating timer that removes characters until the touch ends. The typed
 * characters and the GIF-panel flag go into the instance state bundle and are pushed back into the
 * edit field on restore.
 */
package com.ixravio.falloutchat;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixravio.falloutchat.editfield.EditFieldFragment;
import com.ixravio.falloutchat.editfield.EmojiCallback;
import com.ixravio.falloutchat.editfield.EmojiPagerFragment;
import com.ixravio.falloutchat.editfield.GifFragment;
import com.ixravio.falloutchat.editfield.KeyboardFragment;
import com.ixravio.falloutchat.editfield.KeyboardListener;
import com.ixravio.falloutchat.util.FontManager;

import java.util.ArrayList;

public class APXKeyboardActivity extends APXBaseActivity implements View.OnTouchListener, EmojiCallback, KeyboardListener {

	private final String TAG = "APXKeyboardActivity";
	private static final String BUNDLE_KEY_EMOJI = "emoji";

	public static final String TAG_KEYBOARD = "keyboard";

	EditFieldFragment mEditFieldFragment;
	private EmojiPagerFragment mEmojiFragment;
	private GifFragment mGifFragment;
	private static final String TAG_EDITFIELD = "EditField";
	private static final String TAG_EMOJILIST = "EmojiList";
	private static final String TAG_GIFLIST = "GifList";

	private static final String KEY_GIFLIST = "Gif";
	private Button mDeleteCharButton;
	private Button mClearButton;
	private KeyboardFragment mKeyboardFragment;
	/**
	 * Copy of the edit field's characters taken at save time; getEmojiCharacterList falls back to
	 * it while the fragment's own list is null, and restore sets it back to null.
	 */
	ArrayList<String> mSavedEditFieldCharacterList;
	private CountDownTimer mTimer;
	private FrameLayout firstContainerLayout;

	/**
	 * True while the GIF panel is showing; it is saved under KEY_GIFLIST so that after recreation
	 * the clear button stays hidden and delete stays disabled.
	 */
	private boolean isGifTapSelected = false;
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Retry once after a GC if inflating the layout runs out of memory.
		try {
			this.setContentView(R.layout.activity_keyboard);

		} catch (OutOfMemoryError error) {
			System.gc();
			this.setContentView(R.layout.activity_keyboard);
		}
		initViews();
		setUpCustomActionBar();
		// On a fresh start only the edit field and the emoji pager are attached; the keyboard and
		// GIF fragments are built now but attached only when their buttons are pressed.
		if (savedInstanceState == null) {
			mKeyboardFragment = new KeyboardFragment();
			mEditFieldFragment = new EditFieldFragment();
			mEmojiFragment = new EmojiPagerFragment();
			mGifFragment = new GifFragment();

			final FragmentManager fragmentManager = getFragmentManager();
			final FragmentTransaction transaction = fragmentManager
					.beginTransaction();
			transaction.add(R.id.first_container, mEditFieldFragment,
					TAG_EDITFIELD);
			transaction.add(R.id.second_container, mEmojiFragment,
					TAG_EMOJILIST);
			transaction.commit();

		} else {
			// On recreation the fragment manager has already re-added the attached fragments, so
			// they are found by tag; any never attached come back null and are rebuilt in
			// onRestoreInstanceState.
			mEditFieldFragment = (EditFieldFragment) getFragmentManager()
					.findFragmentByTag(TAG_EDITFIELD);
			mKeyboardFragment = (KeyboardFragment) getFragmentManager()
					.findFragmentByTag(TAG_KEYBOARD);
			mEmojiFragment = (EmojiPagerFragment) getFragmentManager()
					.findFragmentByTag(TAG_EMOJILIST);
			mGifFragment = (GifFragment) getFragmentManager()
					.findFragmentByTag(TAG_GIFLIST);
			isGifTapSelected = savedInstanceState.getBoolean(KEY_GIFLIST); 

		}

		final TextView titleTextView = (TextView) this
				.findViewById(R.id.actionbar_title);
		FontManager.setFont(this, titleTextView, FontManager.FNT_HELP_TITLE);

		final TextView clearTextView = (TextView) this
				.findViewById(R.id.actionbar_clearbtn);
		FontManager.setFont(this, clearTextView, FontManager.FNT_BTN_NEW_COMMUNICATION);

		// A touch listener rather than a click listener, so that the press can start repeated
		// deletion and the release can stop it.
		mDeleteCharButton.setOnTouchListener(this);

		if (isGifTapSelected) {

			mClearButton.setVisibility(View.INVISIBLE);
			 mDeleteCharButton.setEnabled(false);
		}
		
		updateViewParams();
	}
	/**
	 * Sets absolute and relative margins together, 5 at the start and 10 at the end (both through
	 * getWidthInDp), so the clear button keeps its spacing in either layout direction.
	 */
	private void updateViewParams() {
		RelativeLayout.LayoutParams clearBtnparams = (RelativeLayout.LayoutParams) findViewById(
				R.id.actionbar_clearbtn).getLayoutParams();
		clearBtnparams.setMargins(getWidthInDp(5), 0, getWidthInDp(10), 0);
		clearBtnparams.setMarginEnd(getWidthInDp(10));
		clearBtnparams.setMarginStart(getWidthInDp(5));
	}

	private void initViews() {
		mDeleteCharButton = (Button) this.findViewById(R.id.delete_btn);
		mClearButton = (Button) this.findViewById(R.id.actionbar_clearbtn);
		firstContainerLayout=(FrameLayout)this.findViewById(R.id.first_container);
		final TextView titleTextView = (TextView) this
				.findViewById(R.id.actionbar_title);
		// getDimension already returns pixels, so the scaled result is applied with
		// COMPLEX_UNIT_PX to avoid a second density conversion.
		titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				getTextSize(this.getResources().getDimension(R.dimen.new_comm_textsize)));
		mClearButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				getTextSize(this.getResources().getDimension(R.dimen.text_size_10sp)));

	}

	private void setUpCustomActionBar() {

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(final Bundle savedInstanceState) {
		// Copies the current characters so they survive recreation; getEmojiCharacterList can also
		// serve this copy if the fragment's list is null.
		mSavedEditFieldCharacterList = mEditFieldFragment.getCharacterList();
		savedInstanceState.putSerializable(BUNDLE_KEY_EMOJI,
				mSavedEditFieldCharacterList);

		savedInstanceState.putBoolean(KEY_GIFLIST, isGifTapSelected);
		
		super.onSaveInstanceState(savedInstanceState);
		
	}

	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState) {

		if (mEmojiFragment == null) {
			mEmojiFragment = new EmojiPagerFragment();
		}

		if (mKeyboardFragment == null) {
			mKeyboardFragment = new KeyboardFragment();
		}

		if (mGifFragment == null) {
			mGifFragment = new GifFragment();
		}

		// Runs after onCreate, so mEditFieldFragment has already been found by tag and receives
		// the saved characters.
		mEditFieldFragment.setCharacterList(savedInstanceState
				.getSerializable(BUNDLE_KEY_EMOJI));

		// The fragment holds the list again, so the saved copy is dropped and
		// getEmojiCharacterList reads the fragment's list.
		mSavedEditFieldCharacterList = null;
		
		super.onRestoreInstanceState(savedInstanceState);

	}

	@Override
	public void onTapKey(final String str) {
		mEditFieldFragment.addKeyText(str);
	}

	@Override
	public void onCustomKey(final String key) {
		if (key == "DELETE") {
			mEditFieldFragment.deleteBeforeCaret();
		}

	}

	public void onABCButtonPressed(final View view) {
		mClearButton.setVisibility(View.VISIBLE);
		mDeleteCharButton.setEnabled(true);
		hideShowEditFieldFragment(true);

		final FragmentManager fragmentManager = getFragmentManager();
		final FragmentTransaction transaction = fragmentManager
				.beginTransaction();
		// Swaps the panel; addToBackStack lets the back button return to the previous panel, and
		// commitAllowingStateLoss lets the commit go through even after state has been saved, at
		// the risk of the change not being restored.
		transaction.replace(R.id.second_container, mKeyboardFragment,
				TAG_KEYBOARD);
		transaction.addToBackStack(null);
		transaction.commitAllowingStateLoss();
		// Leaving the GIF panel restores normal editing, so the flag is cleared for the next save.
		isGifTapSelected=false;

	}

	public void onEmojiButtonPressed(final View view) {
		mClearButton.setVisibility(View.VISIBLE);
		mDeleteCharButton.setEnabled(true);
		hideShowEditFieldFragment(true);
		final FragmentManager fragmentManager = getFragmentManager();
		final FragmentTransaction transaction = fragmentManager
				.beginTransaction();
		transaction.replace(R.id.second_container, mEmojiFragment,
				TAG_EMOJILIST);
		transaction.addToBackStack(null);
		transaction.commitAllowingStateLoss();
		isGifTapSelected=false;
	}

	public void onGifButtonPressed(final View view) {
		isGifTapSelected=true;
		// Only the panel is swapped to the GIF list; the edit field fragment itself is not hidden
		// here.
		showGifFragment();
	}

	public void onDeleteButtonPressed(final View view) {
	 

	}

	private void showGifFragment() {
		mClearButton.setVisibility(View.INVISIBLE);
		mDeleteCharButton.setEnabled(false);
		final FragmentManager fragmentManager = getFragmentManager();
		final FragmentTransaction transaction = fragmentManager
				.beginTransaction();
		transaction.replace(R.id.second_container, mGifFragment, TAG_GIFLIST);
		transaction.addToBackStack(null);
		transaction.commitAllowingStateLoss();

	}

	public void hideShowEditFieldFragment(final boolean shouldShow) {
		final FragmentManager fragmentManager = getFragmentManager();
		final FragmentTransaction transaction = fragmentManager
				.beginTransaction();
		if (mEditFieldFragment == null) {
			return;
		}
		if (shouldShow) {
			transaction.show(mEditFieldFragment);
		} else {
			transaction.hide(mEditFieldFragment);
		}
		transaction.commitAllowingStateLoss();

	}

	@Override
	public boolean onTouch(final View v, final MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			deleteChar();
			break;
		// Falls through on purpose so a cancelled touch stops the delete timer the same way a
		// release does.
		case MotionEvent.ACTION_CANCEL:

		case MotionEvent.ACTION_UP:
			if (mTimer != null) {
				mTimer.cancel();
			}
			break;

		default:
			break;
		}
		// Returning false leaves the event unconsumed, so the button's own touch handling still
		// runs.
		return false;
	}

	public void deleteChar() {
		// Ticks every 250 ms, each tick deleting one character, with a total far longer than any
		// press, so deletion keeps going until onTouch cancels the timer.
		mTimer = new CountDownTimer(9999999, 250) {
			@Override
			public void onTick(final long millisUntilFinished) {
				mEditFieldFragment.deleteBeforeCaret();
			}

			@Override
			public void onFinish() {
			}
		}.start();

	}

	public void cancelDeleteTimer() {
		if (mTimer != null) {
			mTimer.cancel();
		}
	}

	public void onBackButtonPressed(final View view) {
		finish();
	}

	public void onClearButtonPressed(final View view) {

		if (mEditFieldFragment != null) {

			mEditFieldFragment.clearText();

		}
	}


	@Override
	public void postEmoji(final String unicode,final Drawable drawable) {
		if (mEditFieldFragment != null) {
			mEditFieldFragment.addEmoji(unicode,drawable);
		}
	}

	@Override
	public ArrayList<String> getEmojiCharacterList() {

		// Prefers the fragment's live list and uses the copy kept in onSaveInstanceState only
		// while the fragment's list is null.
		return mEditFieldFragment.getCharacterList() != null ? mEditFieldFragment
				.getCharacterList() : mSavedEditFieldCharacterList;
	}

	public Button getClearButton() {
		return mClearButton;
	}

}
