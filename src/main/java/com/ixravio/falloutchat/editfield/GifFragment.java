/*
 * Shows the GIF picker tab. When offline it shows a no-network panel with a retry button;
 * otherwise it reads gif.json from storage, parses it into GifItem entries and builds the grid. If
 * the cache folder holds fewer files than there are items, a RecyclerView with GifGridAdapter is
 * used. Otherwise it builds an HTML table of img cells for a WebView, queues Volley downloads
 * tagged GIFLIST for missing files, and lets GifResponseListener swap each placeholder as its file
 * arrives. onDestroyView cancels tagged downloads and releases the movie views when the recycler
 * grid shows, or drops the web view reference otherwise.
 */
package com.ixravio.falloutchat.editfield;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.ixravio.falloutchat.APXKeyboardActivity;
import com.ixravio.falloutchat.R;
import com.ixravio.falloutchat.adapters.GifGridAdapter;
import com.ixravio.falloutchat.data.GifItem;
import com.ixravio.falloutchat.data.JsonListParser;
import com.ixravio.falloutchat.sync.AssetFileManager;
import com.ixravio.falloutchat.network.GifRequest;
import com.ixravio.falloutchat.network.VolleyManager;
import com.ixravio.falloutchat.util.DisplayUtils;
import com.ixravio.falloutchat.util.Logger;
import com.ixravio.falloutchat.view.APXButtonView;
import com.ixravio.falloutchat.view.APXGifMovieView;
import com.ixravio.falloutchat.view.APXTextView;
import com.ixravio.falloutchat.view.SpacingItemDecoration;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class GifFragment extends ScalableFragment {

    public static final String GIFLIST = "giflist";

    private ArrayList<GifItem> mGifArrayList;

    private GridLayoutManager mGifGridLayoutManager;

    private RecyclerView mGifRecyclerView;

    private GifGridAdapter mGifRecyclerAdapter;

    private APXButtonView mButtonTryAgain;

    private APXTextView mTxtSorry, mTxtNothing, mTxtTechDifficulty;

    private View mDivSorry, mDivNothing;

    private RelativeLayout.LayoutParams recyclerViewParams, txtSorryParams, txtNothingParams, txtTechDiffParams, btnTryAgainParams;

    View mLayoutNoNetwork;

    private View parentView;

    /**
     * Static, so it is shared by every instance and holds the count from the most recent
     * initializeUI call.
     */
    private static int GIF_SPAN_COUNT;

    /**
     * Create an error listener to listen to the failure in gif list items
     */
    private Response.ErrorListener mGifErrorListener = new GifErrorListener(this);

    private JsonListParser<GifItem> mGifListParser;

    private String mGifJsonResponse;

    /**
     * Package-private so GifResponseListener can run script in it.
     */
    WebView mWebView;

    private ProgressDialog mProgressDialog;

    /**
     * Cache folder path; each GIF is saved there under the last segment of its URL.
     */
    String mCacheFolder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parentView = inflater.inflate(R.layout.fragment_gif_list, container, false);
        mGifRecyclerView = (RecyclerView) parentView
                .findViewById(R.id.list_gif_movie);
        recyclerViewParams = (RelativeLayout.LayoutParams) mGifRecyclerView.getLayoutParams();
        recyclerViewParams.setMargins(getWidthInDp(3), getHeightInDp(4), getWidthInDp(3), 0);
        mGifRecyclerView.setLayoutParams(recyclerViewParams);
        mCacheFolder = AssetFileManager.getCacheFolder(getActivity()).getPath();
        mWebView = (WebView) parentView.findViewById(R.id.list_gif_html);
        // This is the recycler's own params object, with the same margins, and it is applied to
        // the web view too. Both views therefore hold one LayoutParams instance.
        RelativeLayout.LayoutParams recyclerViewParams = (RelativeLayout.LayoutParams) mGifRecyclerView.getLayoutParams();
        recyclerViewParams.setMargins(getWidthInDp(3), getHeightInDp(4), getWidthInDp(3), 0);
        mWebView.setLayoutParams(recyclerViewParams);
        ((APXKeyboardActivity) getActivity()).hideShowEditFieldFragment(false);
        mLayoutNoNetwork = parentView.findViewById(R.id.rel_no_network);

        // The no-network panel is set up on every view creation, even when online, so its retry
        // button is always wired.
        createNoNetworkView();
        if (!DisplayUtils.isNetworkAvailable(getActivity())) {
            mGifRecyclerView.setVisibility(View.GONE);
            mWebView.setVisibility(View.GONE);
            mLayoutNoNetwork.setVisibility(View.VISIBLE);
        } else {
            readJsonContent();
        }
        return parentView;
    }

    /**
     * Reads gif.json from the JSON folder under the storage root. A null or zero-length result
     * leaves the grid unbuilt. If parsing throws, the error is printed and initializeUI still
     * runs, and its own catch logs the failure. The retry button also calls this.
     */
    void readJsonContent() {
        String path = AssetFileManager.getStoragePath(getActivity());
        mGifJsonResponse = AssetFileManager.readLocalJson(path + "JSON" + File.separator + "gif.json");
        if (mGifJsonResponse != null && mGifJsonResponse.length() > 0) {
            try {
                parseGifJson();
            } catch (Exception e) {
                e.printStackTrace();
            }
            initializeUI();
        }
    }

    /**
     * Sizes and positions the sorry text, the two dividers, the technical-difficulty text and the
     * retry button in scaled units, using smaller vertical margins in landscape.
     */
    void createNoNetworkView() {
        mTxtSorry = (APXTextView) parentView.findViewById(R.id.txt_sry);
        mTxtSorry.getLayoutParams().width = getWidthInDp(176);
        txtSorryParams = (RelativeLayout.LayoutParams) mTxtSorry.getLayoutParams();
        mTxtSorry.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_sorry));

        mDivSorry = parentView.findViewById(R.id.div_sorry);
        mDivSorry.getLayoutParams().width = getWidthInDp(55);

        mTxtNothing = (APXTextView) parentView.findViewById(R.id.txt_nothing);
        txtNothingParams = (RelativeLayout.LayoutParams) mTxtNothing.getLayoutParams();
        if (isLandscape) {
            txtNothingParams.setMargins(0, getHeightInDp(4), 0, getHeightInDp(4));
        } else {
            txtNothingParams.setMargins(0, getHeightInDp(19), 0, getHeightInDp(19));
        }
        mTxtNothing.setLayoutParams(txtNothingParams);
        mTxtNothing.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_nothing));

        mDivNothing = parentView.findViewById(R.id.div_nothing);
        mDivNothing.getLayoutParams().width = getWidthInDp(55);

        mTxtTechDifficulty = (APXTextView) parentView.findViewById(R.id.txt_tech_difficulty);

        mButtonTryAgain = (APXButtonView) parentView.findViewById(R.id.txt_try_again);
        mButtonTryAgain.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        mButtonTryAgain.getLayoutParams().height = getWidthInDp(31);
        mButtonTryAgain.setPadding((int)getResources().getDimension(R.dimen.try_again_margin),
                0,(int)getResources().getDimension(R.dimen.try_again_margin),0);

        mTxtTechDifficulty.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_technical));
        mButtonTryAgain.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_try_again));

        txtTechDiffParams = (RelativeLayout.LayoutParams) mTxtTechDifficulty.getLayoutParams();
        if (isLandscape) {
            txtSorryParams.setMargins(0, getHeightInDp(14), 0, getHeightInDp(13));
            txtTechDiffParams.setMargins(0, getHeightInDp(12), 0, getHeightInDp(12));
        } else {
            txtSorryParams.setMargins(0, getHeightInDp(138), 0, getHeightInDp(13));
            txtTechDiffParams.setMargins(0, getHeightInDp(14), 0, getHeightInDp(20));
        }
        // Retry acts only when the network is back: it hides the panel and reruns the JSON load.
        // Taps while still offline do nothing.
        mButtonTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DisplayUtils.isNetworkAvailable(getActivity())) {
                    mLayoutNoNetwork.setVisibility(View.GONE);
                    readJsonContent();
                }
            }
        });
        // Margins were changed on the params objects above, and reassigning them here applies
        // those changes.
        mTxtSorry.setLayoutParams(txtSorryParams);
        mTxtTechDifficulty.setLayoutParams(txtTechDiffParams);
    }

    public void initializeUI() {
        // Column count comes from getGridSpanCount, which uses integer division of the screen
        // width by the cell width.
        GIF_SPAN_COUNT = getGridSpanCount();
        mGifGridLayoutManager = new GridLayoutManager(getActivity(),
                GIF_SPAN_COUNT);

        try {
            File dirFile = new File(mCacheFolder);
            // Picks the view by cache coverage. With 20 items and 12 cached files, the
            // RecyclerView is used; with 20 or more files, the web view table is used. listFiles
            // returns null when the folder doesn't exist, which lands in the catch.
            if (dirFile.listFiles().length < mGifArrayList.size()) {
                mGifRecyclerView.setHasFixedSize(true);
                mGifRecyclerView.setLayoutManager(mGifGridLayoutManager);
                mGifRecyclerView.addItemDecoration(new SpacingItemDecoration(getWidthInDp(1)));
                mGifRecyclerView.setVisibility(View.VISIBLE);

                mGifRecyclerAdapter = new GifGridAdapter(mGifArrayList, getActivity(),
                        getWidthInDp(116), getHeightInDp(116));
                mGifRecyclerView.setAdapter(mGifRecyclerAdapter);
            } else {
                StringBuilder html = new StringBuilder();

                float density = getResources().getDisplayMetrics().density;

                // Cell size in CSS pixels is the scaled cell size minus the spacing, divided by
                // density. For example, if getWidthInDp(116) is 232 and getWidthInDp(2) is 4 at
                // density 2.0, the width is 114.
                int imgGridWidth = (int) ((getWidthInDp(116) - getWidthInDp(2)) / density);
                int imgGridHeight = (int) ((getHeightInDp(116) - getHeightInDp(2)) / density);

                html.append("<html><head>");
                // shareImage forwards a tapped image's src to shareGif on the object exposed as
                // giflist. displayDownloadedGif is the function GifResponseListener calls to set
                // an img's src by element id.
                html.append("<script type=\"text/javascript\">\n");
                html.append("    function shareImage(fileSrc) {\n");
                html.append(GIFLIST + ".shareGif(fileSrc);");
                html.append("    }");
                html.append("function displayDownloadedGif(element, url) {");
                html.append("document.getElementById(element).src=url;");
                html.append("    }");
                html.append("</script></head>");

                html.append("<body style=\"margin:0;padding:0;\">");
                html.append("<table align=\"center\" cellPadding=\"0\" cellspacing=\"" + getWidthInDp(1) + "\">");

                StringBuilder tds = new StringBuilder();
                // index advances only in the inner loop, so each row takes up to GIF_SPAN_COUNT
                // items. For example, 7 items with 3 columns give rows of 3, 3 and 1.
                for (int index = 0; index < mGifArrayList.size(); ) {
                    tds.append(" <tr>");
                    for (int columnIndex = 0; columnIndex < GIF_SPAN_COUNT
                            && index < mGifArrayList.size(); columnIndex++, index++) {
                        addTableData(mGifArrayList.get(index), tds, imgGridWidth, imgGridHeight);
                    }
                    tds.append("</tr>\n");
                }
                mWebView.setVisibility(View.VISIBLE);
                mWebView.setBackgroundColor(Color.TRANSPARENT);
                mWebView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
                html.append(tds).append("</table></body></html>");
                mWebView.loadDataWithBaseURL("", html.toString(), "text/html", "utf-8", "");

                mWebView.setWebViewClient(new GifWebViewClient(this));
                mWebView.getSettings().setJavaScriptEnabled(true);
                // The interface is registered under GIFLIST, the same name the page script calls
                // shareGif on.
                mWebView.addJavascriptInterface(new GifShareBridge(this), GIFLIST);
            }
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
    }

    /**
     * Appends one td holding an img whose id is the URL's last segment, after first trying to
     * start its download. For a URL ending /cat.gif, the id is cat.gif and the src is the cache
     * folder plus /cat.gif, which is the same key GifResponseListener later rebuilds from the
     * saved file. Strings are HTML-escaped, and the width is written as a bare number.
     */
    void addTableData(GifItem gifItem, StringBuilder builder, int width, int height) {
        boolean isGifDownloading = downloadGifToCache(gifItem);
        String url = gifItem.getUrl();
        String fileId = url.substring(url.lastIndexOf('/') + 1, url.length());
        builder.append("  <td ");
        builder.append(">\n");
        builder.append("\t<img src=");
        // If a download was started, the cell shows the bundled placeholder drawable until the
        // response swaps it in. Otherwise the src points at the cache file, even when offline and
        // no file exists.
        if (!isGifDownloading) {
            builder.append("\"file://").append(TextUtils.htmlEncode(mCacheFolder)).append("/")
                    .append(TextUtils.htmlEncode(fileId)).append("\"");
        } else {
            builder.append("\"file:///android_res/drawable/gif_background.png").append("\"");
        }
        builder.append(" onClick=\"shareImage(this.src);\" id=\"").append(TextUtils.htmlEncode(fileId))
                .append("\" style=\"width:").append(width).append("\"/>");
        builder.append(" </td>");
    }

    /**
     * Parse the local json, store the data in GifItem list
     */
    private void parseGifJson() {
        // The anonymous TypeToken subclass captures the generic ArrayList<GifItem> type, so Gson
        // can build typed items.
        Type gifListType = new TypeToken<ArrayList<GifItem>>() {
        }.getType();
        mGifListParser = new JsonListParser<GifItem>(gifListType, mGifJsonResponse);
        mGifArrayList = mGifListParser.getJsonList();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Gets the span count for gif movie list, depending on the screen width
     */
    private int getGridSpanCount() {
        // The screen width in pixels is divided by cell plus margin width. If these sum to 232 px,
        // a 1080 px screen gives 1080 / 232 = 4 columns.
        int cellwidth = getWidthInDp(116);
        int marginwidth = getWidthInDp(0);
        return (int) DisplayUtils.getWidthinPx(getActivity())
                / (cellwidth + marginwidth);
    }

    /**
     * Downloads the gif to cache directory from parsed json response
     *
     * @param gifItem, contains download url
     * @return true if a download was started
     */
    private boolean downloadGifToCache(GifItem gifItem) {
        String url = gifItem.getUrl();
        String fileId = url.substring(url.lastIndexOf('/') + 1, url.length());
        // Files are keyed by the URL's last segment, so two URLs ending in the same name share one
        // cache file.
        File file = new File(mCacheFolder, fileId);
        boolean isDownloading = false;
        // A file that already exists is never fetched again. Offline, nothing is queued and the
        // method returns false.
        if (!file.exists() && DisplayUtils.isNetworkAvailable(getActivity())) {
            GifResponseListener<File> gifResponseListener = new GifResponseListener<File>(this);
            GifRequest gifRequest = new GifRequest(gifItem.getUrl(), file, gifResponseListener,
                    mGifErrorListener);
            // The GIFLIST tag lets onDestroyView cancel all of these requests at once.
            gifRequest.setTag(GIFLIST);
            VolleyManager.getRequestQueue().add(gifRequest);
            isDownloading = true;
        }
        return isDownloading;
    }

    @Override
    public void onDestroyView() {
        // When the recycler grid shows, this cancels tagged downloads, then pauses and releases
        // each attached cell's movie view. Otherwise it nulls the web view reference, so
        // GifResponseListener callbacks that arrive later skip their script call.
        if (mGifRecyclerView.getVisibility() == View.VISIBLE) {
            VolleyManager.getRequestQueue().cancelAll(GIFLIST);
            for (int i = 0; i < mGifRecyclerView.getChildCount(); i++) {
                View child = mGifRecyclerView.getChildAt(i);
                APXGifMovieView gifMovieView = (APXGifMovieView) child.findViewById(R.id.movie_gif);
                gifMovieView.setPaused(true);
                gifMovieView.release();
            }
        } else {
            mWebView = null;
        }
        super.onDestroyView();
    }
}
