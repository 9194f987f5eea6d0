/*
 * Shows a list of products in a RecyclerView, inflating the single row layout given at
 * construction for each item and filling it through CustomViewHolder.bind. A row shows the name, a
 * regular or sale price, the size, a cover image loaded with Glide, and either an add button or a
 * quantity menu, depending on whether the product is already in the shopping list. The reorder
 * layout also shows last-purchase details taken from the user products. Clicks are not acted on
 * here; they go to OnItemClickListener with an action string and the row position. updateData
 * swaps the products and list items and redraws every row.
 */
package com.velrivel.android.consumer.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.model.products.Product;
import com.velrivel.android.consumer.model.products.Products;
import com.velrivel.android.consumer.model.serviceproviderconfigurations.ServiceProviderConfigurations;
import com.velrivel.android.consumer.model.shopping.listitems.ShoppingListItems;
import com.velrivel.android.consumer.model.store.ImageConfig;
import com.velrivel.android.consumer.model.userproducts.UserProduct;
import com.velrivel.android.consumer.model.userproducts.UserProducts;
import com.velrivel.android.consumer.utils.Preferences;
import com.velrivel.android.consumer.utils.Theme;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.ParseException;

public class ProductListAdapter extends RecyclerView.Adapter<ProductListAdapter.CustomViewHolder> {


    public class CustomViewHolder extends RecyclerView.ViewHolder{

        @Bind(R.id.name) TextView name;
        @Bind(R.id.l_sale_price) LinearLayout l_sale_price;
        @Bind(R.id.sale_price) TextView sale_price;
        @Bind(R.id.price) TextView price;
        @Bind(R.id.splitter) TextView splitter;
        @Bind(R.id.size) TextView size;
        @Bind(R.id.image) ImageView productImage;
        @Bind(R.id.l_add) LinearLayout l_add;
        @Bind(R.id.action_menu) LinearLayout l_menu;
        @Bind(R.id.l_subtract) LinearLayout l_subtract;
        @Bind(R.id.l_remove) LinearLayout l_remove;
        @Bind(R.id.l_add_more) LinearLayout l_add_more;
        @Bind(R.id.quantity) TextView quantity;
        @Bind(R.id.add) ImageView add;
        /**
         * Captured once per holder so that a recycled row, recoloured for a sale, can return to
         * the layout's own price colours.
         */
        ColorStateList defaultPriceColors;


        public CustomViewHolder(View itemView) {

            super(itemView);
            ButterKnife.bind(this, itemView);
            defaultPriceColors = price.getTextColors();
        }


