/*
 * Shows one order's chat as plain text rows and keeps it current by polling while the screen is
 * resumed. onResume starts a Handler loop that calls loadMessages at once and again after each
 * delay, onPause stops the loop, and onDestroy cancels any request still running. loadMessages and
 * send share lastShownId: every reply appends its rows and moves lastShownId to the last item's
 * id, so the next poll asks only for newer messages. A successful send triggers an immediate load
 * instead of waiting for the next tick.
 */
package com.velrivel.android.consumer;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;

import butterknife.ButterKnife;

import com.velrivel.android.consumer.api.services.VelrivelService;
import com.velrivel.android.consumer.api.services.VelrivelServiceChats;
import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.model.chat.ChatMessage;
import com.velrivel.android.consumer.model.orders.Order;
import com.velrivel.android.consumer.utils.AppConstants;
import com.velrivel.android.consumer.utils.Theme;
import com.velrivel.android.consumer.utils.ViewTheme;

import rx.Subscription;

/**
 * The chat of one order ("order", "velrivel.chat.chat_id"; "velrivel.chat.last_id" is the chat's
 * latest message id when opened from the order). Shows the messages, polls for new ones every 10 s
 * while resumed, and sends the typed message.
 */
public class ChatMessagesActivity extends BaseActivity implements ViewTheme {
    /**
     * Views are bound by ButterKnife.bind in onCreate and released by ButterKnife.unbind in
     * onDestroy.
     */
    Toolbar toolbar;
    TextView toolbar_title;
    ScrollView scroll_view;
    LinearLayout messages;
    EditText message;
    Button btn_send;

    private Order order;
    private String chatId;
    /** Id of the newest message shown; only messages after it are requested. */
    private String lastShownId = "0";
    private Handler handler;
    private Runnable runnable;
    /**
     * The polling request in flight; loadMessages cancels it before starting the next one.
     */
    private Subscription subscription;
    /**
     * The send request, kept so that onDestroy can cancel it.
     */
    private Subscription subscriptionSend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_messages);
        ButterKnife.bind(this);

        order = getIntent().getParcelableExtra("order");
        chatId = getIntent().getStringExtra("velrivel.chat.chat_id");

        initToolbar();
        prepareViewTheme();

        btn_send.setOnClickListener(v -> send());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A fresh Handler is made on every resume, on the main thread, so the loop's loadMessages
        // and its view changes run on that thread.
        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                loadMessages();
                // The runnable reschedules itself inside run, so the loop continues until onPause
                // removes the pending callback. The delay counts from the start of this load, not
                // from its reply.
                handler.postDelayed(this, AppConstants.FP_CHAT_HANDLER_DELAY);
            }
        };
        // The first load runs now rather than after one delay.
        runnable.run();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (handler != null) {
            // Without this the loop would keep polling while the screen is not visible.
            handler.removeCallbacks(runnable);
        }
    }

    private void loadMessages() {
        // Without a chat id there is nothing to request, and every tick returns here.
        if (DataHelper.isNullOrEmpty(chatId)) {
            return;
        }
        // Dropping an earlier load that has not answered keeps two replies for the same
        // lastShownId from both appending the same messages.
        if (subscription != null) {
            subscription.unsubscribe();
        }
        subscription = VelrivelService.service(VelrivelServiceChats.getChatMessagesByChatId(this, chatId, lastShownId),
                chatMessages -> {
                    if (chatMessages == null || chatMessages.getItems() == null) {
                        return;
                    }
                    // Rows are appended in the order the reply lists them, and lastShownId ends as
                    // the id of the last item. For example, a reply with ids 41 then 42 sets it to
                    // 42, and an empty list leaves it unchanged.
                    for (ChatMessage chatMessage : chatMessages.getItems()) {
                        TextView row = new TextView(this);
                        row.setText(String.format("%s: %s", chatMessage.getSender(), chatMessage.getMessage_md()));
                        messages.addView(row);
                        lastShownId = chatMessage.getId();
                    }
                    // Posted so that the scroll runs after the new rows are laid out and the
                    // bottom includes them.
                    scroll_view.post(() -> scroll_view.fullScroll(ScrollView.FOCUS_DOWN));
                },
                this::handleAlertDialog);
    }

    private void send() {
        String text = message.getText().toString().trim();
        // Text made only of spaces trims to empty and is not sent.
        if (text.isEmpty() || DataHelper.isNullOrEmpty(chatId)) {
            return;
        }
        // Disabled until the reply arrives, so a second tap cannot send the same text twice. Both
        // the success and the error path enable it again.
        btn_send.setEnabled(false);
        subscriptionSend = VelrivelService.service(VelrivelServiceChats.sendChatMessage(this, chatId, text),
                sent -> {
                    btn_send.setEnabled(true);
                    message.setText("");
                    // Shows the sent message at once instead of on the next poll tick.
                    loadMessages();
                },
                e -> {
                    btn_send.setEnabled(true);
                    handleAlertDialog(e);
                });
    }

    public void initToolbar() {
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            Drawable upArrow = ResourcesCompat.getDrawable(getResources(), R.mipmap.fp_icon_arrow_left, null);
            upArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            actionBar.setHomeAsUpIndicator(upArrow);
            actionBar.setDisplayHomeAsUpEnabled(true);
            // The title is the order label followed by the order id when the intent carried an
            // order. Otherwise it is the generic chat label.
            toolbar_title.setText(order != null ? getResources().getString(R.string.lbl_order_with_hash) + order.getId() : getResources().getString(R.string.lbl_chat_messages));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void prepareViewTheme() {
        toolbar.setBackgroundDrawable(new ColorDrawable(Theme.navBarColor));
        toolbar_title.setTextColor(Color.WHITE);
        btn_send.setBackgroundColor(Theme.primaryColor);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (subscription != null) {
            subscription.unsubscribe();
        }
        if (subscriptionSend != null) {
            subscriptionSend.unsubscribe();
        }
        ButterKnife.unbind(this);
    }
}
