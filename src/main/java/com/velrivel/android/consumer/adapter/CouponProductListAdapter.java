/*
 * Lists the products of a coupon with name, price, image and shopping-list controls, and reports
 * each tap to one listener as the holder, product, action string and position. The price shows the
 * sale price when one is set. The image URL is the config prefix, the cover image and the medium
 * suffix. Products already in the list show a quantity menu whose left button is remove or
 * subtract, depending on whether one step is left. updateData swaps in new products and
 * shopping-list items together and redraws every row.
 */
package com.velrivel.android.consumer.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.model.products.Product;
import com.velrivel.android.consumer.model.shopping.listitems.ShoppingListItems;
import com.velrivel.android.consumer.model.store.ImageConfig;
import com.velrivel.android.consumer.utils.Theme;

import java.lang.ref.WeakReference;
import java.util.List;


public class CouponProductListAdapter extends RecyclerView.Adapter<CouponProductListAdapter.CustomViewHolder> {
    /**
     * Both URL parts are null when the image config or the matching part of it is missing.
     */
    private String imageUrl;
    private String imageSuffixMedium;
    private List<Product> products;
    private WeakReference<Context> context;
    private ShoppingListItems shoppingListItems;
    private final OnItemClickListener listener;

    /**
     * Keeps the given references without copying and redraws every row.
     */
    public void updateData(List<Product> products, ShoppingListItems shoppingListItems) {
        this.products = products;
        this.shoppingListItems = shoppingListItems;
        notifyDataSetChanged();
    }

    public interface OnItemClickListener {
        /**
         * The action is "add", "addmore", "remove", "subtract" or "description".
         */
        void onItemClick(CustomViewHolder holder, Product item, String action, int position);
    }

    public CouponProductListAdapter(Context context, ImageConfig imageConfig, List<Product> products,
                                    ShoppingListItems shoppingListItems, OnItemClickListener listener) {
        this.context = new WeakReference<>(context);
        this.imageUrl = (imageConfig != null && imageConfig.getPrefix() != null) ? imageConfig.getPrefix() : null;
        this.imageSuffixMedium = (imageConfig != null && imageConfig.getSuffixes() != null)
                ? imageConfig.getSuffixes().getMedium() : null;
        this.products = products;
        this.shoppingListItems = shoppingListItems;
        this.listener = listener;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.coupon_product, parent, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {
        holder.bind(holder, products.get(position), position, listener);
    }

    @Override
    public int getItemCount() {
        // Returns 0 when no product list is set.
        return (products != null && products != null) ? products.size() : 0;
    }


    public class CustomViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView price;
        ImageView productImage;
        LinearLayout l_add;
        LinearLayout l_menu;
        LinearLayout l_subtract;
        LinearLayout l_remove;
        LinearLayout l_add_more;
        TextView quantity;
        /**
         * Taken in the constructor before any bind changes the colour, so a recycled row that
         * showed a sale price can get its normal colour back.
         */
        ColorStateList defaultPriceColors;

        public CustomViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            defaultPriceColors = price.getTextColors();
        }

        public void bind(CustomViewHolder holder, Product item, int position, OnItemClickListener listener) {
            name.setText(item.getName());

            // A sale price wins and is shown in the sale colour. The regular branch restores the
            // layout's original colour.
            if (DataHelper.isNullOrEmpty(item.getSalePrice())) {
                price.setText(item.getPrice());
                price.setTextColor(defaultPriceColors);
            } else {
                price.setText(item.getSalePrice());
                price.setTextColor(Theme.saleColor);
            }

            // With prefix "img/", cover "42" and suffix "_m", the URL is "img/42_m".
            String imgUrl = imageUrl + item.getCoverImage() + imageSuffixMedium;
            // SIZE_ORIGINAL loads the image at its source size instead of the view's size.
            RequestOptions requestOptions = new RequestOptions()
                    .dontAnimate()
                    .encodeQuality(50)
                    .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
            if (context != null && context.get() != null) {
                Glide.with(context.get())
                        .load(imgUrl)
                        .apply(requestOptions)
                        .into(productImage);
            }


            // Products in the list swap the add button for the quantity menu.
            if (item.getIsInTheList()) {
                l_add.setVisibility(View.GONE);
                l_menu.setVisibility(View.VISIBLE);
                // The quantity is looked up in the current shopping-list items, so it reflects the
                // latest updateData.
                double itemQuantity = item.getQuantityInTheList(shoppingListItems);

                // The step is made positive and defaults to 1; a step of -0.5 becomes 0.5.
                double qStep = item.getQuantityStep() != null ? Math.abs(item.getQuantityStep()) : 1;

                quantity.setText(DataHelper.formatDouble(itemQuantity));

                // Exact double comparison. With a step of 0.5, a quantity of 0.5 shows remove,
                // because one more decrement empties it, and a quantity of 1.5 shows subtract.
                if (itemQuantity == qStep) {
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

            // Handlers are set again on every bind so they carry this row's current product and
            // position.
            l_add.setOnClickListener(v -> listener.onItemClick(holder, item, "add", position));
            l_add_more.setOnClickListener(v -> listener.onItemClick(holder, item, "addmore", position));
            l_remove.setOnClickListener(v -> listener.onItemClick(holder, item, "remove", position));
            l_subtract.setOnClickListener(v -> listener.onItemClick(holder, item, "subtract", position));
            // A tap anywhere else on the row reports "description".
            itemView.setOnClickListener(view -> listener.onItemClick(holder, item, "description", position));
        }
    }
}
