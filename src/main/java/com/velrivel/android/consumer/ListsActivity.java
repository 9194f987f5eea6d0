package com.velrivel.android.consumer;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.velrivel.android.consumer.adapter.ListsAdapter;
import com.velrivel.android.consumer.api.services.VelrivelService;
import com.velrivel.android.consumer.api.services.VelrivelServiceLists;
import com.velrivel.android.consumer.helper.AlertDialogs;
import com.velrivel.android.consumer.helper.events.CartUpdateEvent;
import com.velrivel.android.consumer.model.shopping.ShoppingList;
import com.velrivel.android.consumer.model.user.me.Me;
import com.velrivel.android.consumer.utils.Params;
import com.velrivel.android.consumer.utils.Preferences;
import com.velrivel.android.consumer.utils.Theme;
import com.velrivel.android.consumer.utils.ViewTheme;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

import rx.Subscription;

/**
 * The user's saved lists of the current store, opened from the More menu. A row tap makes that
 * list the active one (the cart), "view" opens it in the cart screen, "checkout" checks it out.
 */
public class ListsActivity extends BaseActivity implements ViewTheme {
    private static final int LIST_REQUEST_CODE = 1;

    Toolbar toolbar;
    TextView toolbar_title;
    RecyclerView recyclerView;

    private ListsAdapter adapter;
    private Subscription subscription;
    private String storeId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lists);
        ButterKnife.bind(this);

        initToolbar();
        prepareViewTheme();

        storeId = Preferences.getUserStore(this) != null ? Preferences.getUserStore(this).getId() : "";

        adapter = new ListsAdapter(new ArrayList<>(), R.layout.lists_view_item_1, this::onListClick);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        loadLists();
    }

    private void loadLists() {
        hud.setLabel(getResources().getString(R.string.hud_loading_lists));
        hud.show();
        subscription = VelrivelService.service(VelrivelServiceLists.getShoppingLists(this, storeId), lists -> {
            Theme.hudDismiss(hud);
            adapter.updateDataSet(lists != null && lists.getItems() != null ? lists.getItems() : new ArrayList<>());
        }, this::handleAlertDialog);
    }

    private void onListClick(String type, ShoppingList list, int position) {
        if (list == null) return;
        switch (type) {
            case "list.default":
                makeActive(list);
                break;
            case "list.view":
                // The cart screen shows the session's last used list, so that is this one now.
                Me me = Preferences.getUserMeSessions(this);
                if (me != null) {
                    me.setLastUsedShoppingListId(list.getId());
                    Preferences.setUserMeSessions(this, me);
                }
                Intent intent = new Intent(this, ListDetailsActivity.class);
                intent.putExtra("list", list);
                startActivityForResult(intent, LIST_REQUEST_CODE);
                break;
            case "list.reorder":
                Intent checkout = new Intent(this, CheckoutActivity.class);
                checkout.putExtra("list", list);
                startActivity(checkout);
                break;
        }
    }

    /**
     * Marks the list active on the server, makes it the cart here and tells the main screen.
     */
    private void makeActive(ShoppingList list) {
        // Declared as the map the service takes: Params extends the raw HashMap, and passing it
        // as is would erase the call's result type.
        HashMap<String, String> params = new Params<>(this);
        params.put("store_id", storeId);
        params.put("is_active", String.valueOf(true));
        hud.setLabel(getResources().getString(R.string.hud_updating_list));
        hud.show();
        subscription = VelrivelService.service(VelrivelServiceLists.putShoppingLists(this, params, list.getId()), lists -> {
            Theme.hudDismiss(hud);
            setLastUsed(lists != null && lists.getItems() != null && lists.getItems().size() > 0 ? lists.getItems().get(0) : list);
            EventBus.getDefault().postSticky(new CartUpdateEvent(lists));
            AlertDialogs.showToast(this, list.getName() + " " + getResources().getString(R.string.msg_list_active));
            loadLists();
        }, this::handleAlertDialog);
    }

    private void setLastUsed(ShoppingList list) {
        Preferences.setLastUsedList(this, list);
        Me me = Preferences.getUserMeSessions(this);
        if (me != null) {
            me.setLastUsedShoppingListId(list.getId());
            Preferences.setUserMeSessions(this, me);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Quantities may have changed in the cart screen.
        if (requestCode == LIST_REQUEST_CODE && resultCode == RESULT_OK) {
            loadLists();
        }
    }

    public void initToolbar() {
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            Drawable upArrow = ResourcesCompat.getDrawable(getResources(), R.mipmap.fp_icon_arrow_left, null);
            upArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            actionBar.setHomeAsUpIndicator(upArrow);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        toolbar_title.setText(getResources().getString(R.string.lbl_my_lists_txt));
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
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (subscription != null) {
            subscription.unsubscribe();
        }
        Theme.hudDismiss(hud);
        ButterKnife.unbind(this);
    }
}
