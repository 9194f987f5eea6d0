/*
 * Describes one fulfillment time slot as Gson binds it from snake_case keys. Every value,
 * including the date and the slot start and end, stays a string exactly as sent, so no parsing or
 * time zone handling happens here.
 */
package com.velrivel.android.consumer.model.store.slot;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A fulfillment time slot of a store; kept in Preferences as the chosen slot.
 */
public class StoreSlot {

    @SerializedName("id")
    @Expose
    private String id;

    @SerializedName("date")
    @Expose
    private String date;

    @SerializedName("label")
    @Expose
    private String label;

    @SerializedName("time_label")
    @Expose
    private String timeLabel;

    /**
     * Start and end are kept unparsed, so callers that compare slots must parse them.
     */
    @SerializedName("slot_start")
    @Expose
    private String slotStart;

    @SerializedName("slot_end")
    @Expose
    private String slotEnd;

    public StoreSlot() {
    }

    public String getId() {
        return id;
    }

    public String getDate() {
        return date;
    }

    public String getLabel() {
        return label;
    }

    public String getTimeLabel() {
        return timeLabel;
    }

    public String getSlotStart() {
        return slotStart;
    }

    public String getSlotEnd() {
        return slotEnd;
    }
}
