/*
 * Shows a modal that asks the shopper how they want to shop, built from the store's fulfillment
 * types and the stored configuration. handleAgeGate fetches two things in parallel for the
 * session's store: the fulfillment types and the location_autocomplete provider configuration. It
 * relabels the types from the configuration's shopIntent object and adds one button per resulting
 * tile. Every button, the close icon and the login link dismiss the inherited HUD through
 * onComplete and then, except for login from LoginActivity, report the choice through the caller's
 * CompleteListener. Request failures go to the inherited onError, which shows an error dialog.
 */
package com.velrivel.android.consumer.services;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrivel.android.consumer.LoginActivity;
import com.velrivel.android.consumer.MainActivity;
import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.api.NetworkRequest;
import com.velrivel.android.consumer.api.services.VelrivelServiceProviderConfigurations;
import com.velrivel.android.consumer.api.services.VelrivelServiceStores;
import com.velrivel.android.consumer.helper.AlertDialogs;
import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.model.fulfillmenttypes.FulfillmentType;
import com.velrivel.android.consumer.model.fulfillmenttypes.FulfillmentTypes;
import com.velrivel.android.consumer.model.serviceproviderconfigurations.ServiceProviderConfiguration;
import com.velrivel.android.consumer.model.serviceproviderconfigurations.ServiceProviderConfigurations;
import com.velrivel.android.consumer.model.session.Session;
import com.velrivel.android.consumer.utils.Listeners;
import com.velrivel.android.consumer.utils.Preferences;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Context, configuration, HUD and subscription come from BaseService, and configuration is read
 * once in the constructor, so the dialog reflects the store configuration saved when this instance
 * was created.
 */
public class AuthenticationService extends BaseService {

    private static final int INTENT_LOCATIONS_REQUEST_CODE = 11;
    /**
     * JSON of the first location_autocomplete provider configuration from a response, read by the
     * button callbacks when clicked; when a response has no items it keeps its earlier value,
     * which starts as null.
     */
    JsonObject locationConfig = null;

    public AuthenticationService(Context context) {
        super(context);
    }

