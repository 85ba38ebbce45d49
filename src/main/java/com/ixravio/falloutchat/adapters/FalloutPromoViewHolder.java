/*
 * Holds the views of one promo row in a RecyclerView. The constructor looks up, by id in the item
 * view, the title and content text, a thumbnail, five platform icons, a linear layout, a
 * learn-more text view and a divider. It then sizes both text views from dimension resources,
 * which it reads through the adapter's context.
 */
package com.ixravio.falloutchat.adapters;

import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixravio.falloutchat.R;
import com.ixravio.falloutchat.view.APXTextView;

public class FalloutPromoViewHolder extends RecyclerView.ViewHolder {

	APXTextView mFalloutTitleText, mFalloutPromoContentText;

	ImageView mImgAndroid, mImgApple, mImgPs4, mImgXbox, mPcGames;

	ImageView mImageThumbNail;

	/**
	 * Supplies the context used for resource lookups, so the adapter's mContext must already be
	 * set when a holder is built.
	 */
	final PromoAdapter promoAdapter;

	private LinearLayout mRelativeSecondFallout;

	APXTextView mButtonLearnMore;

	private ImageView mDividerBelowLearn;

    public FalloutPromoViewHolder(PromoAdapter adapter, View itemView) {
        super(itemView);
        promoAdapter = adapter;
        mImageThumbNail = (ImageView) itemView.findViewById(R.id.img_thumnail1);
        mFalloutTitleText = (APXTextView) itemView
                .findViewById(R.id.fallout_title);
        mFalloutPromoContentText = (APXTextView) itemView
                .findViewById(R.id.promo_content);
        mImgPs4 = (ImageView) itemView
                .findViewById(R.id.img_ps4);
        mImgXbox = (ImageView) itemView.findViewById(R.id.xbox);
        mPcGames = (ImageView) itemView
                .findViewById(R.id.pcgames);
        mImgApple = (ImageView) itemView
                .findViewById(R.id.img_apple);
        mImgAndroid = (ImageView) itemView.findViewById(R.id.img_android);
        mRelativeSecondFallout = (LinearLayout) itemView
                .findViewById(R.id.rel2);
        mButtonLearnMore = (APXTextView) itemView.findViewById(R.id.btn_learn_more);
        mDividerBelowLearn = (ImageView) itemView.findViewById(R.id.div_below_learn);
        // Runs last because it needs both text views found and promoAdapter assigned.
        setTextSize();
    }

    private void setTextSize() {
        // getDimension already returns density-scaled pixels, so the size is passed as
        // COMPLEX_UNIT_PX. Passing the same number as sp would scale it a second time.
        mFalloutTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, promoAdapter.mContext.getResources().getDimension(
                R.dimen.fallout_text_size));
        mFalloutPromoContentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, promoAdapter.mContext.getResources().getDimension(
                R.dimen.intro_title_size));
    }
}
