/*
 * Shows one page of emoji in a grid and posts the tapped one to the host. Each bind derives a file
 * name from the emoji URL and runs an AsyncTask. If the file is already in the emoji storage
 * folder, it is decoded in the background and faded in by onPostExecute. Otherwise a GifRequest
 * downloads it to that file, and an EmojiDownloadListener shows it when the download completes.
 * The progress bar is shown at bind time and hidden by whichever of these two paths fills the
 * image. Taps reach onClick, which passes the tag and drawable to the context as an EmojiCallback.
 */
package com.ixravio.falloutchat.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixravio.falloutchat.R;
import com.ixravio.falloutchat.editfield.EmojiCallback;
import com.ixravio.falloutchat.data.EmojiItem;
import com.ixravio.falloutchat.editfield.EmojiPagerFragment;
import com.ixravio.falloutchat.network.GifRequest;
import com.ixravio.falloutchat.network.VolleyManager;
import com.ixravio.falloutchat.sync.AssetFileManager;
import com.ixravio.falloutchat.util.Logger;

import java.io.File;
import java.util.List;

/**
 * Emoji grid adapter
 */
public class EmojiGridAdapter extends RecyclerView.Adapter<EmojiViewHolder> implements View.OnClickListener {

    final String TAG = getClass().getName();
    String mEmojiFileStoragePath;
    List<EmojiItem> mList;
    Context mContext;
    /**
     * Logs failed emoji downloads.
     */
    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public synchronized void onErrorResponse(VolleyError error) {
            Logger.e(TAG, "Volley Error " + error);
        }
    };
    boolean isLandscape;

    /**
     * Instantiates a new Emoji grid adapter.
     *
     * @param list        the list
     * @param context     the context
     * @param isLandscape whether the device is in landscape orientation
     */
    public EmojiGridAdapter(List<EmojiItem> list, Context context, boolean isLandscape) {

        mList = list;
        mContext = context;
        // Folder for stored emoji. File names built in onBindViewHolder begin with a slash, so
        // plain string concatenation with this path yields a path inside the folder.
        mEmojiFileStoragePath = AssetFileManager.getStoragePath(mContext) + "Emoji";
        this.isLandscape = isLandscape;
    }

    @Override
    public EmojiViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemLayoutView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.emoji_item, parent, false);
        return new EmojiViewHolder(this, itemLayoutView);
    }

    @Override
    public void onBindViewHolder(EmojiViewHolder holder, int position) {
        EmojiItem emojiItem = mList.get(position);
        // A recycled cell drops the image of its earlier item until its own one is loaded.
        holder.ivHolder.setImageDrawable(null);
        // Items without a URL get no tag, image load or click listener here, and keep no earlier
        // tag.
        if (emojiItem.getUrl() == null) {
            holder.ivHolder.setTag(null);
        } else {
            // The substring keeps the last slash: for a URL ending in faces/smile.png the name is
            // "/smile.png".
            String emojiFileName = emojiItem.getUrl().
                    substring(emojiItem.getUrl().lastIndexOf(SLASH),
                            emojiItem.getUrl().length());
            ImageView emojiImage = holder.ivHolder;
            // This tag is what onClick later sends as the emoji name, so it includes the leading
            // slash.
            emojiImage.setTag(emojiFileName);
            loadEmojiToGrid(emojiImage, emojiFileName, emojiItem.getUrl(), holder);
            emojiImage.setOnClickListener(this);
        }
    }

    private static final String SLASH = "/";

    /**
     * Fade-in length in milliseconds, also read by EmojiDownloadListener.
     */
    final int ANIMATION_DURATION = 500;

    /**
     * Loads the emoji from storage, or downloads it when it is not stored yet.
     *
     * @param emojiImage    the emoji image
     * @param emojiFileName the emoji file name
     * @param emojiUrl      the emoji url
     * @param holder        the view holder
     */
    private void loadEmojiToGrid(final ImageView emojiImage, final String emojiFileName, final String emojiUrl, final EmojiViewHolder holder) {

        // File(parent, child) still resolves a child starting with a slash under the folder, so
        // this matches the concatenated path that decodeFile uses.
        final File emojiFile = new File(mEmojiFileStoragePath, emojiFileName);
        // Shown before the task starts; hidden in onPostExecute only after a successful decode, or
        // else by the download listener.
        holder.mProgressAnimation.setVisibility(View.VISIBLE);
        new AsyncTask<Void, Void, Void>() {

            // Written on the background thread and read in onPostExecute. It stays null when the
            // file was missing and a download was queued instead.
            Bitmap mEmoji;

            @Override
            protected Void doInBackground(final Void... params) {


                try {
                    if (emojiFile.exists()) {

                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inDither = false;
                        options.inTempStorage = new byte[16 * 1024];
                        try {
                            // The first attempt uses default decoding; the options built above are
                            // used only for the retries after an OutOfMemoryError.
                            mEmoji = BitmapFactory.decodeFile(mEmojiFileStoragePath + emojiFileName);
                        } catch (OutOfMemoryError exception) {
                            // Requests garbage collection, then retries with no dithering and a 16
                            // KB temporary decode buffer; a second error triggers one more
                            // collection and a final attempt with no further catch.
                            System.gc();
                            exception.printStackTrace();
                            // Second time in a row
                            try {
                                mEmoji = BitmapFactory.decodeFile(mEmojiFileStoragePath + emojiFileName, options);
                            } catch (OutOfMemoryError ex) {
                                System.gc();
                                mEmoji = BitmapFactory.decodeFile(mEmojiFileStoragePath + emojiFileName, options);
                            }
                        }
                    } else {
                        // The request writes to emojiFile. The listener gets the holder and file
                        // name so it can decode the same path and fill this cell.
                        GifRequest gifRequest = new GifRequest(emojiUrl, emojiFile,
                                new EmojiDownloadListener(EmojiGridAdapter.this, holder, emojiFileName, emojiUrl), errorListener);
                        // The EMOJILIST tag lets the shared Volley queue cancel these requests
                        // as a group.
                        gifRequest.setTag(EmojiPagerFragment.EMOJILIST);
                        VolleyManager.getRequestQueue().add(gifRequest);
                    }
                } catch (Exception e) {
                    // Other exceptions are only logged, leaving the progress bar visible.
                    Logger.printStackTrace(e);
                }

                return null;
            }

            @Override
            protected void onPostExecute(final Void result) {
                // Null means either a download was queued or decoding returned null. In both cases
                // the cell is left to the listener or stays in its loading state. A cell that was
                // bound to another item meanwhile keeps that one.
                if (mEmoji != null && emojiFileName.equals(emojiImage.getTag())) {
                    holder.mProgressAnimation.setVisibility(View.GONE);
                    emojiImage.setAlpha(0f);
                    emojiImage.animate().alpha(1f).setDuration(ANIMATION_DURATION).start();
                    emojiImage.setImageBitmap(mEmoji);
                }
            }
        }.execute();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return (mList != null) ? mList.size() : 0;
    }

    @Override
    public void onClick(View view) {
        View emojiView;
        // A tap on a RelativeLayout container is resolved to its image child; a tap on the image
        // itself is used directly.
        if (view instanceof RelativeLayout) {
            emojiView = view.findViewById(R.id.emojiitemview);
        } else {
            emojiView = view;
        }
        String emojiName = (String) emojiView.getTag();
        // Only cells whose image has loaded are posted, and the cast requires the context to
        // implement EmojiCallback.
        if (((ImageView) emojiView).getDrawable() != null) {
            ((EmojiCallback) mContext).postEmoji(emojiName, ((ImageView) emojiView).getDrawable());
        }
    }
}
