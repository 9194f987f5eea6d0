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

    /**
     * Absent total reads 0. It is the response's count, not the size of items.
     */
    public Integer getTotal() {
        if (total == null) {
            return 0;
        }
        return total;
    }

    public List<Tag> getItems() {
        return items;
    }

    /** The tag with that id; a blank tag (no identifier) when none has it, as for a product without a status. */
    public Tag findById(String id) {
        if (items != null && id != null) {
            for (Tag tag : items) {
                if (id.equals(tag.getId())) {
                    return tag;
                }
            }
        }
        return new Tag();
    }

    /**
     * Unlike findById, this returns null when nothing matches or identifier is null. When
     * identifiers repeat, the first match wins.
     */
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
