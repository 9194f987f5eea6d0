/*
 * Finds the chat screen's six views by id, casts each to the type of its field and assigns it to
 * the activity. A missing id or wrong type fails during binding, and the message names the field.
 * No click listeners are attached here, not even to the send button.
 */
package com.velrivel.android.consumer;

import android.view.View;

import butterknife.ButterKnife;

/**
 * Binds the toolbar, its title, the message list, the input and the send button for ChatMessagesActivity.
 */
public class ChatMessagesActivity$$ViewBinder<T extends ChatMessagesActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
        target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
        view = finder.findRequiredView(source, R.id.toolbar_title, "field 'toolbar_title'");
        target.toolbar_title = finder.castView(view, R.id.toolbar_title, "field 'toolbar_title'");
        view = finder.findRequiredView(source, R.id.scroll_view, "field 'scroll_view'");
        target.scroll_view = finder.castView(view, R.id.scroll_view, "field 'scroll_view'");
        view = finder.findRequiredView(source, R.id.messages, "field 'messages'");
        target.messages = finder.castView(view, R.id.messages, "field 'messages'");
        view = finder.findRequiredView(source, R.id.message, "field 'message'");
        target.message = finder.castView(view, R.id.message, "field 'message'");
        view = finder.findRequiredView(source, R.id.btn_send, "field 'btn_send'");
        target.btn_send = finder.castView(view, R.id.btn_send, "field 'btn_send'");
    }

    @Override
    public void unbind(T target) {
        // Nulls exactly the six fields that bind assigned, so the activity keeps no view
        // references after it is unbound.
        target.toolbar = null;
        target.toolbar_title = null;
        target.scroll_view = null;
        target.messages = null;
        target.message = null;
        target.btn_send = null;
    }
}
