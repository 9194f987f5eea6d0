/*
 * Shows a shopping list in a RecyclerView as department section headers, product rows and one
 * trailing notes footer. getItemViewType picks the row kind for each position, onCreateViewHolder
 * inflates the matching layout, and onBindViewHolder fills it from the held item list and from
 * store settings read from Preferences at construction. Every tap goes to one OnItemClickListener
 * with a type string such as "add", "remove" or "cross". Apart from flipping an item's crossed
 * flag, the adapter changes no data on a tap; new data reaches it through updateDataSet and the
 * two update methods. The flag currentItemSelected is shared by all rows and decides whether each
 * bound available row shows its quantity menu.
 */
package com.velrivel.android.consumer.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.model.products.Product;
import com.velrivel.android.consumer.model.products.VarietyOption;
import com.velrivel.android.consumer.model.serviceproviderconfigurations.ServiceProviderConfiguration;
import com.velrivel.android.consumer.model.serviceproviderconfigurations.ServiceProviderConfigurations;
import com.velrivel.android.consumer.model.shopping.ShoppingList;
import com.velrivel.android.consumer.model.shopping.listitems.ShoppingListItem;
import com.velrivel.android.consumer.model.shopping.listitems.Variety;
import com.velrivel.android.consumer.model.store.ImageConfig;
import com.velrivel.android.consumer.model.store.configuration.Configuration;
import com.velrivel.android.consumer.model.substitutiontypes.SubstitutionType;
import com.velrivel.android.consumer.model.substitutiontypes.SubstitutionTypes;
import com.velrivel.android.consumer.utils.Preferences;
import com.velrivel.android.consumer.utils.Theme;
import com.google.gson.JsonObject;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class CartItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes. getItemViewType returns one of them, and onCreateViewHolder inflates the
     * item layout for any code other than footer or section.
     */
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_FOOTER = 2;
    private static final int TYPE_SECTION = 3;

    /**
     * Holds the section entries as well as the products; an entry with a non-empty department path
     * becomes a header. Positions 0 to size-1 map into this list, and position size is the footer.
     */
    private List<ShoppingListItem> shoppingListItems;
    /**
     * Consulted only for its crossed-item total, which decides whether the cross column shows when
     * the store does not allow crossing.
     */
    private ShoppingList shoppingList;
    private final OnItemClickListener listener;
    /**
     * Held weakly so the adapter does not keep the Context alive; get() can return null once the
     * Context is collected.
     */
    private WeakReference<Context> context;
    /**
     * Currency config from Preferences, used only to pick the sale-date format. The one-argument
     * constructor leaves it null.
     */
    private ServiceProviderConfigurations currency;
    /**
     * Read once from the store configuration. When true, a sale price with both start and finish
     * dates is shown with its date range.
     */
    private boolean enableSaleDateMd;
    /**
     * Image URL prefix. A cover image's URL is this prefix, the cover image name and the medium
     * suffix joined with no separator.
     */
    private String imageUrl;
    private String imageSuffixMedium;
    /**
     * Footer notes text, set once at construction. The one-argument constructor leaves it null,
     * and the footer then hides its notes text.
     */
    private String listNotes;
    /**
     * One flag for the whole adapter, not for one position: each available item bound while it is
     * true shows its quantity menu.
     */
    private boolean currentItemSelected = false;
    private Configuration storeConfiguration;

    /**
     * Loaded substitution choices. The substitution label shows only when this is set and
     * non-empty, and its text is the name of the type whose id matches the item's.
     */
    private SubstitutionTypes substitutionTypes;

    /**
     * Writes the chosen type's id into the item at position and rebinds only that row, so its
     * substitution label shows the new type's name. The listener receives the held list itself, so
     * passing that list back here changes what the row reads.
     */
    public void updateItemSubstitutionAtPosition(List<ShoppingListItem> list, int position, SubstitutionType substitutionType) {
        list.get(position).setSubstitutionTypeId(substitutionType.getId());
        notifyItemChanged(position);
    }

    /**
     * Sets the shared flag and rebinds one row. Rows bound later also follow the new value,
     * because the flag is not tied to a position.
     */
    public void updateItemAtPosition(int position, boolean currentItemSelected) {
        this.currentItemSelected = currentItemSelected;
        notifyItemChanged(position);
    }

    /**
     * Builds an adapter with no list, listener, substitution types or currency config.
     * getItemCount stays 0 until updateDataSet supplies items, and every tap is ignored because
     * listener is null.
     */
    public CartItemAdapter(Context con) {
        context = new WeakReference<>(con);
        listener=null;
        ImageConfig imageConfig = Preferences.getUserStore(con) != null ? Preferences.getUserStore(con).getImageConfig() : null;
        // The nested ternaries leave imageUrl null when the user store, its image config or the
        // prefix is missing.
        imageUrl = imageConfig != null ? imageConfig.getPrefix() != null ? imageConfig.getPrefix() : null : null;
        imageSuffixMedium = imageConfig != null ? imageConfig.getSuffixes() != null ? imageConfig.getSuffixes().getMedium() : null : null;

        storeConfiguration = Preferences.getStoreConfiguration(context.get());
        enableSaleDateMd = DataHelper.enableSaleDateMd(storeConfiguration);
    }

    /**
     * Holds the given list itself rather than a copy, so a later updateDataSet clears and refills
     * that same list object.
     */
    public CartItemAdapter(Context con, ShoppingList shoppingList, List<ShoppingListItem> shoppingListItems, SubstitutionTypes substitutionTypes, String listNotes, OnItemClickListener listener) {
        context=new WeakReference<>(con);
        this.shoppingList=shoppingList;
        this.shoppingListItems = shoppingListItems;
        this.substitutionTypes = substitutionTypes;
        this.listener = listener;
        ImageConfig imageConfig = Preferences.getUserStore(con) != null ? Preferences.getUserStore(con).getImageConfig() : null;
        imageUrl = imageConfig != null ? imageConfig.getPrefix() != null ? imageConfig.getPrefix() : null : null;
        imageSuffixMedium = imageConfig != null ? imageConfig.getSuffixes() != null ? imageConfig.getSuffixes().getMedium() : null : null;
        this.listNotes = listNotes;

        storeConfiguration = Preferences.getStoreConfiguration(context.get());
        currency = Preferences.getCurrencyConfig(context.get());
        enableSaleDateMd = DataHelper.enableSaleDateMd(storeConfiguration);
    }

    /**
     * Replaces the contents of the held list in place instead of swapping the reference, then
     * redraws every row. A null or empty argument leaves an empty list, which gives a single row,
     * the footer. After the one-argument constructor, the first call creates the list.
     */
    public void updateDataSet(List<ShoppingListItem> shoppingListItems) {
        if (this.shoppingListItems != null)
            this.shoppingListItems.clear();
        else
            this.shoppingListItems = new ArrayList<>();

        if (shoppingListItems != null && shoppingListItems.size() > 0) {
            this.shoppingListItems.addAll(shoppingListItems);
        }

        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == TYPE_FOOTER) {
            // attachToRoot is false because RecyclerView attaches rows itself; each holder's
            // constructor then binds its fields by id.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cart_list_footer_new, parent, false);
            return new FooterViewHolder(v);
        } else if (viewType == TYPE_SECTION) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.sectionlayout, parent, false);
            return new SectionViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cart_list_item, parent, false);
            return new CustomViewHolder(v);
        }
    }

    /**
     * Returns null only when no list is held. An index outside 0 to size-1 makes List.get throw.
     */
    private ShoppingListItem getItem(int position) {
        if (shoppingListItems != null) {
            return shoppingListItems.get(position);
        } else {
            return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (context == null) {
            return;
        }

        // The footer sits one past the last entry, so a list of 3 entries puts the footer at
        // position 3. Its handler passes the footer holder, with null for the item and the item
        // holder.
        if (position == shoppingListItems.size() && holder.getItemViewType() == TYPE_FOOTER) {
            final FooterViewHolder viewHolder = (FooterViewHolder) holder;
            viewHolder.l_notes.setOnClickListener(v -> {
                if (listener!=null){
                    listener.onItemClick(shoppingListItems, "footer", null, position, null, viewHolder);
                }
            });
            // Notes show only when non-empty. Otherwise the text is cleared and hidden, so a
            // recycled footer keeps no old notes.
            if (listNotes != null && (listNotes == null || !listNotes.isEmpty())) {
                viewHolder.notes.setText(listNotes);
                viewHolder.notes.setVisibility(View.VISIBLE);
            } else {
                viewHolder.notes.setText("");
                viewHolder.notes.setVisibility(View.GONE);
            }

            // Guests and stores whose configuration hides notes lose the whole notes row, the
            // add-note icon included.
            if (Preferences.getGuestLogin(context.get()) || DataHelper.shouldHideNotes(storeConfiguration)) {
                viewHolder.l_notes.setVisibility(View.GONE);
            }
        } else if (holder.getItemViewType() == TYPE_SECTION) {
            ShoppingListItem item = getItem(position);
            SectionViewHolder sectionViewHolder = (SectionViewHolder) holder;
            sectionViewHolder.sectiontext.setText(item.getDepartmentPath());
        } else if (holder.getItemViewType() == TYPE_ITEM) {
            ShoppingListItem item = getItem(position);
            final Product product = item.getProduct();
            final CustomViewHolder tag = (CustomViewHolder) holder;
            // Builds one line per chosen variety as "label: option". It matches the item variety's
            // identifier to a product variety, then the item's label to one of that variety's
            // option values. For a colour Red and size L this gives "Color: Red\nSize: L" after
            // the trailing break is removed. A matched variety with no matching option gives
            // "Color: " with no value, and an unmatched variety adds an empty line.
            if (item.hasVarieties()) {
                StringBuilder attrs = new StringBuilder();
                for (final Variety variety : item.getVarieties()) {
                    for (final com.velrivel.android.consumer.model.products.Variety prodVariety : product.getVarieties()) {
                        if (prodVariety.getIdentifier().equals(variety.getIdentifier())) {
                            attrs.append(String.format("%s: ", prodVariety.getLabel()));
                            for (final VarietyOption variety_option : prodVariety.getOptions()) {
                                if (variety_option.getValue().equals(variety.getLabel())) {
                                    attrs.append(variety_option.getLabel());
                                    break;
                                }
                            }
                            break;
                        }
                    }
                    attrs.append("\n");
                }
//                remove last line break.
                if (attrs.length() > 0) {
                    // Only the final line break is removed; the inner breaks keep one variety per
                    // line.
                    int startIndex = attrs.lastIndexOf("\n");
                    if (startIndex != -1) {
                        attrs.replace(startIndex, startIndex + 1, "");
                    }
                }
                tag.varieties.setText(attrs.toString());
                tag.varieties.setVisibility(View.VISIBLE);
            } else {
                tag.varieties.setText("");
                tag.varieties.setVisibility(View.GONE);
            }
            tag.product.setVisibility(View.VISIBLE);
            // For a cover image name, the URL joins the prefix, the name and the medium suffix
            // with no separator.
            String imgUrl = imageUrl + product.getCoverImage() + imageSuffixMedium;
            // No crossfade, quality 50 for images Glide encodes, and SIZE_ORIGINAL so the image is
            // loaded at its full size rather than at the view's size.
            RequestOptions options = new RequestOptions()
                    .dontAnimate()
                    .encodeQuality(50);
            options.override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
            // Glide needs a live Context, so a collected one skips the image load.
            if (context!=null && context.get()!=null) {
                Glide.with(context.get()).load(imgUrl).apply(options).into(tag.image);
            }
            tag.name.setText(product.getName());
            if (!DataHelper.isNullOrEmpty(product.getSize())) {
                // The size follows the name after a bullet, for example " • 500 g".
                tag.size.setText(" \u2022 " + product.getSize());
            } else {
                tag.size.setText("");
            }
            // An item counts as unavailable when the product's status is empty or the item is
            // flagged not available. The row then swaps the quantity controls and note for a
            // remove icon that sends "remove".
            if (DataHelper.isNullOrEmpty(product.getStatus()) || item.getNotAvailable()) {
                tag.substitution.setVisibility(View.GONE);
                tag.notAvailableText.setVisibility(View.VISIBLE);
                tag.remove.setVisibility(View.VISIBLE);
                tag.l_quantity.setVisibility(View.GONE);
                tag.note.setText("");
                tag.note.setVisibility(View.GONE);
                tag.remove.setOnClickListener(v -> {
                    if (listener!=null){
                        listener.onItemClick(shoppingListItems, "remove", item, position, tag, null);
                    }
                });
            } else {
                // Available item: the remove icon gives way to the quantity pill, and the add
                // button gets the theme's secondary background with a white icon.
                tag.substitution.setVisibility(View.VISIBLE);
                tag.notAvailableText.setVisibility(View.GONE);
                tag.remove.setVisibility(View.GONE);
                tag.qtyAdd.setBackgroundColor(Theme.secondaryColor);
                tag.qtyAdd.setColorFilter(Color.WHITE);

                if (currentItemSelected)
                    tag.qty_menu.setVisibility(View.VISIBLE);
                else
                    tag.qty_menu.setVisibility(View.GONE);

                // If the context, user store or its price mode is missing, priceMode becomes "",
                // which falls through to the default branch and shows the normal price.
                String priceMode = context != null && context.get() != null ? Preferences.getUserStore(context.get()) != null && Preferences.getUserStore(context.get()).getPriceMode() != null ? Preferences.getUserStore(context.get()).getPriceMode() : "" : "";
                // dont_show_price hides the price and the tax label. select_price_required_store
                // shows a tappable prompt that sends "price" in place of a price. Any other mode,
                // "" included, shows prices.
                switch (priceMode) {
                    case "dont_show_price":
                        tag.price.setVisibility(View.GONE);
                        tag.tax_label.setVisibility(View.GONE);
                        break;
                    case "select_price_required_store":
                        tag.selectStore.setVisibility(View.VISIBLE);
                        tag.selectStore.setTextColor(Theme.saleColor);
                        tag.selectStore.setOnClickListener(v -> {
                            if (listener!=null){
                                listener.onItemClick(shoppingListItems, "price", item, position, tag, null);
                            }
                        });
                        break;
                    default:
                        tag.selectStore.setVisibility(View.GONE);
                        // Sale price text that DataHelper picks from the item and product; it is
                        // used when there is no markdown sale text.
                        String actualSalePrice = DataHelper.getSalePrice(item, product);
                        // First case: sale dates are enabled and the product has a sale price with
                        // both dates, so the sale line gets the date range. Second case: a sale
                        // price without those, shown alone. Otherwise only the regular price is
                        // shown.
                        if (enableSaleDateMd && !DataHelper.isNullOrEmpty(product.getSalePrice()) &&
                                tag.sale_price != null &&
                                !DataHelper.isNullOrEmpty(product.getSaleStartDate()) &&
                                !DataHelper.isNullOrEmpty(product.getSaleFinishDate())
                        ) {
                            tag.sale_price.setTextColor(Theme.saleColor);
                            // Markdown sale text from DataHelper takes precedence over the text
                            // built from the sale price.
                            if (!DataHelper.isNullOrEmpty(DataHelper.getSalePriceMd(item, product))) {
                                tag.sale_price.setText(DataHelper.markdownToHtml(DataHelper.getSalePriceMd(item, product)));
                            } else {
                                try {
                                    // Built as the bold sale price followed by the two dates in
                                    // the currency config's date format, for example "<b>2.99</b>
                                    // (start-finish)". A date that fails to parse drops the range
                                    // and leaves the bold price only.
                                    tag.sale_price.setText(Html.fromHtml("<b>" +
                                            actualSalePrice + "</b> (" +
                                            DataHelper.saleDateWithFormat(product.getSaleStartDate(), DataHelper.getDateFormat(currency)) +
                                            "-" + DataHelper.saleDateWithFormat(product.getSaleFinishDate(), DataHelper.getDateFormat(currency)) + ")"));
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                    tag.sale_price.setText(Html.fromHtml("<b>" +
                                            actualSalePrice + "</b>"));

                                    tag.sale_price.setTextColor(Theme.saleColor);
                                }
                            }
                            // The regular price falls back to the base price and then to an empty
                            // string, and is wrapped in bold.
                            tag.price.setText(Html.fromHtml("<b>" + (!DataHelper.isNullOrEmpty(product.getPrice()) ? product.getPrice() : (product.getBasePrice() != null ? String.valueOf(product.getBasePrice()) : "")) + "</b>"));

                            // Struck through as the old price unless DataHelper says not to cross
                            // it. Setting 0 clears every paint flag, strike-through included.
                            if (DataHelper.dontCrossPrice(product)) {
                                tag.price.setPaintFlags(0);
                            } else {
                                tag.price.setPaintFlags(tag.price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                            }

                            tag.sale_price.setVisibility(View.VISIBLE);
                        } else if (!DataHelper.isNullOrEmpty(product.getSalePrice()) && tag.sale_price != null) {
                            if (!DataHelper.isNullOrEmpty(DataHelper.getSalePriceMd(item, product))) {
                                tag.sale_price.setText(DataHelper.markdownToHtml(DataHelper.getSalePriceMd(item, product)));
                            } else {
                                tag.sale_price.setText(Html.fromHtml("<b>" + actualSalePrice
                                        + "</b>"));

                                tag.sale_price.setTextColor(Theme.saleColor);
                            }
                            tag.price.setText(Html.fromHtml("<b>" + (!DataHelper.isNullOrEmpty(product.getPrice()) ? product.getPrice() : (product.getBasePrice() != null ? String.valueOf(product.getBasePrice()) : "")) + "</b>"));

                            if (DataHelper.dontCrossPrice(product)) {
                                tag.price.setPaintFlags(0);
                            } else {
                                tag.price.setPaintFlags(tag.price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                            }

                            tag.sale_price.setVisibility(View.VISIBLE);
                        } else if (tag.price != null) {
                            // No sale: strike-through is cleared, so a recycled row that showed a
                            // sale loses it, and the sale line is emptied and hidden.
                            tag.price.setPaintFlags(0);
                            tag.price.setText(Html.fromHtml("<b>" + (!DataHelper.isNullOrEmpty(product.getPrice()) ? product.getPrice() : (product.getBasePrice() != null ? String.valueOf(product.getBasePrice()) : "")) + "</b>"));
                            tag.price.setTextColor(Theme.grayDarkerColor);
                            tag.sale_price.setText("");
                            tag.sale_price.setVisibility(View.GONE);
                        }
                        // The tax class label shows when present and is hidden otherwise.
                        if (!DataHelper.isNullOrEmpty(product.getTax_class_label())) {
                            tag.tax_label.setText(product.getTax_class_label());
                            tag.tax_label.setVisibility(View.VISIBLE);
                        } else {
                            tag.tax_label.setVisibility(View.GONE);
                        }
                        if (!DataHelper.isNullOrEmpty(product.getSize())) {
                            tag.size.setText(" \u2022 " + product.getSize());
                        }
                        break;
                }

                // The sale disclaimer and the item's total are shown when present and cleared
                // otherwise, in every price mode.
                if (!DataHelper.isNullOrEmpty(product.getSalePriceDisclaimer())) {
                    tag.disclaimer.setText(product.getSalePriceDisclaimer());
                    tag.disclaimer.setTextColor(Theme.saleColor);
                    tag.disclaimer.setVisibility(View.VISIBLE);
                } else {
                    tag.disclaimer.setText("");
                    tag.disclaimer.setVisibility(View.GONE);
                }

                if (!DataHelper.isNullOrEmpty(item.getItemTotalDisplay())) {
                    tag.totalDisplay.setText(item.getItemTotalDisplay());
                    tag.totalDisplay.setVisibility(View.VISIBLE);
                } else {
                    tag.totalDisplay.setText("");
                    tag.totalDisplay.setVisibility(View.GONE);
                }


                // The cross column always shows when the store allows crossing; otherwise it shows
                // only when the list already has a crossed quantity above 0. A crossed item gets
                // the tinted check icon, a struck-through name and the overlay. An uncrossed item
                // clears all three, which a recycled row needs.
                if (Preferences.getUserStore(context.get()) != null && Preferences.getUserStore(context.get()).getAllowShoppingListCrossing()) {

                    tag.l_check.setVisibility(View.VISIBLE);
                    Drawable icCheck = null;
                    if (item.getIsCrossed()) {
                        icCheck = ContextCompat.getDrawable(context.get(), R.mipmap.fp_icon_check);
                        tag.check.setImageDrawable(icCheck);
                        tag.check.setColorFilter(Theme.primaryColor, PorterDuff.Mode.SRC_ATOP);
                        tag.name.setPaintFlags(tag.name.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        tag.checkOverlay.setVisibility(View.VISIBLE);
                    } else {
                        icCheck = ContextCompat.getDrawable(context.get(), R.mipmap.fp_icon_uncheck);
                        tag.check.setImageDrawable(icCheck);
                        tag.check.clearColorFilter();
                        tag.name.setPaintFlags(tag.name.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                        tag.checkOverlay.setVisibility(View.GONE);
                    }
                } else {
                    if (shoppingList != null && shoppingList.getTotalCrossedItemQuantity() > 0) {
                        tag.l_check.setVisibility(View.VISIBLE);
                        Drawable icCheck = null;
                        if (item.getIsCrossed()) {
                            icCheck = ContextCompat.getDrawable(context.get(), R.mipmap.fp_icon_check);
                            tag.check.setImageDrawable(icCheck);
                            tag.check.setColorFilter(Theme.primaryColor, PorterDuff.Mode.SRC_ATOP);
                            tag.name.setPaintFlags(tag.name.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                            tag.checkOverlay.setVisibility(View.VISIBLE);
                        } else {
                            icCheck = ContextCompat.getDrawable(context.get(), R.mipmap.fp_icon_uncheck);
                            tag.check.setImageDrawable(icCheck);
                            tag.check.clearColorFilter();
                            tag.name.setPaintFlags(tag.name.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                            tag.checkOverlay.setVisibility(View.GONE);
                        }
                    } else {
                        tag.l_check.setVisibility(View.GONE);
                    }
                }

                if (!DataHelper.isNullOrEmpty(product.getQuantitySizeRatioDescription())) {
                    tag.size_ratio_desc.setText(product.getQuantitySizeRatioDescription());
                    tag.size_ratio_desc.setVisibility(View.VISIBLE);
                } else {
                    tag.size_ratio_desc.setText("");
                    tag.size_ratio_desc.setVisibility(View.GONE);
                }

                Double quantity = item.getQuantity();
                tag.quantity.setText(DataHelper.formatDouble(quantity));
                // The unit label is chosen in this order: the plural label above 1, the singular
                // label at 1 or below, the plural label for any quantity, nothing at 0, then the
                // product size. Quantity 2 with label "packs" shows "packs"; quantity 1 with only
                // "packs" set also shows "packs". Quantity 3 with no labels but size "500 g" shows
                // "500 g".
                if (quantity > 1 && !DataHelper.isNullOrEmpty(product.getQuantityLabel())) {
                    tag.qty_size.setText(product.getQuantityLabel());
                    tag.qty_size.setVisibility(View.VISIBLE);
                } else if (quantity <= 1 && !DataHelper.isNullOrEmpty(product.getQuantityLabelSingular())) {
                    tag.qty_size.setText(product.getQuantityLabelSingular());
                    tag.qty_size.setVisibility(View.VISIBLE);
                } else if (!DataHelper.isNullOrEmpty(product.getQuantityLabel())) {
                    tag.qty_size.setText(product.getQuantityLabel());
                    tag.qty_size.setVisibility(View.VISIBLE);
                } else if (quantity == 0) {
                    tag.qty_size.setText("");
                    tag.qty_size.setVisibility(View.GONE);
                } else if (!DataHelper.isNullOrEmpty(product.getSize())) {
                    tag.qty_size.setText(product.getSize());
                    tag.qty_size.setVisibility(View.VISIBLE);
                } else {
                    tag.qty_size.setText("");
                    tag.qty_size.setVisibility(View.GONE);
                }
                // Theme sets the quantity pill's background from the quantity value.
                Theme.setRoundBackgroundForText(tag.l_quantity, quantity);
                tag.l_quantity.setVisibility(View.VISIBLE);

                // storeConfiguration is checked before productHasSubstituions is called, and that
                // method's fallbacks read it. Items with varieties never show the substitution
                // label. The loop sets the text of each type whose id equals the item's
                // substitution type id.
                if (substitutionTypes != null && storeConfiguration != null && substitutionTypes.getItems().size() > 0 && productHasSubstituions() && !item.hasVarieties()) {
                    for (int i = 0; i < substitutionTypes.getItems().size(); i++) {
                        if (substitutionTypes.getItems().get(i).getId().equals(item.getSubstitutionTypeId())) {
                            tag.substitution.setText(substitutionTypes.getItems().get(i).getName());
                        }
                    }
                    tag.substitution.setVisibility(View.VISIBLE);
                } else {
                    tag.substitution.setVisibility(View.GONE);
                }
                // A clipped offer shows its name after "* " and sends "clippable_offer.clipped"
                // when tapped.
                if (product != null && product.getClippableOffer() != null && product.getClippableOffer().getIsClipped()
                        && tag.clippableOfferName != null) {
                    tag.clippableOfferName.setVisibility(View.VISIBLE);
                    tag.clippableOfferName.setText("* " + product.getClippableOffer().getName());
                    tag.clippableOfferName.setOnClickListener(view -> {
                        if (listener!=null){
                            listener.onItemClick(shoppingListItems, "clippable_offer.clipped", item, position, tag, null);
                        }
                    });
                } else {
                    tag.clippableOfferName.setVisibility(View.GONE);
                }

                // Each handler captures this bind's item, position and holder. A row rebound for
                // another position gets fresh handlers, because every bind sets them again.
                tag.itemView.setOnClickListener(v -> {
                    if (listener!=null){
                        listener.onItemClick(shoppingListItems, "description", item, position, tag, null);
                    }
                });

                // Items with varieties send "description", as a row tap does. Others open the menu
                // by id and send "qty".
                tag.l_quantity.setOnClickListener(v -> {
                    if (item.hasVarieties()) {
                        if (listener!=null){
                            listener.onItemClick(shoppingListItems, "description", item, position, tag, null);
                        }
                    } else {
                        // The menu is shown on the view directly before the listener runs, so it
                        // appears without a rebind.
                        tag.itemView.findViewById(R.id.qty_menu).setVisibility(View.VISIBLE);

                        if (listener!=null){
                            listener.onItemClick(shoppingListItems, "qty", item, position, tag, null);
                        }
                    }
                });

                tag.qtyAdd.setOnClickListener(v -> {
                    if (listener!=null){
                        listener.onItemClick(shoppingListItems, "add", item, position, tag, null);
                    }
                });

                tag.qtySubtract.setOnClickListener(v -> {
                    if (listener!=null){
                        listener.onItemClick(shoppingListItems, "subtract", item, position, tag, null);
                    }
                });

                tag.qtyRemove.setOnClickListener(v -> {
                    if (listener!=null){
                        listener.onItemClick(shoppingListItems, "remove", item, position, tag, null);
                    }
                });

                tag.qtyLabel.setOnClickListener(v -> {
                    tag.itemView.findViewById(R.id.qty_menu).setVisibility(View.GONE);
                    if (listener!=null){
                        listener.onItemClick(shoppingListItems, "qtylabel", item, position, tag, null);
                    }
                });

                tag.substitution.setOnClickListener(v -> {
                    if (listener!=null){
                        listener.onItemClick(shoppingListItems, "substitution", item, position, tag, null);
                    }
                });

                // Flips the item's crossed flag before notifying. The row is not rebound here, so
                // the check icon changes only on a later bind.
                tag.l_check.setOnClickListener(v -> {
                    item.setIsCrossed(!item.getIsCrossed());
                    if (listener!=null){
                        listener.onItemClick(shoppingListItems, "cross", item, position, tag, null);
                    }
                });

                // This replaces the qtyLabel listener set above: a tap on the label opens the
                // quantity menu, as a tap on l_quantity does.
                tag.qtyLabel.setOnClickListener(v -> {
                    if (!item.hasVarieties()) {
                        tag.itemView.findViewById(R.id.qty_menu).setVisibility(View.VISIBLE);
                        if (listener!=null){
                            listener.onItemClick(shoppingListItems, "qty", item, position, tag, null);
                        }
                    }
                });

                // The note is shown when present and hidden when empty, so a recycled row does
                // not keep an older note.
                if (!DataHelper.isNullOrEmpty(item.getNote())) {
                    tag.note.setVisibility(View.VISIBLE);
                    tag.note.setText(item.getNote());
                } else {
                    tag.note.setText("");
                    tag.note.setVisibility(View.GONE);
                }

                // This must follow the note block: the store's modules.list.hideNote flag, when
                // true, hides the note even if the item has one. A missing key at any level leaves
                // the note as set above.
                JsonObject storeConfigJson = null;
                if (storeConfiguration != null) {
                    storeConfigJson = storeConfiguration.getJson();
                }

                if (storeConfigJson != null && storeConfigJson.has("modules")) {
                    JsonObject modules = storeConfigJson.getAsJsonObject("modules");
                    if (modules != null && modules.has("list")) {
                        JsonObject list = modules.get("list").getAsJsonObject();
                        if (list != null && list.has("hideNote") && list.get("hideNote").getAsBoolean()) {
                            tag.note.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns true when no product service-provider configuration is loaded. Otherwise only the
     * first configuration counts: if its config has disallow_substitutions, the inverse of that
     * flag is returned, and if not, the store's own flag decides. For example,
     * disallow_substitutions true gives false.
     */
    private boolean productHasSubstituions() {
        ServiceProviderConfigurations productSpc = Preferences.getProductConfigurationSpc(context.get());
        Boolean productHasSubstituions = true;

        if (productSpc != null && productSpc.getTotal() > 0) {
            ServiceProviderConfiguration serviceProviderConfiguration = productSpc.getItems().get(0);
            JsonObject spcJson = serviceProviderConfiguration.getJson();
            if (spcJson != null && spcJson.has("config")) {
                JsonObject config = spcJson.getAsJsonObject("config");
                if (config != null && config.has("disallow_substitutions")) {
                    productHasSubstituions = !config.get("disallow_substitutions").getAsBoolean();
                } else {
                    productHasSubstituions = storeConfiguration.getHasSubstitutions();
                }
            } else {
                productHasSubstituions = storeConfiguration.getHasSubstitutions();
            }
        }

        return productHasSubstituions;
    }


    /**
     * Position size is the footer. Any other position is a section when its department path is
     * non-empty and an item otherwise. For two entries with paths "Dairy" and "", the types are
     * section, item, footer.
     */
    @Override
    public int getItemViewType(int position) {
        if (isPositionFooter(position))
            return TYPE_FOOTER;

        if (shoppingListItems.get(position).getDepartmentPath() != null && !shoppingListItems.get(position).getDepartmentPath().isEmpty()) {
            return TYPE_SECTION;
        } else {
            return TYPE_ITEM;
        }
    }

    private boolean isPositionFooter(int position) {
        return position == shoppingListItems.size();
    }

    @Override
    public int getItemCount() {
        // Adds one row for the footer. With no list held, even the footer is absent.
        return shoppingListItems != null ? shoppingListItems.size() + 1 : 0;
    }

    public class SectionViewHolder extends RecyclerView.ViewHolder {
        TextView sectiontext;

        public SectionViewHolder(View v) {
            super(v);
            // ButterKnife.bind runs this holder's ViewBinder, which throws if any field's id is
            // missing from the inflated layout.
            ButterKnife.bind(this, v);
        }
    }

    public class FooterViewHolder extends  RecyclerView.ViewHolder {
        RelativeLayout l_notes;
        TextView label_notes;
        ImageView add_note;
        TextView notes;

        public FooterViewHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
        }
    }

    /**
     * Product row holder. Its fields are package-private so the binder in this package can assign
     * them.
     */
    public class CustomViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout product;
        ImageView image;
        TextView name;
        TextView price;
        TextView size;
        TextView selectStore;
        TextView substitution;
        TextView varieties;
        TextView note;
        LinearLayout l_item_quantity;
        LinearLayout l_quantity;
        TextView qty_size;
        TextView quantity;
        RelativeLayout qty_menu;
        ImageView qtyAdd;
        ImageView qtySubtract;
        TextView notAvailableText;
        ImageView qtyRemove;
        TextView qtyLabel;
        ImageView remove;
        LinearLayout l_check;
        ImageView check;
        ProgressBar crossProgress;
        LinearLayout checkOverlay;
        TextView clippableOfferName;
        LinearLayout clippableOfferClipped;
        TextView tax_label;
        TextView size_ratio_desc;
        TextView sale_price;
        TextView disclaimer;
        TextView totalDisplay;

        public CustomViewHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
        }
    }

    /**
     * Receives every tap. For "footer", itemData and viewHolder are null and footerViewHolder is
     * set; for every other type it is the reverse. items is the adapter's held list itself, and
     * position is the one captured at bind time.
     */
    public interface OnItemClickListener {
        void onItemClick(List<ShoppingListItem> items, String type, ShoppingListItem itemData, int position, final CustomViewHolder viewHolder, FooterViewHolder footerViewHolder);
    }
}
