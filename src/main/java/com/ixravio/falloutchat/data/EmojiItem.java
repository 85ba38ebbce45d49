/*
 * Gson model for one entry of emoji.json: an id and the URL of its image file.
 */
package com.ixravio.falloutchat.data;

import com.google.gson.annotations.SerializedName;

public class EmojiItem {

    @SerializedName("id")
    private String id;
    @SerializedName("url")
    private String url;

    public String getUrl() {
        return url;
    }
}
