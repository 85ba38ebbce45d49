/*
 * Runs the app's launch flow: a legal agreement screen, a splash video, a timed intro screen, then
 * a home screen that slides up to reveal a promo panel. onCreate reads a stored "first" flag;
 * while it is false the agreement is shown, and accepting it stores true and starts the video.
 * When the video finishes the intro layout is shown, and a 4000 ms delayed Runnable then opens the
 * home screen; on later launches the home screen is shown at once. Asset sync runs only when the
 * mbAssetLoad flag is set and the network is available. The Parse push channel tracks the device
 * language.
 */
package com.ixravio.falloutchat;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.ixravio.falloutchat.adapters.PromoAdapter;
import com.ixravio.falloutchat.data.PromoParser;
import com.ixravio.falloutchat.sync.AssetFileManager;
import com.ixravio.falloutchat.sync.SyncListener;
import com.ixravio.falloutchat.sync.SyncManager;
import com.ixravio.falloutchat.sync.SyncState;
import com.ixravio.falloutchat.util.DisplayUtils;
import com.ixravio.falloutchat.util.FontManager;
import com.ixravio.falloutchat.util.Logger;
import com.ixravio.falloutchat.util.ZipExtractor;
import com.ixravio.falloutchat.view.APXTextView;
import com.ixravio.falloutchat.view.APXTextureVideoView;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParsePush;
import com.parse.SaveCallback;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Home (launcher) activity.
 * Shows the legal agreement, the splash video and intro screen,
 * the home screen with its promo panel, and syncs the assets.
 */
