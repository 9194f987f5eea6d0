/*
 * Shows the lines of an order in a RecyclerView, one row per OrderItem, with image, chosen
 * varieties, prices, size, quantity controls, substitution choice and note. The constructor reads
 * store, currency and image settings from Preferences once. onBindViewHolder fills each row from
 * the shared OrderItems object and hands every tap to the OnItemClickListener together with a type
 * string. update and delete change that same item list in place and notify the view, and delete
 * also resets the total that getItemCount reads. selectedPosition records the single row whose
 * quantity menu is open.
 */
package com.velrivel.android.consumer.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.model.orders.OrderItem;
import com.velrivel.android.consumer.model.orders.OrderItems;
import com.velrivel.android.consumer.model.products.Product;
import com.velrivel.android.consumer.model.products.Variety;
import com.velrivel.android.consumer.model.products.VarietyOption;
import com.velrivel.android.consumer.model.serviceproviderconfigurations.ServiceProviderConfigurations;
import com.velrivel.android.consumer.model.store.ImageConfig;
import com.velrivel.android.consumer.model.store.configuration.Configuration;
import com.velrivel.android.consumer.model.substitutiontypes.SubstitutionTypes;
import com.velrivel.android.consumer.utils.Preferences;
import com.velrivel.android.consumer.utils.Theme;
import com.google.gson.JsonObject;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.util.List;

