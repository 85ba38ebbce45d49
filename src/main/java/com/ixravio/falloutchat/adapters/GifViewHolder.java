/*
 * Holds the views of one GIF cell: the movie view that plays the file, its progress bar, and the
 * layout whose size and background GifGridAdapter sets on each bind. GifGridAdapter and
 * GifDownloadListener read the fields directly within the package, and the getters expose the same
 * views to other code.
 */
package com.ixravio.falloutchat.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.ixravio.falloutchat.R;
import com.ixravio.falloutchat.view.APXGifMovieView;

/**
 * ViewHolder for gif grid view in a list
 */
public class GifViewHolder extends RecyclerView.ViewHolder {
    APXGifMovieView mMovieView;
    ProgressBar mProgressAnimation;

    /**
     * Resized and given its background by the adapter on every bind.
     */
    final RelativeLayout mMovieLayout;
    private ImageView mSelector;
    final GifGridAdapter gifGridAdapter;

    /**
     * Instantiates a new Gif view holder.
     *
     * @param gifGridAdapter the owning adapter
     * @param convertView    the convert view
     */
    public GifViewHolder(GifGridAdapter gifGridAdapter, View convertView) {
        super(convertView);
        this.gifGridAdapter = gifGridAdapter;
        // Each lookup relies on the id being present in the giflist layout the adapter inflates; a
        // missing id leaves the field null.
        mMovieView = (APXGifMovieView) convertView.findViewById(R.id.movie_gif);
        mProgressAnimation = (ProgressBar) convertView.findViewById(R.id.progressBar);
        mMovieLayout = (RelativeLayout) convertView.findViewById(R.id.gifLayout);
        mSelector = (ImageView) convertView.findViewById(R.id.gifselector);

    }

    /**
     * Gets progress animation.
     *
     * @return the progress animation
     */
    public ProgressBar getProgressAnimation() {
        return mProgressAnimation;
    }

    /**
     * Gets movie view.
     *
     * @return the movie view
     */
    public APXGifMovieView getMovieView() {
        return mMovieView;
    }

    /**
     * Gets movie layout.
     *
     * @return the movie layout
     */
    public RelativeLayout getMovieLayout() {
        return mMovieLayout;
    }
}
