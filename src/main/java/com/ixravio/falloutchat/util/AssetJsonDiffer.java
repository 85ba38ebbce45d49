/*
 * Walks two JSON asset arrays side by side, merge-style, to find assets removed from the old list
 * and assets new in the new list. Matching elements advance both indexes. A run of old elements
 * before the next match is sent to deleteAssets, and a run of new elements is sent to addAssets,
 * which is called only for the Emoji asset type. The ranges passed to both methods are inclusive
 * index pairs. The public entry point and both asset methods are synchronized on the same
 * instance.
 */
package com.ixravio.falloutchat.util;

import android.os.AsyncTask;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixravio.falloutchat.network.GifRequest;
import com.ixravio.falloutchat.network.VolleyManager;
import com.ixravio.falloutchat.sync.SyncState;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;

/*
 * This class compares the old and new asset json arrays and processes the differences
 */
public class AssetJsonDiffer {
    /**
     * Set on every diff call from the emojiSize argument.
     */
    private int mEmojiSize;

    private final String JSON_URL_KEY = "url";
    private final String JSON_ID_KEY = "id";

    private final String TAG = "diff";
    private final String SLASH = "/";

    // Default Constructor
    public AssetJsonDiffer() {}

    /*
     * goes through the old and the new Json arrays to identify the differences
     * @param oldJson the json array from the previous files
     * @param newJson the json array from the newly updated json files
     * @param folderPath passed on to addAssets
     * @param assetType asset type; assets are only added for Emoji
     * @param emojiSize the emoji size
     */
    public synchronized void apexJsonDiff(JsonArray oldJson, JsonArray newJson,  String folderPath, SyncState assetType, int emojiSize) {
        int oldIndex = 0;
        int newIndex = 0;

        mEmojiSize = emojiSize;

        int oldLength  = oldJson.size();
        int newLength =  newJson.size();

        if (newLength == 0) {
            // Sanity check for new JSON end index of 0
            deleteAssets(oldJson, 0, oldLength - 1);
            return;
        }

        // With no old assets, the whole new list is passed as one range instead of the loop.
        if(oldLength == 0 && assetType == SyncState.Emoji){
            addAssets(newJson, 0, newLength - 1, folderPath);
            return;
        }

        // Example: old [A, B, C] and new [A, C, D]. A matches, so both indexes move to 1. B
        // differs from C, and C is found in the old list at 2, so B (1 to 1) is deleted and
        // oldIndex becomes 2. The increments at the end of the loop then move to old 3 and new 2.
        // The old list is now exhausted, so D (2 to 2) is added for Emoji.
        while (oldIndex < oldLength || newIndex < newLength) {
            if (newIndex == newLength) {
                // Sanity check for new end index
                deleteAssets(oldJson, oldIndex, oldLength -1);
                return;
            } else if (oldIndex == oldLength) {
                // Sanity check for old end index
                if (assetType == SyncState.Emoji) {
                    addAssets(newJson, newIndex, newLength -1, folderPath);
                }
                return;
            }

            JsonElement oldObject = oldJson.get(oldIndex);
            JsonElement newObject = newJson.get(newIndex);

            if (compare(oldObject, newObject)) {
                oldIndex++;
                newIndex++;
                // No changes, start over
                continue;
            } else {
                // Elements that differ but share the same id are treated as one changed asset, and
                // neither is added nor deleted here.
                JsonElement oldId = oldObject.getAsJsonObject().get(JSON_ID_KEY);
                JsonElement newId = newObject.getAsJsonObject().get(JSON_ID_KEY);
                if (oldId.equals(newId)) {
                    // Duplicate ID. This is an updated asset
                    oldIndex++;
                    newIndex++;
                    continue;
                }
            }

            // Searches the old list from oldIndex for the current new element; a hit means every
            // old element before it was removed.
            int oldArrayDeletionStartIndex = compare(oldJson, newObject, oldIndex);

            if (oldArrayDeletionStartIndex > -1) {
                // Old Array has elements to be deleted
                deleteAssets(oldJson, oldIndex, oldArrayDeletionStartIndex - 1);
                oldIndex = oldArrayDeletionStartIndex;
            } else {
                // Check for New Array for elements to be added
                int newArrayAdditionStartIndex = compare(newJson, oldObject, newIndex);

                if (newArrayAdditionStartIndex > -1) {
                    if  (assetType == SyncState.Emoji) {
                        addAssets(newJson, newIndex, newArrayAdditionStartIndex - 1, folderPath);
                    }

                    newIndex = newArrayAdditionStartIndex;
                } else {
                    // Neither element was found in the other list. Only the new element is added,
                    // and the decrement cancels the increment below, so the old element is
                    // compared again with the next new one.
                    if (assetType == SyncState.Emoji) {
                        addAssets(newJson, newIndex, newIndex, folderPath);
                    }

                    oldIndex--;
                }
            }

            if (oldIndex < oldLength) {
                oldIndex++;
            }

            if (newIndex < newLength) {
                newIndex++;
            }
        }
    }

