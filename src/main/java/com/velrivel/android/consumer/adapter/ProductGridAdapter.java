/*
 * Shows products as grid cells in a RecyclerView. Each cell is inflated from product_grid_item and
 * filled from a Product, the user's store settings and the current shopping list. The constructor
 * reads the image URL parts and an add-to-list label from configuration, then merges favorite and
 * list state into the product list through DataHelper before any cell is bound. onBindViewHolder
 * hands each product to CustomViewHolder.bind, which sets the price, badge, favorite and quantity
 * views and sends every tap to the single OnItemClickListener as an action string. Only addItems
 * and updateProductsWithFavAndListItems change the held list. The other update methods only notify
 * the RecyclerView.
 */
package com.velrivel.android.consumer.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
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
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.SharedHelper;
import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.model.products.Product;
import com.velrivel.android.consumer.model.serviceproviderconfigurations.ServiceProviderConfigurations;
import com.velrivel.android.consumer.model.shopping.listitems.ShoppingListItems;
import com.velrivel.android.consumer.model.store.ImageConfig;
import com.velrivel.android.consumer.model.store.Store;
import com.velrivel.android.consumer.model.store.configuration.Configuration;
import com.velrivel.android.consumer.utils.Preferences;
import com.velrivel.android.consumer.utils.Theme;
import com.google.gson.JsonObject;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.util.List;

public class ProductGridAdapter extends RecyclerView.Adapter<ProductGridAdapter.CustomViewHolder> {
    /**
     * Receives the taps from every cell. The no-argument constructor leaves it null.
     */
    private final OnItemClickListener listener;
    /**
     * Held weakly so that the adapter does not keep the Context alive on its own. get() returns
     * null once the Context has been collected.
     */
    private WeakReference<Context> context;
    /**
     * Replaced by the result of DataHelper.updateProductsWithFavAndListItems, and addItems appends
     * to it in place.
     */
    private List<Product> productsItemList;
    /**
     * bind reads each product's quantity in the shopping list from this field.
     */
    private ShoppingListItems shoppingListItems;
    /**
     * Set from the currency configuration each time a holder is created, and used for the sale
     * date format.
     */
    private ServiceProviderConfigurations currency;
    /**
     * The constructor overwrites this on every path, either with the configured label or with the
     * add_to_list string resource.
     */
    private String addToListText = "Add To List";
    /**
     * The image prefix and the medium suffix surround a product's cover image name to form its
     * image URL. Either one may be null.
     */
    private String imageUrl;
    private String imageSuffixMedium;
    /**
     * The store configuration JSON, read for the add-to-list label and for the sale badge image
     * URLs.
     */
    private Configuration storeConfiguration;

    /**
     * Makes an adapter with no listener, context or list. getItemCount returns 0 while the list is
     * null.
     */
    public ProductGridAdapter() {
        listener = null;
    }

