/*
 * Holds one circular page as read from JSON: its id, the circular it belongs to, the identifier of
 * its PDF cover and its spots.
 */
package com.velrivel.android.consumer.model.circularpages;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of a circular, with its PDF cover and tappable spots.
 */
public class Page {

    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("circular_id")
    @Expose
    private String circularId;
    @SerializedName("cover_pdf_identifier")
    @Expose
    private String coverPdfIdentifier;
    /**
     * Has no default, so a page without a spots key gives null from getSpots rather than an empty
     * list.
     */
    @SerializedName("spots")
    @Expose
    private List<Spot> spots;

    public String getId() {
        return id;
    }

    public String getCircularId() {
        return circularId;
    }

    public String getCoverPdfIdentifier() {
        return coverPdfIdentifier;
    }

    public List<Spot> getSpots() {
        return spots;
    }
}
