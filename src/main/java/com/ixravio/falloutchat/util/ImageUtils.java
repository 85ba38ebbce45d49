/*
 * Helpers that turn the chat text box into images, save or scale them as PNG files, copy a GIF
 * into the storage folder and share an image URI through the system chooser. File writes run on
 * AsyncTask background threads. Each successful write reports the saved path through a
 * StorageCompleteListener on the UI thread, so callers get results by callback rather than by
 * return value. combineImages and scaleImagesInFolderOrFile both hand their bitmaps to saveInFile,
 * which recycles each bitmap after writing it.
 */
package com.ixravio.falloutchat.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;

import com.ixravio.falloutchat.R;
import com.ixravio.falloutchat.sync.AssetFileManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class ImageUtils {
    public static final String MIME_TYPE_PNG = "image/png";
    public static final String MIME_TYPE_GIF = "image/gif";
    public static final String PNG_FILE_NAME = "CHAT.png";
    public static final String GIF_FILE_NAME = "CHAT.gif";
    /**
     * Draws the nine-patch background stretched to the text bitmap plus a margin on every side,
     * then draws the text on top, and schedules the result to be saved under fileName in the
     * storage folder. It returns true once saving is scheduled, not when the file is written. A
     * background that isn't a NinePatchDrawable throws, which is caught and yields false.
     */
    public static boolean combineImages(Drawable background, Bitmap fontImage, BitmapDrawable image, Context context, String fileName, boolean isLandscape, StorageCompleteListener listener) {
        boolean isReady = false;
        int dimension = DisplayUtils.getWidthInDp(9, isLandscape, context);

        // Example: a 300x200 text bitmap with a 20-pixel margin gives a 340x240 canvas, with the
        // text drawn at (20, 20).
        int width = fontImage.getWidth() + dimension*2;
        int height = fontImage.getHeight() + dimension*2;

        Bitmap combined = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        try {
            Canvas comboImage = new Canvas(combined);
            NinePatchDrawable ninePatch = (NinePatchDrawable) background;
            ninePatch.setBounds(new Rect(0, 0, width, height));
            ninePatch.draw(comboImage);

            comboImage.drawBitmap(fontImage, dimension, dimension, null);

            File chatFolder = AssetFileManager.getStorageFolder(context);

            File chat = new File(chatFolder, fileName);
            saveInFile(combined, chat, listener);

            isReady = true;
        } catch (Exception e){
            Logger.printStackTrace(e);
        }

        return isReady;
    }

    public static Bitmap convertTextBoxToImage(final EditText view, Context context) {
        // The cursor is hidden only while the drawing cache is read, so it doesn't appear in the
        // image; the returned bitmap is the view's own cache.
        view.setCursorVisible(false);
        view.buildDrawingCache();
        Bitmap bitmap = view.getDrawingCache();
        view.setCursorVisible(true);

        return bitmap;
    }

    public static void saveInFile(final Bitmap bitmap, final File file, final StorageCompleteListener listener)
    {
        new AsyncTask<Void, Void, String>(){
            @Override
            protected String doInBackground(Void... params) {
                try {
                    // Writes a lossless PNG and then recycles the bitmap, so callers must not use
                    // the bitmap once they pass it here.
                    FileOutputStream out = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.close();

                    bitmap.recycle();
                } catch (Exception e) {
                    Logger.printStackTrace(e);
                    // A failed write reports no path, so the listener is not called.
                    return null;
                }

                return file.getAbsolutePath();
            }

            @Override
            protected void onPostExecute(String path) {
                if(listener != null && path != null){
                    listener.onCompleteStorage(path);
                }
            }
        }.execute();
    }

    /**
     * Writes a bitmap to a byte array stream and returns it.
     * Will return null only if an exception is thrown.
     */
    public static byte[] getBitmapStream(Bitmap bitmap) {
        final ByteArrayOutputStream imageStream = new ByteArrayOutputStream();
        // PNG is lossless, so the encoder ignores the quality value 0.
        bitmap.compress(Bitmap.CompressFormat.PNG, 0, imageStream);
        byte[] bitmapdata = null;

        try {
            imageStream.flush();
            bitmapdata = imageStream.toByteArray();
            imageStream.close();
        } catch (IOException e) {
            Logger.printStackTrace(e);
        }
        return bitmapdata;
    }

    public static void imageShare(Context context, Uri imageUri, String type) {
        Intent shareIntent = new Intent();
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);

        // A null or empty type falls back to PNG.
        if (type == null || type.length() == 0) {
            type = MIME_TYPE_PNG;
        }
        shareIntent.setType(type);

        try {
            // Grants read and write access on the URI to every app that can take the send intent,
            // so whichever one the user picks can open it; failures are only logged.
            List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                context.grantUriPermission(packageName, imageUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }

        if (context != null) {
            String chooser = context.getResources().getString(R.string.chooseAnApplicationToShare);
            Intent intent = Intent.createChooser(shareIntent, chooser);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(intent);
        }
    }

    public static Bitmap textToBitmap(final EditText v, Point size) {
        // The EditText's parent must be a ScrollView, or this cast throws.
        final ScrollView container = (ScrollView) v.getParent();

        final ViewGroup.LayoutParams layoutParams = container.getLayoutParams();

        Bitmap bitmap;
        try {
            bitmap = Bitmap.createBitmap(size.x, size.y, Bitmap.Config.ARGB_8888);


        } catch (OutOfMemoryError e) {
            // On running out of memory, requests a garbage collection and retries once; a second
            // failure propagates to the caller.
            System.gc();
            bitmap = Bitmap.createBitmap(size.x, size.y, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(bitmap);

        v.setCursorVisible(false);
        // Re-lays out the container at its current bounds before drawing it, with the cursor
        // hidden so it isn't captured.
        container.layout(container.getLeft(), container.getTop(), container.getRight(), container.getBottom());
        container.draw(canvas);

        v.setCursorVisible(true);

        return bitmap;
    }

    public static void scaleImagesInFolderOrFile(String targetPath, int targetWidth){
        File target = new File(targetPath);
        // For a directory, every file inside is scaled and overwritten in place; any other path is
        // treated as a single image file.
        if (target.exists() && target.isDirectory())
        {
            for(File file : target.listFiles()) {
                Bitmap scaled = scaleImage(targetWidth, file.getAbsolutePath());
                saveInFile(scaled, file, null);
            }
        } else
        {
            Bitmap scaled = scaleImage(targetWidth, targetPath);
            saveInFile(scaled, target, null);
        }
    }

    public static Bitmap scaleImage(int targetWidth, String filePath) {
        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        // Scales to a square of targetWidth by targetWidth, so the aspect ratio isn't kept.
        return Bitmap.createScaledBitmap(bitmap, targetWidth, targetWidth, true);
    }

    /**
     * Emoji size in pixels, derived from 42 by DisplayUtils for portrait; the landscape variant
     * below passes true instead.
     */
    public static int getEmojiDimension(Context context) {
        return DisplayUtils.getWidthInDp(42, false, context);
    }

    public static int getEmojiDimensionLandscape(Context context) {
        return DisplayUtils.getWidthInDp(42, true, context);
    }

    /**
     * Copies the gif file into the storage folder as GIF_FILE_NAME
     *
     */
    public static void copyGifFile(final File sourceLocation, final Context context, final StorageCompleteListener listener)
    {
        new AsyncTask<Void, Void, String>(){
            @Override
            protected String doInBackground(Void... params) {
                try{
                    // The destination is created, and later overwritten, even when the source is
                    // missing; its path is still returned and reported.
                    File dstFile  = new File(AssetFileManager.getStorageFolder(context), GIF_FILE_NAME);
                    dstFile.createNewFile();

                    if (sourceLocation.exists()) {
                        InputStream in = new FileInputStream(sourceLocation);
                        OutputStream out = new FileOutputStream(dstFile);

                        // Copy the bits from input stream to output stream
                        byte[] buf = new byte[1024];
                        int len;
                        // Copies in 1024-byte chunks until read signals the end of the stream.
                        while ((len = in.read(buf)) > 0) {
                            out.write(buf, 0, len);
                        }
                        in.close();
                        out.close();
                        Logger.v("", "Copy file successful.");
                    } else {
                        Logger.e("", "Copy file failed. Source file missing.");
                    }

                    return dstFile.getAbsolutePath();
                } catch (NullPointerException npe){
                    npe.printStackTrace();
                } catch (Exception e){
                    e.printStackTrace();
                }

                // Any exception leads here, and the null path keeps the listener from being
                // called.
                return null;
            }

            @Override
            protected void onPostExecute(String path) {
                if(listener != null && path != null){
                    listener.onCompleteStorage(path);
                }
            }
        }.execute();
    }
}
