package com.velrivel.android.consumer.model.chat;

/**
 * A chat message sent to the API; the app reads no member of the reply.
 */
public class ChatMessage {


}
