/*
 * Shows the legal information screen with a titled action bar, a hidden clear button and scaled
 * text sizes. Tapping a link view opens the privacy policy, terms of service or EULA in a browser,
 * and the tag on each view picks which URL string resource is used.
 */
package com.ixravio.falloutchat;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.ixravio.falloutchat.util.FontManager;
import com.ixravio.falloutchat.util.Logger;
import com.ixravio.falloutchat.view.APXTextView;

public class APXLegalAgreementActivity extends APXBaseActivity {

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.legal_dialog_2);
		hideClearButton();
		final String title = this.getString(R.string.information);
		final TextView titleTextView = (TextView) this
				.findViewById(R.id.actionbar_title);
		titleTextView.setText(title);

		FontManager.setFont(this, titleTextView, FontManager.FNT_HELP_TITLE);

		APXTextView txt_termsofService = (APXTextView)this.findViewById(R.id.terms_of_service);


		APXTextView txt_privacy = (APXTextView)this.findViewById(R.id.ea_privacy_text);
		APXTextView txt_eulatext = (APXTextView)this.findViewById(R.id.end_user_licenceText);

		APXTextView txt_eu = (APXTextView)this.findViewById(R.id.legal_info_footer_text);
		// Three link texts share one scaled size while the footer uses its own dimension;
		// COMPLEX_UNIT_PX is used because getDimension already returns pixels.
		txt_termsofService.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				getTextSize(this.getResources().getDimension(R.dimen.text_size_14sp)));
		txt_privacy.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				getTextSize(this.getResources().getDimension(R.dimen.text_size_14sp)));
		txt_eulatext.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				getTextSize(this.getResources().getDimension(R.dimen.text_size_14sp)));
		txt_eu.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				getTextSize(this.getResources().getDimension(R.dimen.privacy_lcc_text_size)));

		titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				getTextSize(this.getResources().getDimension(R.dimen.new_comm_textsize)));

	}

	public void onPrivacyTextClick(final View view) {
		// The tag must be a numeric string: 1 opens the privacy policy, 2 the terms of service and
		// 3 the EULA.
		final int tag = Integer.parseInt((String) view.getTag());
		String eUrl = null;

		switch (tag) {

		
		case 1:
			// open privacy policy in browser
			eUrl = getString(R.string.privacy_policy_url);
			break;
		case 2:

			// open terms of service in browser
			eUrl = getString(R.string.terms_of_service_url);
			break;

		case 3:

			// open eula in browser
			eUrl = getString(R.string.eula_url);
			break;

		default:
			break;
		}

		openUrlOnBrowser(eUrl);
	}

	private void openUrlOnBrowser(final String url) {

		// If no installed app handles the view intent for the URL, a fixed fallback page is opened
		// instead; when nothing handles that either, the tap does nothing.
		try {

			startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse(url)));
		} catch (ActivityNotFoundException e) {

			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse("https://www.google.co.in/")));
			} catch (ActivityNotFoundException none) {
				Logger.printStackTrace(none);
			}

		}

	}

	private void hideClearButton() {
		this.findViewById(R.id.actionbar_clearbtn).setVisibility(View.INVISIBLE);
	}

	public void onBackButtonPressed(final View view) {

		finish();
	}

}