public class APXHomeActivity extends APXBaseActivity implements
		LocaleChangeListener, SyncListener {

	/**
	 * The home screen and the promo panel each get mHomeScreenHeight as their height and sit in a
	 * parent twice that tall; slideUpDown moves both of them together along Y.
	 */
	private ViewGroup mHomeScreen;
	private View mHomePromo;
	private LinearLayout mMoreButton;
	private APXTextView mBtnPromo;
	/**
	 * The only video view; it is shown only while the splash video plays.
	 */
	APXTextureVideoView mSplashVideoView;
	/**
	 * Raw resource id that playSplashVideo turns into an android.resource URI.
	 */
	private static final int VIDEO_FILE = R.raw.splash_video;
	private ImageView mImgFallout;
	private View mRelativeFirstFallout;
	private View mRelativeHorizontalFallout1;
	private APXTextView mFalloutTitleText;
	private APXTextView mFalloutPromoContentText;
	private View mDividerBelowLearn;
	private View mRelativeSecondFallout;
	private View mRelativeThirdFallout;
	private View mRelativeThumnail2;
	private APXTextView mFalloutShelterTitle;
	private APXTextView mFalloutShelterContent;
	private View mRelativeHorizontalFallout2;
	private View mDivBottom;
	private RelativeLayout mBottomPrivacyLayout;
	private APXTextView mPrivacyContentTextView;
	private APXTextView mNewCommunicationButton;
	private APXTextView mButtonLearnMore;
	private APXTextView mButtonInstallNow;
	private APXTextView mLegalAgreeMentClickTextl;
	private ImageView mImageThumbNail;
	private ImageView mImageThumbNail2;
	private View mImgAndroid;
	private View mImgApple;
	private View mImgPs4;
	private View mImgXbox;
	private View mPcGames;
	/**
	 * Vertical spacing in getHeightInDp units for the home screen rows; initializeHomeScreenUI
	 * picks it from the locale and whether a navigation bar is present.
	 */
	private int linePadding;

	private RelativeLayout.LayoutParams mViewParams;
	RelativeLayout.LayoutParams divPrivacyParams;
	RelativeLayout.LayoutParams privacyParams;
	RelativeLayout.LayoutParams imgDivBottomParams;
	RelativeLayout.LayoutParams dividerBelowLarnParams;
	RelativeLayout.LayoutParams falloutTitleParams;
	RelativeLayout.LayoutParams falloutPromoParams;
	RelativeLayout.LayoutParams relativeFirstFalloutParams;
	RelativeLayout.LayoutParams falloutShelterTitleParams;
	RelativeLayout.LayoutParams falloutShelterContentParams;
	RelativeLayout.LayoutParams newCommunicationButtonParams;
	RelativeLayout.LayoutParams imgFalloutParams;
	RelativeLayout.LayoutParams relativeHorizontalFallout1Params;

	RelativeLayout.LayoutParams relativeHorizontalFallout2Params;
	RelativeLayout.LayoutParams relativeSecondFalloutParams;
	RelativeLayout.LayoutParams relativeThirdFalloutParams;
	RelativeLayout.LayoutParams relativeThumbnailParams;
    RelativeLayout.LayoutParams buttonLearnMoreParams;
    RelativeLayout.LayoutParams buttonInstallNowParams;
    RelativeLayout.LayoutParams helpParams;
	private LinearLayout.LayoutParams imgAndroidParams;
	private LinearLayout.LayoutParams imgAppleParams;
	private LinearLayout.LayoutParams pS4Params;
	private LinearLayout.LayoutParams pcGamesParams;
	private LinearLayout.LayoutParams xBoxParams;

	/**
	 * Gate for syncAssets; no sync is started until one of the onCreate paths sets this to true.
	 */
	boolean mbAssetLoad;
	/**
	 * Stays 0 until initializeHomeScreenUI runs; the panel slide distance is derived from it.
	 */
	int mHomeScreenHeight = 0;

	/**
	 * Minimum vertical fling distance, in pixels, before onFling acts.
	 */
	private static final int SWIPE_THRESHOLD = 50;

	GestureDetector mGestureDetector;

	GestureDetector.SimpleOnGestureListener simpleOnGestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			try {
				// Both deltas are end minus start, so a negative diffY means the finger moved up.
				float diffY = e2.getY() - e1.getY();
				float diffX = e2.getX() - e1.getX();
				// The fling must be mostly vertical and longer than the threshold; for example
				// start (100,800) and end (120,700) give diffY -100 and diffX 20, so it counts as
				// an upward swipe.
				if (Math.abs(diffY) > Math.abs(diffX)
						&& Math.abs(diffY) > SWIPE_THRESHOLD) {
					// swipe up opens the promo panel, swipe down closes it
					if ((diffY < 0 && !isPanelShown) || (diffY > 0 && isPanelShown)) {
						APXHomeActivity.this.slideUpDown();
						return true;
					}
				}
			} catch (Exception exception) {
				// Any exception is logged and the fling falls through to returning false, so the
				// touch is left unconsumed.
				Logger.printStackTrace(exception);
			}
			return false;
		}
	};
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Gestures are ignored while the agreement popup is showing, so a swipe cannot move the
		// panel behind it.
		if (agreementPopup != null && agreementPopup.isShowing())
			return false;
		return mGestureDetector.onTouchEvent(event);
	}
	
	private SharedPreferences sharedPreferences;
	/**
	 * Holds the stored "first" flag, which the Continue button sets to true once the agreement is
	 * accepted.
	 */
	private boolean isAgreementAccepted;
	
	/** Splash Screen Time in millis seconds */
	private static final int SPLASH_TIME = 4000;
	/**
	 * Used for both slide animations; the fade-in uses 300 ms less.
	 */
	private static final long ANIM_DURATION = 1000L;
	private int REQUIRED_WIDTH = 250;

	public static final int HANDLER_SHOW_VIDEO = 100;
	public static final int HANDLER_SHOW_NEXT_SPLASH = 101;
	SharedPreferences.Editor mPrefEditor;
	private Handler mHandler;
	private RecyclerView mPromoRecyclerView;
	/** The date in the entry names of the bundled assets/zip/assets.zip. */
	private static final String ASSET_ZIP_DATE = "20160101";
	private LinearLayoutManager mLayoutManager;
	private PromoAdapter mPromoItemsAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		mSplashVideoView = (APXTextureVideoView) findViewById(R.id.video_view);

		// The same preference file holds the "first" flag that is read below and written by the
		// Continue button.
		sharedPreferences = getSharedPreferences("keys preference", MODE_PRIVATE);
		mPrefEditor = sharedPreferences.edit();
		mGestureDetector = new GestureDetector(this, simpleOnGestureListener);
		mHandler = new Handler();
		LocaleChangeReceiver.setListener(this);
		// Defaults to false, so a fresh install takes the agreement path.
		isAgreementAccepted = sharedPreferences.getBoolean("first", false);
		// The intro layout is sized here, before either branch runs, because both the video path
		// and onPause can show it later.
		updateLegalIntroViewParams();
		// Not yet accepted: the agreement is shown, and asset loading starts alongside it.
		if(!isAgreementAccepted) {
			initLegalAgreementDialog();
			loadAndSyncAssets();
	    } else {
	    	// Already accepted: skip straight to home and mark assets as loadable before syncing.
	    	showHomeScreen();
	    	mbAssetLoad = true;
	    	syncAssets();
	    }
		// The Learn More and Install Now buttons are set up on both paths, so those views must
		// exist in activity_home.
		onLearnMoreClick();
		onInstallNowClick();
		// The last stored channel is dropped before the current language is subscribed; both calls
		// return at once and finish in the background.
		removePushChannel();
		setPushChannel();
	}
	
	void setPushChannel() {
		try {
			// Subscribes to a channel named by the device language code, such as "en".
			ParsePush.subscribeInBackground( Locale.getDefault()
			    .getLanguage(), new SaveCallback() {
			  @Override
			  public void done(ParseException e) {
			    if (e != null) 
			      Logger.d("Error", "Adding language channel failed" + e);
			    else 
			    	Logger.d("Error", "Added" + Locale.getDefault().getLanguage());
			  }
			});
		} catch(Exception e) {
			Logger.printStackTrace(e);
		}
	}
	
	void removePushChannel() {
		try {
			// Reads the "channels" list held on the current Parse installation; a null or empty
			// list skips the unsubscribe.
			List<String> channelList = ParseInstallation.getCurrentInstallation().getList("channels");
			if(channelList!=null && channelList.size()>0) {
				// Only the last entry is removed; for channels ["en","de"] that is "de".
				final String previousKey = channelList.get(channelList.size()-1);
				ParsePush.unsubscribeInBackground(previousKey, new SaveCallback() {
				  @Override
				  public void done(ParseException e) {
				    if (e != null) 
				      Logger.d("Error", "Removing previous language channel failed" + e);
				    else 
				    	Logger.d("Error", "Removed previous" + previousKey);
				  }
				});
			}
		} catch(Exception e) {
			Logger.printStackTrace(e);
		}
	}
	
	private PopupWindow  agreementPopup;
	private void initLegalAgreementDialog() {
		final CheckBox chk;
		APXTextView continueButton;
		
		// Starts the fade-in while the agreement view is still invisible, then makes it visible.
		setFadinAnimation(findViewById(R.id.legal_dialog_view));
		findViewById(R.id.legal_dialog_view).setVisibility(View.VISIBLE);
		LinearLayout legalCheckLayout = (LinearLayout) findViewById(R.id.legal_check_layout);
		mLegalAgreeMentClickTextl = (APXTextView) findViewById(R.id.legal_textview);
		mLegalAgreeMentClickTextl.setTextSize(TypedValue.COMPLEX_UNIT_PX,getTextSize(getResources().getDimension(R.dimen.text_size_14sp)));
		chk = (CheckBox) findViewById(R.id.legal_checkbox);
		continueButton = (APXTextView) findViewById(R.id.continue_btn);
		continueButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,getTextSize(getResources().getDimension(R.dimen.text_size_14sp)));
		// Measuring with 0 for both specs (unspecified) gives the button's natural size, which
		// then sets the width of the checkbox row.
		continueButton.measure(0,0);
		legalCheckLayout.getLayoutParams().width=continueButton.getMeasuredWidth();
		Spanned htmlText = Html.fromHtml(getString(R.string.agreement_text));
		// A fully transparent highlight colour stops a tapped link from being tinted.
		mLegalAgreeMentClickTextl.setHighlightColor(Color.TRANSPARENT);
		if(Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT)
			FontManager.setFont(this,mLegalAgreeMentClickTextl, FontManager.FNT_BTN_NEW_COMMUNICATION);
        SpannableStringBuilder linkTextWithTextToCopySpannable = new SpannableStringBuilder(htmlText);
        // Html.fromHtml turns underlined markup into UnderlineSpan objects, so each underlined
        // phrase of the agreement string is found here.
        UnderlineSpan[] urls = linkTextWithTextToCopySpannable.getSpans(0, linkTextWithTextToCopySpannable.length(), UnderlineSpan.class);
        for (UnderlineSpan span : urls) {
            int start = linkTextWithTextToCopySpannable.getSpanStart(span);
            int end = linkTextWithTextToCopySpannable.getSpanEnd(span);
            int flags = linkTextWithTextToCopySpannable.getSpanFlags(span);
            
            // makes each underlined part of the agreement text clickable
            ClickableSpan myActivityLauncher = new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(APXHomeActivity.this, APXLegalAgreementActivity.class));
                }
            };
            // The click, white text and transparent background spans reuse the underline's start,
            // end and flags, so they cover exactly the underlined text.
            linkTextWithTextToCopySpannable.setSpan(myActivityLauncher, start, end, flags);
            linkTextWithTextToCopySpannable.setSpan(new ForegroundColorSpan(Color.WHITE), start, end, flags);
            linkTextWithTextToCopySpannable.setSpan(new BackgroundColorSpan(Color.TRANSPARENT), start, end, flags);
        }
        mLegalAgreeMentClickTextl.setText(linkTextWithTextToCopySpannable);
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpans.
        mLegalAgreeMentClickTextl.setMovementMethod(LinkMovementMethod.getInstance());
		continueButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// An unchecked box makes Continue do nothing.
				if (chk!=null && chk.isChecked()) {
					if(!isAgreementAccepted) {
						// commit writes the flag synchronously, before the video starts.
						mPrefEditor.putBoolean("first", true);
						mPrefEditor.commit();
						showIntroVideo();
					} else {
						showHomeScreen();
						syncAssets();
					}
				} 
			}
		});
		
		// Checking the box also dismisses the agreement popup if one is showing.
		chk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if(chk!=null && chk.isChecked()) {
					if(agreementPopup != null && agreementPopup.isShowing())
						agreementPopup.dismiss();
				}
			}
		});
	}
	
	final void openUrlOnBrowser(String url) {
		try {
			// Opens the URL in whatever app handles ACTION_VIEW.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (ActivityNotFoundException e) {
			// If no app can handle the URL, a fixed web page is opened instead; when nothing
			// handles that either, the tap does nothing.
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.google.co.in/")));
			} catch (ActivityNotFoundException none) {
				Logger.printStackTrace(none);
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void initializeHomeScreenUI() {
		// Each time the home screen is built the panel starts closed, which matches the views'
		// untranslated positions.
		isPanelShown = false;
		mHomeScreen = (ViewGroup) findViewById(R.id.home_screen);
		mHomePromo = findViewById(R.id.promo_screen);
		mMoreButton = (LinearLayout) findViewById(R.id.lin_promo);
		mBtnPromo = (APXTextView) findViewById(R.id.btn_promo);
		mPromoRecyclerView = (RecyclerView) findViewById(R.id.promo_list);
		mBtnPromo.setTextSize(TypedValue.COMPLEX_UNIT_PX,getTextSize(getResources().getDimension(R.dimen.fnt_sz_mx)));
		// Usable height is the full display height minus the status bar; for example 1920 - 75 =
		// 1845.
		mHomeScreenHeight = getResources().getDisplayMetrics().heightPixels - DisplayUtils.getStatusBarHeight(this);
		// Four spacings: 30 for English and 24 for other locales without a navigation bar, 22 and
		// 16 with one.
		if (!DisplayUtils.hasNavBar(this))
			linePadding = LocaleChangeReceiver.getLocaleStr().equals("en") ? 30 : 24;
		else
			linePadding = LocaleChangeReceiver.getLocaleStr().equals("en") ? 22	: 16;
		FrameLayout.LayoutParams parentViewParams = (FrameLayout.LayoutParams) findViewById(R.id.parent).getLayoutParams();
		RelativeLayout.LayoutParams homeScreenViewParams = (RelativeLayout.LayoutParams) mHomeScreen.getLayoutParams();
		RelativeLayout.LayoutParams homeScreenPromoViewParams = (RelativeLayout.LayoutParams) mHomePromo.getLayoutParams();
		// The parent is twice the usable height so the home screen and the promo panel fit stacked
		// one above the other.
		parentViewParams.height = mHomeScreenHeight*2;
		homeScreenViewParams.height = mHomeScreenHeight;
		homeScreenPromoViewParams.height = mHomeScreenHeight;

        mLogoHelp = (ImageView)findViewById(R.id.logo_insructions);
        helpParams = (RelativeLayout.LayoutParams) mLogoHelp.getLayoutParams();
        helpParams.setMargins(0, getHeightInDp(13), getWidthInDp(13), 0);
        mLogoHelp.setLayoutParams(helpParams);

		mImgFallout = (ImageView) findViewById(R.id.img_fallout);
		imgFalloutParams = (RelativeLayout.LayoutParams) mImgFallout.getLayoutParams();
		imgFalloutParams.setMargins(0,getHeightInDp(196), 0, 0);
		mImgFallout.setLayoutParams(imgFalloutParams);

		mNewCommunicationButton = (APXTextView) findViewById(R.id.btn_new_communication);
		newCommunicationButtonParams = (RelativeLayout.LayoutParams) mNewCommunicationButton.getLayoutParams();
		newCommunicationButtonParams.setMargins(0, getHeightInDp(159), 0, 0);
		
		mNewCommunicationButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,getTextSize(getResources().getDimension(R.dimen.text_size_14sp)));
		// setLetterSpacing needs API 21, which @TargetApi covers; older devices use the
		// DisplayUtils fallback.
		if(isLollipop)
            mNewCommunicationButton.setLetterSpacing(0.05F);
		else
			DisplayUtils.applyLetterSpacing(mNewCommunicationButton, 0.05f);
		
		mRelativeFirstFallout = findViewById(R.id.rel1);
		relativeFirstFalloutParams = (RelativeLayout.LayoutParams) mRelativeFirstFallout.getLayoutParams();
		relativeFirstFalloutParams.setMargins(getWidthInDp(50), getHeightInDp(linePadding), 0,0);
		mRelativeFirstFallout.setLayoutParams(relativeFirstFalloutParams);

		mRelativeHorizontalFallout1 = findViewById(R.id.rel_fallout1_hor);
		relativeHorizontalFallout1Params = (RelativeLayout.LayoutParams) mRelativeHorizontalFallout1.getLayoutParams();
		relativeHorizontalFallout1Params.setMargins(getWidthInDp(17), 0, 0, 0);
		mRelativeHorizontalFallout1.setLayoutParams(relativeHorizontalFallout1Params);

		mFalloutTitleText = (APXTextView) findViewById(R.id.fallout_title);
		falloutTitleParams = (RelativeLayout.LayoutParams) mFalloutTitleText.getLayoutParams();
		mFalloutTitleText.getLayoutParams().width=getWidthInDp(170);
		mFalloutTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX,getTextSize(getResources().getDimension(R.dimen.text_size_14sp)));
		mFalloutTitleText.setLayoutParams(falloutTitleParams);

		mFalloutPromoContentText = (APXTextView) findViewById(R.id.promo_content);
		falloutPromoParams = (RelativeLayout.LayoutParams) mFalloutPromoContentText.getLayoutParams();
		falloutPromoParams.setMargins(0, getHeightInDp(12), 0, 0);
		mFalloutPromoContentText.getLayoutParams().width=getWidthInDp(170);
		mFalloutPromoContentText.setTextSize(TypedValue.COMPLEX_UNIT_PX,getTextSize(getResources().getDimension(R.dimen.intro_title_size)));
		mFalloutPromoContentText.setLayoutParams(falloutPromoParams);

		mRelativeSecondFallout = findViewById(R.id.rel2);
		relativeSecondFalloutParams = (RelativeLayout.LayoutParams) mRelativeSecondFallout.getLayoutParams();
		mRelativeSecondFallout.getLayoutParams().width=getWidthInDp(176);
		mRelativeSecondFallout.getLayoutParams().height=getHeightInDp(20);
		relativeSecondFalloutParams.setMargins(getWidthInDp(50),getHeightInDp(29), 0, 0);
		mRelativeSecondFallout.setLayoutParams(relativeSecondFalloutParams);

		mDividerBelowLearn = findViewById(R.id.div_below_learn);
		dividerBelowLarnParams = (RelativeLayout.LayoutParams) mDividerBelowLearn.getLayoutParams();
		// The divider is 1 pixel high, with linePadding above and below it.
		mDividerBelowLearn.getLayoutParams().height=1;
		dividerBelowLarnParams.setMargins(0,getHeightInDp(linePadding), 0, getHeightInDp(linePadding));
		mDividerBelowLearn.setLayoutParams(dividerBelowLarnParams);

		mRelativeThirdFallout = findViewById(R.id.rel_item2);
		relativeThirdFalloutParams = (RelativeLayout.LayoutParams) mRelativeThirdFallout.getLayoutParams();
		relativeThirdFalloutParams.setMargins(getWidthInDp(50), 0, 0, 0);
		mRelativeThirdFallout.setLayoutParams(relativeThirdFalloutParams);

		mRelativeThumnail2 = findViewById(R.id.rel_thumnail2);
		relativeThumbnailParams = (RelativeLayout.LayoutParams) mRelativeThumnail2.getLayoutParams();
		relativeThumbnailParams.setMargins(getWidthInDp(17), 0, 0, 0);
		mRelativeThumnail2.setLayoutParams(relativeThumbnailParams);

		mFalloutShelterTitle = (APXTextView) findViewById(R.id.fallout_shelter_title);
		falloutShelterTitleParams = (RelativeLayout.LayoutParams) mFalloutShelterTitle.getLayoutParams();
		mFalloutShelterTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,getTextSize(getResources().getDimension(R.dimen.text_size_14sp)));
		mFalloutShelterTitle.setLayoutParams(falloutShelterTitleParams);

		mFalloutShelterContent = (APXTextView) findViewById(R.id.fallout_shelter_content);
		falloutShelterContentParams = (RelativeLayout.LayoutParams) mFalloutShelterContent.getLayoutParams();
		mFalloutShelterContent.getLayoutParams().width=getWidthInDp(170);
		falloutShelterContentParams.setMargins(0, getHeightInDp(12), 0, 0);
		mFalloutShelterContent.setTextSize(TypedValue.COMPLEX_UNIT_PX,getTextSize(getResources().getDimension(R.dimen.intro_title_size)));
		mFalloutShelterContent.setLayoutParams(falloutShelterContentParams);

		mRelativeHorizontalFallout2 = findViewById(R.id.rel_img);
		relativeHorizontalFallout2Params = (RelativeLayout.LayoutParams) mRelativeHorizontalFallout2.getLayoutParams();
		relativeHorizontalFallout2Params.setMargins(getWidthInDp(50), getHeightInDp(18), 0, 0);
		mRelativeHorizontalFallout2.setLayoutParams(relativeHorizontalFallout2Params);

		mBottomPrivacyLayout = (RelativeLayout) findViewById(R.id.rel_bottom);
		mViewParams = (RelativeLayout.LayoutParams) mBottomPrivacyLayout.getLayoutParams();
		// The bottom layout's params are set back unchanged and stored in mViewParams.
		mBottomPrivacyLayout.setLayoutParams(mViewParams);

		mPrivacyContentTextView = (APXTextView) findViewById(R.id.privacy_policy_content);
		// Only the text size is changed; this view's layout is left as the XML defines it.
		mPrivacyContentTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,getTextSize(getResources().getDimension(R.dimen.privacy_lcc_text_size)));
	}

	/* Promo data load from promo.json file in the storage path */
	private void loadHomePromoData() {
		// Builds the storage path followed by JSON/promo.json.
		String jsonFilePath = AssetFileManager.getStoragePath(this)
				+ "JSON" + File.separator
				+ "promo.json";
		PromoParser promoParser = new PromoParser();
		try {
			// If parsing throws, the exception is logged and mPromoItemsAdapter keeps its previous
			// value, which is then set on the list below.
			promoParser.parsePromoJson(jsonFilePath);
            
			/* Set Promo content in promoListAdapter */
			mPromoItemsAdapter = new PromoAdapter(APXHomeActivity.this,
					promoParser.getHomePromosList());
		} catch (Exception e) {
			Logger.printStackTrace(e);
		}
		mPromoRecyclerView.setHasFixedSize(true);
		mLayoutManager = new LinearLayoutManager(this);
		mPromoRecyclerView.setLayoutManager(mLayoutManager);
		mPromoRecyclerView.setAdapter(mPromoItemsAdapter);

		/* set listener for handle the touch event on controller*/
		mPromoRecyclerView.setOnTouchListener(new OnTouchListener() {
					// Returning false leaves every touch to the RecyclerView's normal handling.
					public boolean onTouch(View v, MotionEvent event) {
						return false;
					}
				});
	}

	/**
	 * Posted by splashTimeOut; it moves from the intro screen to the home screen.
	 */
	Runnable delaySplash = new Runnable() {
		@Override
		public void run() {
			showHomeScreen();
		}
	};
	
