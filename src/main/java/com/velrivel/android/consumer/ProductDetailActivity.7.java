package com.velrivel.android.consumer;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import com.velrivel.android.consumer.api.services.VelrivelService;
import com.velrivel.android.consumer.api.services.VelrivelServiceUsers;
import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.helper.fragments.VarietyBottomFragment;
import com.velrivel.android.consumer.model.orders.Order;
import com.velrivel.android.consumer.model.orders.OrderItems;
import com.velrivel.android.consumer.model.products.Product;
import com.velrivel.android.consumer.model.products.Variety;
import com.velrivel.android.consumer.model.products.VarietyOption;
import com.velrivel.android.consumer.model.serviceproviderconfigurations.ServiceProviderConfigurations;
import com.velrivel.android.consumer.model.shopping.listitems.ShoppingListItem;
import com.velrivel.android.consumer.model.shopping.listitems.ShoppingListItems;
import com.velrivel.android.consumer.model.store.Store;
import com.velrivel.android.consumer.model.store.configuration.Configuration;
import com.velrivel.android.consumer.utils.Params;
import com.velrivel.android.consumer.utils.Preferences;
import com.velrivel.android.consumer.utils.Theme;
import com.velrivel.android.consumer.utils.ViewTheme;
import com.google.gson.JsonObject;
import java.util.HashMap;
import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * Product detail screen. Variety pickers, list or order quantity controls, notes, description
 * expand or collapse and coupon clipping all live here.
 */
public class ProductDetailActivity extends BaseActivity implements ViewTheme, View.OnClickListener, VarietyBottomFragment.OnItemClickListener {

    private Configuration storeConfiguration;

    Product product;


    private ShoppingListItems shoppingListItems;
    private OrderItems orderItems;

    private Order order;
    private Store store;

    private CompositeSubscription disposable = new CompositeSubscription();
    private Subscription subscriptionTwoCalls;
    private Subscription subscriptionUserFavorites;
    private Subscription subscriptionProduct;
    private Subscription subscriptionAddToList;
    private Subscription subscriptionSubstitution;
    private Subscription subscriptionCurrentList;
    private Subscription subscriptionCall;
    private Subscription subscriptionUserProducts;

    private HashMap<String, String> selectedVarieties;

    /**
     * Opens the coupon built from the product's clippable offer. Request code 4 lets the result
     * handler tell this apart from store selection (3).
     */
    public void clipCoupon(){
        Intent intent = new Intent(ProductDetailActivity.this, CouponDetailActivity.class);
        intent.putExtra("coupon", DataHelper.couponFromOffer(product.getClippableOffer()));
        startActivityForResult(intent, 4);
    }

    @Override
    public void onClick(View view) {
        // Show a bottom menu to update a variety
        Variety variety = (Variety) view.getTag();
        Bundle args = new Bundle();
        args.putParcelable("variety", variety);
        VarietyBottomFragment fragment = VarietyBottomFragment.newInstance(this, view);
        fragment.setArguments(args);
        fragment.show(getSupportFragmentManager(), fragment.getTag());
    }

    @Override
    public void onItemClick(View view,Variety variety, VarietyOption option) {
        TextView textView = (TextView) view;

        if (option != null)
            textView.setText(option.getLabel());

        if (variety != null && option != null)
            selectedVarieties.put(variety.getIdentifier(), option.getLabel());

        // Guests only get the local label change. Signed-in users also have the selection posted
        // to the server as a user product.
        if (!Preferences.getGuestLogin(this)) {

            Params<String, String> params  = new Params<>(this);

            params.put("product_id", product.getId());
            // The product's own store id wins. The current store's id is the fallback, then an
            // empty string when neither is set.
            params.put("store_id", !DataHelper.isNullOrEmpty(product.getStoreId()) ? product.getStoreId() : store != null ? store.getId() : "");

            // Each variety is sent as its own parameter, keyed by variety identifier, with the
            // option value, not the label.
            HashMap<String, String> varieties = getSelectedVarieties();
            for(String identifier : varieties.keySet())
                params.put(identifier, varieties.get(identifier));

            // Success is ignored and failures go to the alert dialog. Keeping the subscription
            // lets onDestroy cancel a pending post.
            subscriptionCall = VelrivelService.service(VelrivelServiceUsers.postUserProducts(this, params), (data) -> {},this::handleAlertDialog);
        }

        updateBottomMenuBySelectedVarieties();
    }

