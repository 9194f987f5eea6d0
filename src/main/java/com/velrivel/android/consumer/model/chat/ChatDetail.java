package com.velrivel.android.consumer.model.chat;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Chat of an order: its id, the last message id and how many messages are unread.
 */
public class ChatDetail {

    @SerializedName("chat_id")
    @Expose
    private String chat_id;
    @SerializedName("last_id")
    @Expose
    private String last_id;
    @SerializedName("unread_messages_count")
    @Expose
    private int unread_messages_count;

    public String getChat_id() {
        return chat_id;
    }

    public String getLast_id() {
        return last_id;
    }

    public int getUnread_messages_count() {
        return unread_messages_count;
    }
}
