/*
 * Builds chat requests against the API service: fetching the messages of a chat, fetching chat
 * details by order or by token, and sending a message. Each call assembles a fresh Params with the
 * API app key, the stored token and its own fields, then asks the ApiBuilder instance for the
 * service. api() instead returns a service from buildRetrofitService, and the other methods here
 * do not use it.
 */
package com.velrivel.android.consumer.api.services;

import android.content.Context;

import com.velrivel.android.consumer.api.ApiBuilder;
import com.velrivel.android.consumer.api.VelrivelApi;
import com.velrivel.android.consumer.api.utils.AppProperties;
import com.velrivel.android.consumer.model.chat.ChatDetails;
import com.velrivel.android.consumer.model.chat.ChatMessage;
import com.velrivel.android.consumer.model.chat.ChatMessages;
import com.velrivel.android.consumer.utils.Config;
import com.velrivel.android.consumer.utils.Params;
import com.velrivel.android.consumer.utils.Preferences;

import rx.Observable;

public class VelrivelServiceChats {

    public static VelrivelApi api(final Context context) {
        return ApiBuilder.buildRetrofitService(context, AppProperties.VelrivelURIType.API);
    }

    /**
     * idGreater is put into the map as given, null included. chatId travels as a separate
     * argument.
     */
    public static Observable<ChatMessages> getChatMessagesByChatId(final Context context, final String chatId, String idGreater){
        Params input = new Params(context);
        input.put("id_greater", idGreater);
        input.put("app_key", Config.appKey(context, AppProperties.VelrivelURIType.API));
        input.put("token", Preferences.getToken(context));
        return ApiBuilder.getInstance(context, AppProperties.VelrivelURIType.API).getService().getChatMessagesByChatId(chatId, input);
    }

    /**
     * The order id goes in the map as order_id rather than as a separate argument.
     */
    public static Observable<ChatDetails> getChatDetailsByOrderId(final Context context, final String orderId){
        Params input = new Params(context);
        input.put("app_key", Config.appKey(context, AppProperties.VelrivelURIType.API));
        input.put("token", Preferences.getToken(context));
        input.put("order_id", orderId);
        return ApiBuilder.getInstance(context, AppProperties.VelrivelURIType.API).getService().getChatDetailByOrderId(input);
    }

    /**
     * The text is sent under message_md as given, and chatId identifies the chat separately.
     */
    public static Observable<ChatMessage> sendChatMessage(final Context context, final String chatId, final String message){
        Params input = new Params(context);
        input.put("message_md", message);
        input.put("app_key", Config.appKey(context, AppProperties.VelrivelURIType.API));
        input.put("token", Preferences.getToken(context));
        return ApiBuilder.getInstance(context, AppProperties.VelrivelURIType.API).getService().sendChatMessage(chatId, input);
    }

    /**
     * unread_chats_only is fixed to "true", so this method cannot request all chats.
     */
    public static Observable<ChatDetails> getChatDetailsByToken(final Context context){
        Params input = new Params( context );
        input.put("app_key", Config.appKey(context, AppProperties.VelrivelURIType.API));
        input.put("token", Preferences.getToken(context));
        input.put("unread_chats_only", "true");
        return ApiBuilder.getInstance(context, AppProperties.VelrivelURIType.API).getService().getChatDetailsByToken(input);
    }
}