    /**
     * Looks for a list item of this product whose varieties include every current selection.
     * Whatever the loop finds, the method ends by showing the add button and hiding the quantity
     * controls.
     */
    private void updateBottomMenuBySelectedVarieties() {
        // Look for a shopping list item of this product with the selected varieties
        // If there is a shopping list
        if (shoppingListItems != null) {
            // Iterate on the shopping list products
            for (ShoppingListItem shoppingListItemIterator : shoppingListItems.getItems()) {
                if (product.getId().equals(shoppingListItemIterator.getProductId())) {
                    // If the product has a variety
                    if (shoppingListItemIterator.getVarieties() != null && shoppingListItemIterator.getVarieties().size() > 0) {

                        // Counts matching identifier and text pairs. For example, selections
                        // {size, color} both present on the item give 2, which equals the map size
                        // of 2 and ends the search. An empty selection map matches at once, since
                        // 0 == 0.
                        HashMap<String, String> varieties = getSelectedVarieties();
                        int totalEquals = 0;
                        for (String identifier : varieties.keySet()) {

                            String varietyLabel = varieties.get(identifier);
                            for (int i = 0; i < shoppingListItemIterator.getVarieties().size(); i++) {

                                if (shoppingListItemIterator.getVarieties().get(i).getIdentifier().equals(identifier)
                                        && shoppingListItemIterator.getVarieties().get(i).getLabel().equals(varietyLabel)) {
                                    totalEquals++;
                                }
                            }
                        }

                        // A match needs every selected variety to be found on the item. Extra
                        // varieties on the item do not block a match.
                        if (varieties.size() == totalEquals) {
                            break;
                        }
                    }
                }
            }
        }

        if (add_to_list != null)
            add_to_list.setVisibility(View.VISIBLE);

        if (quantityLayout != null)
            quantityLayout.setVisibility(View.GONE);
    }

    /**
     * A quantity of zero switches back to the add button and clears every quantity text. Any other
     * value shows the quantity controls with a number and a unit label.
     */
    private void updateQtyAndLabel(Product product, Double qtyValue) {

        // qtyValue is a Double, so this unboxes it. A null argument would throw here.
        if (qtyValue == 0) {

            if (add_to_list != null)
                add_to_list.setVisibility(View.VISIBLE);

            if (quantityLayout != null)
                quantityLayout.setVisibility(View.GONE);

            if (qty_layout_remove != null)
                qty_layout_remove.setVisibility(View.VISIBLE);

            if (qty_layout_subtract != null)
                qty_layout_subtract.setVisibility(View.GONE);

            qty_layout_qty.setText("");
            qty_layout_qty_lbl.setVisibility(View.GONE);
            qty_layout_qty_lbl.setText("");
            qtyLabel.setText("");
            qty.setText("");
            if (l_qty != null)
                l_qty.setVisibility(View.GONE);

            if (qtyLabel != null)
                qtyLabel.setVisibility(View.GONE);

            return;
        }

        if (add_to_list != null)
            add_to_list.setVisibility(View.GONE);

        if (quantityLayout != null)
            quantityLayout.setVisibility(View.VISIBLE);


        // With an active order, the button choice uses the order quantity. Otherwise it uses the
        // shopping list quantity. At exactly one step, "remove" is shown; above it, "subtract" is
        // shown. For example, with step 0.5: 0.5 shows remove and 1.5 shows subtract.
        if(order!=null && orderItems!=null) {
            double quantityStep = DataHelper.productQuantityStep(product.getQuantityStep());
            double quantity = product.getQuantity(orderItems);

            if (qty_layout_remove != null)
                qty_layout_remove.setVisibility(quantity == quantityStep ? View.VISIBLE : View.GONE);

            if (qty_layout_subtract != null)
                qty_layout_subtract.setVisibility(quantity != quantityStep ? View.VISIBLE : View.GONE);

        }else if(product.getListQuantity(shoppingListItems) == (DataHelper.productQuantityStep(product.getQuantityStep()).doubleValue())) {

            if (qty_layout_remove != null)
                qty_layout_remove.setVisibility(View.VISIBLE);

            if (qty_layout_subtract != null)
                qty_layout_subtract.setVisibility(View.GONE);
        }else if (product.getListQuantity(shoppingListItems) > (DataHelper.productQuantityStep(product.getQuantityStep()))){
            if (qty_layout_remove != null)
                qty_layout_remove.setVisibility(View.GONE);

            if (qty_layout_subtract != null)
                qty_layout_subtract.setVisibility(View.VISIBLE);
        }

        l_qty.setVisibility(View.VISIBLE);
        qty.setText(DataHelper.formatDouble(qtyValue));
        qty_layout_qty.setText(DataHelper.formatDouble(qtyValue));
        // Unit label fallback order: the singular or plural quantity label first, then size, then
        // product size. The singular label is used only when qtyValue is exactly 1.
        String quantityLabel = product.getSize();
        if (DataHelper.isNullOrEmpty(quantityLabel))
            quantityLabel = product.getProductSize();

        String quantitySingularLabel = qtyValue == 1 ? product.getQuantityLabelSingular() : product.getQuantityLabel();
        if (!DataHelper.isNullOrEmpty(quantitySingularLabel))
            quantityLabel = quantitySingularLabel;

        qtyLabel.setVisibility(View.VISIBLE);
        qtyLabel.setText(quantityLabel);
        qty_layout_qty_lbl.setVisibility(View.VISIBLE);
        qty_layout_qty_lbl.setText(quantityLabel);
    }

