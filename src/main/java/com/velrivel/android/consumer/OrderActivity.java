/*
 * Shows one customer order and lets the user edit details, notes and payments, cancel the order,
 * check in and open its chat. onCreate takes the order from saved state or the launching intent,
 * then init() refetches it through initOrder and, once that returns, loads tags, store, statuses,
 * two store configurations and optionally check-in data in one combined request whose results fill
 * the fields that updateViews renders. While the activity is resumed a Handler polls chat details
 * and refreshes the chat badge. Child screens report back through onActivityResult, which mostly
 * reruns init(). Request subscriptions live in fields that onDestroy unsubscribes.
 */
package com.velrivel.android.consumer;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.velrivel.android.consumer.api.NetworkRequest;
import com.velrivel.android.consumer.api.services.VelrivelService;
import com.velrivel.android.consumer.api.services.VelrivelServiceChats;
import com.velrivel.android.consumer.api.services.VelrivelServiceOrders;
import com.velrivel.android.consumer.api.services.VelrivelServiceProviderConfigurations;
import com.velrivel.android.consumer.api.services.VelrivelServiceStores;
import com.velrivel.android.consumer.fragments.orders.OrderDetailsFragment;
import com.velrivel.android.consumer.fragments.orders.OrderQRCodeFragment;
import com.velrivel.android.consumer.helper.AlertDialogs;
import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.model.chat.ChatDetail;
import com.velrivel.android.consumer.model.chat.ChatMessages;
import com.velrivel.android.consumer.model.error.ResponseError;
import com.velrivel.android.consumer.model.orders.Discount;
import com.velrivel.android.consumer.model.orders.Fee;
import com.velrivel.android.consumer.model.orders.Order;
import com.velrivel.android.consumer.model.orders.OrderStatus;
import com.velrivel.android.consumer.model.orders.OrderStatuses;
import com.velrivel.android.consumer.model.serviceproviderconfigurations.ServiceProviderConfiguration;
import com.velrivel.android.consumer.model.serviceproviderconfigurations.ServiceProviderConfigurations;
import com.velrivel.android.consumer.model.store.Store;
import com.velrivel.android.consumer.model.store.Stores;
import com.velrivel.android.consumer.model.tags.Tags;
import com.velrivel.android.consumer.utils.AppConstants;
import com.velrivel.android.consumer.utils.Params;
import com.velrivel.android.consumer.utils.Preferences;
import com.velrivel.android.consumer.utils.Theme;
import com.velrivel.android.consumer.utils.ViewTheme;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscription;

public class OrderActivity extends BaseActivity implements ViewTheme {

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult; together
     * with ORDER_CHECK_IN they use 1 to 5 and must stay distinct, or results would be routed to
     * the wrong branch.
     */
    private static final int REQUEST_CODE_ORDER_ITEMS = 1;
    private static final int REQUEST_CODE_UPDATE_PAYMENT = 3;
    private static final int REQUEST_CODE_UPDATE_ORDER_DETAILS = 2;
    private static final int REQUEST_CODE_CHAT_MESSAGES = 5;
    /**
     * The order on screen: restored in onCreate, replaced by initOrder and by the cancel response,
     * saved in onSaveInstanceState and passed to every child screen.
     */
    private Order order;
    /**
     * Set true in onCreate only from the stored check-in configuration; it decides whether init()
     * requests check-in data at all and whether the check-in section can appear.
     */
    private boolean checkinEnabled = false;
    /**
     * The launching intent, kept so initOrder and init() can read a notification.target_url extra
     * on every reload.
     */
    private Intent intent;
    private Store orderStore;
    private ServiceProviderConfigurations spcCheckin;
    /**
     * Current check-in data as JSON, filled from the server response in init() or from the
     * check-in screen's result, and sent back to that screen as a string.
     */
    private JsonObject checkin;
    /**
     * Only ever set to true, when the order's status id matches the ready_for_pickup status; once
     * true it stays true for the life of this activity.
     */
    private boolean statusIdCorrect = false;
    /**
     * Holds the latest order-related request (load, cancel, note save, payment cancel); each
     * assignment replaces the reference, and onDestroy unsubscribes whatever it holds at that
     * point.
     */
    private Subscription subscription;
    private Subscription subscriptionChat;
    private Subscription subscriptionChatRefresh;
    /**
     * First item of the checkout_setting configuration; its config.allow_order_change_by_customer
     * flag decides whether authorized payments show a cancel button, and a null value leaves
     * cancelling allowed.
     */
    private ServiceProviderConfiguration spcCheckoutOrderSetting;

    /**
     * Package-private so the generated binder in this package can assign them; they are filled by
     * ButterKnife.bind in onCreate and set back to null by ButterKnife.unbind in onDestroy.
     */
    @Bind(R.id.toolbar) Toolbar toolbar;
    @Bind(R.id.toolbar_title) TextView toolbar_title;
    @Bind(R.id.l_order_qr_code) LinearLayout l_order_qr_code;
    @Bind(R.id.pricing_desc) TextView pricing_desc;
    @Bind(R.id.status) TextView status;
    @Bind(R.id.details) TextView details;
    @Bind(R.id.edit_details) Button edit_details;
    @Bind(R.id.l_order_details) LinearLayout l_order_details;
    @Bind(R.id.order_notes) TextView order_notes;
    @Bind(R.id.edit_order_notes) Button edit_order_notes;
    @Bind(R.id.remaining_balance) TextView remaining_balance;
    @Bind(R.id.l_authorized_payments) LinearLayout l_authorized_payments;
    @Bind(R.id.payment_status) TextView payment_status;
    @Bind(R.id.btn_add_payment_info) Button btn_add_payment_info;
    @Bind(R.id.item_total) TextView item_total;
    @Bind(R.id.estimated_total_label) TextView estimated_total_label;
    @Bind(R.id.estimated_total) TextView estimated_total;
    @Bind(R.id.layout_totals) LinearLayout layout_totals;
    @Bind(R.id.taxes_not_included) TextView taxes_not_included;
    @Bind(R.id.content_order_scroll_view) ScrollView content_order_scroll_view;
    @Bind(R.id.order_details) LinearLayout order_details;
    @Bind(R.id.order_details_text) TextView order_details_text;
    @Bind(R.id.l_checkin) LinearLayout l_checkin;
    @Bind(R.id.main) LinearLayout main;
    @Bind(R.id.checkin) Button checkinBtn;
    @Bind(R.id.cancel) TextView cancelOrder;
    @Bind(R.id.view_chat_message) ImageView view_chat_message;
    @Bind(R.id.un_read_count) TextView un_read_count;
    @Bind(R.id.chat_message_layout) LinearLayout chat_message_layout;
    @Bind(R.id.chat_message_info) TextView chat_message_info;

