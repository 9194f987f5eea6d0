/*
 * Holds a list of chat messages parsed from the items key.
 */
package com.velrivel.android.consumer.model.chat;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A page of chat messages, under "items".
 */
public class ChatMessages {

    /**
     * Has no default value, so a response without items leaves this null.
     */
    @SerializedName("items")
    @Expose
    private List<ChatMessage> items;

    public List<ChatMessage> getItems() {
        return items;
    }
}