    public ProductGridAdapter(Context context, ImageConfig image, List<Product> productsItemList, ShoppingListItems shoppingListItems, OnItemClickListener onItemClickListener) {
        this.context = new WeakReference<>(context);
        // The prefix and the medium suffix are used only when the image config and the part in
        // question are both present.
        this.imageUrl = (image != null && image.getPrefix() != null) ? image.getPrefix() : null;
        this.imageSuffixMedium = (image != null && image.getSuffixes() != null) ? image.getSuffixes().getMedium() : null;
        this.productsItemList = productsItemList;
        this.shoppingListItems = shoppingListItems;
        this.listener = onItemClickListener;
        this.storeConfiguration = Preferences.getStoreConfiguration(this.context.get());

        // Walks the path mobileModules.labels.stepperAddToList. The configured label is used only
        // when every level exists and the value is non-empty. Every other path falls back to the
        // add_to_list string. For example, a config that has labels but no stepperAddToList gets
        // the resource string.
        if (this.storeConfiguration != null && this.storeConfiguration.getJson() != null && this.storeConfiguration.getJson().has("mobileModules")) {
            if (this.storeConfiguration.getJson().getAsJsonObject("mobileModules").has("labels")) {
                if (this.storeConfiguration.getJson().getAsJsonObject("mobileModules").getAsJsonObject("labels").has("stepperAddToList")) {
                    if (this.storeConfiguration.getJson().getAsJsonObject("mobileModules").getAsJsonObject("labels").getAsJsonPrimitive("stepperAddToList") != null) {
                        String addToListLabel = this.storeConfiguration.getJson().getAsJsonObject("mobileModules").getAsJsonObject("labels").getAsJsonPrimitive("stepperAddToList").getAsString();
                        if (DataHelper.isNullOrEmpty(addToListLabel)) {
                            addToListText = this.context.get().getResources().getString(R.string.add_to_list);
                        } else {
                            addToListText = addToListLabel;
                        }
                    } else {
                        addToListText = this.context.get().getResources().getString(R.string.add_to_list);
                    }
                } else {
                    addToListText = this.context.get().getResources().getString(R.string.add_to_list);
                }
            } else {
                addToListText = this.context.get().getResources().getString(R.string.add_to_list);
            }
        } else {
            addToListText = this.context.get().getResources().getString(R.string.add_to_list);
        }

        // Runs last, so that productsItemList is already set when DataHelper merges the favorite
        // and list flags into it.
        updateProductsWithFavAndListItems(shoppingListItems);
    }

    /**
     * Redraws every cell from the current list, for changes made to the products outside this
     * adapter.
     */
    public void updateDataSet() {
        this.notifyDataSetChanged();
    }

    public void updateDataSetWithNewData(List<Product> productsItemList) {
        this.notifyDataSetChanged();
    }

    public void notifyRangeChange(int positionStart) {
        this.notifyItemRangeChanged(positionStart, this.getItemCount());
    }

    /**
     * Only notifies. The caller must already have removed the item from the list, or the
     * RecyclerView's count will not match getItemCount.
     */
    public void notifyItemFromDatasetRemoved(int position) {
        this.notifyItemRemoved(position);
    }

    /**
     * Rebinds the cell at position from the current product data.
     */
    public void updateItemAtPosition(int position) {
        this.notifyItemChanged(position);
    }

    public void updateProductsWithFavAndListItems(ShoppingListItems shoppingListItems) {
        // The shoppingListItems field is not replaced here, so bind goes on reading quantities
        // from the list that was given to the constructor.
        this.productsItemList = DataHelper.updateProductsWithFavAndListItems(this.productsItemList, shoppingListItems);
        this.notifyDataSetChanged();
    }

    /**
     * index is the old size, the position of the first appended item, which is announced as
     * inserted.
     */
    public void addItems(List<Product> itemList) {
        int index = this.productsItemList.size();
        this.productsItemList.addAll(itemList);
        // Only the appended range is announced, so existing cells are not rebound. For example, 20
        // items plus 10 new ones announces 10 insertions starting at position 20.
        this.notifyItemRangeInserted(index, itemList.size());
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the item view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item, parent, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final CustomViewHolder holder, final int position) {
        // The holder is passed to its own bind so that the click lambdas can hand it to the
        // listener.
        holder.bind(holder, productsItemList.get(position), position, listener);
    }

    @Override
    public int getItemCount() {
        return this.productsItemList != null ? this.productsItemList.size() : 0;
    }

    /**
     * actionType names what was tapped. bind sends "product.slot.message", the drop ship label
     * followed by " ONLY", "price", "favorite", "clip.coupon.grid", "add", "addmore", "remove",
     * "subtract", "qty.popups" or "description".
     */
    public interface OnItemClickListener {
        void onItemClick(List<Product> productsList, Product item, CustomViewHolder view, String actionType, int position);
    }

    /**
     * An inner, non-static class, so it reads the adapter's context, list, labels and
     * configuration directly.
     */
    public class CustomViewHolder extends RecyclerView.ViewHolder {

