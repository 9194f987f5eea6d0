package com.velrivel.android.consumer.model.chat;

/**
 * Chat messages page from the API; the app only polls for it, reading no member.
 */
public class ChatMessages {


}