        /**
         * Resets every view whose state depends on the product, because a recycled holder still
         * carries the previous product's visibility, colours and strike-through.
         */
        public void bind(final CustomViewHolder holder, final Product product, final int position,
                         final int layout, final OnItemClickListener listener) {

            name.setText(product.getName());
            add.setContentDescription(product.getName() + context.get().getString(R.string.add_product_to_list));

            // Without a sale price the regular price is shown alone. Its colour and strike-through
            // flag are reset, since an earlier sale binding of this holder may have set them.
            if(DataHelper.isNullOrEmpty(product.getSalePrice())) {

                l_sale_price.setVisibility(View.GONE);
                price.setVisibility(View.VISIBLE);
                price.setText(product.getPrice());
                price.setTextColor(defaultPriceColors);
                price.setPaintFlags(price.getPaintFlags() & (~ Paint.STRIKE_THRU_TEXT_FLAG));

            } else {

                l_sale_price.setVisibility(View.VISIBLE);
                price.setTextColor(Theme.saleColor);

                // Markdown sale text takes priority over the plain sale price. A "*" is appended
                // whenever a sale disclaimer exists, here and in the dated form below.
                if(!DataHelper.isNullOrEmpty(product.getSalePriceMd())) {
                    sale_price.setText(TextUtils.concat(DataHelper.markdownToHtml(product.getSalePriceMd()), DataHelper.isNullOrEmpty(product
                            .getSalePriceDisclaimer()) ? "" : "*"));
                } else {
                    // A date range is shown only when both dates are present, each formatted by
                    // the currency configuration's date format, giving bold price, then
                    // "(start-finish)".
                    if(!DataHelper.isNullOrEmpty(product.getSaleStartDate()) && !DataHelper.isNullOrEmpty(product.getSaleFinishDate())) {
                        // If a sale date fails to parse, the plain sale price is shown.
                        try {
                            ServiceProviderConfigurations currencyConfig = Preferences.getCurrencyConfig(context.get());
                            sale_price.setText(Html.fromHtml(
                                    "<b>" + product.getSalePrice() + (DataHelper.isNullOrEmpty(product.getSalePriceDisclaimer())
                                            ? "" : "*") + "</b>"
                                            + " (" + DataHelper.saleDateWithFormat(product.getSaleStartDate(), DataHelper
                                            .getDateFormat(currencyConfig))
                                            + "-" + DataHelper.saleDateWithFormat(product.getSaleFinishDate(), DataHelper
                                            .getDateFormat(currencyConfig)) + ")"
                            ));
                        } catch (ParseException e) {
                            e.printStackTrace();
                            sale_price.setText(Html.fromHtml("<b>" + product.getSalePrice() + "</b>"));
                        }
                    } else {
                        sale_price.setText(Html.fromHtml("<b>" + product.getSalePrice() + "</b>"));
                    }
                }

                // When the regular price string equals the sale price string, for example both
                // "2.99", the regular price is hidden. Otherwise it is shown struck through in the
                // sale colour.
                if(product.getPrice().equals(product.getSalePrice())) {

                    price.setVisibility(View.GONE);

                } else {

                    price.setVisibility(View.VISIBLE);
                    price.setText(product.getPrice());
                    price.setPaintFlags(price.getPaintFlags()
                            | Paint.STRIKE_THRU_TEXT_FLAG);
                }

            }

            size.setText(product.getSize());

            // The splitter separates size and price, so it appears only when both are visible with
            // non-empty text. For example, a sale price equal to the regular price hides the price
            // and so also hides the splitter.
            if(size.getVisibility() == View.VISIBLE && !DataHelper.isNullOrEmpty(size.getText().toString()) && price
                    .getVisibility() == View.VISIBLE && !DataHelper.isNullOrEmpty(price.getText().toString()) ) {
                splitter.setVisibility(View.VISIBLE);
            } else {
                splitter.setVisibility(View.GONE);
            }

            // The image URL is built as the configured prefix, then the cover image name, then the
            // medium suffix.
            String imagePath = imageUrl + product.getCoverImage() + imageSuffixMedium;

            // No animation, centred inside the view at original size, with encode quality 50.
            RequestOptions options = new RequestOptions()
                    .dontAnimate()
                    .centerInside()
                    .encodeQuality(50)
                    .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);

            // Loading is skipped once the weakly held context is gone.
            if(context != null && context.get() != null) {
                Glide
                        .with(context.get())
                        .load(imagePath)
                        .apply(options)
                        .into(productImage);
            }

            // A product already in the list swaps the add button for the quantity menu.
            if(product.getIsInTheList()) {

                l_add.setVisibility(View.GONE);
                l_menu.setVisibility(View.VISIBLE);

                double quantity_in_the_list = product.getQuantityInTheList(shoppingListItems);

                // The step defaults to 1 when absent, and a negative step is made positive.
                double quantityStep = 1;
                if(product.getQuantityStep() != null) {
                    quantityStep = Math.abs(product.getQuantityStep());
                }

                quantity.setText(DataHelper.formatDouble(quantity_in_the_list));

                // Exact double comparison. With step 0.5, quantity 0.5 shows remove, because one
                // more subtract would empty the item. Quantity 1.0 shows subtract.
                if(quantity_in_the_list == quantityStep) {
                    l_remove.setVisibility(View.VISIBLE);
                    l_subtract.setVisibility(View.GONE);
                } else {
                    l_remove.setVisibility(View.GONE);
                    l_subtract.setVisibility(View.VISIBLE);
                }

            } else {

                l_add.setVisibility(View.VISIBLE);
                l_menu.setVisibility(View.GONE);

            }