    /**
     * The chat polling loop: created in onResume, cancelled in onPause and onStop.
     */
    private Handler handler;
    private Runnable runnable;
    /**
     * First chat entry from the most recent non-empty poll; viewChatMessage refuses to open a chat
     * until this is set.
     */
    private ChatDetail chatDetail;
    private ChatMessages chatMessages;

    private static final int ORDER_CHECK_IN = 4;
    /**
     * Every order status from the last successful load, used by viewChatMessage to turn the
     * order's status identifier into a display name.
     */
    OrderStatuses orderStatuses;
    /**
     * True only when the store setting config says tax is included in product prices, in which
     * case the taxes-not-included note stays hidden even when there is no estimated tax.
     */
    private boolean hideTaxNotIncluded = false;

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Only the order survives recreation; onCreate reads it back under the same "order" key
        // before the refetch starts.
        savedInstanceState.putParcelable("order", order);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before binding, because bind looks up every view by id and throws
        // for any that are missing.
        setContentView(R.layout.activity_order);
        ButterKnife.bind(this);

        intent = getIntent();
        this.spcCheckin = Preferences.getCheckInSpc(OrderActivity.this);
        // Each step checks the next level of the first configuration item, so any missing level, a
        // non-object service_provider or a non-primitive identifier leaves check-in disabled. For
        // example {"service_provider":{"identifier":"check_in"}} enables it, while an identifier
        // of "pickup" or an absent service_provider does not.
        if (this.spcCheckin != null && spcCheckin.getItems() != null && spcCheckin.getItems().size() > 0 && spcCheckin.getItems().get(0) != null && spcCheckin.getItems().get(0).getJson() != null) {
            JsonObject jsonObject = spcCheckin.getItems().get(0).getJson();
            if (jsonObject.has("service_provider") && jsonObject.get("service_provider") != null && jsonObject.get("service_provider").isJsonObject()
                    && jsonObject.get("service_provider").getAsJsonObject() != null && jsonObject.get("service_provider").getAsJsonObject().has("identifier") &&
                    jsonObject.get("service_provider").getAsJsonObject().get("identifier") != null && jsonObject.get("service_provider").getAsJsonObject().get("identifier").isJsonPrimitive() &&
                    jsonObject.get("service_provider").getAsJsonObject().get("identifier").getAsString().equals("check_in")) {
                this.checkinEnabled = true;
            }
        }

        // Saved state wins over the intent, so a recreated activity starts from the order it last
        // held rather than the one it was launched with.
        if (savedInstanceState != null) {
            order = savedInstanceState.getParcelable("order");
        } else {
            order = intent.getParcelableExtra("order");
        }

        // initToolbar reads order for the title and prepareViewTheme uses bound views, so both
        // must run after binding and after the order is restored; the title is set once here and
        // init() does not refresh it.
        initToolbar();
        prepareViewTheme();