    /**
     * Shows saved notes in a multi-line, non-scrolling field and hides the "add note" button. It
     * does nothing until both views are bound.
     */
    private void setNotes(String notes) {
        if (addNote != null && this.notes != null) {
            this.notes.setText(notes);
            this.notes.clearFocus();

            this.notes.setHorizontallyScrolling(false);
            this.notes.setMaxLines(Integer.MAX_VALUE);
            addNote.setVisibility(View.GONE);
            notesField.setVisibility(View.VISIBLE);
        }
    }

    /**
     * When view is true, the notes field is shown, focused and given the soft keyboard. When it is
     * false, the field is hidden, focus is dropped and the "add note" button is shown again.
     */
    private void showHideNotes(String notes, boolean view) {
        if (addNote != null && this.notes != null) {
            this.notes.setText(notes);

            if (!view) {
                this.notes.clearFocus();
            } else {
                this.notes.requestFocus();

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(this.notes, InputMethodManager.SHOW_IMPLICIT);
            }

            this.notes.setHorizontallyScrolling(false);
            this.notes.setMaxLines(Integer.MAX_VALUE);

            addNote.setVisibility(view ? View.GONE : View.VISIBLE);
            notesField.setVisibility(view ? View.VISIBLE : View.GONE);
        }


    }