            // Only the reorder layout has last-purchase views, and they are looked up with
            // findViewById because the generated binder does not know them.
            if(layout == R.layout.product_list_item_reorder) {

                if(userProducts != null && userProducts.getItems() != null) {

                    TextView lastPurchased = holder.itemView.findViewById(R.id.last_purchased);

                    if(lastPurchased != null) {

                        UserProduct userProduct = null;

                        // Linear search for the first user product whose product id matches this
                        // product. With no match, nothing below changes.
                        for(int i = 0; i < userProducts.getItems().size(); i++) {

                            if(product.getId().equals(userProducts.getItems().get(i).getProductId())) {

                                userProduct = userProducts.getItems().get(i);
                                break;

                            }
                        }

                        if(userProduct != null) {

                            try {

                                // The quantity is formatted with at most two decimals, so 2.0
                                // gives "2" and 1.256 gives "1.26", followed by the date in
                                // month/day/year form.
                                lastPurchased.setText(String.format("%s %s on %s", "Last Purchased", new DecimalFormat
                                        ("#.##").format(userProduct.getLastOrderedQuantity
                                        ()), DataHelper.serverDateToDisplay(userProduct.getLastOrderedAt(), "MM/dd/yy")));

                            } catch (IllegalArgumentException e) {

                                e.printStackTrace();

                                // Used when the first attempt throws IllegalArgumentException. The
                                // text is rebuilt from the label and date only, without the
                                // quantity.
                                lastPurchased.setText(String.format("%s %s", "Last Purchased", DataHelper
                                        .serverDateToDisplay(userProduct.getLastOrderedAt(), "MM/dd/yy")));

                            }

                            LinearLayout l_last_purchased = holder.itemView.findViewById(R.id
                                    .l_last_purchased);

                            if(l_last_purchased != null) {
                                l_last_purchased.setVisibility(View.VISIBLE);
                            }
                        }

                    }

                }

            }

            // Products with varieties send "description" instead of "add", so the listener opens
            // the detail view rather than adding directly.
            l_add.setOnClickListener(view -> {
                if(product.hasVarieties()) {
                    listener.onItemClick(holder, product, "description", position);
                } else {
                    listener.onItemClick(holder, product, "add", position);
                }
            });

            // Listeners are replaced on every bind so they capture this row's current product and
            // position, not those of a previous binding.
            l_add_more.setOnClickListener(view -> listener.onItemClick(holder, product, "addmore", position));
            l_remove.setOnClickListener(view -> listener.onItemClick(holder, product, "remove", position));
            l_subtract.setOnClickListener(view -> listener.onItemClick(holder, product, "subtract", position));
            // Tapping anywhere else on the row also sends "description".
            itemView.setOnClickListener(view -> listener.onItemClick(holder, product, "description", position));
        }
    }

    /**
     * The type values sent are "add", "addmore", "subtract", "remove" and "description".
     */
    public interface OnItemClickListener {
        void onItemClick(CustomViewHolder holder, Product item, String type, int position);
    }

    @Override
    public int getItemCount() {

        // A null product list or null item list counts as zero rows, so onBindViewHolder is never
        // reached with no list.
        return (products != null && products.getItems() != null) ? products.getItems().size() : 0;

    }

    /**
     * Held weakly so the adapter does not keep the context alive. bind reads it through get().
     */
    private WeakReference<Context> context;
    private Products products;
    private UserProducts userProducts;
    private ShoppingListItems shoppingListItems;
    private String imageUrl;
    private String imageSuffixMedium;
    /**
     * One layout serves every row because viewType is ignored. The value also decides whether bind
     * fills last-purchase details.
     */
    private Integer layout;
    private final OnItemClickListener listener;

    public ProductListAdapter(Context context, ImageConfig imageConfig, Products products, ShoppingListItems shoppingListItems, UserProducts userProducts,
                              Integer layout, OnItemClickListener listener) {

        this.context = new WeakReference<>(context);
        // Both image fields stay null when the image config, its prefix or its suffixes are
        // absent.
        imageUrl = (imageConfig != null && imageConfig.getPrefix() != null) ? imageConfig.getPrefix() : null;
        imageSuffixMedium = (imageConfig != null && imageConfig.getSuffixes() != null) ?
                imageConfig.getSuffixes().getMedium() : null;

        this.products = products;
        this.shoppingListItems = shoppingListItems;
        this.userProducts = userProducts;
        this.layout = layout;
        this.listener = listener;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without attaching, so RecyclerView adds the row itself.
        final View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final CustomViewHolder holder, final int position) {

        // position comes from RecyclerView and stays below getItemCount, so it indexes the current
        // item list.
        final Product product = products.getItems().get(position);
        holder.bind(holder, product, position, layout, listener);

    }

    /**
     * Replaces only the products and the shopping list items. User products, layout and listener
     * are kept, and every row is rebound.
     */
    public void updateData(Products products, ShoppingListItems shoppingListItems) {
        this.products = products;
        this.shoppingListItems = shoppingListItems;
        notifyDataSetChanged();
    }
}
