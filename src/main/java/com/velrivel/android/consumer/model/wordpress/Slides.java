/*
 * Maps a JSON slide feed through Gson into a reported total and a list of Slide entries, each with
 * an image source, a title and a link.
 */
package com.velrivel.android.consumer.model.wordpress;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The intro slides served from the store's WordPress site.
 */
public class Slides {

    @SerializedName("total")
    @Expose
    private Integer total;

    @SerializedName("items")
    @Expose
    private List<Slide> items = new ArrayList<>();

    public Integer getTotal() {
        // A missing or null total reads as 0. The value comes from the payload and is not counted
        // from items.
        if (total == null) {
            return 0;
        }
        return total;
    }

    public List<Slide> getItems() {
        return items;
    }

    /**
     * One slide: its image, title and link.
     */
    public static class Slide {
        @SerializedName("src")
        @Expose
        private String src;
        @SerializedName("title")
        @Expose
        private String title;
        @SerializedName("link")
        @Expose
        private String link;

        public String getSrc() {
            return src;
        }

        public String getTitle() {
            return title;
        }

        public String getLink() {
            return link;
        }
    }
}