/**
 * update view which is static and passed fix params.
 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void updateLegalIntroViewParams() {
		// Fixes the widths, margins and text sizes of the intro screen; it runs once from onCreate
		// whichever path is taken.
		LinearLayout introLayout = (LinearLayout) findViewById(R.id.lin);
		LinearLayout.LayoutParams introParams = (LinearLayout.LayoutParams) introLayout.getLayoutParams();
		introParams.width = getWidthInDp(250);
		introLayout.setLayoutParams(introParams);
		APXTextView textTitle = (APXTextView) findViewById(R.id.text_intro_title);
		LinearLayout.LayoutParams titleViewParams = (LinearLayout.LayoutParams) textTitle.getLayoutParams();
		titleViewParams.setMargins(0, getHeightInDp(11), 0, 0);
		textTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,getTextSize(getResources().getDimension(R.dimen.intro_title_size)));
		if(isLollipop)
            textTitle.setLetterSpacing(0.15F);
		else
			DisplayUtils.applyLetterSpacing(textTitle, 0.15f);
		textTitle.setLayoutParams(titleViewParams);
		// Builds a style block with an @font-face from the app's font assets, a body font size
		// read from a dimension resource and cast to int, justified white text and line height
		// 1.7.
		String head = "<head>"
				+ "<style>"
				+ "@font-face {font-family: 'arial';src: url('file:///android_asset/fonts/ParaType - SchoolBook Regular.ttf');}"
				+ "body {font-family: 'arial'; font-size:" + (int) getResources().getDimension(R.dimen.intro_text_content_size) + "; text-align:justify; line-height:1.7; color:white;}"
				+ "</style>" + "</head>";
		String html = "<html>" + head + "<body style=\"font-family: arial\">"
				+ getString(R.string.intro_txt) + "</body></html>";
		WebView bodyWebView = (WebView) findViewById(R.id.text_intro);
		bodyWebView.setBackgroundColor(Color.TRANSPARENT);
		LinearLayout.LayoutParams textBody = (LinearLayout.LayoutParams) bodyWebView.getLayoutParams();
		textBody.setMargins(0, getHeightInDp(15), 0, 0);
		// The body text goes into a WebView instead of a TextView so that the CSS justification
		// and line height apply.
		bodyWebView.loadDataWithBaseURL("", html, "text/html", "utf-8", "");
		// The body width depends on the screen_type string resource: 260 for 7inch_tab, 258 for
		// 10inch_tab, 264 for any other value.
		if(getString(R.string.screen_type).equals("7inch_tab"))
			textBody.width = getWidthInDp(260);
		else if(getString(R.string.screen_type).equals("10inch_tab"))
			textBody.width = getWidthInDp(258);
		else
			textBody.width = getWidthInDp(264);			
		bodyWebView.setLayoutParams(textBody);
		View div1 = findViewById(R.id.div1);
		LinearLayout.LayoutParams div1ViewParams = (LinearLayout.LayoutParams) div1.getLayoutParams();
		div1ViewParams.setMargins(0, getHeightInDp(23), 0, 0);
		div1.setLayoutParams(div1ViewParams);
		View div2 = findViewById(R.id.div2);
		LinearLayout.LayoutParams div2ViewParams = (LinearLayout.LayoutParams) div2.getLayoutParams();
		div2ViewParams.setMargins(0, getHeightInDp(15), 0, 0);
		div2.setLayoutParams(div2ViewParams);
		APXTextView textCopyRight = (APXTextView) findViewById(R.id.text_copy_right);
		LinearLayout.LayoutParams textCopyRightViewParams = (LinearLayout.LayoutParams) textCopyRight.getLayoutParams();
		textCopyRightViewParams.setMargins(0, getHeightInDp(13), 0, 0);
		textCopyRight.setTextSize(TypedValue.COMPLEX_UNIT_PX,getTextSize(getResources().getDimension(R.dimen.intro_text_size)));
		textCopyRight.setLayoutParams(textCopyRightViewParams);
		View div3 = findViewById(R.id.div3);
		LinearLayout.LayoutParams div3ViewParams = (LinearLayout.LayoutParams) div3.getLayoutParams();
		div3ViewParams.setMargins(0, getHeightInDp(13), 0, 0);
		div3.setLayoutParams(div3ViewParams);
		APXTextView phn_txt = (APXTextView) findViewById(R.id.text_intro_phn_number);
		LinearLayout.LayoutParams phn_txtViewParams = (LinearLayout.LayoutParams) phn_txt.getLayoutParams();
		phn_txtViewParams.setMargins(0, getHeightInDp(16), 0, 0);
		phn_txt.setTextSize(TypedValue.COMPLEX_UNIT_PX,getTextSize(getResources().getDimension(R.dimen.intro_title_size)));
		if(isLollipop)
            phn_txt.setLetterSpacing(0.15F);
		else
			DisplayUtils.applyLetterSpacing(phn_txt, 0.15f);
		phn_txt.setLayoutParams(phn_txtViewParams);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// If the app is left during the splash video, the video is stopped and the intro screen,
		// with its 4000 ms timer, takes its place.
		if (mSplashVideoView.isPlaying()) {
			mSplashVideoView.stopPlayback();
			showLegalIntroScreen();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private ImageView mLogoHelp;
	
	/**
	 * This will show the Instructions Activity if Help Button Pressed
	 * @param view
	 */
	public void onHelpButtonPressed(View view) {
		Intent i =  new Intent(this, APXInstructionsActivity.class);
		startActivity(i);
	}
	
	/**
	 * This will show the Keyboard Activity if New Button Pressed
	 * @param view
	 */
	public void onNewCommunicationPressed(View view) {
		Intent i =  new Intent(this, APXKeyboardActivity.class);
		startActivity(i);
	}

	/**
	 * This will show the Promo Panel when MorePromoButton Pressed
	 * @param view
	 */
	public void onMoreButtonPressed(View view) {
		slideUpDown();
	}

	public void slideUpDown() {
		try {
			// isPanelShown picks the direction; the arrow icons and the flag change together, so
			// the next call reverses the slide.
			if (!isPanelShown) {
				bottomToTopAnim(mHomeScreen);
				bottomToTopAnim(mHomePromo);
				mBtnPromo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.up_arrow, 0, R.drawable.up_arrow, 0);
				isPanelShown = true;
			} else {
				topToBottomAnim(mHomeScreen);
				topToBottomAnim(mHomePromo);
				mBtnPromo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.down_arrow, 0, R.drawable.down_arrow, 0);
				isPanelShown = false;
			}
		} catch (Exception e) {
			Logger.printStackTrace(e);
		}
	}

	private void bottomToTopAnim(View view) {
		// Moves the view up by the usable height minus the More button's height; with 1845 and 120
		// both views move to -1725.
		view.animate()
				.translationY(-(mHomeScreenHeight - mMoreButton.getHeight()))
				.setDuration(ANIM_DURATION).start();
	}
	
	@Override
	public void onBackPressed() {
		/**
		 * When back button pressed during display agreement dialog need to stop display.
		 */
		if(agreementPopup != null && agreementPopup.isShowing())
			agreementPopup.dismiss();
		
		// While the panel is open, Back closes it instead of leaving the activity.
		if (isPanelShown)
			slideUpDown();
		else
			super.onBackPressed();
	}

	private void topToBottomAnim(View view) {
		// Returning to 0 puts both views back at their layout positions.
		view.animate().translationY(0F).setDuration(ANIM_DURATION).start();
	}

	boolean isPanelShown;

	private void loadAndSyncAssets() {
		if(!isAgreementAccepted) {
		    // The background step unpacks the bundled assets into the storage path; once they are all
		    // there, the sync starts in onPostExecute on the main thread.
		    AsyncTask<Void, Void, Boolean> pullTask = new AsyncTask<Void, Void, Boolean>() {
		        @Override
		        protected Boolean doInBackground(Void... unused) {
		            try {
		                return new ZipExtractor().unzip(getAssets().open(AssetFileManager.ASSET_ZIP_PATH + File.separator
		                        + AssetFileManager.ASSET_ZIP_FILE), AssetFileManager.getStoragePath(APXHomeActivity.this), ASSET_ZIP_DATE);
		            } catch (IOException e) {
		                Logger.printStackTrace(e);
		            }
		            return false;
		        }
		        
		        @Override
		        protected void onPostExecute(Boolean loaded) {
		        	// Sets the gate and starts the sync once the task has unpacked every asset; a
		        	// failed unpack leaves the gate closed.
		        	if (loaded) {
		        		mbAssetLoad = true;
		        		syncAssets();
		        	}
		        }
		    };
	
		    pullTask.execute();
		} else {
	    	mbAssetLoad = true;
	    	syncAssets();
	    }
	}

	final void showHomeScreen() {
		// The home views are found and sized here, on every call, so they are ready before they
		// are faded in and shown.
		initializeHomeScreenUI();
		loadHomePromoData();
		setFadinAnimation(mHomeScreen);
		// The intro, agreement and video views are hidden so that only the home screen and promo
		// panel remain.
		findViewById(R.id.intro_layout).setVisibility(View.GONE);
		findViewById(R.id.legal_dialog_view).setVisibility(View.GONE);
		mSplashVideoView.setVisibility(View.GONE);
		mHomeScreen.setVisibility(View.VISIBLE);
		mHomePromo.setVisibility(View.VISIBLE);
	}
	
	final void showLegalIntroScreen() {
		mSplashVideoView.setVisibility(View.GONE);
		findViewById(R.id.legal_dialog_view).setVisibility(View.GONE);
		findViewById(R.id.intro_layout).setVisibility(View.VISIBLE);
		setFadinAnimation(findViewById(R.id.intro_layout));
		// Schedules delaySplash, which opens the home screen after SPLASH_TIME ms.
		splashTimeOut();
	}
	
	/**
	 * Hides the agreement and intro views before playSplashVideo starts loading.
	 */
	final void showIntroVideo() {
		findViewById(R.id.legal_dialog_view).setVisibility(View.GONE);
		findViewById(R.id.intro_layout).setVisibility(View.GONE);
		mSplashVideoView.setVisibility(View.VISIBLE);
		playSplashVideo();
	}
	
	private void setFadinAnimation(final View view) {
		// The view starts fully transparent and fades to opaque over ANIM_DURATION minus 300, that
		// is 700 ms.
		view.setAlpha(.0f);
		view.animate().setDuration(ANIM_DURATION-300).alpha(1f).setListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {}
			@Override
			public void onAnimationRepeat(Animator animation) {}
			@Override
			public void onAnimationEnd(Animator animation) {}
			@Override
			public void onAnimationCancel(Animator animation) {}
		}).start();
	}

	private void splashTimeOut() {
		// mHandler was created on the main thread in onCreate, so delaySplash runs there.
		mHandler.postDelayed(delaySplash, SPLASH_TIME);
	}

	final void syncAssets() {
		// Both the network check and mbAssetLoad must pass; otherwise only a log line is written.
		if(DisplayUtils.isNetworkAvailable(this) && mbAssetLoad) {
			// This activity is passed as the SyncListener, and both of its callbacks do nothing.
			new SyncManager(this).syncAssets(this);
		} else {
			Logger.d("TAG", "Network unavailable...");
		}
	}
	
	@Override
	public void onSyncSuccess() {}

	@Override
	public void onSyncFailure(SyncState syncState) {}
	
	private void playSplashVideo() {
		Uri uri = Uri.parse("android.resource://" + getPackageName() + "/"
						+ VIDEO_FILE);
		mSplashVideoView.setVideoURI(uri);
		// When the video finishes, the intro screen is shown, which starts the timer for the home
		// screen.
		mSplashVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				showLegalIntroScreen();
			}
		});

		// Playback starts only once the MediaPlayer reports it is prepared.
		mSplashVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mp.start();
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops playback if the view still exists after super.onDestroy.
		closeVideoCallBacks();
		// Clears the static listener that onCreate set, so the receiver stops calling this
		// activity.
		LocaleChangeReceiver.setListener(null);
		DisplayUtils.clearTextLineCache();
		// Drops the intro's pending switch to the home screen, so it can't rebuild a finished one.
		mHandler.removeCallbacks(delaySplash);
	}
	
	 private void closeVideoCallBacks() {
		 if(mSplashVideoView!=null)
			 mSplashVideoView.stopPlayback();
	 }

	@Override
	public void onLocaleChanges() {
		// On a locale change the channel swap runs again: the last stored channel is removed and
		// the new language is subscribed.
		removePushChannel();
		setPushChannel();
	}
	
	public void onPrivacyPolicyPressed(View view) {
		Intent intent = new Intent(this, APXLegalAgreementActivity.class);
	    startActivity(intent);
	}
	
	private void onLearnMoreClick() {
		// Sizes the Learn More button and makes it open the URL held in a string resource;
		// onInstallNowClick does the same for Install Now.
		mButtonLearnMore = (APXTextView) findViewById(R.id.btn_learn_more);
		buttonLearnMoreParams = (RelativeLayout.LayoutParams) mButtonLearnMore.getLayoutParams();
		buttonLearnMoreParams.setMargins(0,getHeightInDp(16),0,0);
		mButtonLearnMore.setTextSize(TypedValue.COMPLEX_UNIT_PX,getTextSize(getResources().getDimension(R.dimen.text_size_14sp)));
		mButtonLearnMore.setLayoutParams(buttonLearnMoreParams);
		mButtonLearnMore.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				openUrlOnBrowser(getString(R.string.learn_more_url));
			}
		});
	}
	
	private void onInstallNowClick() {
		mButtonInstallNow = (APXTextView) findViewById(R.id.btn_install_now);
		mButtonInstallNow.setTextSize(TypedValue.COMPLEX_UNIT_PX,getTextSize(getResources().getDimension(R.dimen.text_size_14sp)));
		buttonInstallNowParams = (RelativeLayout.LayoutParams) mButtonInstallNow.getLayoutParams();
		buttonInstallNowParams.setMargins(0,getHeightInDp(16),0,0);
		mButtonInstallNow.setLayoutParams(buttonInstallNowParams);
		mButtonInstallNow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				openUrlOnBrowser(getString(R.string.install_url));
			}
		});
	}
}
