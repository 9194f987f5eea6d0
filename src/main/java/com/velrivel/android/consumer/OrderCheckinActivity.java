package com.velrivel.android.consumer;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;

import butterknife.ButterKnife;

import com.velrivel.android.consumer.api.services.VelrivelService;
import com.velrivel.android.consumer.api.services.VelrivelServiceOrders;
import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.utils.Params;
import com.velrivel.android.consumer.utils.Theme;
import com.velrivel.android.consumer.utils.ViewTheme;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import rx.Subscription;

/**
 * Checks an order in for pickup, or edits its check-in. Extras: "spcCheckin" (the check-in
 * service provider configuration, JSON), "checkin" (the current check-in, JSON, empty when none)
 * and "order_id". One text field is shown for each entry of the configuration's config.fields
 * ({identifier, label}), filled from the current check-in. Returns RESULT_OK with the server's
 * check-in under "checkin" (JSON string).
 */
public class OrderCheckinActivity extends BaseActivity implements ViewTheme {
    Toolbar toolbar;
    TextView toolbar_title;
    LinearLayout fields;
    Button btn_checkin;

    private String orderId;
    private JsonObject checkin;
    /**
     * Keyed by field identifier and kept in config order, so the request parameters follow the
     * order the fields are shown in. If an identifier appears twice, both inputs are added to the
     * layout but only the later one is kept here and sent.
     */
    private final Map<String, EditText> inputs = new LinkedHashMap<>();
    /**
     * Holds the pending submit so that onDestroy can cancel it.
     */
    private Subscription subscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_checkin);
        ButterKnife.bind(this);

        Intent intent = getIntent();
        orderId = intent.getStringExtra("order_id");
        // parse gives null for a missing or empty extra and for JSON that is not an object, so
        // null here means there is no check-in yet.
        checkin = parse(intent.getStringExtra("checkin"));
        JsonObject spc = parse(intent.getStringExtra("spcCheckin"));

        initToolbar();
        prepareViewTheme();

        // Each level is checked in turn. If config or config.fields is missing or of the wrong
        // type, no inputs are shown, but the button still works and submits no field values.
        if (spc != null && spc.has("config") && spc.get("config").isJsonObject()
                && spc.getAsJsonObject("config").has("fields") && spc.getAsJsonObject("config").get("fields").isJsonArray()) {
            for (JsonElement element : spc.getAsJsonObject("config").getAsJsonArray("fields")) {
                JsonObject field = element.getAsJsonObject();
                String identifier = field.get("identifier").getAsString();
                EditText input = new EditText(this);
                // The identifier stands in as the hint when the configuration gives no label.
                input.setHint(field.has("label") ? field.get("label").getAsString() : identifier);
                // Only primitive values are prefilled, and getAsString turns a number into its
                // text. Objects, arrays and JSON null leave the field blank.
                if (checkin != null && checkin.has(identifier) && checkin.get(identifier).isJsonPrimitive()) {
                    input.setText(checkin.get(identifier).getAsString());
                }
                inputs.put(identifier, input);
                fields.addView(input);
            }
        }

        // Uses the same test as submit, an empty {} check-in counting as none, so the button label
        // always matches the request that will be sent.
        btn_checkin.setText(checkin != null && checkin.size() > 0 ? getResources().getString(R.string.txt_edit) : getResources().getString(R.string.lbl_check_in));
        btn_checkin.setOnClickListener(v -> submit());
    }

    /**
     * Returns null rather than an empty object for null, empty or non-object input, so callers
     * test for null only.
     */
    private static JsonObject parse(String json) {
        if (DataHelper.isNullOrEmpty(json)) {
            return null;
        }
        JsonElement element = new JsonParser().parse(json);
        return element.isJsonObject() ? element.getAsJsonObject() : null;
    }

    /**
     * A check-in that already holds values is updated; otherwise a new one is posted.
     */
    private void submit() {
        HashMap<String, String> params = new Params<>(this);
        for (Map.Entry<String, EditText> entry : inputs.entrySet()) {
            // A blank field is still sent, as an empty string.
            params.put(entry.getKey(), entry.getValue().getText().toString());
        }
        hud.setLabel(getResources().getString(R.string.lbl_check_in));
        hud.show();
        // A non-empty check-in is updated, and anything else, {} included, is posted as new.
        subscription = VelrivelService.service(checkin != null && checkin.size() > 0
                        ? VelrivelServiceOrders.updateOrderCheckin(this, orderId, params)
                        : VelrivelServiceOrders.postOrderCheckin(this, orderId, params),
                response -> {
                    Theme.hudDismiss(hud);
                    Intent result = new Intent();
                    // A null response is returned as an empty string rather than being left out,
                    // so the extra is always present on RESULT_OK.
                    result.putExtra("checkin", response != null ? response.toString() : "");
                    setResult(RESULT_OK, result);
                    finish();
                },
                this::handleAlertDialog);
    }

    public void initToolbar() {
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            Drawable upArrow = ResourcesCompat.getDrawable(getResources(), R.mipmap.fp_icon_arrow_left, null);
            // The arrow is tinted white to match the white title set in prepareViewTheme.
            upArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            actionBar.setHomeAsUpIndicator(upArrow);
            actionBar.setDisplayHomeAsUpEnabled(true);
            toolbar_title.setText(getResources().getString(R.string.lbl_check_in));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Finishing here without setResult leaves the caller with RESULT_CANCELED.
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
        btn_checkin.setBackgroundColor(Theme.primaryColor);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the pending submit so its callback cannot call finish or setResult after this
        // activity is destroyed.
        if (subscription != null) {
            subscription.unsubscribe();
        }
        ButterKnife.unbind(this);
    }
}
