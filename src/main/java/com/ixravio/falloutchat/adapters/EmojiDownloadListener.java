/*
 * Receives the completion of one emoji download and shows the result in the cell it was queued
 * for, while that cell still shows the same emoji. onResponse always reports the file as valid.
 * The shown path therefore fades out the progress bar, decodes the file from the adapter's storage
 * folder plus the stored name, and fades the image in. Volley delivers responses on the main
 * thread, so these view updates run there.
 */
package com.ixravio.falloutchat.adapters;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.android.volley.Response;

import java.io.File;

/**
 * Volley listener that shows a downloaded emoji in its grid cell.
 */
class EmojiDownloadListener implements Response.Listener<File> {
    EmojiViewHolder mHolder;
    private File mEmojiFile;
    private String mUrl;
    private String mFileName;

    final EmojiGridAdapter gridAdapter;

    /**
     * Instantiates a new EmojiDownloadListener.
     *
     * @param gridAdapter the owning adapter
     * @param viewHolder  the view holder
     * @param emojiName   the emoji file name
     * @param url         the url
     */
    public EmojiDownloadListener(EmojiGridAdapter gridAdapter, EmojiViewHolder viewHolder, String emojiName, String url) {
        this.gridAdapter = gridAdapter;
        mHolder = viewHolder;
        mFileName = emojiName;
        mUrl = url;

    }

    @Override
    public synchronized void onResponse(File response) {
        // The File argument is not read; the path is rebuilt from the adapter's folder and the
        // stored name.
        isFileMd5EqualsServer(true);
    }


    /**
     * Shows the downloaded emoji, or deletes the file when it is not valid.
     *
     * @param isValid whether the file is valid
     */
    public void isFileMd5EqualsServer(Boolean isValid) {
        // A cell that was bound to another emoji since the download began keeps that one.
        if (isValid && mFileName.equals(mHolder.ivHolder.getTag())) {
            // The bar is set to GONE only after its fade ends, using the adapter's 500 ms
            // duration.
            mHolder.mProgressAnimation.animate().alpha(0f).setDuration(gridAdapter.ANIMATION_DURATION).withEndAction(new Runnable() {
                @Override
                public void run() {
                    mHolder.mProgressAnimation.setVisibility(View.GONE);
                }
            }).start();
            // This is the same path the GifRequest wrote to, because the stored name begins with a
            // slash.
            Bitmap emoji = BitmapFactory.decodeFile(gridAdapter.mEmojiFileStoragePath + mFileName);
            mHolder.ivHolder.setAlpha(0f);
            mHolder.ivHolder.animate().alpha(1f).setDuration(gridAdapter.ANIMATION_DURATION).start();
            mHolder.ivHolder.setImageBitmap(emoji);
        } else if (!isValid) {

            mEmojiFile.delete();
        }
    }
}
