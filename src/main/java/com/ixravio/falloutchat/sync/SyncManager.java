/*
 * Runs asset synchronisation as a chain of asynchronous steps, tracked in mCurrentState.
 * syncAssets fetches the server manifest, and handleServerResponse parses each reply together with
 * the matching local JSON file. compareManifest and compareManifestGif then compare the emoji and
 * gif values to decide whether the emoji list, and after it the gif list, must be downloaded. A
 * downloaded list goes through AssetJsonDiffer and is saved on a background task, and that task's
 * completion moves the sync to the next step. At the end, syncSuccess saves the server manifest
 * and notifies the listener; request errors, parse failures and write failures report the current
 * step instead.
 */
package com.ixravio.falloutchat.sync;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixravio.falloutchat.R;
import com.ixravio.falloutchat.network.HttpRequests;
import com.ixravio.falloutchat.util.AssetJsonDiffer;
import com.ixravio.falloutchat.util.ImageUtils;
import com.ixravio.falloutchat.util.Logger;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Locale;

public class SyncManager {

    // The system property "sync.server" points the sync at another server, such as a local one.
    private final String PRODUCTION_SERVER_BASE = System.getProperty("sync.server", "https://api.prod.example/api-chat/v1/");
    private final String STAGING_SERVER_BASE = "http://origin.staging.example/api-chat/v1/";
    private final String DEVELOPMENT_SERVER_BASE = "http://api.dev.example/api-chat/v1/";

    private final String MANIFEST_RELATIVE = "manifest/?";
    private final String EMOJI_RELATIVE = "emojis/?";
    private final String GIF_RELATIVE = "gifs/?";
    private final String EULA_RELATIVE = "eula/?";
    private final String PROMO_RELATIVE = "promo/?";

    private final String LOCAL_TEMP_LOCATION = "temp";
    /**
     * ResponseListener also logs under this package-visible tag.
     */
    String TAG = getClass().getName();

    public static String JSON_MANIFEST_EMOJI = "emoji";
    public static String JSON_MANIFEST_GIF = "gif";
    public static String JSON_MANIFEST_PROMOTION = "promo";
    public static String JSON_MANIFEST_EULA = "eula";

    /**
     * Step the sync is in. Every response, error and save callback branches on it, so it must be
     * set before each request is issued.
     */
    SyncState mCurrentState;
    SyncListener mSyncStatusListener;
    Context mContext;
    /**
     * Both parsed manifests are kept so compareManifestGif can run later from the emoji save
     * callback without arguments.
     */
    private JsonObject mJsonManifestServer;
    private JsonObject mJsonManifestLocal;
    private NetworkMode mCurrentNetworkMode;
    private ConnectionMode mConnectionMode;
    /**
     * Raw server manifest text, written to manifest.json only by syncSuccess.
     */
    private String mManifestJson;

    /**
     * Emoji dimension from ImageUtils, passed to AssetJsonDiffer during comparisons.
     */
    private int mEmojiSize;

    /**
     * Builds every request URL once. The query is the default locale plus the density bucket, for
     * example lang=en_US&device=xhdpi after base + manifest/?. The EULA URL gets only the locale.
     * The locale is URL-encoded, so a script such as zh_CN_#Hans keeps its # out of the fragment.
     */
    public SyncManager(Context context) {
        this.mContext = context;
        mEmojiSize = ImageUtils.getEmojiDimension(mContext);
        mCurrentNetworkMode = NetworkMode.Volley;
        mConnectionMode = ConnectionMode.PRODUCTION;
        String languageLocale = Uri.encode(Locale.getDefault().toString());
        // Dimension resource value in pixels, which getDeviceDensity uses to promote density
        // buckets.
        float tabletDensity = mContext.getResources().getDimension(R.dimen.is_xhdpi_tablet);
        String deviceDensity = AssetFileManager.getDeviceDensity(mContext.getResources().getDisplayMetrics(), tabletDensity);
        StringBuilder paramsBuilder = new StringBuilder();
        paramsBuilder.append("lang=")
                .append(languageLocale)
                .append("&device=")
                .append(deviceDensity);

        // mConnectionMode is assigned PRODUCTION just above, so only that branch runs here.
        switch (mConnectionMode) {
            case PRODUCTION:
                urlManifestServer = PRODUCTION_SERVER_BASE + MANIFEST_RELATIVE + paramsBuilder;
                urlEmojiServer = PRODUCTION_SERVER_BASE + EMOJI_RELATIVE + paramsBuilder;
                urlGifServer = PRODUCTION_SERVER_BASE + GIF_RELATIVE + paramsBuilder;
                urlEulaServer = PRODUCTION_SERVER_BASE + EULA_RELATIVE + languageLocale;
                break;
            case STAGING:
                urlManifestServer = STAGING_SERVER_BASE + MANIFEST_RELATIVE + paramsBuilder;
                urlEmojiServer = STAGING_SERVER_BASE + EMOJI_RELATIVE + paramsBuilder.toString();
                urlGifServer = STAGING_SERVER_BASE + GIF_RELATIVE + paramsBuilder;
                urlEulaServer = STAGING_SERVER_BASE + EULA_RELATIVE + languageLocale;
                break;
            case DEVELOPMENT:
                urlManifestServer = DEVELOPMENT_SERVER_BASE + MANIFEST_RELATIVE + paramsBuilder;
                urlEmojiServer = DEVELOPMENT_SERVER_BASE + EMOJI_RELATIVE + paramsBuilder.toString();
                urlGifServer = DEVELOPMENT_SERVER_BASE + GIF_RELATIVE + paramsBuilder;
                urlEulaServer = DEVELOPMENT_SERVER_BASE + EULA_RELATIVE + languageLocale;
                break;
        }

    }