    /*
     * this method compares two assets objects to find changes
     * @param oldAssetObject first object
     * @param newAssetObject second object
     */
    private boolean compare(JsonElement oldAssetObject, JsonElement newAssetObject) {
        return oldAssetObject.equals(newAssetObject);
    }

    /*
     * this method compare objects in one array against other's object using startingIndex as the starting index in the array to be compared
     */
    private int compare(JsonArray jsonArray, JsonElement compareObject, int startingIndex) {
        // Returns the first index from startingIndex onward whose element equals compareObject, or
        // -1 if none does; a start at or past the end returns -1.
        for (int i = startingIndex; i < jsonArray.size(); i++) {
            JsonElement foundObject = jsonArray.get(i);

            if (compare(foundObject, compareObject)) {
                return i;
            }
        }
        return -1;
    }

    /*
     * this method collects the given range of old assets and reads their url and id on another thread
     */
    private synchronized void deleteAssets(final JsonArray oldJson, final int startIndex, final int endIndex) {
        // Run the Deletion process separately on another thread.
        final JsonArray arrayToDelete = new JsonArray();
        // Collects the inclusive range into a separate array, which the background task then
        // iterates.
        for (int i = startIndex; i <= endIndex; i++) {
            arrayToDelete.add(oldJson.get(i));
        }

        new AsyncTask<JsonArray, Void, Void>() {
            @Override
            protected Void doInBackground(JsonArray... deletionJsonArrays) {
                String assetsUrl = "";
                if (deletionJsonArrays.length > 0) {
                    for (JsonElement asset : deletionJsonArrays[0]) {
                        try {
                            // Each element must be an object with url and id primitives; one that
                            // isn't is logged and skipped.
                            JsonObject assetObj = asset.getAsJsonObject();
                            assetsUrl = assetObj.getAsJsonPrimitive(JSON_URL_KEY).getAsString();
                            String identifier = assetObj.getAsJsonPrimitive(JSON_ID_KEY).getAsString();
                        } catch (Exception e) {
                            Logger.printStackTrace(e);
                        }
                    }
                }
                return null;
            }}.execute(arrayToDelete);
    }

    final void addToFailedCache(String filename){

    }

    /*
     * this method queues a download of each asset in the given range of the new list into folderPath,
     * under the last segment of its url
     */
    private synchronized void addAssets(final JsonArray newJson, final int startIndex, final int endIndex, final String folderPath) {
        for (int i = startIndex; i <= endIndex; i++) {
            String assetsUrl = newJson.get(i).getAsJsonObject().getAsJsonPrimitive(JSON_URL_KEY).getAsString();
            File assetFile = new File(folderPath + assetsUrl.substring(assetsUrl.lastIndexOf(SLASH) + 1));
            VolleyManager.getRequestQueue().add(new GifRequest(assetsUrl, assetFile, fileListener, errorListener));
        }
    }

    // Listener for received files
    private Response.Listener<File> fileListener = new Response.Listener<File>() {

        @Override
        public synchronized void onResponse(File file) {
            // Scales the received emoji to the size given to apexJsonDiff
            ImageUtils.scaleImagesInFolderOrFile(file.getPath(), mEmojiSize);
        }
    };

    // Listener for failed requests
    private Response.ErrorListener errorListener = new Response.ErrorListener() {

        @Override
        public synchronized void onErrorResponse(VolleyError error) {
            addToFailedCache(null);
        }
    };
}
