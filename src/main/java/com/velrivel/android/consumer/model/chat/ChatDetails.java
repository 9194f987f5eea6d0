package com.velrivel.android.consumer.model.chat;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Chats of an order or of the user, under "messages".
 */
public class ChatDetails {

    @SerializedName("messages")
    @Expose
    private List<ChatDetail> messages;

    public List<ChatDetail> getMessages() {
        return messages;
    }
}
