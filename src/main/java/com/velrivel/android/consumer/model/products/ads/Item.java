/*
 * Holds one Gson-mapped record with a product id, two tracking URLs, an ordering number and a
 * nested list of Product records, read and written through plain getters and setters.
 */
package com.velrivel.android.consumer.model.products.ads;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Item {

    @SerializedName("product_id")
    @Expose
    private String productId;

    @SerializedName("interaction_track_url")
    @Expose
    private String interactionTrackUrl;

    /**
     * The JSON key track_url fills a field of the same name, which getTrackUrl and setTrackUrl
     * expose.
     */
    @SerializedName("track_url")
    @Expose
    private String track_url;

    /**
     * Stays null, not empty, until JSON or setProducts supplies a list, so callers must null-check
     * getProducts.
     */
    @SerializedName("products")
    @Expose
    private List<Product> products = null;

    @SerializedName("sequence")
    @Expose
    private Integer sequence;

    /**
     * Returns an empty string in place of null, while the other getters here return the raw value.
     */
    public String getProductId() {
        if (productId == null)
            return "";
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getInteractionTrackUrl() {
        return interactionTrackUrl;
    }

    public void setInteractionTrackUrl(String interactionTrackUrl) {
        this.interactionTrackUrl = interactionTrackUrl;
    }

    public String getTrackUrl() {
        return track_url;
    }

    public void setTrackUrl(String track_url) {
        this.track_url = track_url;
    }

    public List<Product> getProducts() {
        return products;
    }

    public void setProducts(List<Product> products) {
        this.products = products;
    }

    public Integer getSequence() {
        return sequence;
    }

    public void setSequence(Integer sequence) {
        this.sequence = sequence;
    }

}
