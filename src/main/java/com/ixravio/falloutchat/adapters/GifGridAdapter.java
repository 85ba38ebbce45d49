/*
 * Fills a grid of GIF cells, each sized to the width and height given to the constructor. Binding
 * resets a cell to a loading state and looks for its GIF in the app cache folder, under the last
 * path segment of the URL. A cached file is attached at once through updateGifGrid. Otherwise a
 * GifRequest downloads the file there, and GifDownloadListener calls updateGifGrid when it
 * arrives. Tapping a GIF copies its file and shares the copy.
 */
package com.ixravio.falloutchat.adapters;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixravio.falloutchat.R;
import com.ixravio.falloutchat.data.GifItem;
import com.ixravio.falloutchat.editfield.GifFragment;
import com.ixravio.falloutchat.network.GifRequest;
import com.ixravio.falloutchat.network.VolleyManager;
import com.ixravio.falloutchat.sync.AssetFileManager;
import com.ixravio.falloutchat.util.ImageUtils;
import com.ixravio.falloutchat.util.Logger;
import com.ixravio.falloutchat.util.StorageCompleteListener;
import com.ixravio.falloutchat.view.APXGifMovieView;

import java.io.File;
import java.util.ArrayList;

public class GifGridAdapter extends RecyclerView.Adapter<GifViewHolder> implements View.OnClickListener {

    private ArrayList<GifItem> mGifList;
    Context mContext;

    /**
     * Applied, together with the measured height, to every cell's layout on each bind, so all
     * cells share one size.
     */
    private final int mMeasuredWidth;

    public boolean isLandscape = false;

    private final int mMeasuredHeight;

    /**
     * Download failures are only logged, and the cell stays in its loading state.
     */
    private Response.ErrorListener mGifErrorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
            Logger.e("", "Failed to load the file");
        }
    };

    /**
     * Gif grid adapter
     *
     * @param gifList        the gif list
     * @param context        the context
     * @param measuredWidth  the measured width
     * @param measuredHeight the measured height
     */
    public GifGridAdapter(ArrayList<GifItem> gifList, Context context, int measuredWidth, int measuredHeight) {

        mGifList = gifList;
        mContext = context;
        mMeasuredWidth = measuredWidth;
        mMeasuredHeight = measuredHeight;
    }

    @Override
    public GifViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemLayoutView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.giflist, new RelativeLayout(mContext), false);
        return new GifViewHolder(this, itemLayoutView);
    }

    @Override
    public void onBindViewHolder(GifViewHolder holder, int position) {
        // A recycled holder may still show an earlier GIF, so it is hidden and the progress bar
        // shown until the new file is attached.
        holder.mMovieView.setVisibility(View.INVISIBLE);
        holder.mProgressAnimation.setVisibility(View.VISIBLE);
        holder.mMovieLayout.setBackground(mContext.getResources().getDrawable(R.drawable.gif_background));
        holder.mMovieLayout.getLayoutParams().width = mMeasuredWidth;
        holder.mMovieLayout.getLayoutParams().height = mMeasuredHeight;
        downloadGifToCache(position, holder);

    }

    @Override
    public int getItemCount() {
        return mGifList.size();
    }

    /**
     * Download gif to cache.
     *
     * @param position the position
     */
    private void downloadGifToCache(final int position, GifViewHolder viewHolder) {
        File cacheFolder = AssetFileManager.getCacheFolder(mContext);
        String gifUrl = mGifList.get(position).getUrl();
        // The +1 drops the slash, unlike the emoji names: a URL ending in anim/wave.gif gives
        // "wave.gif".
        int index = gifUrl.lastIndexOf('/') + 1;
        String gifFileName = gifUrl.substring(index, gifUrl.length());
        File gifFile = new File(cacheFolder.getPath(), gifFileName);
        // Marks which GIF the cell shows now, so that a late download for an earlier one skips it.
        viewHolder.itemView.setTag(gifUrl);
        // The file's existence is the only cache check, so an existing file is used as it is.
        if (!gifFile.exists()) {
            GifDownloadListener<File> gifDownloadListener = new GifDownloadListener<File>(this, viewHolder, gifUrl);
            GifRequest gifRequest = new GifRequest(gifUrl, gifFile, gifDownloadListener, mGifErrorListener);
            // The GIFLIST tag lets these requests be cancelled together on the shared queue.
            gifRequest.setTag(GifFragment.GIFLIST);
            VolleyManager.getRequestQueue().add(gifRequest);
        } else {
            updateGifGrid(viewHolder, gifFile);
        }
    }

    /**
     * Update gif grid.
     *
     * @param holder the holder
     * @param gifFile the gif file
     */
    final void updateGifGrid(GifViewHolder holder, File gifFile) {
        // Package-private so GifDownloadListener can call it after a download. The holder is
        // passed to the movie view along with the file.
        holder.mMovieView.setMovie(gifFile, holder);
        holder.mMovieView.setPaused(false);
        holder.mMovieView.setOnClickListener(this);
        // onClick copies the file at this absolute path; a view without a tag ignores taps.
        holder.mMovieView.setTag(gifFile.getAbsolutePath());
    }

    @Override
    public void onClick(View v) {
        // Copies the tapped GIF and shares the copy
        APXGifMovieView movieView = (APXGifMovieView) v;

        if (movieView.getTag() != null) {
            ImageUtils.copyGifFile(new File((String) movieView.getTag()), mContext, new StorageCompleteListener() {
                @Override
                public void onCompleteStorage(String filePath) {
                    File tempFile = new File(filePath);
                    // Sharing happens only if the copy exists when the storage callback fires, and
                    // it uses the MIME type image/gif.
                    if (tempFile.exists()) {
                        ImageUtils.imageShare(mContext, Uri.fromFile(tempFile), ImageUtils.MIME_TYPE_GIF);
                    }
                }
            });
        }
    }

}
