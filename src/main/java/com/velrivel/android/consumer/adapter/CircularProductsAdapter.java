/*
 * Shows a list of Product rows in a RecyclerView, each with a cover image, name, price or sale
 * price, size and a quantity control tied to a ShoppingListItems instance. The constructor reads
 * the image URL prefix and medium suffix once from the stored user store. The price block is drawn
 * only when the store's price mode is absent, empty or "price_required". On every bind, the
 * product's in-list quantity is computed from shoppingListItems and written back onto the Product.
 * Each tap is forwarded to the OnItemClickListener with a string type. Callers push changes back
 * through updateDataSet or updateItemAtPositon, which rebind a single position.
 */
package com.velrivel.android.consumer.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.model.products.Product;
import com.velrivel.android.consumer.model.serviceproviderconfigurations.ServiceProviderConfigurations;
import com.velrivel.android.consumer.model.shopping.listitems.ShoppingListItems;
import com.velrivel.android.consumer.model.store.ImageConfig;
import com.velrivel.android.consumer.utils.Preferences;
import com.velrivel.android.consumer.utils.Theme;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.util.List;

public class CircularProductsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The list is the caller's own reference, so the in-place swap in updateDataSet changes the
     * caller's list too.
     */
    private List<Product> products;
    /**
     * Source for every quantity shown and for the in-list state written back to each Product;
     * updateDataSet replaces it as a whole.
     */
    private ShoppingListItems shoppingListItems;
    private final OnItemClickListener listener;
    /**
     * Held weakly so the adapter does not keep the Context alive; image loading is skipped once it
     * has been cleared.
     */
    private WeakReference<Context> context;
    /**
     * Both stay null when there is no user store, no image config, or no prefix or suffixes in it.
     */
    private String imageUrl, imageSuffixMedium;

    /**
     * Replaces the shopping list, then swaps in the new product only when position is inside a
     * non-empty list. For example, with 5 items and position 2, the product at index 2 is removed
     * and the new one is inserted at index 2, so the size stays 5. notifyItemChanged runs even
     * when no swap happened, so the row is still rebound against the new shoppingListItems.
     */
    public void updateDataSet(ShoppingListItems shoppingListItems, Product product, int position){
        this.shoppingListItems = shoppingListItems;
        if(products != null && products.size() > 0 && position < products.size()){
            products.remove(position);
            products.add(position, product);
        }
        notifyItemChanged(position);
    }

    /**
     * Only asks the RecyclerView to rebind this row, so any data change must already be made on
     * the Product or the shopping list before calling it.
     */
    public void updateItemAtPositon(int position){
        notifyItemChanged(position);
    }

    public CircularProductsAdapter(Context context, List<Product> products, ShoppingListItems shoppingListItems, OnItemClickListener clickListener) {
        this.context = new WeakReference<>(context);
        this.products = products;
        this.listener = clickListener;
        this.shoppingListItems = shoppingListItems;

        // The image settings are read only when the Context is still reachable; otherwise both URL
        // parts stay null.
        if(this.context.get() != null){
            ImageConfig imageConfig = Preferences.getUserStore(this.context.get()) != null ? Preferences.getUserStore(this.context.get()).getImageConfig() : null;
            this.imageUrl = (imageConfig != null && imageConfig.getPrefix() != null) ? imageConfig.getPrefix() : null;
            this.imageSuffixMedium = (imageConfig != null && imageConfig.getSuffixes() != null) ? imageConfig.getSuffixes().getMedium() : null;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row to the parent itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.pdf_circular_product_item, parent, false);
        return new CustomViewHolder(view);
    }

    /**
     * There is no bounds check; position is expected to come from the RecyclerView and to be below
     * getItemCount.
     */
    private Product getItem(int position) {
        return products.get(position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final Product product =  getItem(position);
        final CustomViewHolder customHolder = ((CustomViewHolder) holder);

        // Both are reset on every bind. The listener receives the holder with public menu and
        // progressBar fields, so a recycled row could otherwise still show them from earlier use.
        customHolder.menu.setVisibility(View.GONE);
        customHolder.progressBar.setVisibility(View.GONE);

        //set image
        String imageURLAppend = imageUrl + product.getCoverImage() + imageSuffixMedium;
        // No animation, encode quality 50, and the image is loaded at its original size rather
        // than scaled to the view.
        RequestOptions options = new RequestOptions().dontAnimate().encodeQuality(50).override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
        if(this.context != null && this.context.get() != null){
            Glide.with(this.context.get()).load(imageURLAppend).apply(options).into(customHolder.image);
        }
        //product name
        customHolder.name.setText(product.getName());

        //product price
        if(Preferences.getUserStore(context.get()) == null ||
                DataHelper.isNullOrEmpty(Preferences.getUserStore(context.get()).getPriceMode()) ||
                Preferences.getUserStore(context.get()).getPriceMode().equals("price_required")){
            // Size is cleared first so that a product without a size does not keep the text left
            // by a recycled row.
            customHolder.size.setText("");
            // With no sale price, only the regular price shows, and its strike-through flag is
            // cleared because the same view may have been struck for a sale item earlier.
            if(DataHelper.isNullOrEmpty(product.getSalePrice())){
                customHolder.price.setVisibility(View.VISIBLE);
                customHolder.sale_price.setVisibility(View.GONE);
                customHolder.price.setText(product.getPrice());
                customHolder.price.setPaintFlags(customHolder.price.getPaintFlags()& ~Paint.STRIKE_THRU_TEXT_FLAG);
                //bind size
                if(!DataHelper.isNullOrEmpty(product.getSize()))
                    customHolder.size.setText(" "+ "\u2022"+" "+product.getSize());
            }
            else{
                // Sale text takes one of three forms: markdown from salePriceMd, the bold sale
                // price with a start-end date range, or the bold sale price alone. A "*" marks a
                // disclaimer in the first two forms.
                customHolder.sale_price.setVisibility(View.VISIBLE);
                customHolder.sale_price.setTextColor(Theme.saleColor);
                if (!DataHelper.isNullOrEmpty(product.getSalePriceMd())) {
                    // The markdown is converted to HTML, and a "*" is appended only when a sale
                    // disclaimer exists.
                    customHolder.sale_price.setText(TextUtils.concat(DataHelper.markdownToHtml(product.getSalePriceMd()), DataHelper.isNullOrEmpty(product.getSalePriceDisclaimer()) ? "" : "*"));
                } else if (!DataHelper.isNullOrEmpty(product.getSaleStartDate()) && !DataHelper.isNullOrEmpty(product.getSaleFinishDate())) {
                    try {
                        ServiceProviderConfigurations currencyConfig = Preferences.getCurrencyConfig(context.get());
                        // Builds text such as "<b>2.99*</b> (start-end)", with both dates
                        // formatted using the date format from the currency configuration.
                        customHolder.sale_price.setText(Html.fromHtml("<b>" + product.getSalePrice() + (DataHelper.isNullOrEmpty(product.getSalePriceDisclaimer()) ? "" : "*") + "</b> (" +
                                DataHelper.saleDateWithFormat(product.getSaleStartDate(), DataHelper.getDateFormat(currencyConfig)) + "-" +
                                DataHelper.saleDateWithFormat(product.getSaleFinishDate(), DataHelper.getDateFormat(currencyConfig)) + ")"));
                    } catch (ParseException e) {
                        // On a date parse failure the plain sale price is shown.
                        e.printStackTrace();
                        // This fallback also drops the disclaimer "*" and shows only the bold sale
                        // price.
                        customHolder.sale_price.setText(Html.fromHtml("<b>"+product.getSalePrice()+"</b>"));
                    }
                } else{
                    customHolder.sale_price.setText(Html.fromHtml("<b>"+product.getSalePrice()+"</b>"));
                }

                // When the regular and sale prices are equal, the regular price text is emptied
                // and the size is shown without the bullet prefix.
                if(product.getPrice().equals(product.getSalePrice())){
                    customHolder.price.setText("");

                    if(!DataHelper.isNullOrEmpty(product.getSize()))
                        customHolder.size.setText(product.getSize());
                }
                else{
                    // When the prices differ, the regular price is shown struck through beside the
                    // sale price. For example, price "3.99" and sale "2.99" give a struck "3.99",
                    // and a size of "500g" becomes " • 500g".
                    customHolder.price.setVisibility(View.VISIBLE);
                    customHolder.price.setText(product.getPrice());
                    customHolder.price.setPaintFlags(customHolder.price.getPaintFlags()| Paint.STRIKE_THRU_TEXT_FLAG);

                    //bind size
                    if(!DataHelper.isNullOrEmpty(product.getSize()))
                        customHolder.size.setText(" "+ "\u2022"+" "+product.getSize());
                }
            }
        }

        //item quantity
        customHolder.qty.setText(DataHelper.formatDouble(product.getQuantityInTheListCircular(shoppingListItems)));
        // Applies the rounded badge background to the quantity text each time it is bound.
        Theme.setRoundBackgroundForText(customHolder.qty);

        //show addition/subtraction components
        if (product.getQuantityInTheListCircular(shoppingListItems) > 0) {
            // A positive quantity swaps the add button for the quantity badge and records the
            // quantity and in-list flag on the Product itself, so other code reading the Product
            // sees the current list state.
            customHolder.add.setVisibility(View.GONE);
            customHolder.qty.setVisibility(View.VISIBLE);

            // The quantity computed from shoppingListItems is stored back on the Product together
            // with that list.
            product.setQuantityInTheList(shoppingListItems, product.getQuantityInTheListCircular(shoppingListItems));
            product.setIsInTheList(true);
        } else {
            //set default values
            product.setQuantityInTheList(null, 0.0);
            // A zero quantity resets the Product to not-in-list with quantity 0.0 and a null list.
            product.setIsInTheList(false);

            // Views shown here are the reverse of the in-list case, so a recycled row never shows
            // both the add button and the badge.
            customHolder.add.setVisibility(View.VISIBLE);
            customHolder.qty.setVisibility(View.GONE);
        }

        //quantity container component click listener
        customHolder.l_qty.setOnClickListener((v)->{
            // The check runs at tap time against the shoppingListItems current at that moment:
            // "menu" is sent if the product is already in the list, otherwise "add". The position
            // passed is the one captured when the row was bound.
            if(product.getQuantityInTheListCircular(shoppingListItems) > 0){
                listener.onItemClick(product, "menu", customHolder, position);
            }else{
                listener.onItemClick(product, "add", customHolder, position);
            }
        });

        //add component click listener
        customHolder.qtyAdd.setOnClickListener((v)->{
            // The plus and minus controls always send "add" and "subtract", whatever the current
            // quantity.
            listener.onItemClick(product, "add", customHolder, position);
        });

        //subtract component click listener
        customHolder.subtract.setOnClickListener((v)->{
            listener.onItemClick(product, "subtract", customHolder, position);
        });

        //quantity label component click listener
        customHolder.qtyLabel.setOnClickListener((v)->{
            // The quantity label reports an empty type string.
            listener.onItemClick(product, "", customHolder, position);
        });


        //click listener
        customHolder.itemView.setOnClickListener((v)->{
            // A tap anywhere else on the row reports "description".
            listener.onItemClick(product, "description", customHolder, position);
        });
    }

    /**
     * type carries one of the action strings sent by onBindViewHolder: "add", "subtract", "menu",
     * "description" or "".
     */
    public interface OnItemClickListener{
        void onItemClick(Product product, String type, CustomViewHolder customViewHolder, int position);
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty, so the RecyclerView shows no rows instead of failing.
        return products != null ? products.size() : 0;
    }

    /**
     * An inner class; its fields are filled by ButterKnife, and the public ones let the listener
     * change the row's controls after a tap.
     */
    public class CustomViewHolder extends RecyclerView.ViewHolder{
        ImageView image;
        TextView name;
        TextView sale_price;
        TextView price;
        TextView size;
        LinearLayout l_qty;
        public TextView qty;
        public ImageView add;
        public LinearLayout menu;
        ImageView qtyAdd;
        ImageView subtract;
        public TextView qtyLabel;
        public LinearLayout progressBar;

        public CustomViewHolder(View itemView) {
            super(itemView);
            // Must run before any field is read; it fills every field from the generated binder
            // and throws if a required id is missing from the layout.
            ButterKnife.bind(this, itemView);
        }
    }
}
