/*
 * Pages a set of emoji grids in a ViewPager: each inner list of the constructor's list becomes one
 * page holding a RecyclerView grid backed by an EmojiGridAdapter. instantiateItem builds a page,
 * adds it to the container and returns the page view itself. That is why isViewFromObject compares
 * by identity and destroyItem casts the object back to a View to remove it. Each grid's margins
 * and height are set in code from the orientation in force when its page is built.
 */
package com.ixravio.falloutchat.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ixravio.falloutchat.R;
import com.ixravio.falloutchat.data.EmojiItem;
import com.ixravio.falloutchat.util.DisplayUtils;

import java.util.ArrayList;

public class EmojiPagerAdapter extends PagerAdapter {
    /**
     * The outer list holds the pages and each inner list the emoji on one page, so getCount is the
     * outer size.
     */
    ArrayList<ArrayList<EmojiItem>> mEmojiPages;
    Context mContext;
    /**
     * Column count of every page's grid; the constructor always replaces the default of 5.
     */
    int SPAN_COUNT = 5;

    public EmojiPagerAdapter(final ArrayList<ArrayList<EmojiItem>> items, Activity context, int spanCount) {
        mEmojiPages = items;
        mContext = context;
        SPAN_COUNT = spanCount;
    }

    @Override
    public int getCount() {
        return mEmojiPages.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int viewPosition) {
        // A throwaway LinearLayout is passed as parent only so the inflated root gets LinearLayout
        // params; attachToRoot is false, so the view is added to the pager container by hand on
        // the next line.
        View view = LayoutInflater.from(mContext).inflate(R.layout.emoji_list, new LinearLayout(mContext), false);
        container.addView(view, container
                .getChildCount());


        RecyclerView emojiGrid = (RecyclerView) view.findViewById(R.id.gridview);
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, SPAN_COUNT);
        emojiGrid.setLayoutManager(gridLayoutManager);
        // Read from the context's current configuration each time a page is built, so each page
        // keeps the orientation it was created under.
        boolean isLandscape = false;
        if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isLandscape = true;
        }
        // The same flag goes to the grid adapter, whose holders size their cells with it.
        final EmojiGridAdapter emojiGridAdapter = new EmojiGridAdapter(mEmojiPages.get(viewPosition),
                mContext, isLandscape);
        emojiGrid.setHasFixedSize(true);
        emojiGrid.setAdapter(emojiGridAdapter);
        if (isLandscape) {
            // The cast requires the grid's parent in emoji_list to be a LinearLayout. Landscape
            // changes only the top and bottom margins and the height, keeping the side margins
            // from the layout.
            LinearLayout.LayoutParams relativeParams = (LinearLayout.LayoutParams) emojiGrid.getLayoutParams();
            relativeParams.topMargin = DisplayUtils.getHeightInDp(5, isLandscape, mContext);
            relativeParams.bottomMargin = DisplayUtils.getHeightInDp(2, isLandscape, mContext);
            relativeParams.height = DisplayUtils.getHeightInDp(165, isLandscape, mContext);
            emojiGrid.setLayoutParams(relativeParams);
        } else {
            LinearLayout.LayoutParams relativeParams = (LinearLayout.LayoutParams) emojiGrid.getLayoutParams();
            // Portrait sets all four margins, then start and end to the same 12, so right-to-left
            // layouts resolve to equal sides as well.
            relativeParams.setMargins(DisplayUtils.getWidthInDp(12, isLandscape, mContext),
                    DisplayUtils.getWidthInDp(13, isLandscape, mContext),
                    DisplayUtils.getWidthInDp(12, isLandscape, mContext),
                    DisplayUtils.getWidthInDp(9, isLandscape, mContext));
            relativeParams.setMarginStart(DisplayUtils.getWidthInDp(12, isLandscape, mContext));
            relativeParams.setMarginEnd(DisplayUtils.getWidthInDp(12, isLandscape, mContext));
            relativeParams.height = DisplayUtils.getHeightInDp(170, isLandscape, mContext);
            emojiGrid.setLayoutParams(relativeParams);
        }
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object target) {
        container.removeView((View) target);
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the page view as its key, so a page matches only itself.
        return view == o;
    }
}