        init();
    }

    /**
     * Loads in two stages: initOrder fetches the order, then its listener fires the combined
     * request for the order's store, tags, statuses, configurations and check-in data. init()
     * reruns after payment cancels and after most child screens return, so everything it sets up
     * must tolerate being repeated.
     */
    private void init() {
        initOrder(new InitOrderListener() {
            @Override
            public void onInitOrder(Order updatedOrder) {
                // updatedOrder is null only when the fetch failed and there was no earlier order;
                // if an earlier order exists, a failed fetch continues with that old copy.
                if (updatedOrder == null) {
                    AlertDialogs.simpleErrorDialog(OrderActivity.this, "Failed loading order").show();
                    return;
                }
                hud.setLabel(getResources().getString(R.string.hud_loading_order));
                hud.show();

                HashMap<String, String> storeTagsQueryParams = new HashMap<>();
                // The success lambda reads the six results as response.object1 to object6 in the
                // order the requests are passed here, so reordering the arguments requires
                // changing the casts below.
                subscription = NetworkRequest.asyncZipTaskForSix(
                    VelrivelServiceStores.getTags(OrderActivity.this, updatedOrder.getStoreId(), "fulfillment_type",
                        storeTagsQueryParams),
                    VelrivelServiceStores.getStoreById(OrderActivity.this, updatedOrder.getStoreId()),
                    VelrivelServiceOrders.getOrderStatuses(OrderActivity.this),
                    VelrivelServiceProviderConfigurations.getServiceProviderConfigurations(OrderActivity.this, "store_setting", "order_setting", null, updatedOrder.getStoreId()),
                    checkinEnabled ?
                        VelrivelServiceOrders.orderCheckin(OrderActivity.this, updatedOrder.getId())
                        : Observable.just(null),
                    VelrivelServiceProviderConfigurations.getServiceProviderConfigurations(OrderActivity.this, "checkout_setting", "order_setting", null, updatedOrder.getStoreId()),
                    response -> {
                        Theme.hudDismiss(hud);
                        Tags tags = (Tags) response.object1;
                        Stores stores = (Stores) response.object2;
                        orderStatuses = (OrderStatuses) response.object3;

                        ServiceProviderConfigurations userStoreSettings = (ServiceProviderConfigurations) response.object4;
                        ServiceProviderConfigurations checkoutUserStoreSetting = (ServiceProviderConfigurations) response.object6;

                        // Only the first checkout configuration item is kept; an empty or missing
                        // list leaves the field as it was.
                        if (checkoutUserStoreSetting != null && checkoutUserStoreSetting.getItems() != null && checkoutUserStoreSetting.getItems().size() > 0) {
                            spcCheckoutOrderSetting = checkoutUserStoreSetting.getItems().get(0);
                        }

                        // Compares the order's status id against the id of the status whose
                        // identifier is ready_for_pickup. With statuses [{id "7", identifier
                        // "ready_for_pickup"}] and an order statusId of "7" the flag turns true;
                        // any other status id leaves it unchanged.
                        for (int i = 0; i < orderStatuses.getItems().size(); i++) {
                            if (orderStatuses.getItems().get(i) != null
                                    && !DataHelper.isNullOrEmpty(orderStatuses.getItems().get(i).getIdentifier())) {
                                if (orderStatuses.getItems().get(i).getIdentifier().equals("ready_for_pickup")
                                        && orderStatuses.getItems().get(i).getId().equals(updatedOrder.getStatusId())) {
                                    statusIdCorrect = true;
                                }
                            }
                        }

                        // The matched store feeds updateViews, which uses it for editability
                        // checks and for the details fragment.
                        orderStore = stores.findById(updatedOrder.getStoreId());

                        // The check-in section is shown only when check-in is configured and the
                        // order is ready for pickup; otherwise it is hidden.
                        if (checkinEnabled && statusIdCorrect) {
                            if (checkinBtn != null) {
                                // Registered inside the response so it captures this load's
                                // updatedOrder; a rerun of init() sets a new listener that
                                // replaces this one. Missing configuration or check-in data is
                                // sent as an empty string, and the result comes back under
                                // ORDER_CHECK_IN.
                                checkinBtn.setOnClickListener(v -> {
                                    Intent intent = new Intent(OrderActivity.this, OrderCheckinActivity.class);
                                    intent.putExtra("spcCheckin", spcCheckin.getItems().get(0).getJson() != null ?
                                        spcCheckin.getItems().get(0).getJson().toString() : "");
                                    intent.putExtra("checkin", checkin != null ? checkin.toString() : "");
                                    intent.putExtra("order_id", updatedOrder.getId());
                                    startActivityForResult(intent, ORDER_CHECK_IN);
                                });
                            }

                            // The server's check-in response replaces whatever checkin held,
                            // including a value parsed from the check-in screen just before this
                            // reload.
                            checkin = (JsonObject) response.object5;
                            checkinBtn.setBackgroundColor(Theme.primaryColor);
                            l_checkin.setVisibility(View.VISIBLE);
                            // Any non-empty check-in result switches the button to "Edit", and
                            // each string-valued field is appended to the main layout as "key:
                            // value". Non-string values are skipped. The rows of an earlier
                            // init() are removed first, so a reload shows each field once.
                            main.removeAllViews();
                            if (checkin != null && !checkin.isJsonNull() && checkin.size() > 0) {
                                checkinBtn.setText("Edit");
                                java.util.Set<Map.Entry<String, JsonElement>> entries = checkin.entrySet();
                                for (Map.Entry<String, JsonElement> element : entries) {
                                    if (element.getValue() != null && element.getValue().isJsonPrimitive() && element.getValue().getAsJsonPrimitive().isString()) {
                                        String val = element.getValue().getAsString();
                                        TextView textView = new TextView(OrderActivity.this);
                                        // Each check-in row gets a layout weight of 3 inside the
                                        // main container.
                                        textView.setLayoutParams(new TableLayout.LayoutParams(
                                                ViewGroup.LayoutParams.MATCH_PARENT,
                                                ViewGroup.LayoutParams.MATCH_PARENT, 3.0f));

                                        textView.setText(element.getKey() + ": " + val);
                                        main.addView(textView);

                                    }

                                }
                            }

                        } else {
                            l_checkin.setVisibility(View.GONE);
                        }

                        // Applies tags, stores and statuses to the order field, which initOrder
                        // set to the fetched order on success; this has to happen before
                        // updateViews renders it.
                        DataHelper.updateOrder(order, tags, stores, orderStatuses);

                        if (userStoreSettings != null && userStoreSettings.getItems() != null && userStoreSettings.getItems().size() > 0 && userStoreSettings.getItems().get(0) != null) {
                            // True only when config.tax_included_in_product_price exists and reads
                            // as true; a missing config or missing flag gives false.
                            hideTaxNotIncluded = userStoreSettings.getItems().get(0).getJson() != null && userStoreSettings.getItems().get(0).getJson().has("config") && userStoreSettings.getItems().get(0).getJson().getAsJsonObject("config") != null &&
                                    userStoreSettings.getItems().get(0).getJson().getAsJsonObject("config").has("tax_included_in_product_price")
                                    && userStoreSettings.getItems().get(0).getJson().getAsJsonObject("config").getAsJsonPrimitive("tax_included_in_product_price").getAsBoolean();
                        } else {
                            hideTaxNotIncluded = false;
                        }
                        // Rendering runs last, once orderStore, hideTaxNotIncluded and
                        // spcCheckoutOrderSetting hold this load's values.
                        updateViews();

                        // A notification whose target URL has the query parameter intent=chat
                        // opens the chat screen at once with that URL's chat_id. This runs after
                        // every successful load, so while the launching intent keeps the extra,
                        // each reload after a child screen returns opens the chat screen again.
                        if (intent.hasExtra("notification.target_url")) {
                            Uri targetURL = intent.getParcelableExtra("notification.target_url");
                            String intentParam = targetURL.getQueryParameter("intent");
                            if (!DataHelper.isNullOrEmpty(intentParam) && intentParam.equals("chat")) {
                                Intent chatIntent = new Intent(OrderActivity.this, ChatMessagesActivity.class);
                                chatIntent.putExtra("order", order);
                                chatIntent.putExtra("velrivel.chat.chat_id", targetURL.getQueryParameter("chat_id"));
                                startActivityForResult(chatIntent, REQUEST_CODE_CHAT_MESSAGES);
                            }
                        }
                    },
                    e -> {
                        Theme.hudDismiss(hud);
                        ResponseError error = AlertDialogs.throwableToResponseError(e);
                        handleAlertDialog(error);
                    });
            }
        });
    }

    /**
     * Fetches the order by id, passing the current order's fulfillment type and slot ids as query
     * parameters when they are set. Both outcomes call the listener: success with the fetched
     * order, failure with whatever order held before, which may be null. With no order and no
     * notification URL the id sent is an empty string.
     */
    private void initOrder(InitOrderListener initOrderListener) {
        Map<String, String> queryParams = new HashMap<>();

        String orderId = "";
        if (order != null) {
            orderId = order.getId();

            if (!DataHelper.isNullOrEmpty(order.getFulfillmentTypeId())) {
                queryParams.put("for_fulfillment_type_id", order.getFulfillmentTypeId());
            }

            if (!DataHelper.isNullOrEmpty(order.getFulfillmentSlotId())) {
                queryParams.put("for_fulfillment_slot_id", order.getFulfillmentSlotId());
            }
        }

        // A notification URL's id parameter overrides the current order's id; if the URL has no id
        // parameter, Uri.getQueryParameter returns null and that null becomes the id.
        if (intent.hasExtra("notification.target_url")) {
            Uri targetURL = intent.getParcelableExtra("notification.target_url");
            if (targetURL != null) {
                orderId = targetURL.getQueryParameter("id");
            }
        }

        hud.setLabel(getResources().getString(R.string.hud_loading_order));
        hud.show();
        subscription = VelrivelService.service(VelrivelServiceOrders.getOrderById(OrderActivity.this, orderId, queryParams),
        updatedOrder -> {
            Theme.hudDismiss(hud);

            // The field is replaced before the listener runs, so init() and the later
            // DataHelper.updateOrder call work on the same fetched object.
            order = updatedOrder;
            if (initOrderListener != null) {
                initOrderListener.onInitOrder(order);
            }
        },
        e -> {
            Theme.hudDismiss(hud);

            if (initOrderListener != null) {
                initOrderListener.onInitOrder(order);
            }
        });
    }

    /**
     * Callback for the end of initOrder; it is called on both success and failure, and a null
     * argument means no order is available.
     */
    private interface InitOrderListener {
        void onInitOrder(Order updatedOrder);
    }

    /**
     * A non-empty chat id shows the chat row and info text; otherwise both are hidden. An unread
     * count above zero shows the badge, for example 3 gives the badge text "3" and a description
     * ending "3 unread messages available"; a count of zero hides the badge and leaves the
     * previous content description in place.
     */
    private void updateChatDetail(ChatDetail chatDetail) {
        if (chatDetail != null && !DataHelper.isNullOrEmpty(chatDetail.getChat_id())) {
            chat_message_layout.setVisibility(View.VISIBLE);
            chat_message_info.setVisibility(View.VISIBLE);
            if (chatDetail.getUnread_messages_count() > 0) {
                un_read_count.setVisibility(View.VISIBLE);
                chat_message_layout.setContentDescription(String.format("%s %d unread messages available", getResources().getString(R.string.lbl_chat_messages), chatDetail.getUnread_messages_count()));
                un_read_count.setText(String.format("%d", chatDetail.getUnread_messages_count()));
            } else {
                un_read_count.setVisibility(View.GONE);
            }
        } else {
            chat_message_layout.setVisibility(View.GONE);
            chat_message_info.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();


        Preferences.logFacebookEvent(this, "Android Customer App - Order");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A fresh Handler is made on every resume; onPause removes the previous loop's callbacks,
        // so only one poll loop runs at a time.
        handler = new Handler();

        runnable = new Runnable() {
            @Override
            public void run() {
                // The poll passes no listener and only updates the chat views; it then reposts
                // itself every AppConstants.FP_CHAT_HANDLER_DELAY milliseconds until onPause or
                // onStop removes it.
                refreshChatDetail(null);
                handler.postDelayed(this, AppConstants.FP_CHAT_HANDLER_DELAY);
            }
        };

        // The first poll runs immediately rather than after one delay.
        runnable.run();
    }

    /**
     * Nothing is requested without an order, for guest logins or when in-app chat is off. Only the
     * first chat entry is used. An empty result leaves chatDetail and the chat views as they were,
     * while a failed request shows the error dialog on every poll that fails. A listener, when
     * given, receives the detail or null.
     */
    private void refreshChatDetail(ChatDetailListener chatDetailListener) {
        if (order == null) {
            return;
        }

        if (Preferences.getGuestLogin(OrderActivity.this)) {
            return;
        }

        if (!DataHelper.hasInAppChat(OrderActivity.this)) {
            return;
        }

        // Each poll unsubscribes the previous request before replacing this field, so onDestroy
        // unsubscribes the only one left.
        if (subscriptionChatRefresh != null) {
            subscriptionChatRefresh.unsubscribe();
        }
        subscriptionChatRefresh = VelrivelService.service(VelrivelServiceChats.getChatDetailsByOrderId(OrderActivity.this, order.getId()),
            chatDetails -> {
                if (chatDetails != null && chatDetails.getMessages() != null && chatDetails.getMessages().size() != 0) {
                    chatDetail = chatDetails.getMessages().get(0);
                    updateChatDetail(chatDetail);
                    if (chatDetailListener != null) {
                        chatDetailListener.onRefresh(chatDetail);
                    }
                } else {
                    if (chatDetailListener != null) {
                        chatDetailListener.onRefresh(null);
                    }
                }
            },
            e -> {
                if (chatDetailListener != null) {
                    chatDetailListener.onRefresh(null);
                }
                handleAlertDialog(e);
            });
    }

    private interface ChatDetailListener {
        void onRefresh(ChatDetail chatDetail);
    }

    /**
     * Builds one summary row with weights 3 and 2 out of a sum of 5, so the label takes about 60%
     * of the width and the bold right-aligned value 40%. Passing getChildCount as the index
     * appends the row, so rows keep the order updateViews adds them in, fees first then discounts.
     */
    public void addToCheckoutSummary(String label, String value) {
        LinearLayout layout = new LinearLayout(this);
        layout.setLayoutParams(new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT));

        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setWeightSum(5);

        TextView labelView = new TextView(this);
        labelView.setLayoutParams(new TableLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT, 3.0f));
        labelView.setText(label);
        TextView valueView = new TextView(this);
        valueView.setLayoutParams(new TableLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, 2.0f));
        valueView.setGravity(Gravity.RIGHT);
        valueView.setTypeface(null, Typeface.BOLD);
        valueView.setText(value);
        layout.addView(labelView);
        layout.addView(valueView);

        layout_totals.addView(layout, layout_totals.getChildCount());
    }

    public void initToolbar() {
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(Theme.navBarColor));

            // The cast requires ic_menu_close to load as a LayerDrawable; it is tinted white with
            // SRC_ATOP so the close icon contrasts with the nav bar colour.
            LayerDrawable upArrow = (LayerDrawable) ResourcesCompat.getDrawable(getResources(), R.drawable.ic_menu_close,  null);
            upArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            actionBar.setHomeAsUpIndicator(upArrow);
            actionBar.setDisplayHomeAsUpEnabled(true);

            if (toolbar_title != null) {
                // The title joins the lbl_order_with_hash text with the order id, or stays empty
                // when no order is available yet.
                toolbar_title.setText(order != null ? getResources().getString(R.string.lbl_order_with_hash) + order.getId() : "");
            }
        }

        // Task description and status bar colour exist only from Lollipop on; translucent status
        // must be cleared and system bar drawing enabled for setStatusBarColor to take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ActivityManager.TaskDescription taskDescription = new ActivityManager.TaskDescription(null, null, Color.WHITE);
            setTaskDescription(taskDescription);
            View view = findViewById(android.R.id.content);
            if (view != null) {
                Window window = getWindow();
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Theme.navBarColor);
            }
        }

    }

    /**
     * The order travels to CheckoutActivity through Preferences rather than the intent, with
     * editordertype "details"; the REQUEST_CODE_UPDATE_ORDER_DETAILS result reloads the order, and
     * only the payment result branch clears the stored order again.
     */
    public void editDetails() {
        Preferences.setEditOrder(OrderActivity.this, order);
        Intent intent = new Intent(OrderActivity.this, CheckoutActivity.class);
        intent.putExtra("editordertype", "details");
        startActivityForResult(intent, REQUEST_CODE_UPDATE_ORDER_DETAILS);
    }

    /**
     * Asks for confirmation in a dialog that back or outside taps cannot dismiss. A yes calls the
     * cancel endpoint; on success the returned order replaces the field, and only the status text
     * and cancel link are updated, without a full updateViews. The response parameter is also
     * named order, hence the explicit OrderActivity.this.order.
     */
    public void cancel() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.cancel_order)
            .setMessage(R.string.cance_order_msg)
            .setCancelable(false)
            .setPositiveButton(getResources().getString(R.string.yes), (dialog, id) -> {
                hud.setLabel(getResources().getString(R.string.hud_cancel_order));
                hud.show();
                subscription = VelrivelService.service(VelrivelServiceOrders.cancel(OrderActivity.this, order.getId()),
                    order -> {
                        OrderActivity.this.order = order;

                        if (status != null) {
                            status.setText(getResources().getString(R.string.lbl_user_canceled));
                        }
                        if (cancelOrder != null) {
                            cancelOrder.setVisibility(View.GONE);
                        }

                        Theme.hudDismiss(hud);
                    }, e-> {
                        Theme.hudDismiss(hud);
                        handleAlertDialog(e);
                    });
            })
            .setNegativeButton(getResources().getString(R.string.no), (dialog, id) -> {
                dialog.cancel();
                hideSoftKeyboard();
            });
        AlertDialog alertDialog = builder.create();
        // Button colours are set in the show listener because AlertDialog creates its buttons only
        // when shown; before that getButton returns null.
        alertDialog.setOnShowListener(dialog -> {
            Button positive = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            positive.setTextColor(Theme.primaryColor);
            Button negative = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            negative.setTextColor(Theme.primaryColor);
        });
        alertDialog.show();
    }

    /**
     * The item screen gets the current order, and its return always triggers a full reload
     * whatever the result code.
     */
    public void orderDetails() {
        Intent intent = new Intent(OrderActivity.this, OrderItemsActivity.class);
        intent.putExtra("order", order);
        startActivityForResult(intent, REQUEST_CODE_ORDER_ITEMS);
    }

    /**
     * The cancel link is offered only while the order's status is "user_placed". Because this runs
     * from onWindowFocusChanged, the check repeats whenever the window regains focus, for example
     * after a dialog closes.
     */
    public void updateLayout() {
        if (order != null && order.getStatus() != null && order.getStatus().equals("user_placed")) {
            cancelOrder.setVisibility(View.VISIBLE);
        } else {
            if (cancelOrder != null) {
                cancelOrder.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        updateLayout();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // Inflates menu_ph; selection handling for the home button is in onOptionsItemSelected.
        inflater.inflate(R.menu.menu_ph, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        // The close button hands the current order back with RESULT_OK so the caller can pick up
        // changes made here, such as a cancellation.
        case android.R.id.home:
            Intent intent = new Intent();
            intent.putExtra("order", order);
            setResult(Activity.RESULT_OK, intent);
            finish();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Applies theme colours once from onCreate; views added later, such as payment rows, do not
     * pass through here.
     */
    @Override
    public void prepareViewTheme() {
        btn_add_payment_info.setBackgroundColor(Theme.primaryColor);
        cancelOrder.setTextColor(Theme.saleColor);
        order_details_text.setTextColor(Theme.primaryColor);
    }

    /**
     * Rebuilds every order section from the order field. Each dynamic container is cleared before
     * refilling, so repeated calls after reloads don't duplicate rows. A null order makes it a
     * no-op, and an order without raw JSON stops after the totals, leaving the remaining balance
     * and authorized payments as they were.
     */
    public void updateViews() {
        if (order == null) {
            return;
        }

        // Priority for the fulfillment name is a non-empty label, then the type name, then the
        // plain fulfillment value. For a type name "Pickup" and label "Curbside", the text shows
        // "Curbside".
        String fulfillmentName = "";
        if (order.getFulfillmentTypeName() != null) {
            fulfillmentName = order.getFulfillmentTypeName();
        } else if (order.getFulfillment() != null) {
            fulfillmentName = order.getFulfillment();
        }

        if (!order.getFulfillmentTypeLabel().isEmpty()) {
            fulfillmentName = order.getFulfillmentTypeLabel();
        }

        if (pricing_desc != null) {
            pricing_desc.setText(DataHelper.getPricingDisclaimer(this, order));
        }

        // Three cases: an open order needing payment shows its status plus a payment-needed suffix
        // in the warning colour; a closed order shows its status in the warning colour; any other
        // order shows the plain status name. The colour lookup with a theme exists only from
        // Android M on.
        if (order.isPaymentNeeded() && !order.isClosed() && status != null) {
            status.setText(order.getStatusName() + " " + getResources().getString(R.string.par_new_payment_needed));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                status.setTextColor(getResources().getColor(R.color.colorWarning, getTheme()));
            } else {
                status.setTextColor(getResources().getColor(R.color.colorWarning));
            }
        } else if (order.isClosed() && status != null) {
            status.setText(order.getStatusName());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                status.setTextColor(getResources().getColor(R.color.colorWarning, getTheme()));
            } else {
                status.setTextColor(getResources().getColor(R.color.colorWarning));
            }

        } else if (status != null) {
            status.setText(order.getStatusName());
        }

        String detailsTitle = getResources().getString(R.string.txt_order_details);
        if (details != null) {
            // The details heading is a template whose |fulfillmentTypeName| token is replaced by
            // the name chosen above.
            details.setText(detailsTitle.replace("|fulfillmentTypeName|", fulfillmentName));
        }

        // Each container is emptied before a new fragment for the current order is added to it.
        l_order_qr_code.removeAllViews();
        OrderQRCodeFragment orderQRCodeFragment = OrderQRCodeFragment.newInstance(order);
        getSupportFragmentManager().beginTransaction().add(R.id.l_order_qr_code, orderQRCodeFragment).commit();

        l_order_details.removeAllViews();
        OrderDetailsFragment orderDetailsFragment = OrderDetailsFragment.newInstance(order, orderStore);
        getSupportFragmentManager().beginTransaction().add(R.id.l_order_details, orderDetailsFragment).commit();

        if (order_notes != null) {
            order_notes.setText(order.getNote());
        }

        // Both edit buttons depend on the store's rules through isEditable, so they reflect the
        // orderStore from this load.
        edit_details.setVisibility(((order != null && order.isEditable(orderStore))) ? View.VISIBLE : View.GONE);
        edit_order_notes.setVisibility(((order != null && order.isEditable(orderStore))) ? View.VISIBLE : View.GONE);

        // Uncharged, failed and insufficient payments show a prompt and the add-payment button;
        // authorized payments describe the method and hide the button. Any other status leaves the
        // text and button as a previous call left them.
        switch (order.getPaymentStatus()) {
        case "uncharged": {
            payment_status.setText("Please submit your payment for this order.");
            btn_add_payment_info.setVisibility(View.VISIBLE);
            payment_status.setTextColor(getResources().getColor(R.color.colorTertiary));
            break;
        }

        case "authorized": {
            String paymentStatus = "";
            // Pickup orders get the in-person wording and all others the generic one; both
            // templates contain |displayAmount| and |fulfillmentTypeLowered| tokens filled below.
            // For example a fulfillment of "Pickup" is inserted as "pickup".
            if (order.getFulfillmentTypeId().equals(getResources().getString(R.string.pickup_id))) {
                paymentStatus = getResources().getString(R.string.order_payment_method_in_person);
            } else {
                paymentStatus = getResources().getString(R.string.order_payment_method_other);
            }
            String fulfillment = "";
            if (order.getFulfillment() != null) {
                fulfillment = order.getFulfillment().toLowerCase();
            } else {
                fulfillment = DataHelper.fullfilmentTypeName(this, order.getFulfillmentTypeId()).toLowerCase();
            }
            paymentStatus = paymentStatus.replace("|displayAmount|",
                (order.getAuthorizedPayment() != null && order.getAuthorizedPayment().getDisplayAmount() != null) ? order.getAuthorizedPayment().getDisplayAmount() : "");
            paymentStatus = paymentStatus.replace("|fulfillmentTypeLowered|",
                fulfillment);

            payment_status.setText(paymentStatus);
            payment_status.setTextColor(getResources().getColor(R.color.colorGrayDarker));
            btn_add_payment_info.setVisibility(View.GONE);

            break;
        }

        case "failed": {
            payment_status.setText("Your current payment method has failed. Please submit a new payment.");
            btn_add_payment_info.setVisibility(View.VISIBLE);
            payment_status.setTextColor(getResources().getColor(R.color.colorTertiary));
            break;
        }

        case "insufficient": {
            // Puts the authorized amount and item total into the message as given, for example
            // "(10.00) is insufficient to cover the total of 12.00."
            String str = String.format("Your current payment authorization (%s) is insufficient to cover the total of %s.", order.getAuthorizedAmount(), order.getItemTotal());
            payment_status.setText(str);
            btn_add_payment_info.setVisibility(View.VISIBLE);
            payment_status.setTextColor(getResources().getColor(R.color.colorTertiary));
            break;
        }

        default:
            break;
        }

        if (item_total != null) {
            item_total.setText(order.getItemTotal());
        }

        // Cleared first so a reload doesn't duplicate rows; fee rows then discount rows are
        // appended by addToCheckoutSummary.
        layout_totals.removeAllViews();
        // Fees
        if (order.getFees() != null) {
            for (Fee fee : order.getFees()) {
                addToCheckoutSummary(fee.getLabel(), fee.getFee());
            }
        }
        // Discounts
        if (order.getDiscounts() != null) {
            for (Discount discount : order.getDiscounts()) {
                addToCheckoutSummary(discount.getLabel(), discount.getDiscount());
            }
        }
        // Estimated Tax
        if (order.getEstimatedTax() == null) {
            // The startsWith check keeps repeated calls from stacking asterisks, so the label gets
            // one "*" marker at most.
            if (estimated_total_label != null && !estimated_total_label.getText().toString().startsWith("*")) {
                estimated_total_label.setText("*" + estimated_total_label.getText());
            }
            // With no estimated tax the note appears unless the store says prices already include
            // tax.
            if (taxes_not_included != null && !hideTaxNotIncluded) {
                taxes_not_included.setVisibility(View.VISIBLE);
            }
        } else {
            if (taxes_not_included != null) {
                taxes_not_included.setVisibility(View.GONE);
            }
        }
        // Estimated Total
        if (estimated_total != null) {
            estimated_total.setText(order.getEstimatedTotal());
        }

        // The remaining sections read the raw JSON of the order, so an order without it skips
        // them.
        JsonObject jsonObject = order.getJson();
        if (jsonObject == null) {
            return;
        }

        // The amount due is converted to a plain number string first so Double.valueOf can parse
        // it; any value above zero shows the balance prompt.
        if (Double.valueOf(DataHelper.numberToString(order.getAmountDue())) > 0) {
            remaining_balance.setVisibility(View.VISIBLE);
            remaining_balance.setText(String.format("A remaining balance of %s is due. Please add a payment below.", order.getAmountDue()));
        } else {
            remaining_balance.setVisibility(View.GONE);
        }

        // Cleared first so each reload lists each authorized payment once; every entry inflates
        // its own authorized_payment row.
        l_authorized_payments.removeAllViews();
        if (jsonObject.has("authorized_payments")) {
            JsonArray authorizedPayments = order.getJson().getAsJsonArray("authorized_payments");
            if (authorizedPayments != null && authorizedPayments.size() > 0) {
                for (JsonElement value : authorizedPayments) {
                    boolean allowChange = true;
                    JsonObject json = value.getAsJsonObject();
                    RelativeLayout layout = (RelativeLayout) getLayoutInflater().inflate(R.layout.authorized_payment, null);

                    TextView titleTextView = layout.findViewById(R.id.title);
                    TextView amountTextView = layout.findViewById(R.id.amount);
                    ImageButton cancelButton = layout.findViewById(R.id.btn_cancel);

                    // A missing or empty name falls back to the payment's id, or to an empty
                    // string when that is missing too.
                    String name = "";
                    if (json.has("name")) {
                        name = json.get("name").getAsString();
                    }
                    if (DataHelper.isNullOrEmpty(name)) {
                        name = json.has("id") ? json.get("id").getAsString() : "";
                    }
                    String cardDetails = "";
                    cardDetails = json.has("card_type") ? json.get("card_type").toString() : "";
                    // A last_four value adds " ending in 1234" style text after the card type.
                    cardDetails += json.has("last_four") ? String.format(" ending in %s", json.get("last_four").getAsString()) : "";

                    String otherAttributes = "";
                    if (json.has("other_attributes")) {
                        JsonObject otherAttributesJSON = json.getAsJsonObject("other_attributes");
                        if (otherAttributesJSON != null) {
                            List<String> otherAttributesArray = new ArrayList<>();
                            // Remaining-balance keys hold an amount in cents as digits: "1250"
                            // splits into "12" and "50" and becomes "$12.50", while "50" becomes
                            // "$.50" and a one-character value is skipped. Values of other keys
                            // are used verbatim when non-empty. The parts are joined with "," and
                            // wrapped as " (…)".
                            for (java.util.Map.Entry<java.lang.String, JsonElement> keyValue : otherAttributesJSON.entrySet()) {
                                String key = keyValue.getKey();
                                String otherAttribute = keyValue.getValue().getAsString();
                                switch (key) {
                                    case "remaining_balance_cash":
                                    case "remaining_balance_snap":
                                        if (!DataHelper.isNullOrEmpty(otherAttribute) && otherAttribute.length() >= 2) {
                                            otherAttributesArray.add(String.format("Remaining Balance: %s", String.format("$%s.%s", otherAttribute.substring(0, otherAttribute.length() - 2), otherAttribute.substring(otherAttribute.length() - 2))));
                                        }
                                        break;

                                    default:
                                        if (!DataHelper.isNullOrEmpty(otherAttribute)) {
                                            otherAttributesArray.add(otherAttribute);
                                        }
                                        break;
                                }
                            }
                            otherAttributes = String.format(" (%s)", TextUtils.join(",", otherAttributesArray));
                        }
                    }
                    // The title is name, then attributes, then card details, for example "Card
                    // (Remaining Balance: $12.50)" followed by the card details.
                    String title = String.format("%s%s%s", name, otherAttributes, cardDetails);
                    titleTextView.setText(title);

                    String amount = "";
                    amount = json.has("amount") ? json.get("amount").getAsString() : "";
                    amountTextView.setText(amount);

                    // allowChange starts true and only an explicit allow_order_change_by_customer
                    // flag in the checkout config can turn it off; the same value applies to every
                    // payment row.
                    if (spcCheckoutOrderSetting != null) {
                        JsonObject jsonSpcAppSetting = spcCheckoutOrderSetting.getJson();
                        if (jsonSpcAppSetting != null && jsonSpcAppSetting.has("config")) {
                            JsonObject configJsonSpcAppSetting = jsonSpcAppSetting.getAsJsonObject("config");
                            if (configJsonSpcAppSetting != null && configJsonSpcAppSetting.has("allow_order_change_by_customer")) {
                                allowChange = configJsonSpcAppSetting.get("allow_order_change_by_customer").getAsBoolean();
                            }
                        }
                    }

                    if (allowChange) {
                        cancelButton.setVisibility(View.VISIBLE);
                        String finalTitle = title;
                        cancelButton.setOnClickListener(view -> {
                            AlertDialog.Builder builder = new AlertDialog.Builder(OrderActivity.this);
                            builder.setTitle(getResources().getString(R.string.lbl_cancel_authorization_title))
                                .setMessage(String.format(getResources().getString(R.string.lbl_cancel_authorization_message), finalTitle))
                                .setCancelable(false);
                            // Confirming deletes the authorization with this row's id through
                            // cancelPayment.
                            builder.setPositiveButton(getResources().getString(R.string.txt_btn_delete), (dialog, id) -> cancelPayment(json.get("id").getAsString()));
                            builder.setNegativeButton(getResources().getString(R.string.cancel), (dialog, id) -> dialog.cancel());
                            builder.show();
                        });
                    } else {
                        // Disallowed changes also hide the add-payment button, overriding what the
                        // payment-status switch set above.
                        btn_add_payment_info.setVisibility(View.GONE);
                        cancelButton.setVisibility(View.GONE);
                    }

                    l_authorized_payments.addView(layout);
                }
            }
        }
    }

    /**
     * Cancels one authorized payment by id; on success it shows a toast and reruns init() so every
     * section, including totals and payments, reflects the server state.
     */
    public void cancelPayment(String id) {
        hud.setLabel("Cancelling Payment");
        hud.show();
        subscription = VelrivelService.service(VelrivelServiceOrders.cancelOrderPayment(OrderActivity.this, order.getId(), id),
            order -> {
                Theme.hudDismiss(hud);
                AlertDialogs.showToast(this, "Payment Cancelled");
                init();
            }, e -> {
                Theme.hudDismiss(hud);
                handleAlertDialog(e);
            });
    }

    /**
     * Click target bound to the add-payment button; it forwards to addPaymentInfo.
     */
    public void onClickAddPaymentInfo() {
        addPaymentInfo();
    }

    /**
     * Like editDetails but with editordertype "payment"; the result branch for
     * REQUEST_CODE_UPDATE_PAYMENT clears the stored order and reloads.
     */
    public void addPaymentInfo() {
        Preferences.setEditOrder(OrderActivity.this, order);
        Intent intent = new Intent(OrderActivity.this, CheckoutActivity.class);
        intent.putExtra("editordertype", "payment");
        startActivityForResult(intent, REQUEST_CODE_UPDATE_PAYMENT);
    }

    /**
     * Opens a notes dialog prefilled from the notes view with the cursor at the end. Saving first
     * copies the text into the notes view, then sends either the new note or note_clear=true when
     * it is empty; the returned order is not used and nothing is reloaded, so after a failed save
     * the view still shows the new text.
     */
    public void editOrderNotes() {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_note, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);

        TextView title = dialogView.findViewById(R.id.title);
        title.setBackgroundColor(Theme.grayDarkerColor);
        title.setText(getResources().getString(R.string.lbl_order_notes));

        EditText note = dialogView.findViewById(R.id.note);
        note.setText(order_notes.getText().toString());
        // Placing the selection at the text length moves the cursor to the end of the existing
        // note.
        note.setSelection(note.getText().length());

        builder.setCancelable(false)
            .setPositiveButton(getResources().getString(R.string.txt_btn_save), (dialog, id) -> {
                order_notes.setText(note.getText().toString());

                Map<String, Object> queryParams = new Params<>(OrderActivity.this);
                if (!DataHelper.isNullOrEmpty(order_notes.getText().toString())) {
                    queryParams.put("note", order_notes.getText());
                } else {
                    queryParams.put("note_clear", "true");
                }

                hud.setLabel(getResources().getString(R.string.hud_updating_note));
                hud.show();
                subscription = VelrivelService.service(VelrivelServiceOrders.putOrder(OrderActivity.this, order.getId(), queryParams),
                    resultOrder -> {
                        Theme.hudDismiss(hud);
                    },
                    e -> {
                        Theme.hudDismiss(hud);
                        handleAlertDialog(e);
                    });
            })
            .setNegativeButton(getResources().getString(R.string.cancel), (dialog, id) -> {
                dialog.cancel();
                hideSoftKeyboard();
            });
        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(dialog1 -> {
            Button positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            positive.setTextColor(Theme.primaryColor);

            Button negative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            negative.setTextColor(Theme.primaryColor);
        });

        // Asking for a visible soft keyboard when the field gains focus makes the keyboard open
        // with the dialog instead of waiting for a tap.
        note.setOnFocusChangeListener((view, b) -> {
            if (b) {
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            }
        });

        dialog.show();
    }

    /**
     * Opens the chat only once a poll has found a chat. The order's status identifier is resolved
     * against the loaded statuses so the chat screen receives a display name; if no match exists,
     * the old name stays. Without a chat a short toast is shown.
     */
    public void viewChatMessage() {
        if (chatDetail != null && !chatDetail.getChat_id().equals("")) {
            OrderStatus orderStatus = null;
            if (orderStatuses != null) {
                orderStatus = orderStatuses.findByIdentifier(order.getStatus());
            }
            if (orderStatus != null) {
                order.setStatusName(orderStatus.getName());
            }
            Intent intent = new Intent(OrderActivity.this, ChatMessagesActivity.class);
            intent.putExtra("order", order);
            intent.putExtra("velrivel.chat.chat_id", chatDetail.getChat_id());
            intent.putExtra("velrivel.chat.last_id", chatDetail.getLast_id());
            startActivityForResult(intent, REQUEST_CODE_CHAT_MESSAGES);
        } else {
            Toast.makeText(this, "No Chat Found", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Payment results always clear the stored edit order, toast only on RESULT_OK and always
     * reload; item and detail results always reload. A check-in result reloads only when it is
     * RESULT_OK with a non-empty checkin string, and chat results trigger nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (requestCode == REQUEST_CODE_UPDATE_PAYMENT) {
            Preferences.setEditOrder(OrderActivity.this, null);

            if (resultCode == Activity.RESULT_OK) {
                AlertDialogs.showToast(OrderActivity.this, getResources().getString(R.string.toast_order_updated), 2);
            }
            init();

        } else if (requestCode == REQUEST_CODE_ORDER_ITEMS) {
            init();
        } else if (requestCode == ORDER_CHECK_IN && resultCode == Activity.RESULT_OK) {
            if (intent.hasExtra("checkin") && intent.getStringExtra("checkin") != null && !intent.getStringExtra("checkin").isEmpty()) {
                String str = intent.getStringExtra("checkin");
                // The parsed check-in data is kept until the reload, where the server response in
                // object5 replaces it if the check-in section is shown.
                checkin = (JsonObject) new JsonParser().parse(str);
                init();
            }
        } else if (requestCode == REQUEST_CODE_UPDATE_ORDER_DETAILS) {
            init();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (handler != null) {
            handler.removeCallbacks(runnable);
            // removeCallbacksAndMessages(null) clears every pending post on this handler, not just
            // the poll runnable.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Repeats the onPause cleanup; if onPause already ran there is nothing left to remove.
        if (handler != null) {
            handler.removeCallbacks(runnable);
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onDestroy() {
        // Unsubscribing drops pending responses so their callbacks don't touch views that unbind
        // is about to null.
        super.onDestroy();

        if (subscription != null) {
            subscription.unsubscribe();
        }
        if (subscriptionChat != null) {
            subscriptionChat.unsubscribe();
        }
        if (subscriptionChatRefresh != null) {
            subscriptionChatRefresh.unsubscribe();
        }

        Theme.hudDismiss(hud);

        ButterKnife.unbind(this);
    }

    /**
     * Sets the activity window's soft input mode to always hidden; the dialogs' own windows are
     * not changed.
     */
    @Override
    public void hideSoftKeyboard() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }
}