public class OrderItemsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The type argument names the control that was tapped: "description", "addmore", "subtract",
     * "remove" or "substitution"; the holder is passed so the receiver can change the row's views
     * directly.
     */
    public interface OnItemClickListener {
        void onItemClick(OrderItems orderItems, String type, OrderItem orderItem, int position, CustomViewHolder viewHolder);
    }

    /**
     * Fields have package access so the binder in the same package can assign them during
     * ButterKnife.bind.
     */
    public class CustomViewHolder extends RecyclerView.ViewHolder {
        // Views are bound by OrderItemsAdapter$CustomViewHolder$$ViewBinder
        RelativeLayout product;
        ImageView image;
        TextView name;
        TextView sale_price;
        TextView price;
        TextView size;
        TextView substitution;
        TextView varieties;
        TextView note;
        LinearLayout l_item_quantity;
        LinearLayout l_quantity;
        TextView qty_size;
        TextView item_total;
        TextView quantity;

        RelativeLayout qty_menu;
        ImageView qtyAdd;
        ImageView qtySubtract;
        ImageView qtyRemove;
        TextView qtyLabel;

        ImageView remove;

        TextView tax_label;
        TextView size_ratio_desc;

        public CustomViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Held weakly so the adapter does not keep the Context alive; get() can return null once it is
     * gone, which is why the image load checks it.
     */
    private WeakReference<Context> context;
    private final OnItemClickListener listener;

    /**
     * Image prefix and medium suffix come from the user store's image configuration; each stays
     * null when the store, its configuration or that part is missing, and onBindViewHolder joins
     * them around the product's cover image name.
     */
    private String imageUrl;
    private String imageSuffixMedium;

    private OrderItems orderItems;
    private SubstitutionTypes substitutionTypes;

    /**
     * Only used to pick the date format for sale date ranges.
     */
    private ServiceProviderConfigurations currency;
    private Configuration storeConfiguration;

    /**
     * Row whose quantity menu is shown; NO_POSITION means no menu is open.
     */
    private int selectedPosition = RecyclerView.NO_POSITION;

    public OrderItemsAdapter(Context context, OrderItems orderItems, SubstitutionTypes substitutionTypes, OnItemClickListener onItemClickListener) {
        this.context = new WeakReference<>(context);
        this.orderItems = orderItems;
        this.substitutionTypes = substitutionTypes;
        this.listener = onItemClickListener;

        // Store and currency configuration are read once here; these fields are never reassigned
        // afterwards.
        this.storeConfiguration = Preferences.getStoreConfiguration(this.context.get());
        this.currency = Preferences.getCurrencyConfig(this.context.get());

        ImageConfig imageConfig = Preferences.getUserStore(context) != null ? Preferences.getUserStore(context).getImageConfig() : null;
        imageUrl = imageConfig != null && imageConfig.getPrefix() != null ? imageConfig.getPrefix() : null;
        imageSuffixMedium = imageConfig != null && imageConfig.getSuffixes() != null ? imageConfig.getSuffixes().getMedium() : null;
    }

    /**
     * Finds the item by id rather than by reference, scanning from the start and stopping at the
     * first match. For ids 7, 9 and 12 and an item with id 9 it returns 1, and it returns -1 when
     * no id matches.
     */
    public int getPosition(OrderItem item) {
        int position = -1;
        List<OrderItem> orderItemList = orderItems.getItems();
        for (int i = 0; i< orderItemList.size(); i++) {
            if(orderItemList.get(i).getId().equals(item.getId())){
                position = i;
                break;
            }
        }
        return position;
    }

    /**
     * Swaps in the new item at the position of the item with the same id, so a fresh object from
     * elsewhere replaces the shown one. An item not in the list is ignored, and only its own row
     * is rebound.
     */
    public void update(OrderItem item) {
        List<OrderItem> orderItemList = orderItems.getItems();
        int position = getPosition(item);
        if (position == -1) return;

        orderItemList.set(position, item);
        orderItems.setItems(orderItemList);
        notifyItemChanged(position);
    }

    /**
     * Removes by index, shifting later items up, then sets the total to the new list size because
     * getItemCount reads the total. notifyDataSetChanged rebinds every row, which also refreshes
     * the positions captured by the click handlers of rows after the removed one.
     */
    public void delete(int position) {
        List<OrderItem> orderItemList = orderItems.getItems();
        orderItemList.remove(position);
        orderItems.setItems(orderItemList);
        orderItems.setTotal(orderItemList.size());
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.order_list_item, parent, false);
        return new CustomViewHolder(v);
    }

    private OrderItem getItem(int position){
        return orderItems.getItems().get(position);
    }

    /**
     * Answers true when no product configuration exists or it has no items. Otherwise only the
     * first item's JSON is consulted: a config.disallow_substitutions value decides, inverted, so
     * a config with disallow_substitutions true gives false. A missing config or flag falls back
     * to the store configuration's own setting.
     */
    private Boolean productHasSubstituions() {
        Boolean hasSubstitutions = true;
        ServiceProviderConfigurations serviceProviderConfigurations = Preferences.getProductConfigurationSpc(context.get());
        if (serviceProviderConfigurations != null && serviceProviderConfigurations.getTotal() > 0) {
            JsonObject jsonObject = serviceProviderConfigurations.getItems().get(0).getJson();
            if (jsonObject != null && jsonObject.has("config")) {
                JsonObject object = jsonObject.getAsJsonObject("config");
                if (object != null && object.has("disallow_substitutions")) {
                    hasSubstitutions = !object.get("disallow_substitutions").getAsBoolean();
                } else {
                    hasSubstitutions = storeConfiguration.getHasSubstitutions();
                }
            } else {
                hasSubstitutions = storeConfiguration.getHasSubstitutions();
            }
        }
        return hasSubstitutions;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final CustomViewHolder viewHolder = (CustomViewHolder) holder;
        final OrderItem orderItem = getItem(position);
        final Product product = orderItem.getProduct();

        // The full image address is the prefix, the cover image name and the medium suffix joined
        // as plain text.
        final String url = imageUrl + orderItem.getProduct().getCoverImage() + imageSuffixMedium;

        // No fade, encode quality 50, and the image's original size instead of the view's size.
        RequestOptions options = new RequestOptions()
                .dontAnimate()
                .encodeQuality(50)
                .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);

        // Skips the load when the Context has been released.
        if (context != null && context.get() != null) {
            Glide.with(context.get())
                    .load(url)
                    .apply(options)
                    .into(viewHolder.image);
        }

        // Both loops run over product.getVarieties(), so each variety matches itself first. A line
        // is written as "label: option", where the option is the one whose value the order item
        // chose for that variety. A variety without such an option leaves just "label: ".
        if (product.hasVarieties()) {
            StringBuilder stringBuilder = new StringBuilder();
            for (Variety varietySelected: product.getVarieties()) {
                for (Variety variety: product.getVarieties()) {
                    if (variety.getIdentifier().equals(varietySelected.getIdentifier())) {
                        stringBuilder.append(String.format("%s: ", variety.getLabel()));
                        for (VarietyOption varietyOption: variety.getOptions()) {
                            if (varietyOption.getValue().equals(DataHelper.optString(orderItem.getVarieties(), variety.getIdentifier()))) {
                                stringBuilder.append(varietyOption.getLabel());
                                break;
                            }
                        }
                        break;
                    }
                }
                stringBuilder.append("\n");
            }
            // Each variety line ends in a newline, so the final one is removed, leaving two lines
            // for two varieties rather than a trailing blank one.
            if (stringBuilder.length() > 0) {
                int index = stringBuilder.lastIndexOf("\n");
                if (index != -1) {
                    stringBuilder.replace(index, index + 1, "");
                }
            }
            viewHolder.varieties.setText(stringBuilder.toString());
            viewHolder.varieties.setVisibility(View.VISIBLE);
        } else {
            viewHolder.varieties.setText("");
            viewHolder.varieties.setVisibility(View.GONE);
        }

        viewHolder.name.setText(product.getName());
        // This text is replaced further down, once the price text is known.
        if (!DataHelper.isNullOrEmpty(product.getSize())) {
            viewHolder.size.setText(" \u2022 " + product.getSize());
        }

        // Rebinding a row collapses its menu unless it is the selected one; this is how opening
        // another row's menu closes the old one.
        viewHolder.qty_menu.setVisibility(selectedPosition == position ? View.VISIBLE : View.GONE);
        viewHolder.qtyAdd.setBackgroundColor(Theme.secondaryColor);
        viewHolder.qtyAdd.setColorFilter(Color.WHITE);

        // The price view is set by the first matching case: a non-empty getSalePriceMd value, a
        // sale price with both start and finish dates, a sale price alone, or else the regular
        // price with the base price as fallback. The sale cases show the sale price in bold in the
        // sale colour, and the last case shows bold text in the darker gray. The sale-price block
        // below may overwrite this text.
        if (viewHolder.price != null && !DataHelper.isNullOrEmpty(product.getSalePriceMd())) {

            Spanned spanned = Html.fromHtml("<b>" + product.getSalePrice() + "</b>");
            viewHolder.price.setText(spanned);
            viewHolder.price.setTextColor(Theme.saleColor);

        } else if (!DataHelper.isNullOrEmpty(product.getSalePrice()) && viewHolder.price != null && !DataHelper.isNullOrEmpty(product.getSaleStartDate()) && !DataHelper.isNullOrEmpty(product.getSaleFinishDate())) {
            // Both dates are formatted with the currency configuration's date format, giving the
            // bold sale price followed by "(from-to)". If either date fails to parse, the plain
            // bold sale price is shown instead.
            try {
                String fromDate = DataHelper.saleDateWithFormat(product.getSaleStartDate(), DataHelper.getDateFormat(currency));
                String toDate = DataHelper.saleDateWithFormat(product.getSaleFinishDate(), DataHelper.getDateFormat(currency));
                Spanned spanned = Html.fromHtml("<b>" + product.getSalePrice() + "</b> (" + fromDate + "-" + toDate + ")");
                viewHolder.price.setText(spanned);
                viewHolder.price.setTextColor(Theme.saleColor);
            } catch (ParseException e) {
                e.printStackTrace();

                Spanned spanned = Html.fromHtml("<b>" + product.getSalePrice() + "</b>");
                viewHolder.price.setText(spanned);
                viewHolder.price.setTextColor(Theme.saleColor);
            }
        } else if (!DataHelper.isNullOrEmpty(product.getSalePrice()) && viewHolder.price != null) {

            Spanned spanned = Html.fromHtml("<b>" + product.getSalePrice() + "</b>");
            viewHolder.price.setText(spanned);
            viewHolder.price.setTextColor(Theme.saleColor);
        } else if (viewHolder.price != null) {

            // The price text falls back to the base price, and stays empty when neither is set.
            String price = "";
            if (!DataHelper.isNullOrEmpty(product.getPrice())) {
                price = product.getPrice().toString();
            } else {
                if (product.getBasePrice() != null) {
                    price = String.valueOf(product.getBasePrice());
                }
            }

            Spanned spanned = Html.fromHtml("<b>" + price + "</b>");
            viewHolder.price.setText(spanned);
            viewHolder.price.setTextColor(Theme.grayDarkerColor);
        }

        // The sale price comes from the order item first, then the product's offer sale price,
        // then the product's sale price, and the first non-empty one wins.
        String salePrice = orderItem.getSalePrice();
        if (DataHelper.isNullOrEmpty(salePrice)) {
            salePrice = product.getOfferSalePrice();
        }

        if (DataHelper.isNullOrEmpty(salePrice)) {
            salePrice = product.getSalePrice();
        }

        // A sale price equal to the regular price clears the price view. A different one shows the
        // regular price struck through beside it, replacing the text set above.
        if (!DataHelper.isNullOrEmpty(salePrice)) {
            viewHolder.sale_price.setVisibility(View.VISIBLE);
            viewHolder.sale_price.setText(Html.fromHtml(salePrice));

            if (salePrice.equals(product.getPrice())) {
                viewHolder.price.setText("");
            } else {
                viewHolder.price.setText(product.getPrice());
                viewHolder.price.setTextColor(Theme.grayDarkerColor);
                viewHolder.price.setPaintFlags(viewHolder.price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }
        } else {
            // Holders are reused, so the strike-through flag that a previous row set is cleared
            // here.
            viewHolder.sale_price.setVisibility(View.GONE);
            viewHolder.price.setPaintFlags(viewHolder.price.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        }

        if (!DataHelper.isNullOrEmpty(product.getTax_class_label())) {
            viewHolder.tax_label.setText(product.getTax_class_label());
            viewHolder.tax_label.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tax_label.setVisibility(View.GONE);
        }

        // The bullet prefix is added only when the price view has text, so the size does not start
        // with a separator when no price is shown.
        if (!DataHelper.isNullOrEmpty(product.getSize())) {
            String productSize = product.getSize();
            if (!DataHelper.isNullOrEmpty(viewHolder.price.getText().toString())){
                productSize = String.format(" \u2022 %s", productSize);
            }

            viewHolder.size.setText(productSize);
        } else {
            viewHolder.size.setText("");
        }

        if (!DataHelper.isNullOrEmpty(product.getQuantitySizeRatioDescription())) {
            viewHolder.size_ratio_desc.setText(product.getQuantitySizeRatioDescription());
            viewHolder.size_ratio_desc.setVisibility(View.VISIBLE);
        } else {
            viewHolder.size_ratio_desc.setText("");
            viewHolder.size_ratio_desc.setVisibility(View.GONE);
        }

        Double quantity = orderItem.getQuantity();
        viewHolder.quantity.setText(DataHelper.formatDouble(quantity));

        // The quantity label wins. Otherwise the singular label is used for quantities up to 1,
        // then the product size. For quantity 1 with no quantity label and a singular label
        // "bunch", the row shows "bunch".
        if (!DataHelper.isNullOrEmpty(product.getQuantityLabel())) {
            viewHolder.qty_size.setText(product.getQuantityLabel());
            viewHolder.qty_size.setVisibility(View.VISIBLE);
        } else if (quantity <= 1 && !DataHelper.isNullOrEmpty(product.getQuantityLabelSingular())) {
            viewHolder.qty_size.setText(product.getQuantityLabelSingular());
            viewHolder.qty_size.setVisibility(View.VISIBLE);
        } else if (!DataHelper.isNullOrEmpty(product.getSize())) {
            viewHolder.qty_size.setText(product.getSize());
            viewHolder.qty_size.setVisibility(View.VISIBLE);
        } else {
            viewHolder.qty_size.setText("");
            viewHolder.qty_size.setVisibility(View.GONE);
        }

        Theme.setRoundBackgroundForText(viewHolder.item_total, quantity);

        // An empty or missing total shows as n/a.
        String itemTotal = orderItem.getItemTotal();
        if (DataHelper.isNullOrEmpty(itemTotal)) {
            itemTotal = "n/a";
        }
        viewHolder.item_total.setText(itemTotal);

        Double quantityInitial = product.getQuantityInitial();
        Double quantityStep = DataHelper.productQuantityStep(product.getQuantityStep());

        viewHolder.qtyLabel.setText(DataHelper.formatDouble(quantity));

        // The decrease control turns into remove when the quantity is at its initial value or one
        // step would bring it to exactly zero. With step 0.5, quantity 0.5 gives 0 and shows
        // remove, while quantity 1.5 gives 1.0 and shows subtract unless 1.5 is the initial
        // quantity.
        Double quantityCheck = quantity - quantityStep;
        if (quantity.equals(quantityInitial) || quantityCheck == 0) {
            viewHolder.qtyRemove.setVisibility(View.VISIBLE);
            viewHolder.qtySubtract.setVisibility(View.GONE);
        } else {
            viewHolder.qtyRemove.setVisibility(View.GONE);
            viewHolder.qtySubtract.setVisibility(View.VISIBLE);
        }

        // The substitution choice appears only when substitution types are loaded, a store
        // configuration exists, substitutions are allowed and the product has no varieties. Its
        // text is the name of the type whose id equals the order item's substitution type id.
        boolean hasSubstitutionsList = (substitutionTypes != null && storeConfiguration != null && substitutionTypes.getItems().size() > 0 && productHasSubstituions() && !product.hasVarieties());
        if (hasSubstitutionsList) {
            for (int i=0; i< substitutionTypes.getItems().size(); i++) {
                if (substitutionTypes.getItems().get(i).getId().equals(orderItem.getSubstitutionTypeId())) {
                    viewHolder.substitution.setText(substitutionTypes.getItems().get(i).getName());
                }
            }

            viewHolder.substitution.setVisibility(View.VISIBLE);
        } else {
            viewHolder.substitution.setVisibility(View.GONE);
        }

        // The handlers capture this row's position and item at bind time.
        viewHolder.itemView.setOnClickListener(view -> {
            listener.onItemClick(orderItems, "description", orderItem, position, viewHolder);
        });

        // Products with varieties open the description instead of the inline menu. Otherwise the
        // previously open row is rebound, and because selectedPosition changes before that rebind
        // runs on the next layout pass, its menu collapses; this row's menu is then shown directly
        // without a rebind. With row 2 open, tapping row 5 hides row 2's menu and shows row 5's.
        viewHolder.l_quantity.setOnClickListener(v -> {
            if (product.hasVarieties()) {
                listener.onItemClick(orderItems, "description", orderItem, position, viewHolder);
            } else {
                if (selectedPosition >= 0) {
                    notifyItemChanged(selectedPosition);
                }
                selectedPosition = position;
                viewHolder.itemView.findViewById(R.id.qty_menu).setVisibility(View.VISIBLE);
            }
        });

        viewHolder.qtyAdd.setOnClickListener(v -> listener.onItemClick(orderItems, "addmore", orderItem, position, viewHolder));
        viewHolder.qtySubtract.setOnClickListener(v -> listener.onItemClick(orderItems, "subtract", orderItem, position, viewHolder));
        viewHolder.qtyRemove.setOnClickListener(v -> listener.onItemClick(orderItems, "remove", orderItem, position, viewHolder));
        viewHolder.substitution.setOnClickListener(v -> listener.onItemClick(orderItems, "substitution", orderItem, position, viewHolder));

        // The note text is cleared when hidden so a reused holder does not keep an earlier row's
        // note.
        if (!DataHelper.isNullOrEmpty(product.getNote())) {
            viewHolder.note.setVisibility(View.VISIBLE);
            viewHolder.note.setText(product.getNote());
        } else {
            viewHolder.note.setText("");
            viewHolder.note.setVisibility(View.GONE);
        }
    }

    /**
     * Counts from the total field rather than the list size, so the two must match; delete keeps
     * them equal, and no OrderItems means no rows.
     */
    @Override
    public int getItemCount() {
        return orderItems != null ? orderItems.getTotal() : 0;
    }
}
