/*
 * Sets up a static help screen from activity_instructions. It finds two headings, five numbered
 * buttons each followed by a step text, and two containers, then sizes text and sets margins
 * through the base activity's scaling helpers so proportions hold on any screen. The action bar
 * shows the help title and a back button that closes the activity, and the clear button is hidden.
 * Nothing is read back from these views after setup.
 */
package com.ixravio.falloutchat;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixravio.falloutchat.util.DisplayUtils;
import com.ixravio.falloutchat.util.FontManager;
import com.ixravio.falloutchat.view.APXTextView;

public class APXInstructionsActivity extends APXBaseActivity {

    /**
     * Both headings get extra letter spacing in onCreate, which is why they must be assigned by
     * initializeUI first.
     */
    private APXTextView messagesText;
    private APXTextView gifsText;

    private TextView mActionBarTitleText;
    /**
     * Reused for all five numbered buttons, so after setup it refers to img_sel_option_gif5.
     */
    private Button mNumberButton;
    private View parentView;
    private APXTextView mTextType;
    private APXTextView mTextTapOk;
    private APXTextView mTextSelApp;
    private View parentGifTxtView;
    private APXTextView mTextTap;
    private APXTextView mTextSelApp2;

    /**
     * Shared by the first container and every numbered button; each use fetches the view's current
     * params first, so no values carry over between views.
     */
    private LinearLayout.LayoutParams relParams;
    private LinearLayout.LayoutParams relGifParams;
    private LinearLayout.LayoutParams textTypeParams;
    private LinearLayout.LayoutParams textTapOkParams;
    private LinearLayout.LayoutParams textSelAppParams;
    private LinearLayout.LayoutParams textTapParams;
    private LinearLayout.LayoutParams textSelAppParams2;

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must run first, because it sets isLollipop and the orientation flag that the size
		// helpers use.
		super.onCreate(savedInstanceState);
		// The layout must be set before initializeUI; otherwise its findViewById calls would
		// return null.
		setContentView(R.layout.activity_instructions);
        initializeUI();
        hideClearButton();