    private String urlManifestServer;
    private String urlEmojiServer;
    private String urlGifServer;
    private String urlEulaServer;
    private String urlPromoServer;

    /**
     * Entry point: stores the listener that every later callback uses, then requests the manifest.
     * The reply is compared with the local manifest.json.
     */
    public void syncAssets(SyncListener syncListener) {
        this.mSyncStatusListener = syncListener;
        mCurrentState = SyncState.Manifest;
        Response.Listener<String> stringResponseListener = new ResponseListener<>(this, AssetFileManager.MANIFEST_LOCAL);
        HttpRequests.requestGetMethod(urlManifestServer, stringResponseListener, errorListener);
    }

    /**
     * Shared by every request, so a failure reports whichever step was current when its request
     * failed.
     */
    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            Logger.d("error", "Error in Volley resp " + error);
            Logger.d(TAG, "current state " + mCurrentState);
            mSyncStatusListener.onSyncFailure(mCurrentState);
        }
    };

    /**
     * If either manifest lacks an emoji value, or the two values are equal, the emoji download is
     * skipped and the gif check runs. For example, local 3 and server 4 trigger an emoji list
     * request. A non-primitive value throws, and handleServerResponse turns that into a failure.
     */
    private void compareManifest(JsonObject local, JsonObject server) {

        JsonPrimitive emojiLocalJsonPrimitive = local.getAsJsonPrimitive(JSON_MANIFEST_EMOJI);
        JsonPrimitive emojiServerJsonPrimitive = server.getAsJsonPrimitive(JSON_MANIFEST_EMOJI);
        if (emojiLocalJsonPrimitive == null || emojiServerJsonPrimitive == null
                || emojiLocalJsonPrimitive.equals(emojiServerJsonPrimitive)) {
            compareManifestGif();
        } else {
            mCurrentState = SyncState.Emoji;
            Response.Listener<String> stringResponseListener = new ResponseListener<>(this, AssetFileManager.EMOJI_LOCAL);
            downloadServerJson(urlEmojiServer, stringResponseListener);
        }
    }

    /**
     * Emoji assets go under the persistent asset/Emoji/ folder and gif assets in the cache folder,
     * where GifGridAdapter and GifFragment keep them. Both lists must be JSON arrays, otherwise
     * getAsJsonArray throws and the step fails.
     */
    private void compareAssets(JsonElement server, JsonElement local, String serverJson) {
        String assetFolder = (mCurrentState == SyncState.Emoji) ? AssetFileManager.getStoragePath(mContext) + AssetFileManager.ASSET_EMOJI_FOLDER + File.separator :
                AssetFileManager.getCacheFolder(mContext) + File.separator;
        AssetJsonDiffer jsonDiffer = new AssetJsonDiffer();
        jsonDiffer.apexJsonDiff(local.getAsJsonArray(), server.getAsJsonArray(), assetFolder, mCurrentState, mEmojiSize);
        // Saving starts a background write whose onPostExecute moves the sync on, so nothing
        // follows here.
        if (mCurrentState == SyncState.Emoji) {
            storeJsonInExternalStorage(serverJson, AssetFileManager.EMOJI_LOCAL);
        }
        if (mCurrentState == SyncState.Gif) {
            storeJsonInExternalStorage(serverJson, AssetFileManager.GIF_LOCAL);
        }
    }

    /**
     * Uses the same skip rule as the emoji check, applied to the stored manifests. Called from
     * compareManifest and again from the emoji save callback, so it relies on the fields set by
     * handleServerResponse.
     */
    final void compareManifestGif() {

        JsonPrimitive gifServerJsonPrimitive = mJsonManifestServer.getAsJsonPrimitive(JSON_MANIFEST_GIF);
        JsonPrimitive gifLocalJsonPrimitive = mJsonManifestLocal.getAsJsonPrimitive(JSON_MANIFEST_GIF);
        if (gifServerJsonPrimitive == null || gifLocalJsonPrimitive == null
                || gifServerJsonPrimitive.equals(gifLocalJsonPrimitive)) {
            syncSuccess();
        } else {
            mCurrentState = SyncState.Gif;
            Response.Listener<String> stringResponseListener = new ResponseListener<>(this, AssetFileManager.GIF_LOCAL);
            downloadServerJson(urlGifServer, stringResponseListener);
        }
    }

    /**
     * Writes messageString to asset/JSON/<fileName> on a background thread, then continues on the
     * main thread. After an emoji save it checks gifs, and after a gif save it finishes. A
     * manifest save runs with state Complete and so triggers nothing further.
     */
    void storeJsonInExternalStorage(String messageString, String fileName) {
        AsyncTask<String, Void, Boolean> saveTask = new AsyncTask<String, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(String... params) {

                String serverJson = params[0];
                String fileNameLocal = params[1];

                File manifestFile = new File(AssetFileManager.getStoragePath(mContext) + AssetFileManager.ASSET_JSON_FOLDER + File.separator + fileNameLocal);
                try {
                    // FileWriter replaces the whole file. The JSON folder must already exist,
                    // otherwise this throws and the current step fails.
                    try (BufferedWriter bw = new BufferedWriter(new FileWriter(manifestFile))) {
                        bw.write(serverJson);
                    }
                } catch (IOException e) {
                    Logger.d(TAG, e.getMessage());
                    Logger.printStackTrace(e);
                    return false;
                }

                return true;
            }

            @Override
            protected void onPostExecute(Boolean saved) {
                if (!saved) {
                    mSyncStatusListener.onSyncFailure(mCurrentState);
                    return;
                } else {
                    if (mCurrentState == SyncState.Emoji) {
                        compareManifestGif();
                    } else if (mCurrentState == SyncState.Gif) {
                        // syncSuccess sets Complete as well, so the callback of the manifest save
                        // that it starts matches neither branch and the chain stops.
                        mCurrentState = SyncState.Complete;
                        syncSuccess();
                    }
                }
            }
        };
        // Arrives in doInBackground as params[0], the content, and params[1], the file name.
        saveTask.execute(messageString, fileName);
    }

    protected void downloadServerJson(String url, Response.Listener<String> stringResponseListener) {
        HttpRequests.requestGetMethod(url, stringResponseListener, errorListener);
    }

    /**
     * Parses the server reply and the local file of the same name; each must be an object or an
     * array. It then dispatches on the current step. Any exception, including a missing local file
     * (readLocalJson returns null, which the parser rejects), becomes a failure of the current
     * step.
     */
    final void handleServerResponse(String serverJson, String localJsonName) {

        try {

            JsonElement server = new JsonParser().parse(serverJson);
            String fileLocalPath = AssetFileManager.getStoragePath(mContext) + AssetFileManager.ASSET_JSON_FOLDER + File.separator + localJsonName;
            JsonElement local = new JsonParser().parse(AssetFileManager.readLocalJson(fileLocalPath));
            if (server == null || !(server.isJsonObject() || server.isJsonArray())
                    || local == null || !(local.isJsonObject() || local.isJsonArray())
                    ) {
                mSyncStatusListener.onSyncFailure(mCurrentState);
                return;
            }

            if (mCurrentState == SyncState.Manifest) {
                mJsonManifestServer = server.getAsJsonObject();
                mJsonManifestLocal = local.getAsJsonObject();
                // Kept until syncSuccess, so the local manifest is only replaced once both lists
                // have been handled.
                mManifestJson = serverJson;
                compareManifest(local.getAsJsonObject(), server.getAsJsonObject());
            } else if (mCurrentState == SyncState.Emoji) {
                compareAssets(server, local, serverJson);
            } else if (mCurrentState == SyncState.Gif) {
                compareAssets(server, local, serverJson);
            }

        } catch (Exception e) {
            Logger.printStackTrace(e);
            mSyncStatusListener.onSyncFailure(mCurrentState);
        }
    }

    /**
     * Success is reported immediately, while the manifest write still runs in the background.
     */
    final void syncSuccess() {
        mCurrentState = SyncState.Complete;
        storeJsonInExternalStorage(mManifestJson, AssetFileManager.MANIFEST_LOCAL);
        mSyncStatusListener.onSyncSuccess();
    }
}