        /**
         * These fields are filled by ButterKnife.bind in the constructor. l_favorite, favorite,
         * l_coupon and saleBadge may be null when the layout does not have them.
         */
        ImageView productImage;
        TextView name;
        TextView price;
        TextView originalPrice;
        TextView originalSize;
        TextView splitter;
        TextView disclaimer;
        TextView call_out;
        TextView selectStore;
        LinearLayout l_quantity;
        TextView quantity;
        LinearLayout l_subtract;
        LinearLayout l_add_more;
        LinearLayout l_favorite;
        ImageView favorite;
        LinearLayout progressBar;
        LinearLayout l_coupon;
        TextView ad;
        RelativeLayout menu;
        TextView add;
        TextView qty_size;
        TextView tax_label;
        RelativeLayout original_price_size;
        ImageView clock;
        ImageView directtohome;
        ImageView saleBadge;

        public CustomViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            // Updates the adapter-wide currency field, which all holders share.
            currency = Preferences.getCurrencyConfig(context.get());
        }

        /**
         * Fills the cell for one product and sets its tap handlers. Each lambda captures this
         * product and the position given at bind time, and passes both to the listener along with
         * the whole list.
         */
        public void bind(CustomViewHolder holder, final Product product, final int position, final OnItemClickListener listener) {
            progressBar.setVisibility(View.GONE);

            add.setText(addToListText);
            // Screen readers hear the product name joined directly to the button label.
            add.setContentDescription(product.getName() + addToListText);
            favorite.setContentDescription(product.getName() + context.get().getResources().getString(R.string.lbl_favorites));

            // Clears the product's selected flag every time the product is bound.
            if (product.isCurrentlySelected()) {
                product.setCurrentlySelected(false);
            }

            name.setText(product.getName());

            // The clock shows only when the first slot message is non-empty. An empty list or a
            // blank first entry hides it.
            if (product.getSlot_message().size() > 0 && !DataHelper.isNullOrEmpty(product.getSlot_message().get(0))) {
                clock.setVisibility(View.VISIBLE);

                clock.setOnClickListener(v -> listener.onItemClick(productsItemList, product, holder, "product.slot.message", position));
            } else {
                clock.setVisibility(View.GONE);
            }

            // A product whose fulfillment type id equals the drop_ship_id string gets the
            // direct-to-home icon.
            if(product.getFulfillmentTypeId().equals(context.get().getResources().getString(R.string.drop_ship_id))) {
                directtohome.setVisibility(View.VISIBLE);

                directtohome.setOnClickListener(v ->listener.onItemClick(productsItemList, product, holder, context.get().getResources().getString(R.string.lbl_drop_ship) + " ONLY", position));
            } else {
                directtohome.setVisibility(View.GONE);
            }

            // Tints the button with the theme's primary color. The button background must be a
            // GradientDrawable for this cast to succeed.
            if (add != null) SharedHelper.setElementBackground((GradientDrawable) add.getBackground(), Theme.primaryColor);

            String priceMode = "";
            Store store = null;

            // The price mode comes from the user's selected store, and stays empty when there is
            // no store or no mode.
            if (context != null && context.get() != null) {
                store = Preferences.getUserStore(context.get());
            }

            if (store != null && store.getPriceMode() != null) {
                priceMode = store.getPriceMode();
            }

            // An empty priceMode is used when there is no store or price mode, and it falls to the
            // default branch. Only the default branch sets originalSize and the tax label.
            switch (priceMode) {
                // Hides every price view and the tax label.
                case "dont_show_price":
                    price.setVisibility(View.GONE);
                    originalPrice.setVisibility(View.GONE);
                    disclaimer.setVisibility(View.GONE);
                    splitter.setVisibility(View.GONE);
                    tax_label.setVisibility(View.GONE);
                    break;
                case "select_price_required_store":
                    // Shows a prompt to select a store, and a tap on it sends "price". The price
                    // views are not changed in this branch.
                    selectStore.setVisibility(View.VISIBLE);
                    selectStore.setTextColor(Theme.saleColor);
                    selectStore.setOnClickListener(v -> listener.onItemClick(productsItemList, product, holder, "price", position));
                    break;
                default:
                    selectStore.setVisibility(View.GONE);

                    // With no sale price, the regular price shows in bold in originalPrice without
                    // a strike-through, and the sale-only views are cleared.
                    if (DataHelper.isNullOrEmpty(product.getSalePrice())) {
                        originalPrice.setPaintFlags(0);
                        price.setText("");
                        price.setVisibility(View.GONE);
                        originalPrice.setText(Html.fromHtml("<b>" + product.getPrice() + "</b>"));
                        originalPrice.setVisibility(View.VISIBLE);
                        splitter.setVisibility(View.VISIBLE);
                        disclaimer.setVisibility(View.GONE);
                        disclaimer.setText("");
                        call_out.setVisibility(View.GONE);
                        call_out.setText("");
                    } else {
                        String saleDisclaimer = product.getSalePriceDisclaimer();
                        // The sale text is chosen in this order: the markdown sale text, then the
                        // sale price with its date range, then the plain sale price. An asterisk
                        // is added when there is a disclaimer.
                        if (!DataHelper.isNullOrEmpty(product.getSalePriceMd())) {
                            price.setText(TextUtils.concat(DataHelper.markdownToHtml(product.getSalePriceMd()), !DataHelper.isNullOrEmpty(product.getSalePriceDisclaimer()) ? "*" : ""));
                        } else if (!DataHelper.isNullOrEmpty(product.getSaleStartDate()) && !DataHelper.isNullOrEmpty(product.getSaleFinishDate())) {
                            try {
                                // Shows the bold sale price with a date range, such as "$2.99*
                                // (1/2-1/9)", using the currency config's date format. If parsing
                                // fails, the plain sale price is shown.
                                price.setText(Html.fromHtml("<b>" + product.getSalePrice() + (!DataHelper.isNullOrEmpty(saleDisclaimer) ? "*" : "") + "</b> (" + DataHelper.saleDateWithFormat(product.getSaleStartDate(), DataHelper.getDateFormat(currency)) + "-" + DataHelper.saleDateWithFormat(product.getSaleFinishDate(), DataHelper.getDateFormat(currency)) + ")"));
                            } catch (ParseException e) {
                                e.printStackTrace();
                                // The fallback shows the bold sale price without the asterisk.
                                price.setText(Html.fromHtml("<b>" + product.getSalePrice() + "</b>"));
                            }
                        } else {
                            price.setText(Html.fromHtml("<b>" + product.getSalePrice() + "</b>"));
                        }
                        price.setVisibility(View.VISIBLE);
                        price.setTextColor(Theme.saleColor);
                        // base_price holds the regular price only when it differs from the sale
                        // price. For example, a sale price of "$2.99" with a price of "$3.49"
                        // gives "$3.49", while equal strings give "" and the regular price is
                        // hidden.
                        String base_price = (!product.getSalePrice().equals(product.getPrice()) ? product.getPrice() : "");

                        if (!DataHelper.isNullOrEmpty(base_price)) {
                            originalPrice.setText(base_price);
                            originalPrice.setVisibility(View.VISIBLE);
                            splitter.setVisibility(View.VISIBLE);

                            // Whether the regular price is struck through depends on the sale
                            // configuration type. Setting the flags to 0 removes a strike-through
                            // left from an earlier bind.
                            if(DataHelper.shouldStrikethroughBasePrice(product.getSaleConfigurationType())) {
                                originalPrice.setPaintFlags(originalPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                            } else {
                                originalPrice.setPaintFlags(0);
                            }

                        } else {
                            originalPrice.setPaintFlags(0);
                            originalPrice.setVisibility(View.GONE);
                            splitter.setVisibility(View.GONE);
                        }
                        if (!DataHelper.isNullOrEmpty(saleDisclaimer)) {
                            // The disclaimer text starts with the same asterisk that marks the
                            // sale price.
                            disclaimer.setText("*" + saleDisclaimer);
                            disclaimer.setTextColor(Theme.saleColor);
                            disclaimer.setVisibility(View.VISIBLE);

                        } else {
                            disclaimer.setVisibility(View.GONE);
                        }
                        if(!DataHelper.isNullOrEmpty(product.getCallout())) {
                            call_out.setText(product.getCallout());
                            call_out.setTextColor(Theme.saleColor);
                            call_out.setVisibility(View.VISIBLE);
                        } else {
                            call_out.setVisibility(View.GONE);
                        }
                    }
                    // In this branch the size is always written, and the tax label shows only when
                    // the product has one.
                    originalSize.setText(product.getSize());
                    if(!DataHelper.isNullOrEmpty(product.getTax_class_label())) {
                        tax_label.setText(product.getTax_class_label());
                        tax_label.setVisibility(View.VISIBLE);
                    } else {
                        tax_label.setVisibility(View.GONE);
                    }
                    break;
            }

            // The URL is the prefix, then the cover image name, then the medium suffix.
            String url = imageUrl + product.getCoverImage() + imageSuffixMedium;
            RequestOptions options = new RequestOptions();
            // Caches both the source and the resized image on disk, loads the image at its
            // original size and skips the fade-in animation.
            options.diskCacheStrategy(DiskCacheStrategy.ALL).encodeQuality(50).override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).dontAnimate();
            if (context != null && context.get() != null) {
                Glide.with(context.get()).load(url).apply(options).into(productImage);
            }

            // Guests see neither the favorite row nor the coupon row.
            if (Preferences.getGuestLogin(context.get())) {
                if (l_favorite != null) l_favorite.setVisibility(View.GONE);
                if (l_coupon != null) l_coupon.setVisibility(View.GONE);
            } else {
                if (l_favorite != null) l_favorite.setVisibility(View.VISIBLE);
                if (favorite != null) {
                    Resources resources = context.get().getResources();
                    // Icons are looked up by resource name, and 0 means that no such resource
                    // exists.
                    int favoriteIcon = DataHelper.getLocalResourceId(context.get(), "icon_heart_filled");
                    int favoriteOutlineIcon = DataHelper.getLocalResourceId(context.get(), "icon_heart_outlined");

                    // On Lollipop and later, the theme-aware getDrawable is used. A favorite gets
                    // the filled heart tinted with favoriteColor, and any other product gets the
                    // outline heart with no tint.
                    if (product.getIsFavorite() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && favoriteIcon != 0 && favorite != null) {
                        favorite.setImageDrawable(resources.getDrawable(favoriteIcon, context.get().getTheme()));
                        favorite.clearColorFilter();
                        favorite.setColorFilter(Theme.favoriteColor);
                    } else if (!product.getIsFavorite() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && favoriteOutlineIcon != 0 && favorite != null) {
                        favorite.setImageDrawable(resources.getDrawable(favoriteOutlineIcon, context.get().getTheme()));
                        favorite.clearColorFilter();
                    } else if (product.getIsFavorite() && favoriteIcon != 0 && favorite != null) {
                        favorite.setImageDrawable(resources.getDrawable(favoriteIcon));
                        favorite.clearColorFilter();
                        favorite.setColorFilter(Theme.favoriteColor);
                    } else {
                        if (favorite != null) {
                            favorite.setImageDrawable(resources.getDrawable(favoriteOutlineIcon));
                            favorite.clearColorFilter();
                        }
                    }
                    // Hides the quantity stepper menu before reporting "favorite".
                    if (l_favorite != null) l_favorite.setOnClickListener(v->{
                        menu.setVisibility(View.GONE);
                        listener.onItemClick(productsItemList, product, holder, "favorite", position);
                    });

                    boolean activeClipping = (product.getClippableOffer() != null);
                    // enableCouponClipping can be true only when activeClipping is true, so the
                    // coupon row shows exactly when the product has a clippable offer.
                    boolean enableCouponClipping = (Preferences.getStoreConfiguration(context.get()) != null &&
                            !DataHelper.isNullOrEmpty(Preferences.getStoreConfiguration(context.get()).getEnableCouponClipping()) &&
                            activeClipping &&
                            Boolean.parseBoolean(Preferences.getStoreConfiguration(context.get()).getEnableCouponClipping()));

                    if (!enableCouponClipping && !activeClipping) {
                        l_coupon.setVisibility(View.GONE);
                    } else {
                        l_coupon.setVisibility(View.VISIBLE);
                        l_coupon.setOnClickListener(v -> listener.onItemClick(productsItemList, product, holder, "clip.coupon.grid", position));
                    }
                }
            }

            // Chooses the label from the quantity in the list: above 1 uses the plural label,
            // above 0 up to 1 uses the singular label, and exactly 0 hides it. For example, 0.5
            // takes the singular label. A negative quantity, or a positive one without the
            // matching label, falls through to the size.
            if (product.getQuantityInTheList(shoppingListItems) > 1 && !DataHelper.isNullOrEmpty(product.getQuantityLabel())) {
                qty_size.setText(product.getQuantityLabel());
                qty_size.setVisibility(View.VISIBLE);
            } else if (product.getQuantityInTheList(shoppingListItems) > 0 && product.getQuantityInTheList(shoppingListItems) <= 1 && !DataHelper.isNullOrEmpty(product.getQuantityLabelSingular())) {
                qty_size.setText(product.getQuantityLabelSingular());
                qty_size.setVisibility(View.VISIBLE);
            } else if (product.getQuantityInTheList(shoppingListItems) == 0) {
                qty_size.setText("");
                qty_size.setVisibility(View.GONE);
            } else if (!DataHelper.isNullOrEmpty(product.getSize())) {
                qty_size.setText(product.getSize());
                qty_size.setVisibility(View.VISIBLE);
            } else {
                qty_size.setText("");
                qty_size.setVisibility(View.GONE);
            }

            // A product already in the list shows the quantity stepper instead of the add button.
            if (product.getIsInTheList()) {
                if (add != null) add.setVisibility(View.GONE);
                menu.setVisibility(View.VISIBLE);
                quantity.setText(DataHelper.formatDouble(product.getQuantityInTheList(shoppingListItems)));
            } else {
                menu.setVisibility(View.GONE);
                quantity.setText("0");
                if (add != null) add.setVisibility(View.VISIBLE);
            }

            if (product.getIsAd()) {
                ad.setVisibility(View.VISIBLE);
            } else {
                ad.setVisibility(View.GONE);
            }

            // The badge starts hidden on every bind and is shown below only when a matching
            // configured badge exists.
            if (saleBadge != null) {
                saleBadge.setVisibility(View.GONE);
            }
            if(product.getSaleOffer() != null) {
                JsonObject offer = product.getSaleOffer();

                // The badge is chosen from words in the offer's sale_price text, compared in lower
                // case. Text with buy, get and free uses buy_x_get_x_free. Text with buy and get
                // but not free uses buy_x_get_x_fixed_price.
                if (offer.has("sale_price") && !DataHelper.isNullOrEmpty(offer.getAsJsonPrimitive("sale_price").getAsString()) && saleBadge != null) {
                    String saleText = offer.getAsJsonPrimitive("sale_price").getAsString();
                    // The badge is hidden above unless a config badge matches here.
                    if (saleText.toLowerCase().contains("buy") && saleText.toLowerCase().contains("get") && saleText.toLowerCase().contains("free")) {
                        if(DataHelper.configHasSaleBadge(storeConfiguration, "buy_x_get_x_free")) {
                            // The image URL is the "3x" entry under mobileImages.productSaleBadge
                            // for that badge type.
                            String url2 = storeConfiguration.getJson().getAsJsonObject("mobileImages").getAsJsonObject("productSaleBadge").getAsJsonObject("buy_x_get_x_free").get("3x").getAsString();
                            RequestOptions options2 = new RequestOptions();
                            options2.diskCacheStrategy(DiskCacheStrategy.ALL).centerInside().dontAnimate();
                            if (context != null && context.get() != null) {
                                Glide.with(context.get()).clear(saleBadge);
                                // Loads the badge as a bitmap and sets it on saleBadge when it is
                                // ready.
                                Glide.with(context.get()).asBitmap().load(url2).apply(options2).into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                        saleBadge.setImageBitmap(resource);
                                    }
                                });
                            }
                            saleBadge.setVisibility(View.VISIBLE);
                            // When a badge is shown, the regular price is not struck through.
                            originalPrice.setPaintFlags(0);
                        }
                    } else if (saleText.toLowerCase().contains("buy") && saleText.toLowerCase().contains("get")) {
                        if(DataHelper.configHasSaleBadge(storeConfiguration, "buy_x_get_x_fixed_price")) {
                            String url2 = storeConfiguration.getJson().getAsJsonObject("mobileImages").getAsJsonObject("productSaleBadge").getAsJsonObject("buy_x_get_x_fixed_price").get("3x").getAsString();
                            RequestOptions options2 = new RequestOptions();
                            options2.diskCacheStrategy(DiskCacheStrategy.ALL).centerInside().dontAnimate();
                            if (context != null && context.get() != null) {
                                Glide.with(context.get()).clear(saleBadge);
                                Glide.with(context.get()).asBitmap().load(url2).apply(options2).into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                        saleBadge.setImageBitmap(resource);
                                    }
                                });
                            }
                            saleBadge.setVisibility(View.VISIBLE);
                            originalPrice.setPaintFlags(0);
                        }
                    }
                }
            }

            if (add != null) add.setOnClickListener(v -> {
                // A product with varieties opens its description instead. Otherwise the stepper
                // appears at once, before the listener handles "add".
                if (product.hasVarieties()) {
                    listener.onItemClick(productsItemList, product, holder, "description", position);
                } else {
                    menu.setVisibility(View.VISIBLE);
                    add.setVisibility(View.GONE);
                    listener.onItemClick(productsItemList, product, holder, "add", position);
                }
            });

            l_add_more.setOnClickListener(v -> {
                if (product.hasVarieties()) {
                    listener.onItemClick(productsItemList, product, holder, "description", position);
                } else {
                    listener.onItemClick(productsItemList, product, holder, "addmore", position);
                }
            });

            l_subtract.setOnClickListener(v -> {
                if (product.hasVarieties()) {
                    listener.onItemClick(productsItemList, product, holder, "description", position);
                } else {
                    // Reports "remove" when the quantity equals a positive minimum or equals one
                    // quantity step, and "subtract" otherwise. For example, with a step of 1, a
                    // quantity of 1 is removed and a quantity of 3 is reduced.
                    if (product.getQuantityMinimum() > 0 && product.getQuantityMinimum() == product.getQuantityInTheList()) {
                        listener.onItemClick(productsItemList, product, holder, "remove", position);
                    } else if (product.getQuantityInTheList() == DataHelper.productQuantityStep(product.getQuantityStep())) {
                        listener.onItemClick(productsItemList, product, holder, "remove", position);
                    } else {
                        listener.onItemClick(productsItemList, product, holder, "subtract", position);
                    }
                }
            });

            // Tapping the quantity opens the quantity popup, or the description for a product with
            // varieties.
            l_quantity.setOnClickListener(v -> {
                if (product.hasVarieties()) {
                    listener.onItemClick(productsItemList, product, holder, "description", position);
                } else {
                    listener.onItemClick(productsItemList, product, holder, "qty.popups", position);
                }
            });

            // A tap anywhere else on the cell opens the product's description.
            itemView.setOnClickListener((v) -> listener.onItemClick(productsItemList, product, holder, "description", position));
        }
    }
}