        // View.setLetterSpacing exists only from API 21, where the 0.25 is in ems; older versions
        // go through DisplayUtils instead.
        if(isLollipop) {
            messagesText.setLetterSpacing(.25f);
            gifsText.setLetterSpacing(.25f);
        } else {
            DisplayUtils.applyLetterSpacing(messagesText, .25f);
            DisplayUtils.applyLetterSpacing(gifsText, .25f);
        }
	}


    private void initializeUI() {

        messagesText = (APXTextView) findViewById(R.id.text_msg_hint);
        gifsText = (APXTextView)findViewById(R.id.title_gif);

        // COMPLEX_UNIT_PX makes setTextSize take getTextSize's result as pixels with no further
        // scaling. Every text on this screen uses the same 14sp dimension.
        messagesText.setTextSize(TypedValue.COMPLEX_UNIT_PX,getTextSize(getResources().getDimension(R.dimen.text_size_14sp)));
        gifsText.setTextSize(TypedValue.COMPLEX_UNIT_PX,getTextSize(getResources().getDimension(R.dimen.text_size_14sp)));

        mActionBarTitleText = (TextView) findViewById(R.id.actionbar_title);
        mActionBarTitleText.setText(R.string.txt_helpscreen_title);
        mActionBarTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize(getResources().getDimension(R.dimen.new_comm_textsize)));
        FontManager.setFont(APXInstructionsActivity.this , mActionBarTitleText , FontManager.FNT_HELP_TITLE);
        ((ImageButton) findViewById(R.id.actionbar_backbtn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing the activity is the back button's only action.
                finish();
            }
        });

        parentView = findViewById(R.id.lin_div_lyt);
        // This cast holds only while the container's parent is a LinearLayout; any other parent
        // type throws ClassCastException.
        relParams = (LinearLayout.LayoutParams) parentView.getLayoutParams();
        // On a 360 dp wide portrait screen this keeps 19 dp sides and a 15 dp top, each converted
        // to pixels.
        relParams.setMargins(getWidthInDp(19), getHeightInDp(15), getWidthInDp(19), 0);
        parentView.setLayoutParams(relParams);

        mNumberButton = (Button)findViewById(R.id.img_sel_option_gif1);
        mNumberButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,getTextSize(getResources().getDimension(R.dimen.text_size_14sp)));
        relParams = (LinearLayout.LayoutParams)mNumberButton.getLayoutParams();
        relParams.setMargins(0, getHeightInDp(15), 0, 0);
        // Width and height both come from getWidthInDp, so the button stays square; using
        // getHeightInDp for the height would stretch it on screens whose ratio differs from 360 by
        // 592.
        relParams.width=getWidthInDp(31) ;
        relParams.height = getWidthInDp(31);
        mNumberButton.setLayoutParams(relParams);

        mTextType = (APXTextView) findViewById(R.id.txt_type);
        mTextType.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize(getResources().getDimension(R.dimen.text_size_14sp)));
        textTypeParams = (LinearLayout.LayoutParams) mTextType.getLayoutParams();
        // Each step text sits 9 scaled units below its button.
        textTypeParams.setMargins(0, getHeightInDp(9), 0, 0);
        mTextType.setLayoutParams(textTypeParams);

        // Same setup as the first button, but with a 12-unit top margin instead of 15; the
        // remaining buttons repeat this pattern.
        mNumberButton = (Button)findViewById(R.id.img_sel_option_gif2);
        mNumberButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,getTextSize(getResources().getDimension(R.dimen.text_size_14sp)));
        relParams = (LinearLayout.LayoutParams)mNumberButton.getLayoutParams();
        relParams.setMargins(0, getHeightInDp(12), 0, 0);
        relParams.width=getWidthInDp(31) ;
        relParams.height = getWidthInDp(31);
        mNumberButton.setLayoutParams(relParams);

        mTextTapOk = (APXTextView)findViewById(R.id.tap_ok);
        mTextTapOk.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize(getResources().getDimension(R.dimen.text_size_14sp)));
        textTapOkParams = (LinearLayout.LayoutParams) mTextTapOk.getLayoutParams();
        textTapOkParams.setMargins(0, getHeightInDp(9), 0, 0);
        mTextTapOk.setLayoutParams(textTapOkParams);

        mNumberButton = (Button)findViewById(R.id.img_sel_option_gif3);
        mNumberButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,getTextSize(getResources().getDimension(R.dimen.text_size_14sp)));
        relParams = (LinearLayout.LayoutParams)mNumberButton.getLayoutParams();
        relParams.setMargins(0, getHeightInDp(12), 0, 0);
        relParams.width=getWidthInDp(31) ;
        relParams.height = getWidthInDp(31);
        mNumberButton.setLayoutParams(relParams);

        mTextSelApp = (APXTextView)findViewById(R.id.sel_preffered_app);
        mTextSelApp.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize(getResources().getDimension(R.dimen.text_size_14sp)));
        textSelAppParams = (LinearLayout.LayoutParams) mTextSelApp.getLayoutParams();
        textSelAppParams.setMargins(0, getHeightInDp(9), 0, 0);
        mTextSelApp.setLayoutParams(textSelAppParams);

        parentGifTxtView = findViewById(R.id.lin_div_gif_lyt);
        relGifParams = (LinearLayout.LayoutParams) parentGifTxtView.getLayoutParams();
        // The top margin also uses getWidthInDp, so this gap follows screen width, unlike the
        // first container's height-based top margin.
        relGifParams.setMargins(getWidthInDp(19), getWidthInDp(19), getWidthInDp(19), 0);
        parentGifTxtView.setLayoutParams(relGifParams);

        mNumberButton = (Button)findViewById(R.id.img_sel_option_gif4);
        mNumberButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,getTextSize(getResources().getDimension(R.dimen.text_size_14sp)));
        relParams = (LinearLayout.LayoutParams)mNumberButton.getLayoutParams();
        relParams.setMargins(0, getHeightInDp(12), 0, 0);
        relParams.width=getWidthInDp(31) ;
        relParams.height = getWidthInDp(31);
        mNumberButton.setLayoutParams(relParams);

        mTextTap = (APXTextView) findViewById(R.id.tap_gif);
        mTextTap.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize(getResources().getDimension(R.dimen.text_size_14sp)));
        textTapParams = (LinearLayout.LayoutParams) mTextTap.getLayoutParams();
        textTapParams.setMargins(0, getHeightInDp(9), 0, 0);
        mTextTap.setLayoutParams(textTapParams);

        mNumberButton = (Button)findViewById(R.id.img_sel_option_gif5);
        mNumberButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,getTextSize(getResources().getDimension(R.dimen.text_size_14sp)));
        relParams = (LinearLayout.LayoutParams)mNumberButton.getLayoutParams();
        relParams.setMargins(0, getHeightInDp(12), 0, 0);
        relParams.width=getWidthInDp(31) ;
        relParams.height = getWidthInDp(31);
        mNumberButton.setLayoutParams(relParams);

        mTextSelApp2 = (APXTextView) findViewById(R.id.txt_sel_app);
        mTextSelApp2.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize(getResources().getDimension(R.dimen.text_size_14sp)));
        textSelAppParams2 = (LinearLayout.LayoutParams) mTextSelApp2.getLayoutParams();
        // Only this last step text gets a bottom margin, 15 scaled units.
        textSelAppParams2.setMargins(0, getHeightInDp(9), 0, getHeightInDp(15));
        mTextSelApp2.setLayoutParams(textSelAppParams2);

    }

    private void hideClearButton() {
        // INVISIBLE, unlike GONE, keeps the space the button takes in the layout.
        findViewById(R.id.actionbar_clearbtn).setVisibility(View.INVISIBLE);
    }

}