    /**
     * Clears the note text and hides both the field and the "add note" button.
     */
    private void hideNotes() {
        if (addNote != null && notes != null) {
            notes.setText("");
            notes.clearFocus();
            if (addNote != null)
                addNote.setVisibility(View.GONE);

            if (notesField != null)
                notesField.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the selection from the picker views and maps identifier to option value. A child
     * with no Variety tag is skipped. A child whose text matches no option label adds nothing.
     */
    private HashMap<String, String> getSelectedVarieties() {
        HashMap<String,String> varieties = new HashMap<>();
        if (l_varieties != null && l_varieties.getChildCount() > 0) {
            for(int i = 0; i < l_varieties.getChildCount(); i++) {
                TextView textView = (TextView) l_varieties.getChildAt(i);

                if (textView.getTag() == null)
                    continue;


                Variety variety = (Variety) textView.getTag();
                if (variety == null)
                    continue;


                for(VarietyOption varietyOption : variety.getOptions()) {
                    if (varietyOption != null && varietyOption.getLabel().equals(textView.getText())) {
                        varieties.put(variety.getIdentifier(), varietyOption.getValue());
                        break;
                    }
                }
            }
        }

        return varieties;
    }

    /**
     * True when there are no variety pickers, including when the container is not bound.
     */
    public boolean varietiesEmpty() {
        return l_varieties == null || l_varieties.getChildCount() == 0;
    }

    /**
     * Request code 3 marks the result as coming from store selection.
     */
    public void selectStore() {
        Intent intent = new Intent(ProductDetailActivity.this, LocationsActivity.class);
        intent.putExtra("select _store", true);
        startActivityForResult(intent, 3);
    }

    TextView qty_layout_qty;
    TextView qty_layout_qty_lbl;
    ImageView qty_layout_subtract;
    LinearLayout qty_layout_remove;
    LinearLayout l_qty;
    LinearLayout l_varieties;
    TextView qtyLabel;
    RelativeLayout quantityLayout;
    Button add_to_list;
    EditText notes;
    Button addNote;
    RelativeLayout notesField;
    TextView qty;
    TextView selectStore;
    TextView description;
    TextView descMore;
    TextView descLess;

    /**
     * Substitutions default to allowed. If a service provider configuration exists, its first
     * item's "disallow_substitutions" is inverted and used. When that flag or its config is
     * absent, the store configuration decides. With no provider configuration at all, the default
     * true stands.
     */
    private Boolean productHasSubstituions() {
        Boolean hasSubstitutions = true;
        ServiceProviderConfigurations serviceProviderConfigurations = Preferences.getProductConfigurationSpc(this);
        if (serviceProviderConfigurations != null && serviceProviderConfigurations.getTotal() > 0) {
            JsonObject serviceProviderConfiguration = serviceProviderConfigurations.getItems().get(0).getJson();
            if (serviceProviderConfiguration != null && serviceProviderConfiguration.has("config")) {
                JsonObject config = serviceProviderConfiguration.getAsJsonObject("config");

                if (config != null && config.has("disallow_substitutions"))
                        hasSubstitutions = !config.get("disallow_substitutions").getAsBoolean();
                else
                    hasSubstitutions = storeConfiguration.getHasSubstitutions();

            } else
                hasSubstitutions = storeConfiguration.getHasSubstitutions();

        }

        return hasSubstitutions;
    }

    /**
     * Expands the description with no line limit and no ellipsis, then swaps the "more" link for
     * the "less" link.
     */
    public void showMoreDescription() {

        if (description != null) {
            description.setMaxLines(Integer.MAX_VALUE);
            description.setEllipsize(null);
            descLess.setTextColor(Theme.primaryColor);

            if (descMore != null)
                descMore.setVisibility(View.GONE);

            if (descLess != null)
                descLess.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Collapses the description to 5 lines ending in an ellipsis, then swaps the "less" link for
     * the "more" link.
     */
    public void showFewerDescription() {

        if (description != null) {
            description.setMaxLines(5);
            description.setEllipsize(TextUtils.TruncateAt.END);
            descMore.setTextColor(Theme.primaryColor);

            if (descLess != null)
                descLess.setVisibility(View.GONE);

            if (descMore != null)
                descMore.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {

        if (subscriptionSubstitution != null)
            subscriptionSubstitution.unsubscribe();

        if (subscriptionTwoCalls != null)
            subscriptionTwoCalls.unsubscribe();

        if (subscriptionUserFavorites != null)
            subscriptionUserFavorites.unsubscribe();

        if (subscriptionProduct != null)
            subscriptionProduct.unsubscribe();

        if (subscriptionAddToList != null)
            subscriptionAddToList.unsubscribe();

        if (subscriptionCurrentList != null)
            subscriptionCurrentList.unsubscribe();

        if (subscriptionUserProducts != null)
            subscriptionUserProducts.unsubscribe();

        if (subscriptionCall != null)
            subscriptionCall.unsubscribe();

        if (disposable != null)
            disposable.clear();

        Theme.hudDismiss(hud);

        super.onDestroy();

        // Views are unbound only after the base class teardown has finished.
        ButterKnife.unbind(this);
    }
}
