/*
 * Exposes a JavaScript-callable method that takes a GIF URL and looks in the fragment's cache
 * folder for a file with the same name. If that file exists, ImageUtils copies it, and the
 * callback shares the copy with the "image/gif" type. If the cached file is absent, nothing
 * happens.
 */
package com.ixravio.falloutchat.editfield;

import android.net.Uri;
import android.webkit.JavascriptInterface;

import com.ixravio.falloutchat.util.ImageUtils;
import com.ixravio.falloutchat.util.StorageCompleteListener;

import java.io.File;

/**
 * JavaScript bridge that shares a cached GIF by the file name at the end of its URL.
 */
public class GifShareBridge {

    final GifFragment fragment;

    public GifShareBridge(final GifFragment frag) {

        fragment = frag;
    }

    @JavascriptInterface
    public void shareGif(final String gifUrl) {

        // The file name is the text after the last slash; a URL without a slash gives lastIndexOf
        // -1, so the whole string is used.
        final String fileName = gifUrl.substring(gifUrl.lastIndexOf('/') + 1, gifUrl.length());

        final File cacheFile = new File(this.fragment.mCacheFolder, fileName);

        if(cacheFile.exists()) {

            ImageUtils.copyGifFile(cacheFile, this.fragment.getActivity(), new StorageCompleteListener() {
                @Override
                public void onCompleteStorage(String fullName) {
                    // The callback only receives a path, so the copy's existence is checked before
                    // sharing.
                    final File finalFile = new File(fullName);
                    if (finalFile.exists())
                        ImageUtils.imageShare(fragment.getActivity(), Uri.fromFile(finalFile), ImageUtils.MIME_TYPE_GIF);
                }
            });
        }
    }
}
