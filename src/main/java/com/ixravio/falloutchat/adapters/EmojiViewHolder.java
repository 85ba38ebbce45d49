/*
 * Holds one emoji cell and sizes its image in code through DisplayUtils, using the owning
 * adapter's orientation flag and context. The adapter must therefore have set both before any
 * holder is created. The cell container forwards taps to the adapter, whose onClick finds the
 * image inside it.
 */
package com.ixravio.falloutchat.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.ixravio.falloutchat.R;
import com.ixravio.falloutchat.util.DisplayUtils;

public class EmojiViewHolder extends RecyclerView.ViewHolder {

    public ImageView ivHolder; // emoji image

    public ImageView ivBackground;

    /**
     * Shown while the emoji loads; hidden by the adapter's decode path or by
     * EmojiDownloadListener.
     */
    ProgressBar mProgressAnimation;

    final EmojiGridAdapter gridAdapter;

    public EmojiViewHolder(EmojiGridAdapter emojiGridAdapter, View convertView) {
        super(convertView);
        gridAdapter = emojiGridAdapter;
        ivHolder = (ImageView) convertView.findViewById(R.id.emojiitemview);
        mProgressAnimation = (ProgressBar) convertView.findViewById(R.id.progressBar);
        // The cast requires the image's parent in emoji_item to be a RelativeLayout.
        RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) ivHolder.getLayoutParams();
        relativeParams.bottomMargin = DisplayUtils.getHeightInDp(4, gridAdapter.isLandscape, gridAdapter.mContext);
        relativeParams.topMargin = DisplayUtils.getHeightInDp(5, gridAdapter.isLandscape, gridAdapter.mContext);
        relativeParams.leftMargin = DisplayUtils.getWidthInDp(7, gridAdapter.isLandscape, gridAdapter.mContext);
        relativeParams.rightMargin = DisplayUtils.getWidthInDp(7, gridAdapter.isLandscape, gridAdapter.mContext);
        // Start and end get the same value as left and right, so right-to-left layouts keep the
        // same spacing.
        relativeParams.setMarginStart(DisplayUtils.getWidthInDp(7, gridAdapter.isLandscape, gridAdapter.mContext));
        relativeParams.setMarginEnd(DisplayUtils.getWidthInDp(7, gridAdapter.isLandscape, gridAdapter.mContext));
        // Width and height both come from getWidthInDp, so the cell stays square under either
        // orientation's scaling; FIT_XY then stretches each emoji to fill it.
        relativeParams.width = DisplayUtils.getWidthInDp(42, gridAdapter.isLandscape, gridAdapter.mContext);
        relativeParams.height = DisplayUtils.getWidthInDp(42, gridAdapter.isLandscape, gridAdapter.mContext);
        ivHolder.setLayoutParams(relativeParams);
        ivHolder.setScaleType(ImageView.ScaleType.FIT_XY);

        // Taps on the whole cell go to the adapter; the adapter also attaches itself to the image
        // when binding.
        convertView.findViewById(R.id.emoji_container).setOnClickListener(emojiGridAdapter);
    }
}
