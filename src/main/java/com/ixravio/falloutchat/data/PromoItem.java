/*
 * Gson model for one promo entry of promo.json: title, description, link title, image URL and the
 * platform names it is offered on.
 */
package com.ixravio.falloutchat.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PromoItem {

    @SerializedName("title")
    private String title;
    @SerializedName("description")
    private String description;
    @SerializedName("link_title")
    private String linkTitle;
    @SerializedName("image")
    private String image;
    @SerializedName("platforms")
    private List<String> platforms;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getLinkTitle() {
        return linkTitle;
    }

    public String getImage() {
        return image;
    }

    public List<String> getPlatforms() {
        return platforms;
    }
}
