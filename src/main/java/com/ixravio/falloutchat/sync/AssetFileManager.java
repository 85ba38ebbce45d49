/*
 * Static helpers for the asset sync. They choose storage and cache directories, falling back to
 * internal ones; build the asset base path; read a local JSON file into a string; and map screen
 * density to a bucket name. The constants name the JSON files and folders that SyncManager joins
 * onto these paths.
 */
package com.ixravio.falloutchat.sync;

import android.content.Context;
import android.util.DisplayMetrics;

import com.ixravio.falloutchat.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class AssetFileManager {

    private static final String TAG = "APXAssetManager";
    public static final String ASSET_JSON_FOLDER = "JSON";
    public static final String MANIFEST_LOCAL = "manifest.json";
    public static final String EMOJI_LOCAL = "emoji.json";
    public static final String GIF_LOCAL = "gif.json";
    public static final String PROMO_LOCAL = "promo.json";
    public static final String LEGAL_LOCAL = "legal.json";

    public static final String ASSET_FOLDER = "asset";
    public static final String ASSET_EMOJI_FOLDER = "Emoji";
    public static final String ASSET_GIF_FOLDER = "Gif";


    public static final String ASSET_ZIP_PATH = "zip";
    public static final String ASSET_ZIP_FILE = "assets.zip";

    /**
     * Prefers the app-specific external files directory. Falls back to the internal files
     * directory when the external one is null or does not exist.
     */
    public static File getStorageFolder(Context context) {
        File folder = context.getExternalFilesDir(null);
        if (folder == null || !folder.exists()) {
            Logger.d("Robin", "External does not exist");
            folder = context.getFilesDir();
            Logger.d("Robin1", "storage phone " + folder.getAbsolutePath());
        }
        return folder;
    }

    /**
     * Falls back to the internal cache directory only when the external cache directory is null.
     */
    public static File getCacheFolder(Context context) {
        File cacheFolder = context.getExternalCacheDir();

        if (cacheFolder == null) {
            cacheFolder = context.getCacheDir();
        }

        return cacheFolder;
    }

    /**
     * Creates the gif folder inside the cache folder.
     *
     * @param context
     */
    public static void createCacheFolder(Context context) {
        File tempFolder = getCacheFolder(context);
        // Produces <cache>/Gif. mkdirs also creates missing parent directories and returns false
        // without error if the folder already exists.
        File appfolder = new File(tempFolder.getAbsolutePath() + File.separator + ASSET_GIF_FOLDER);
        appfolder.mkdirs();
    }

    public static String getStoragePath(Context context) {
        // Ends with a separator so callers can append folder names directly, for example
        // <storage>/asset/ + JSON + / + manifest.json.
        return getStorageFolder(context).getAbsolutePath() + File.separator + ASSET_FOLDER + File.separator;
    }

    /**
     * Returns the file decoded as UTF-8, or null when it cannot be opened or read. The buffer size
     * comes from available().
     */
    public static String readLocalJson(String filePath) {
        InputStream is;
        String json = null;
        try {

            is = new FileInputStream(new File(filePath));
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();

            json = new String(buffer, "UTF-8");

        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    public static String getDeviceDensity(DisplayMetrics displayMetrics, float tabletDensity) {
        // Maps the screen density to the density bucket name sent to the server.
        String deviceType;
        try {

            // Exact standard densities map directly, for example 240 dpi gives hdpi and 480 dpi
            // gives xxhdpi.
            switch (displayMetrics.densityDpi) {
                case DisplayMetrics.DENSITY_XXXHIGH:
                    deviceType = "xxxhdpi";
                    break;
                case DisplayMetrics.DENSITY_XXHIGH:
                    deviceType = "xxhdpi";
                    break;
                case DisplayMetrics.DENSITY_XHIGH:
                    deviceType = "xhdpi";
                    break;
                case DisplayMetrics.DENSITY_HIGH:
                    deviceType = "hdpi";
                    break;
                case DisplayMetrics.DENSITY_MEDIUM:
                    deviceType = "mdpi";
                    break;
                //densities not listed above
                default:
                    // Any other density above xxhdpi becomes xxxhdpi and anything at or below
                    // becomes mdpi. For example, 420 dpi lands here as mdpi and may be lifted below.
                    if (displayMetrics.densityDpi > DisplayMetrics.DENSITY_XXHIGH) deviceType = "xxxhdpi";
                    else deviceType = "mdpi";
                    break;

            }
            // tabletDensity above 1.0 promotes xhdpi one bucket to xxhdpi.
            if (deviceType.equals("xhdpi") && tabletDensity > 1.0) {
                deviceType = "xxhdpi";
            }

            // Any positive tabletDensity lifts mdpi to xhdpi. These checks run in order, so a
            // value lifted here is not promoted again to xxhdpi; for example, 420 dpi with
            // tabletDensity 2 ends as xhdpi.
            if (deviceType.equals("mdpi") && tabletDensity > 0.0) {
                deviceType = "xhdpi";
            }
        } catch (Exception e) {
            // Any error, such as a null displayMetrics, yields xhdpi instead of propagating.
            Logger.printStackTrace(e);
            //Fall back to xhdpi
            return "xhdpi";
        }

        return deviceType;
    }
}
