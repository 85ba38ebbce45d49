/*
 * Shows the emoji keyboard as pages in a ViewPager with a page indicator. When the view is created
 * it parses emoji.json from app storage and picks the column count and page size by orientation.
 * It then splits the keyboard emoji list into pages and hands them to EmojiPagerAdapter. If the
 * host activity implements EmojiCallback, onAttach keeps it. When the view is destroyed, the
 * bitmaps of attached emoji cells are recycled on the main thread, except those whose tag matches a
 * multi-character entry in the callback's list.
 */
package com.ixravio.falloutchat.editfield;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixravio.falloutchat.R;
import com.ixravio.falloutchat.adapters.EmojiPagerAdapter;
import com.ixravio.falloutchat.data.EmojiItem;
import com.ixravio.falloutchat.data.EmojiParser;
import com.ixravio.falloutchat.sync.AssetFileManager;
import com.ixravio.falloutchat.network.VolleyManager;
import com.ixravio.falloutchat.util.Logger;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class EmojiPagerFragment extends ScalableFragment {

    ViewPager mPager;

    EmojiPagerAdapter mAdapter;

    CirclePageIndicator mPageIndicator;

    public static final String EMOJILIST = "emojilist";

    /**
     * Column count passed to the adapter. The initial 5 is replaced in onCreateView with 10 in
     * landscape or 6 in portrait.
     */
    int SPAN_COUNT = 5;

    EmojiParser mEmojiParser;

    /**
     * Stays null when the host activity doesn't implement EmojiCallback, and onDestroyView checks
     * for that.
     */
    EmojiCallback mEmojiCallback;

    public EmojiPagerFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_emoji_view_pager, container, false);
        // No separator is added between the storage root and "JSON", so the path only resolves
        // when getStoragePath returns a path ending in one.
        String jsonLocalPath = AssetFileManager.getStoragePath(getActivity()) + "JSON"
                + File.separator + "emoji.json";
        mEmojiParser = new EmojiParser();
        // Any failure here, such as a missing or malformed JSON file, is logged. The root view is
        // then returned with no adapter set on the pager.
        try {
            mEmojiParser.parseEmojiJson(jsonLocalPath);
            if (isLandscape) {
                SPAN_COUNT = 10;
            } else {
                SPAN_COUNT = 6;
            }
            ArrayList<ArrayList<EmojiItem>> multipleLists = getEmojiListMultiples();
            mAdapter = new EmojiPagerAdapter(multipleLists, getActivity(), SPAN_COUNT);
            mPageIndicator = (CirclePageIndicator) rootView.findViewById(R.id.pagerIndicator);
            mPager = (ViewPager) rootView.findViewById(R.id.emojipager);
            layoutSetting(mPager, mPageIndicator);
            mPager.setAdapter(mAdapter);
            mPageIndicator.setViewPager(mPager);
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A ClassCastException leaves mEmojiCallback null. In that case the keep list at destroy
            // time is empty and every visible bitmap is recycled.
            mEmojiCallback = (EmojiCallback) activity;
        } catch (ClassCastException e) {
            //EmojiCallback should be handled in Parent Activity with respect to usage
        }
    }

    /**
     * Splits the keyboard emoji list into pages for the view pager.
     */
    private ArrayList<ArrayList<EmojiItem>> getEmojiListMultiples() {
        List<EmojiItem> emList = mEmojiParser.getKeyBoardEmojiList();
        // 18 items per page in portrait and 30 in landscape. With the span counts set earlier,
        // that gives three rows of 6 or three rows of 10.
        int perPageSize = 18;
        if(isLandscape) {
            perPageSize = 30;
        }
        ArrayList<ArrayList<EmojiItem>> mulltiplesList = new ArrayList<>();
        int start = 0;
        int i = 0;
        // Builds only full pages. For 40 emoji in portrait, 40 / 18 = 2, giving pages of items
        // 0-17 and 18-35.
        for (i = 0; i < (emList.size() / perPageSize); i++) {
            // Each page is copied out of subList so it is not a view backed by the source list.
            ArrayList<EmojiItem> list = new ArrayList<>(emList.subList(start, (i + 1) * perPageSize));
            start = (i + 1) * perPageSize;
            mulltiplesList.add(list);
        }
        // Remainder page: 40 > 36, so items 36-39 form a third page. An exact multiple adds no
        // empty page, and an empty source list yields no pages.
        if (emList.size() > (i * perPageSize)) {
            ArrayList<EmojiItem> remainderList = new ArrayList<>(emList.subList(start, emList.size()));
            mulltiplesList.add(remainderList);
        }
        return mulltiplesList;
    }

    /**
     * Sets the pager height to getHeightInDp(165) in landscape or getHeightInDp(170) in portrait.
     * Only in portrait does the indicator get a 4 top and 12 bottom margin. Both views must sit in
     * a LinearLayout, since their params are cast to LinearLayout.LayoutParams.
     */
    private void layoutSetting(View pager, View indicator) {

        LinearLayout.LayoutParams pagerParam = (LinearLayout.LayoutParams) pager.getLayoutParams();
        if (isLandscape) {
            pagerParam.height = getHeightInDp(165);
        } else {
            pagerParam.height = getHeightInDp(170);
        }
        pager.setLayoutParams(pagerParam);

        LinearLayout.LayoutParams indicatorParam = (LinearLayout.LayoutParams) indicator.getLayoutParams();
        if (!isLandscape) {

            indicatorParam.topMargin = getWidthInDp(4);
            indicatorParam.bottomMargin = getWidthInDp(12);
        }
        indicator.setLayoutParams(indicatorParam);
    }


    @Override
    public void onDestroyView() {
        // Cancels any queued requests tagged EMOJILIST before the views go away.
        VolleyManager.getRequestQueue().cancelAll(EMOJILIST);
        // Recycling runs on the main thread, before super.onDestroyView, so no draw of these
        // views can meet a recycled bitmap.
        try {
            ArrayList<String> list = null;
            // The callback's list is cloned, so removing entries below leaves the
            // activity's own list unchanged.
            if (mEmojiCallback != null && mEmojiCallback.getEmojiCharacterList() != null)
                list = (ArrayList<String>) mEmojiCallback.getEmojiCharacterList().clone();

            // drop single-character entries
            if (list != null) {
                for (int index2 = 0; index2 < list.size(); ++index2) {
                    if (list.get(index2).length() == 1) {
                        // The index2-- after a removal re-checks the element that slid
                        // into the freed slot. For ["a","ab"], removing "a" at 0 leaves
                        // "ab" at 0, which is checked next.
                        list.remove(index2--);
                    }
                }
            }

            // Visits only the pager's current child pages, and within each only the grid
            // cells currently attached.
            for (int index = 0; index < mPager.getChildCount(); index++) {
                View frameLayout = mPager.getChildAt(index);

                RecyclerView gridView = (RecyclerView) frameLayout
                        .findViewById(R.id.gridview);
                for (int count = 0; count < gridView.getChildCount(); count++) {
                    ImageView imageview = null;
                    try {
                        imageview = (ImageView) gridView.getChildAt(count).findViewById(R.id.emojiitemview);

                        // The cell's tag holds the emoji id that is compared against the
                        // keep list.
                        String imageId = (String) imageview.getTag();
                        // Cells with no drawable or no tag are skipped.
                        if (imageview.getDrawable() != null && imageId != null) {

                            boolean found = false;

                            if (list != null) {
                                for (int index2 = 0; index2 < list.size(); ++index2) {
                                    if (imageId.equals(list.get(index2))) {
                                        found = true;
                                        break;
                                    }
                                }
                            }

                            // Bitmaps whose id isn't in the list are recycled. The
                            // drawable is cast to BitmapDrawable, and a failure on one
                            // cell is logged by the inner catch before the loop moves on.
                            if (!found) {
                                ((BitmapDrawable) imageview.getDrawable()).getBitmap()
                                        .recycle();
                            } else
                                Logger.d("", "Emoji Id " + imageId + " used....");
                        }
                    } catch (Exception e) {
                        Logger.printStackTrace(e);
                    }
                }
            }
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
