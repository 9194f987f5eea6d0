package com.velrivel.android.consumer.model.tags;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of tags.
 */
public class Tags {

    @SerializedName("total")
    @Expose
    private Integer total;

    @SerializedName("items")
    @Expose
    private List<Tag> items = new ArrayList<>();

    public Integer getTotal() {
        if (total == null) {
            return 0;
        }
        return total;
    }

    public List<Tag> getItems() {
        return items;
    }

    public Tag findById(String id) {
        if (items != null && id != null) {
            for (Tag tag : items) {
                if (id.equals(tag.getId())) {
                    return tag;
                }
            }
        }
        return null;
    }

    public Tag findByIdentifier(String identifier) {
        if (items != null && identifier != null) {
            for (Tag tag : items) {
                if (identifier.equals(tag.getIdentifier())) {
                    return tag;
                }
            }
        }
        return null;
    }
}