    /**
     * Reports through listener.onComplete, whose first three flags are (true, false, false) when
     * shopper intent is disabled or the dialog is closed, (true, true, false) after a fulfillment
     * choice, and (true, true, true) after the login link; showLogin only controls whether that
     * link is visible.
     */
    public void handleAgeGate(final Listeners.CompleteListener listener, final Session session, boolean showLogin) {
        if (context.get() == null) return;
        // With shopper intent turned off in configuration the caller is told at once, with no
        // location config, an empty identifier and no tiles, and no request is made.
        if (!DataHelper.showShopperIntent(configuration)) {
            listener.onComplete(true, false, false, null, "", null);
            return;
        }


        // Tiles are gathered here in response order; every button callback captures this same list
        // object.
        List<FulfillmentType> tilesList = new ArrayList<>();


        // Identifiers from configuration that restrict which fulfillment types become tiles; an
        // empty list means every type is offered.
        final List<String> intentFulfillmentTypes = DataHelper.shopperIntentFulfillmentTypes(configuration);
        String storeId;
        if (session != null) {
            storeId = session.getStoreId();
        } else {
            storeId = "";
        }
        // Without a store id neither request can be built, so the method returns without showing a
        // dialog and without calling the listener.
        if (storeId == null || storeId.isEmpty()) {
            return;
        }
        // Both requests run together and the lambda receives their results as object1 and object2,
        // building the dialog inside it; assigning subscription replaces any request held from an
        // earlier call on this instance.
        subscription = NetworkRequest.asyncZipTaskForTwo(VelrivelServiceStores.getFulfillmentTypesByStoreId(
                context.get(), storeId), VelrivelServiceProviderConfigurations.getServiceProviderConfigurations(
                context.get(), "location_autocomplete", null, storeId), response -> {

            FulfillmentTypes fulfillmentTypes = response.object1;
            ServiceProviderConfigurations serviceProviderConfigurations = response.object2;


            JsonObject rootObject=null;
            // shopIntent maps fulfillment identifiers to text overrides; if it is missing or not
            // an object, rootObject stays null, the block below is skipped, no dialog appears and
            // the listener is not called.
            if (configuration.getJson().has("shopIntent") && configuration.getJson().get("shopIntent").isJsonObject()) {
                rootObject = configuration.getJson().get("shopIntent").getAsJsonObject();
            }

            if (fulfillmentTypes != null && fulfillmentTypes.getItems() != null && fulfillmentTypes.getItems().size() > 0 && rootObject != null) {
                // With an allow-list, tiles keep the response order rather than the list order,
                // and a type is added once per matching entry, so an identifier listed twice
                // yields two buttons.
                if (intentFulfillmentTypes.size() > 0) {
                    for (int i = 0; i < fulfillmentTypes.getItems().size(); i++) {
                        for (int j = 0; j < intentFulfillmentTypes.size(); j++) {
                            if (fulfillmentTypes.getItems().get(i) != null && fulfillmentTypes.getItems().get(i).getIdentifier().equals(intentFulfillmentTypes.get(j))) {
                                // An override entry replaces all three texts, using an empty
                                // string for any key that is absent or not a primitive; for
                                // example an entry holding only title clears fulfillmentLabel, so
                                // that tile's button falls back to the generated label.
                                if(rootObject.has(fulfillmentTypes.getItems().get(i).getIdentifier()))
                                {
                                    fulfillmentTypes.getItems().get(i).setFulfillmentLabel(rootObject.get(fulfillmentTypes.getItems().get(i).getIdentifier()).isJsonObject()&&rootObject.get(fulfillmentTypes.getItems().get(i).getIdentifier()).getAsJsonObject().has("fulfillmentLabel")&&rootObject.get(fulfillmentTypes.getItems().get(i).getIdentifier()).getAsJsonObject().get("fulfillmentLabel").isJsonPrimitive()?rootObject.get(fulfillmentTypes.getItems().get(i).getIdentifier()).getAsJsonObject().get("fulfillmentLabel").getAsString():"");
                                    fulfillmentTypes.getItems().get(i).setStoreLocatorSearchInstructions(rootObject.get(fulfillmentTypes.getItems().get(i).getIdentifier()).isJsonObject()&&rootObject.get(fulfillmentTypes.getItems().get(i).getIdentifier()).getAsJsonObject().has("storeLocatorSearchInstructions")&&rootObject.get(fulfillmentTypes.getItems().get(i).getIdentifier()).getAsJsonObject().get("storeLocatorSearchInstructions").isJsonPrimitive()?rootObject.get(fulfillmentTypes.getItems().get(i).getIdentifier()).getAsJsonObject().get("storeLocatorSearchInstructions").getAsString():"");
                                    fulfillmentTypes.getItems().get(i).setTitle(rootObject.get(fulfillmentTypes.getItems().get(i).getIdentifier()).isJsonObject()&&rootObject.get(fulfillmentTypes.getItems().get(i).getIdentifier()).getAsJsonObject().has("title")&&rootObject.get(fulfillmentTypes.getItems().get(i).getIdentifier()).getAsJsonObject().get("title").isJsonPrimitive()?rootObject.get(fulfillmentTypes.getItems().get(i).getIdentifier()).getAsJsonObject().get("title").getAsString():"");
                                }
                                tilesList.add(fulfillmentTypes.getItems().get(i));
                            }
                        }
                    }
                } else {
                    // Without an allow-list every non-null type becomes a tile, and an override
                    // replaces a text only when its value is non-empty, so the server text is kept
                    // otherwise.
                    for (int i = 0; i < fulfillmentTypes.getItems().size(); i++) {
                        FulfillmentType tile = fulfillmentTypes.getItems().get(i);
                        if (tile!=null) {
                            if (rootObject.has(tile.getIdentifier()) && rootObject.get(tile.getIdentifier()).isJsonObject()) {
                                JsonObject itemObject = rootObject.get(tile.getIdentifier()).getAsJsonObject();

                                String modalTitle = DataHelper.optString(itemObject, "fulfillmentLabel");
                                if (!DataHelper.isNullOrEmpty(modalTitle)) {
                                    tile.setFulfillmentLabel(modalTitle);
                                }
                                String newStoreModalActionTitle = DataHelper.optString(itemObject, "storeLocatorSearchInstructions");
                                if (!DataHelper.isNullOrEmpty(newStoreModalActionTitle)) {
                                    tile.setStoreLocatorSearchInstructions(newStoreModalActionTitle);
                                }

                                String tileTitle = DataHelper.optString(itemObject, "title");
                                if (!DataHelper.isNullOrEmpty(tileTitle)) {
                                    tile.setTitle(tileTitle);
                                }
                            }
                            tilesList.add(fulfillmentTypes.getItems().get(i));
                        }
                    }
                }


                if (serviceProviderConfigurations != null && serviceProviderConfigurations.getItems() != null && serviceProviderConfigurations.getItems().size() > 0) {
                    // Only the first provider configuration is used; the callbacks pass it along
                    // with the chosen fulfillment.
                    locationConfig = serviceProviderConfigurations.getItems().get(0).getJson();
                }
                // The activity may have been released while the requests were in flight, and a
                // Dialog needs a live context.
                if (context.get() == null) return;
                final Dialog dialog = new Dialog(context.get());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // Not cancelable, so back and outside taps do nothing; only the buttons, the close
                // icon or the login link close it.
                dialog.setCancelable(false);
                dialog.setContentView(R.layout.intent_dialog);

                ((TextView) dialog.findViewById(R.id.title)).setText("Welcome to " + configuration.getSiteTitle());
                if (!DataHelper.isNullOrEmpty(DataHelper.shopperIntentModalSubTitle(configuration))) {
                    TextView subTitle = dialog.findViewById(R.id.subTitle);
                    subTitle.setVisibility(View.VISIBLE);
                    subTitle.setText(DataHelper.shopperIntentModalSubTitle(configuration));
                }
                // App gate adds a checkbox that must be ticked before the action buttons are
                // enabled.
                boolean appGate = DataHelper.appGateEnabled(configuration);

                final LinearLayout layout = dialog.findViewById(R.id.actions);
                final ImageView close = dialog.findViewById(R.id.close);
                if (appGate) {

                    // The close icon is offered only from MainActivity to a shopper not logged in
                    // as guest; without the app gate its visibility is left as the layout defines
                    // it.
                    if (context.get() instanceof MainActivity && !Preferences.getGuestLogin(context.get())) {
                        close.setVisibility(View.VISIBLE);
                    } else {
                        close.setVisibility(View.GONE);
                    }

                    dialog.findViewById(R.id.l_appgate).setVisibility(View.VISIBLE);
                    // Action buttons stay disabled until the app gate box is checked
                    ((CheckBox) dialog.findViewById(R.id.appgate)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                            // Enabling also needs at least one child in the layout; the saved app
                            // gate preference follows the box, and every Button child is toggled,
                            // the plan button included.
                            if (isChecked && layout != null && layout.getChildCount() > 0) {
                                Preferences.setAppGate(context.get(), true);
                                for (int i = 0; i < layout.getChildCount(); i++) {
                                    View child = layout.getChildAt(i);
                                    if (child instanceof Button) {
                                        ((Button) child).setEnabled(true);

                                    }
                                }
                            } else {
                                Preferences.setAppGate(context.get(), false);
                                for (int i = 0; i < layout.getChildCount(); i++) {
                                    View child = layout.getChildAt(i);
                                    if (child instanceof Button) {
                                        ((Button) child).setEnabled(false);
                                    }
                                }
                            }

                        }
                    });
                }

                // Closing counts as making no choice and gives the caller the same result as
                // shopper intent being disabled.
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // onComplete dismisses the HUD before the caller is notified.
                        onComplete();
                        dialog.dismiss();
                        listener.onComplete(true, false, false,
                                null, "", null);
                    }
                });


                TextView actionTitle = dialog.findViewById(R.id.actionTitle);
                // An empty action title hides its view rather than leaving a blank line.
                if (DataHelper.shopperIntentModalActionTitle(configuration, "").isEmpty()) {
                    actionTitle.setVisibility(View.GONE);
                } else {
                    actionTitle.setText(DataHelper.shopperIntentModalActionTitle(configuration, ""));
                }

                if (tilesList != null && tilesList.size() > 0) {
                    LayoutInflater mInflater = LayoutInflater.from(context.get());

                    // Unless configuration disables it, the plan-your-shopping button is added
                    // first, above the tiles, and reports the fixed identifier shop with the
                    // location config and all tiles.
                    if (!DataHelper.shopperIntentDisablePlanShopping(configuration)) {
                        Button btn = (Button) mInflater.inflate(R.layout.intent_button, null);
                        btn.setText(context.get().getResources().getString(R.string.lbl_plan_your_shopping));
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                        // setMargins takes raw pixels, giving 20 above and below each button.
                        params.setMargins(0, 20, 0, 20);
                        btn.setLayoutParams(params);
                        btn.requestLayout();
                        layout.addView(btn);
                        btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onComplete();
                                dialog.dismiss();
                                listener.onComplete(true, true, false,
                                        locationConfig, "shop", tilesList);

                            }
                        });
                        // Under the app gate it starts disabled and only the checkbox listener
                        // enables it.
                        if (appGate) {
                            btn.setEnabled(false);
                        }

                    }
                    for (int i = 0; i < tilesList.size(); i++) {
                        Button btn = (Button) mInflater.inflate(R.layout.intent_button, null);
                        // Uses the configured fulfillment label, otherwise builds one from the
                        // type name; a type named Delivery gives Place a delivery order.
                        btn.setText(DataHelper.isNullOrEmpty(tilesList.get(i).getFulfillmentLabel()) ? "Place a " + tilesList.get(i).getName().toLowerCase() + " order" : tilesList.get(i).getFulfillmentLabel());
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                        params.setMargins(0, 20, 0, 20);
                        btn.setLayoutParams(params);
                        btn.requestLayout();
                        layout.addView(btn);
                        // Copied to a local so each click handler reports its own tile's
                        // identifier.
                        String finalIdentifier = tilesList.get(i).getIdentifier();
                        btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onComplete();
                                dialog.dismiss();
                                listener.onComplete(true, true, false,
                                        locationConfig, finalIdentifier, tilesList);

                            }
                        });
                        if (appGate) {
                            btn.setEnabled(false);
                        }
                    }
                }

                TextView login = dialog.findViewById(R.id.login);
                // The link is hidden unless showLogin is set, but its click handler is attached
                // either way.
                if (showLogin) {
                    login.setVisibility(View.VISIBLE);
                }
                login.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onComplete();
                        // From LoginActivity the link only closes the dialog and the listener is
                        // not notified; elsewhere it reports the login choice with the tiles but
                        // no location config.
                        if (context != null && context.get() != null && context.get() instanceof LoginActivity) {

                            onComplete();
                            dialog.dismiss();

                        } else {
                            if (context != null && context.get() != null) {
                                onComplete();
                                dialog.dismiss();
                                listener.onComplete(true, true, true,
                                        null, "", tilesList);
                            }
                        }
                    }
                });

                final int width = context.get().getResources().getDisplayMetrics().widthPixels;
                // The dialog takes six sevenths of the screen width with wrapped height; on a
                // 1080-pixel-wide screen 6 * 1080 / 7 is 925 after integer division.
                dialog.getWindow().setLayout(6 * width / 7, ViewGroup.LayoutParams.WRAP_CONTENT);
                if (context != null && context.get() != null) {
                    dialog.show();
                }
            }

        }, e -> onError(AlertDialogs.throwableToResponseError(e)));
    }
}
