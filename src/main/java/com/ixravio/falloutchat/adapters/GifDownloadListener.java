/*
 * Hands a downloaded GIF file to GifGridAdapter.updateGifGrid for the cell it was queued for,
 * while that cell still shows the same GIF. A null response is ignored; any other response is kept
 * as the file and treated as valid.
 */
package com.ixravio.falloutchat.adapters;

import com.android.volley.Response;

import java.io.File;

/**
 * The type Gif download listener.
 *
 * @param <T> the type parameter
 */
public class GifDownloadListener<T> implements Response.Listener<T> {
    private GifViewHolder mViewHolder;
    private String mUrl;
    private File mGifFile;

    final GifGridAdapter gifGridAdapter;

    /**
     * Instantiates a new Gif download listener.
     *
     * @param gifGridAdapter the owning adapter
     * @param gifViewHolder  the gif view holder
     * @param url            the url
     */
    public GifDownloadListener(GifGridAdapter gifGridAdapter, GifViewHolder gifViewHolder, String url) {
        this.gifGridAdapter = gifGridAdapter;
        mViewHolder = gifViewHolder;
        mUrl = url;
    }


    @Override
    public void onResponse(T response) {
        if (response != null) {
            // The cast requires the response to be a File at runtime; the adapter creates this
            // listener as GifDownloadListener<File>.
            mGifFile = (File) response;

            isFileMd5EqualsServer(true);

        }
    }


    /**
     * Shows the downloaded gif, or deletes the file when it is not valid.
     *
     * @param isValid whether the file is valid
     */
    public void isFileMd5EqualsServer(Boolean isValid) {
        if (isValid) {
            // A cell that was bound to another GIF since the download began keeps that one.
            if (mUrl.equals(mViewHolder.itemView.getTag())) {
                gifGridAdapter.updateGifGrid(mViewHolder, mGifFile);
            }
            // The holder reference is cleared after the first update, so the listener no longer
            // holds the cell's views.
            mViewHolder = null;
        } else {

            mGifFile.delete();
        }
    }

}
