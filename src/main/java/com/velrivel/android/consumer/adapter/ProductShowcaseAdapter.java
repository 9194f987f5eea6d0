/*
 * A RecyclerView adapter shows a list of Product rows. Each row is either an empty placeholder or
 * a full product card, chosen per position by Product.getIsEmpty. onBindViewHolder hands each row
 * to CustomViewHolder.bind, which binds the views and fills in name, stock state, the price block
 * for the store's price mode, favorite and coupon controls for non-guests, the list quantity
 * stepper, ad label, sale badge and product image. bind also wires taps that report to
 * OnItemClickListener with an action string. The update methods either replace or refill the whole
 * list, or change one product's list or favorite state and rebind only that row. Holders read the
 * adapter's list, shopping lists and weakly held context live, so the context must still be
 * reachable whenever rows are created or bound.
 */
package com.velrivel.android.consumer.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.SharedHelper;
import com.velrivel.android.consumer.helper.AlertDialogs;
import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.model.products.Product;
import com.velrivel.android.consumer.model.serviceproviderconfigurations.ServiceProviderConfigurations;
import com.velrivel.android.consumer.model.shopping.listitems.ShoppingListItem;
import com.velrivel.android.consumer.model.shopping.listitems.ShoppingListItems;
import com.velrivel.android.consumer.model.store.ImageConfig;
import com.velrivel.android.consumer.model.store.Store;
import com.velrivel.android.consumer.model.store.configuration.Configuration;
import com.velrivel.android.consumer.utils.Preferences;
import com.velrivel.android.consumer.utils.Theme;
import com.google.gson.JsonObject;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class ProductShowcaseAdapter extends RecyclerView.Adapter<ProductShowcaseAdapter.CustomViewHolder> {

    /**
     * View types returned by getItemViewType. For TYPE_EMPTY rows, bind only calls the bind
     * listener.
     */
    private final static int TYPE_ITEM = 1;
    private final static int TYPE_EMPTY = 2;
    /**
     * Receives every tap on a card along with an action string such as "add", "favorite" or
     * "description". It is set once by a constructor.
     */
    private final OnItemClickListener listener;
    private final OnBindListener bindListener;
    /**
     * Overwritten by each CustomViewHolder constructor from the stored currency configuration. It
     * is used only to choose the date format for sale date ranges.
     */
    private ServiceProviderConfigurations currency;
    /**
     * Default label, replaced in the full constructor by DataHelper.addToListButtonText, which is
     * given the store configuration and the R.string.add_to_list text.
     */
    private String addToListText = "Add To List";
    /**
     * Held through a WeakReference. The constructor, holder creation and most of bind call
     * context.get() directly, so they need the Context to still be reachable.
     */
    private WeakReference<Context> context;
    /**
     * The prefix and medium-size suffix wrap each product's cover image name to form its URL. For
     * example, prefix "p/", cover "abc" and suffix "_m.jpg" give "p/abc_m.jpg".
     */
    private String imageUrl;
    private String imageSuffix;
    /**
     * The rows shown. When null, getItemCount returns 0. Click lambdas read this field when
     * tapped, not when bound, so they see whatever list is current at that moment.
     */
    private List<Product> showcaseItemsList;
    /**
     * Passed to Product.getQuantityInTheList when a card shows its list quantity. Only the
     * two-argument updateDataSet replaces it.
     */
    private ShoppingListItems shoppingListItems;

    /**
     * Read once in the full constructor and used for the add-button label and the sale badge image
     * URLs.
     */
    private Configuration storeConfiguration;

    /**
     * Leaves context, list and listeners null. With no list, getItemCount is 0, so no holder is
     * created or bound.
     */
    public ProductShowcaseAdapter() {
        listener = null;
        bindListener = null;
    }

    /**
     * Reads preferences and resources at once, so context must be non-null here.
     */
    public ProductShowcaseAdapter(Context context, ImageConfig imagesConfig, List<Product> showcaseItemsList, ShoppingListItems shoppingListItems, OnItemClickListener listener, OnBindListener bindListener) {
        this.context = new WeakReference<>(context);
        // Each image part falls back to null when the config or its prefix or suffixes section is
        // missing.
        this.imageUrl = imagesConfig != null && imagesConfig.getPrefix() != null ? imagesConfig.getPrefix() : null;
        this.imageSuffix = imagesConfig != null && imagesConfig.getSuffixes() != null ? imagesConfig.getSuffixes().getMedium() : null;
        this.showcaseItemsList = showcaseItemsList;
        this.shoppingListItems = shoppingListItems;
        this.listener = listener;
        this.bindListener = bindListener;

        this.storeConfiguration = Preferences.getStoreConfiguration(this.context.get());
        this.addToListText = DataHelper.addToListButtonText(this.storeConfiguration, this.context.get().getResources().getString(R.string.add_to_list));
    }

    /**
     * Rebinds all rows without touching the list, for callers that changed products in place.
     */
    public void updateDataSet() {
        notifyDataSetChanged();
    }

    /**
     * Stores the caller's list itself rather than a copy. Later changes the caller makes to that
     * list appear on the next refresh.
     */
    public void updateDataSet(List<Product> items) {
        showcaseItemsList = items;
        notifyDataSetChanged();
    }

    /**
     * The refresh is posted to the main looper, so this overload can be called from a background
     * thread. The fields are assigned inside the posted task, right before the notification.
     */
    public void updateDataSet(List<Product> items, ShoppingListItems lists) {
        // Notify on the main thread
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Both fields change in the same main-thread task that notifies. A bind, which
                // also runs on the main thread, never sees the new products paired with the old
                // shopping lists.
                shoppingListItems = lists;
                showcaseItemsList = items;
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Sets the favorite flag on the product at position in the caller's list, then rebinds only
     * that row. A null list skips the flag change but still notifies.
     */
    public void updateItemAtPositionForFavorite(List<Product> listOfItems, int position, boolean isFavorite) {
        if (listOfItems != null) {
            listOfItems.get(position).setIsFavorite(isFavorite);
        }
        notifyItemChanged(position);
    }

    /**
     * Refills the existing list object instead of replacing it, so any outside reference to that
     * list stays in step. A null list is first replaced by a new ArrayList. productShowcaseItems
     * must be non-null because addAll is called with it.
     */
    public void swap(List<Product> productShowcaseItems) {
        if (this.showcaseItemsList != null) {
            this.showcaseItemsList.clear();
            this.showcaseItemsList.addAll(productShowcaseItems);
        } else {
            this.showcaseItemsList = new ArrayList<>();
            this.showcaseItemsList.addAll(productShowcaseItems);
        }
        notifyDataSetChanged();
    }

    /**
     * A new list replaces the old one, followed by a full refresh.
     */
    public void add(List<Product> items) {
        // Copies items one by one into a fresh ArrayList, so later changes to the caller's list do
        // not reach the adapter. items must be non-null.
        showcaseItemsList = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            showcaseItemsList.add(i, items.get(i));
        }
        notifyDataSetChanged();
    }

    /**
     * With a non-null item, records the item's id, sets the in-list flag and stores the item's
     * quantity against lists. With a null item, clears all three exactly as
     * updateItemAtPositionRemove does. Only the row at position is rebound.
     */
    public void updateItemAtPositionForAdd(List<Product> listOfItems, int position, ShoppingListItems lists, ShoppingListItem item) {
        if (item != null) {
            listOfItems.get(position).setShoppingListItemId(item.getId());
            listOfItems.get(position).setIsInTheList(true);
            listOfItems.get(position).setQuantityInTheList(lists, item.getQuantity());
        } else {
            listOfItems.get(position).setShoppingListItemId(null);
            listOfItems.get(position).setIsInTheList(false);
            listOfItems.get(position).setQuantityInTheList(null, 0);
        }

        notifyItemChanged(position);
    }

    /**
     * After this, the row's next bind shows the add button instead of the quantity menu.
     */
    public void updateItemAtPositionRemove(List<Product> listOfItems, int position) {
        listOfItems.get(position).setShoppingListItemId(null);
        listOfItems.get(position).setIsInTheList(false);
        listOfItems.get(position).setQuantityInTheList(null, 0);

        notifyItemChanged(position);
    }

    /**
     * listOfItems is not used; only the row at position is rebound.
     */
    public void updateItemAtPosition(List<Product> listOfItems, int position) {
        notifyItemChanged(position);
    }

    @Override
    public int getItemViewType(int position) {
        // A null list, or a null product at position, falls back to a full item. position must be
        // within the list.
        if (showcaseItemsList != null && showcaseItemsList.get(position) != null) {
            return showcaseItemsList.get(position).getIsEmpty() ? TYPE_EMPTY : TYPE_ITEM;
        }
        return TYPE_ITEM;
    }

    @NonNull
    @Override
    public ProductShowcaseAdapter.CustomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        // Placeholder rows get product_item_empty. bind does nothing for them but call the bind
        // listener, so none of the item views are looked up there.
        if (viewType == TYPE_EMPTY) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.product_item_empty, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.product_item_default, parent, false);
        }

        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ProductShowcaseAdapter.CustomViewHolder holder, int position) {
        // The holder is passed to itself so bind can read the view type the adapter chose for it.
        holder.bind(holder, showcaseItemsList.get(position), position, listener, bindListener);
    }

    @Override
    public int getItemCount() {
        return showcaseItemsList != null ? showcaseItemsList.size() : 0;
    }

    /**
     * Called at the end of every bind, for placeholder and full rows alike, with the bound
     * product, which may be null.
     */
    public interface OnBindListener {
        void onBound(Product productShowcaseItem);
    }

    /**
     * One callback for all card actions. The type string tells them apart: "product.slot.message",
     * "price", "favorite", "clip.coupon.grid", "add", "addmore", "remove", "subtract",
     * "qty.popups" or "description".
     */
    public interface OnItemClickListener {
        void onItemClick(List<Product> items, Product productShowcaseItem, CustomViewHolder holder, String type, int position);
    }

    /**
     * An inner class, so each holder reads the adapter's context, configuration and list directly.
     * Its view fields are filled by ButterKnife during bind, not in the constructor.
     */
    public class CustomViewHolder extends RecyclerView.ViewHolder {

        /**
         * Filled on each bind of an item row; they stay null in placeholder rows.
         */
        RelativeLayout product;
        TextView name;
        TextView price;
        TextView originalPrice;
        TextView originalSize;
        TextView splitter;
        TextView disclaimer;
        TextView priceDisclaimer;
        TextView size_ratio_desc;
        TextView selectStore;
        TextView add;
        ImageView favorite;
        ImageView productImage;
        RelativeLayout menu;
        LinearLayout l_subtract;
        LinearLayout l_add_more;
        TextView quantity;
        LinearLayout l_quantity;
        ImageView coupon;
        TextView ad;
        RelativeLayout original_price_size;
        TextView qty_size;
        TextView tax_label;
        ImageView clock;
        ImageView directtohome;
        /**
         * Nullable because the binder looks up sale_badge as optional. Every use below is guarded
         * by a null check.
         */
        @Nullable
        ImageView saleBadge;
        /**
         * Read once when the holder is created, so a recycled holder keeps the guest state from
         * that moment.
         */
        private boolean guestLogin;

        public CustomViewHolder(View view) {
            super(view);

            guestLogin = Preferences.getGuestLogin(context.get());

            // Each new holder also refreshes the adapter-wide currency field.
            currency = Preferences.getCurrencyConfig(context.get());
        }

        /**
         * Fills one row from productShowcaseItem. The order of steps matters because later steps
         * override earlier ones: the stock check replaces the add label and colour set first, a
         * sale badge clears the strikethrough set in the price block, and the list state decides
         * between the add button and the quantity menu.
         */
        public void bind(CustomViewHolder holder, final Product productShowcaseItem, final int position, final OnItemClickListener listener, OnBindListener bindListener) {
            // This is the type the adapter chose for this holder, so placeholder rows skip
            // straight to the bind listener.
            int viewType = holder.getItemViewType();
            if (viewType == TYPE_ITEM) {
                if (productShowcaseItem != null) {

                    // Must run before any view field is used. It repeats the view lookups on every
                    // bind.
                    ButterKnife.bind(this, itemView);

                    // Reset for recycled views; the list-state block below sets it again in both
                    // branches.
                    this.menu.setVisibility(View.GONE);
                    this.add.setText(addToListText);

                    this.favorite.setContentDescription(productShowcaseItem.getName() + context.get().getString(R.string.lbl_favorites));
                    this.add.setContentDescription(productShowcaseItem.getName() + addToListText);

                    // The layout must give the add button a GradientDrawable background, or this
                    // cast fails.
                    if (add != null) {
                        GradientDrawable addButton = (GradientDrawable) this.add.getBackground();
                        SharedHelper.setElementBackground(addButton, Theme.primaryColor);
                    }

                    name.setText(productShowcaseItem.getName());

                    // getSlot_message must return a non-null list. The clock icon shows only when
                    // the first entry is non-empty.
                    if (productShowcaseItem.getSlot_message().size() > 0 && !DataHelper.isNullOrEmpty(productShowcaseItem.getSlot_message().get(0))) {
                        clock.setVisibility(View.VISIBLE);
                        // The lambda captures position from this bind and passes the adapter's
                        // list as it is at tap time.
                        clock.setOnClickListener(view -> listener.onItemClick(showcaseItemsList, productShowcaseItem, holder, "product.slot.message", position));
                    } else {
                        clock.setVisibility(View.GONE);
                    }

                    //check item is OOS
                    if (!DataHelper.isNullOrEmpty(productShowcaseItem.getStatus()) && !productShowcaseItem.getStatus().equals("available")) {
                        // Reached for any non-empty status other than "available"; a null or empty
                        // status keeps the button enabled. The else branch needs no label or
                        // colour reset because both were set earlier in this bind.
                        add.setText("Out of Stock");
                        add.setClickable(false);
                        add.setEnabled(false);
                        SharedHelper.setElementBackground((GradientDrawable) this.add.getBackground(), Color.LTGRAY);
                    } else {
                        add.setClickable(true);
                        add.setEnabled(true);
                    }

                    // Drop-ship indicator
                    if (productShowcaseItem.getFulfillmentTypeId().equals(context.get().getResources().getString(R.string.drop_ship_id))) {
                        // Shown when the fulfillment type id equals the drop_ship_id string, so
                        // getFulfillmentTypeId must be non-null. A tap shows a dialog instead of
                        // calling the listener.
                        directtohome.setVisibility(View.VISIBLE);
                        directtohome.setOnClickListener((View v) -> {
                            AlertDialogs.simpleErrorDialog(context.get(), context.get().getResources().getString(R.string.lbl_drop_ship) + " ONLY").show();
                        });
                    } else {
                        directtohome.setVisibility(View.GONE);
                    }

                    // Stays empty when there is no store or price mode, which selects the default
                    // branch and shows the price.
                    String priceMode = "";

                    // Determine price displayed type according to store configuration
                    Store store = Preferences.getUserStore(context.get());
                    if (store != null && store.getPriceMode() != null) {
                        priceMode = store.getPriceMode();
                    }
                    // A switch on a String needs a non-null value, which the empty default
                    // guarantees.
                    switch (priceMode) {
                        // Hides price, original price, both disclaimers, splitter and tax label.
                        case "dont_show_price":
                            // Dont show price
                            this.price.setVisibility(View.GONE);
                            this.originalPrice.setVisibility(View.GONE);
                            this.disclaimer.setVisibility(View.GONE);
                            this.priceDisclaimer.setVisibility(View.GONE); // Price disclaimer
                            this.splitter.setVisibility(View.GONE);
                            this.tax_label.setVisibility(View.GONE);     // Tax label
                            break;
                        // Shows a select-store prompt in the sale colour; tapping it reports the
                        // "price" action.
                        case "select_price_required_store":
                            // Select price through the store preference setting
                            this.disclaimer.setVisibility(View.GONE);
                            this.priceDisclaimer.setVisibility(View.GONE);
                            this.selectStore.setVisibility(View.VISIBLE);
                            this.selectStore.setTextColor(Theme.saleColor);
                            this.selectStore.setOnClickListener(view -> listener.onItemClick(showcaseItemsList, productShowcaseItem, holder, "price", position));
                            break;
                        default:
                            // Display the price
                            this.selectStore.setVisibility(View.GONE);

                            // A scratch variable reused in turn for the sale disclaimer, the
                            // formatted sale line, the original price text and the disclaimer
                            // again.
                            String priceLabel;
                            // Without a sale price, the regular price is shown in bold in
                            // originalPrice and the price view is hidden.
                            if (DataHelper.isNullOrEmpty(productShowcaseItem.getSalePrice())) {
                                // Regular, unsaled product
                                // price
                                priceLabel = "";
                                this.price.setText(priceLabel);
                                this.price.setVisibility(View.GONE);

                                // original price
                                this.originalPrice.setText(Html.fromHtml(String.format("<b>%s</b>", productShowcaseItem.getPrice())));
                                this.originalPrice.setVisibility(View.VISIBLE);
                                this.splitter.setVisibility(View.VISIBLE);
                                // Removes all paint flags, including any strikethrough set when
                                // this view last showed a sale.
                                this.originalPrice.setPaintFlags(0);

                                // Sale price disclaimer
                                this.disclaimer.setVisibility(View.GONE);
                                priceLabel = productShowcaseItem.getPriceDisclaimer();
                                if (!DataHelper.isNullOrEmpty(priceLabel)) {
                                    // Price disclaimer
                                    this.priceDisclaimer.setText(priceLabel);
                                    this.priceDisclaimer.setTextColor(Theme.saleColor);
                                    this.priceDisclaimer.setVisibility(View.VISIBLE);
                                } else {
                                    this.priceDisclaimer.setVisibility(View.GONE);
                                }
                            } else {
                                // sale price
                                priceLabel = productShowcaseItem.getSalePriceDisclaimer();
                                // Sale text sources in priority order: the markdown sale price,
                                // then the sale price with formatted start and end dates, then the
                                // bare sale price. In the markdown case, "*" is appended only when
                                // a sale disclaimer exists.
                                if (!DataHelper.isNullOrEmpty(productShowcaseItem.getSalePriceMd())) {
                                    this.price.setText(TextUtils.concat(DataHelper.markdownToHtml(productShowcaseItem.getSalePriceMd()), DataHelper.isNullOrEmpty(productShowcaseItem.getSalePriceDisclaimer()) ? "" : "*"));
                                } else if (!DataHelper.isNullOrEmpty(productShowcaseItem.getSaleStartDate()) && !DataHelper.isNullOrEmpty(productShowcaseItem.getSaleFinishDate())) {
                                    try {
                                        // Here priceLabel still holds the sale disclaimer, so the
                                        // "*" is added only when a disclaimer exists. If a date
                                        // fails to parse, the exception is logged and the plain
                                        // sale price is shown.
                                        priceLabel = "<b>" + productShowcaseItem.getSalePrice() + (DataHelper.isNullOrEmpty(priceLabel) ? "" : "*") + "</b>" +
                                                " (" +
                                                DataHelper.saleDateWithFormat(productShowcaseItem.getSaleStartDate(), DataHelper.getDateFormat(currency)) +
                                                "-" +
                                                DataHelper.saleDateWithFormat(productShowcaseItem.getSaleFinishDate(), DataHelper.getDateFormat(currency)) +
                                                ")";
                                        // With sale price "$2.99", a non-empty disclaimer and
                                        // formatted dates A and B, the HTML is "<b>$2.99*</b>
                                        // (A-B)". The date format comes from the currency
                                        // configuration.
                                        this.price.setText(Html.fromHtml(priceLabel));
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                        this.price.setText(Html.fromHtml(String.format("<b>%s</b>", productShowcaseItem.getSalePrice())));
                                    }
                                } else {
                                    this.price.setText(Html.fromHtml(String.format("<b>%s</b>", productShowcaseItem.getSalePrice())));
                                }
                                // In this branch the sale price is always visible and always in
                                // the sale colour.
                                this.price.setTextColor(Theme.saleColor);
                                this.price.setVisibility(View.VISIBLE);

                                // display original price unless it is the same price
                                priceLabel = (productShowcaseItem.getSalePrice().equals(productShowcaseItem.getPrice())) ? "" : productShowcaseItem.getPrice();
                                // The original price appears only when its string differs from the
                                // sale price. For example, sale "$3.00" and price "$3.00" hide it
                                // together with the splitter. getSalePrice is non-empty in this
                                // branch, so the equals call has a receiver.
                                if (!DataHelper.isNullOrEmpty(priceLabel)) {
                                    this.originalPrice.setText(priceLabel);
                                    this.splitter.setVisibility(View.VISIBLE);
                                    this.originalPrice.setVisibility(View.VISIBLE);
                                    // Strikethrough Original Price
                                    if (DataHelper.shouldStrikethroughBasePrice(productShowcaseItem.getSaleConfigurationType())) {
                                        // Added only when the sale configuration type calls for
                                        // it. The flag is ORed in, keeping the other paint flags.
                                        this.originalPrice.setPaintFlags(originalPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                                    }
                                } else {
                                    this.originalPrice.setVisibility(View.GONE);
                                    this.splitter.setVisibility(View.GONE);
                                }

                                // disclaimer
                                priceLabel = productShowcaseItem.getSalePriceDisclaimer();
                                if (!DataHelper.isNullOrEmpty(priceLabel)) {
                                    // The leading "*" matches the "*" appended to the sale price
                                    // text above.
                                    priceLabel = "*" + priceLabel;
                                    this.disclaimer.setText(priceLabel);
                                    this.disclaimer.setTextColor(Theme.saleColor);
                                    this.disclaimer.setVisibility(View.VISIBLE);
                                } else {
                                    this.disclaimer.setVisibility(View.GONE);
                                }
                            }

                            // price_disclaimer takes priority
                            if (!DataHelper.isNullOrEmpty(productShowcaseItem.getPriceDisclaimer())) {
                                // A regular price disclaimer hides the sale disclaimer, so at most
                                // one of the two shows. This also repeats the decision already
                                // made in the no-sale branch.
                                this.disclaimer.setVisibility(View.GONE);
                                this.priceDisclaimer.setText(productShowcaseItem.getPriceDisclaimer());
                                this.priceDisclaimer.setTextColor(Theme.saleColor);
                                this.priceDisclaimer.setVisibility(View.VISIBLE);
                            } else {
                                this.priceDisclaimer.setVisibility(View.GONE);
                            }

                            if (!DataHelper.isNullOrEmpty(productShowcaseItem.getQuantitySizeRatioDescription())) {
                                // Cleared rather than hidden when missing, so a recycled view does
                                // not keep an earlier product's text.
                                this.size_ratio_desc.setText(productShowcaseItem.getQuantitySizeRatioDescription());
                            } else {
                                this.size_ratio_desc.setText("");
                            }

                            this.originalSize.setText(productShowcaseItem.getSize());

                            if (!DataHelper.isNullOrEmpty(productShowcaseItem.getTax_class_label())) {
                                this.tax_label.setText(productShowcaseItem.getTax_class_label());
                                this.tax_label.setVisibility(View.VISIBLE);
                            } else {
                                this.tax_label.setVisibility(View.GONE);
                            }
                            break;
                    }


                    // Guests never see the favorite or coupon controls, and in this case no click
                    // listeners are set on them.
                    if (guestLogin) {
                        // hide favorite and coupon clip button
                        this.favorite.setVisibility(View.GONE);
                        this.coupon.setVisibility(View.GONE);
                    } else {
                        this.favorite.setVisibility(View.VISIBLE);

                        Resources resources = context.get().getResources();

                        // Heart icons are looked up by resource name. An id of 0 means the name
                        // was not found, and each of the first three branches requires a non-zero
                        // id.
                        int resourceIdHeartFilled = DataHelper.getLocalResourceId(context.get(), "icon_heart_filled");
                        int resourceIdHeartOutlined = DataHelper.getLocalResourceId(context.get(), "icon_heart_outlined");

                        // Lollipop and later use the theme-aware getDrawable; older versions use
                        // the one-argument form. Filled hearts get the favorite colour filter, and
                        // outlined hearts end with the filter cleared so a recycled view loses an
                        // earlier tint.
                        if (productShowcaseItem.getIsFavorite() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && resourceIdHeartFilled != 0) {
                            // capable of displaying icon_heart_filled from vector asset
                            this.favorite.setImageDrawable(resources.getDrawable(resourceIdHeartFilled, context.get().getTheme()));
                            this.favorite.setColorFilter(Theme.favoriteColor);
                        } else if (!productShowcaseItem.getIsFavorite() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && resourceIdHeartOutlined != 0) {
                            // capable of displaying icon_heart_outlined from vector asset
                            this.favorite.setImageDrawable(resources.getDrawable(resourceIdHeartOutlined, context.get().getTheme()));
                            this.favorite.setColorFilter(Theme.favoriteColor);
                            this.favorite.clearColorFilter();
                        } else if (productShowcaseItem.getIsFavorite() && resourceIdHeartFilled != 0) {
                            // display cached icon_heart_filled
                            this.favorite.setImageDrawable(resources.getDrawable(resourceIdHeartFilled));
                            this.favorite.setColorFilter(Theme.favoriteColor);
                        } else {
                            // display cached icon_heart_outlined
                            this.favorite.setImageDrawable(resources.getDrawable(resourceIdHeartOutlined));
                            this.favorite.clearColorFilter();
                        }

                        // Reports "favorite"; the host then typically calls
                        // updateItemAtPositionForFavorite to flip the flag and rebind this row.
                        this.favorite.setOnClickListener(view -> listener.onItemClick(showcaseItemsList, productShowcaseItem, holder, "favorite", position));

                        boolean serverSideClipEnabled = productShowcaseItem.getClippableOffer() != null;
                        // Check if store configuration has coupon clipping enabled
                        boolean enableCouponClipping = (Preferences.getStoreConfiguration(context.get()) != null && !DataHelper.isNullOrEmpty(Preferences.getStoreConfiguration(context.get()).getEnableCouponClipping()) && serverSideClipEnabled) && Boolean.valueOf(Preferences.getStoreConfiguration(context.get()).getEnableCouponClipping());
                        // Hidden only when the product has no clippable offer.
                        // enableCouponClipping can be true only alongside serverSideClipEnabled,
                        // so any product with an offer shows the icon, and tapping it reports
                        // "clip.coupon.grid".
                        if (!enableCouponClipping && !serverSideClipEnabled) {
                            this.coupon.setVisibility(View.GONE);
                        } else {
                            this.coupon.setVisibility(View.VISIBLE);
                            this.coupon.setOnClickListener(view -> listener.onItemClick(showcaseItemsList, productShowcaseItem, holder, "clip.coupon.grid", position));
                        }
                    }

                    // In-list products swap the add button for the quantity menu. The quantity is
                    // read against the adapter's shopping lists.
                    if (productShowcaseItem.getIsInTheList()) {
                        this.add.setVisibility(View.GONE);
                        this.menu.setVisibility(View.VISIBLE);
                        this.quantity.setText(DataHelper.formatDouble(productShowcaseItem.getQuantityInTheList(shoppingListItems)));
                        // The label depends on quantity q. If q > 1, the plural label is used; if
                        // 0 < q <= 1, the singular label; if q == 0, the label is hidden;
                        // otherwise the product size is used if present. For example, q = 2 with
                        // plural "lbs" shows "lbs", and q = 2 with no plural label falls through
                        // to the size.
                        if (productShowcaseItem.getQuantityInTheList(shoppingListItems) > 1 && !DataHelper.isNullOrEmpty(productShowcaseItem.getQuantityLabel())) {
                            this.qty_size.setText(productShowcaseItem.getQuantityLabel());
                            this.qty_size.setVisibility(View.VISIBLE);
                        } else if (productShowcaseItem.getQuantityInTheList(shoppingListItems) > 0 && productShowcaseItem.getQuantityInTheList(shoppingListItems) <= 1 && !DataHelper.isNullOrEmpty(productShowcaseItem.getQuantityLabelSingular())) {
                            this.qty_size.setText(productShowcaseItem.getQuantityLabelSingular());
                            this.qty_size.setVisibility(View.VISIBLE);
                        } else if (productShowcaseItem.getQuantityInTheList(shoppingListItems) == 0d) {
                            this.qty_size.setText("");
                            this.qty_size.setVisibility(View.GONE);
                        } else if (!DataHelper.isNullOrEmpty(productShowcaseItem.getSize())) {
                            this.qty_size.setText(productShowcaseItem.getSize());
                            this.qty_size.setVisibility(View.VISIBLE);
                        } else {
                            this.qty_size.setText("");
                            this.qty_size.setVisibility(View.GONE);
                        }
                    } else {
                        // The product is in no list: the quantity text is reset to "0", the add
                        // button is shown and the menu hidden.
                        this.quantity.setText("0");
                        this.add.setVisibility(View.VISIBLE);
                        this.menu.setVisibility(View.GONE);
                    }


                    // **************ad tag***************
                    if (productShowcaseItem.getIsAd()) {
                        // The text is replaced only when getAdsLabel returns something; otherwise
                        // the view keeps its existing text.
                        this.ad.setVisibility(View.VISIBLE);
                        String ads_label = DataHelper.getAdsLabel(context.get());
                        if (!DataHelper.isNullOrEmpty(ads_label))
                            this.ad.setText(ads_label);
                    } else {
                        this.ad.setVisibility(View.GONE);
                    }

                    if (saleBadge != null) {
                        saleBadge.setVisibility(View.GONE);
                    }
                    if (productShowcaseItem.getSaleOffer() != null) {
                        JsonObject json = productShowcaseItem.getSaleOffer();
                        // The sale_price entry must be a JSON primitive. Case-insensitive keywords
                        // choose the badge: "buy", "get" and "free" select buy_x_get_x_free, while
                        // "buy" and "get" alone select buy_x_get_x_fixed_price. For example, "Buy
                        // 1 Get 1 Free" matches the first and "Buy 2 Get 1 for $5" the second.
                        if (json.has("sale_price") && !DataHelper.isNullOrEmpty(json.getAsJsonPrimitive("sale_price").getAsString()) && saleBadge != null) {
                            String text = json.getAsJsonPrimitive("sale_price").getAsString();
                            if (text.toLowerCase().contains("buy") && text.toLowerCase().contains("get") && text.toLowerCase().contains("free")) {
                                // When the text names a free offer but the configuration has no
                                // buy_x_get_x_free badge, no badge shows, and the fixed-price
                                // check is not tried.
                                if (DataHelper.configHasSaleBadge(storeConfiguration, "buy_x_get_x_free")) {
                                    // Format for buy_x_get_x_free
                                    String url = storeConfiguration.getJson().getAsJsonObject("mobileImages").getAsJsonObject("productSaleBadge").getAsJsonObject("buy_x_get_x_free").get("3x").getAsString();

                                    // The URL above is the "3x" entry under mobileImages,
                                    // productSaleBadge, buy_x_get_x_free in the store
                                    // configuration JSON, read only after configHasSaleBadge
                                    // accepted that badge name. Badge images are cached on disk
                                    // and shown without animation.
                                    RequestOptions options = new RequestOptions()
                                            .dontAnimate()
                                            .centerInside()
                                            .diskCacheStrategy(DiskCacheStrategy.ALL);

                                    // Display sale badge image
                                    if (context != null && context.get() != null) {
                                        // The old request is cleared first so a slow badge load
                                        // for an earlier product cannot land in this recycled
                                        // view. The badge is hidden above unless a matching offer
                                        // shows it again.
                                        Glide.with(context.get())
                                                .clear(saleBadge);

                                        // Loaded as a Bitmap into a SimpleTarget, so the callback
                                        // sets the image on saleBadge rather than Glide loading
                                        // into the view directly.
                                        Glide.with(context.get())
                                                .asBitmap()
                                                .load(url)
                                                .apply(options)
                                                .into(new SimpleTarget<Bitmap>() {
                                                    @Override
                                                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                                        saleBadge.setImageBitmap(resource);
                                                    }
                                                });
                                    }

                                    // Made visible at once, before the bitmap arrives.
                                    saleBadge.setVisibility(View.VISIBLE);

                                    // Removes the strikethrough the price block may have set, so a
                                    // badged product shows its original price plain.
                                    this.originalPrice.setPaintFlags(0);
                                }
                            } else if (text.toLowerCase().contains("buy") && text.toLowerCase().contains("get") &&
                                    DataHelper.configHasSaleBadge(storeConfiguration, "buy_x_get_x_fixed_price")) {
                                // Format for buy_x_get_x_fixed_price
                                String url = storeConfiguration.getJson().getAsJsonObject("mobileImages").getAsJsonObject("productSaleBadge").getAsJsonObject("buy_x_get_x_fixed_price").get("3x").getAsString();

                                // Same loading steps as the free-offer badge, using the
                                // buy_x_get_x_fixed_price "3x" URL.
                                RequestOptions options = new RequestOptions()
                                        .dontAnimate()
                                        .centerInside()
                                        .diskCacheStrategy(DiskCacheStrategy.ALL);

                                // Display sale badge image
                                if (context != null && context.get() != null) {
                                    Glide.with(context.get())
                                            .clear(saleBadge);

                                    Glide.with(context.get())
                                            .asBitmap()
                                            .load(url)
                                            .apply(options)
                                            .into(new SimpleTarget<Bitmap>() {
                                                @Override
                                                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                                    saleBadge.setImageBitmap(resource);
                                                }
                                            });
                                }

                                // Made visible right away, as in the free-offer case.
                                saleBadge.setVisibility(View.VISIBLE);

                                // As with the free-offer badge, the original price loses its paint
                                // flags.
                                this.originalPrice.setPaintFlags(0);
                            }
                        }
                    }

                    // Start process to display product image
                    String url = imageUrl + productShowcaseItem.getCoverImage() + imageSuffix;

                    // Product images are resized to 150x150, encoded at quality 50 when cached,
                    // and kept in the disk cache.
                    RequestOptions options = new RequestOptions()
                            .dontAnimate()
                            .encodeQuality(50)
                            .centerInside()
                            .override(150, 150)
                            .diskCacheStrategy(DiskCacheStrategy.ALL);

                    // Display product image
                    if (context != null && context.get() != null) {
                        // Clears any load still pending for this recycled ImageView before the new
                        // one starts.
                        Glide.with(context.get())
                                .clear(productImage);

                        Glide.with(context.get())
                                .load(url)
                                .apply(options)
                                .into(productImage);
                    }

                    // Handle on click events
                    this.add.setOnClickListener(view -> {
                        // Products with varieties open the description instead of being added.
                        // Otherwise the menu is shown at once, every other row is rebound, and
                        // only then does the listener receive "add".
                        if (productShowcaseItem.hasVarieties()) {
                            listener.onItemClick(showcaseItemsList, productShowcaseItem, holder, "description", position);
                        } else {
                            this.add.setVisibility(View.GONE);
                            this.menu.setVisibility(View.VISIBLE);
                            // With 5 rows and position 2, rows 0, 1, 3 and 4 are rebound and this
                            // row keeps the state just set.
                            for (int i = 0; i < showcaseItemsList.size(); i++) {
                                // Refresh every other item, leaving the current position as it is
                                if (i != position) {
                                    notifyItemChanged(i);
                                }
                            }
                            listener.onItemClick(showcaseItemsList, productShowcaseItem, holder, "add", position);
                        }
                    });

                    this.l_add_more.setOnClickListener(view -> {
                        if (productShowcaseItem.hasVarieties()) {
                            listener.onItemClick(showcaseItemsList, productShowcaseItem, holder, "description", position);
                        } else {
                            listener.onItemClick(showcaseItemsList, productShowcaseItem, holder, "addmore", position);
                        }
                    });

                    this.l_subtract.setOnClickListener(view -> {
                        // Uses the no-argument quantity getter. The step passes through
                        // DataHelper.productQuantityStep and is taken as absolute before
                        // precisionSubtract. For example, current 1.0 with step 0.5 gives 0.5 and
                        // reports "subtract", while current 0.5 gives exactly 0 and reports
                        // "remove".
                        double current = productShowcaseItem.getQuantityInTheList();
                        Double qtyStep = DataHelper.productQuantityStep(productShowcaseItem.getQuantityStep());

                        double quantity = DataHelper.precisionSubtract(current, (double) Math.abs(qtyStep));

                        if (productShowcaseItem.hasVarieties()) {
                            listener.onItemClick(showcaseItemsList, productShowcaseItem, holder, "description", position);
                        } else if (quantity == 0) {
                            listener.onItemClick(showcaseItemsList, productShowcaseItem, holder, "remove", position);
                        } else {
                            listener.onItemClick(showcaseItemsList, productShowcaseItem, holder, "subtract", position);
                        }
                    });


                    // Tapping the quantity reports "qty.popups"; products with varieties go to the
                    // description instead.
                    this.l_quantity.setOnClickListener(view -> {
                        if (productShowcaseItem.hasVarieties()) {
                            listener.onItemClick(showcaseItemsList, productShowcaseItem, holder, "description", position);
                        } else {
                            listener.onItemClick(showcaseItemsList, productShowcaseItem, holder, "qty.popups", position);
                        }
                    });

                    // A tap anywhere else on the card opens the description.
                    itemView.setOnClickListener(view -> listener.onItemClick(showcaseItemsList, productShowcaseItem, holder, "description", position));

                }
            }

            // Runs for every row, including placeholders and null products, after all the views
            // are set.
            if (bindListener != null) {
                bindListener.onBound(productShowcaseItem);
            }
        }
    }
}
