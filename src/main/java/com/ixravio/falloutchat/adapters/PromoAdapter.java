/*
 * Lists promotions from a PromoResponse, one card per entry. Each bind fills the card's title,
 * description and button text, and loads the image through the shared Volley ImageLoader. It also
 * wires the button to open the entry's link in a browser and shows an icon for each recognised
 * platform string. The entry list is taken from the response once, at construction.
 */
package com.ixravio.falloutchat.adapters;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.ixravio.falloutchat.R;
import com.ixravio.falloutchat.data.PromoItem;
import com.ixravio.falloutchat.data.PromoResponse;
import com.ixravio.falloutchat.network.VolleyManager;
import com.ixravio.falloutchat.util.Logger;

import java.util.List;

public class PromoAdapter extends RecyclerView.Adapter<FalloutPromoViewHolder> {
    Context mContext;
    private List<PromoItem> mList;
    private String mEmojiFileStoragePath;

    public PromoAdapter(Context context, PromoResponse response) {
        // getItemCount and binding both read this list directly.
        mList = response.getData();
        mContext = context;
    }

    @Override
    public FalloutPromoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemLayoutView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.promo_item, parent, false);
        return new FalloutPromoViewHolder(this, itemLayoutView);
    }

    @Override
    public void onBindViewHolder(final FalloutPromoViewHolder holder, int position) {
        final PromoItem promoDetails = mList.get(position);
        // A null entry leaves the card's views as they were.
        if (promoDetails != null) {
            holder.mFalloutTitleText.setText(promoDetails.getTitle());
            holder.mFalloutPromoContentText.setText(promoDetails.getDescription());
            // The link title serves as the button label and, on click, as the address that is
            // opened.
            holder.mButtonLearnMore.setText(promoDetails.getLinkTitle());
            // Volley's ImageLoader can call onResponse with a null bitmap while the image is still
            // loading, hence the null check; errors leave the thumbnail unchanged.
            VolleyManager.getImageLoader().get(promoDetails.getImage(), new ImageLoader.ImageListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {

                        }

                        @Override
                        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                            if (response.getBitmap() != null) {
                                holder.mImageThumbNail.setImageBitmap(response.getBitmap());
                            }
                        }
                    }
            );
            holder.mButtonLearnMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (promoDetails.getLinkTitle() != null) {
                            Intent browserIntent = new
                                    Intent(Intent.ACTION_VIEW, Uri.parse(promoDetails.getLinkTitle()));
                            mContext.startActivity(browserIntent);
                        }
                    } catch (ActivityNotFoundException ex) {
                        try {
                            mContext.startActivity(
                                    new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("https://www.google.co.in/")));
                        } catch (ActivityNotFoundException none) {
                            Logger.printStackTrace(none);
                        }
                    }
                }
            });
            displayPlatFormIcons(promoDetails, holder);
        }
    }

    private void displayPlatFormIcons(PromoItem promoDetails, FalloutPromoViewHolder holder) {
        // Each listed string that exactly matches one of five known platform names makes its icon
        // visible, and unknown strings are ignored. The icons are hidden first, so a recycled card
        // shows none of an earlier promo's platforms.
        holder.mImgXbox.setVisibility(View.GONE);
        holder.mImgPs4.setVisibility(View.GONE);
        if (holder.mPcGames != null) {
            holder.mPcGames.setVisibility(View.GONE);
        }
        holder.mImgAndroid.setVisibility(View.GONE);
        holder.mImgApple.setVisibility(View.GONE);
        if (promoDetails.getPlatforms() != null && promoDetails.getPlatforms().size() > 0) {
            for (int i = 0; i < promoDetails.getPlatforms().size(); i++) {
                if (promoDetails.getPlatforms().get(i).equals("xbox-one")) {
                    holder.mImgXbox.setVisibility(View.VISIBLE);
                } else if (promoDetails.getPlatforms().get(i).equals("ps4")) {
                    holder.mImgPs4.setVisibility(View.VISIBLE);
                } else if (promoDetails.getPlatforms().get(i).equals("pc")) {
                    // The PC icon view is null-checked, unlike the others, so the layout may leave
                    // it out.
                    if (holder.mPcGames != null) {
                        holder.mPcGames.setVisibility(View.VISIBLE);
                    }
                } else if (promoDetails.getPlatforms().get(i).equals("android")) {
                    holder.mImgAndroid.setVisibility(View.VISIBLE);
                } else if (promoDetails.getPlatforms().get(i).equals("ios")) {
                    holder.mImgApple.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }
}
