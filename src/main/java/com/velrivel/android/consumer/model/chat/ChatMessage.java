package com.velrivel.android.consumer.model.chat;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One message of an order chat: its id, who sent it and its text (markdown).
 */
public class ChatMessage {

    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("sender")
    @Expose
    private String sender;
    /**
     * The text is markdown, so it must be rendered before it is shown as plain text.
     */
    @SerializedName("message_md")
    @Expose
    private String message_md;

    public String getId() {
        return id;
    }

    public String getSender() {
        return sender;
    }

    public String getMessage_md() {
        return message_md;
    }
}
