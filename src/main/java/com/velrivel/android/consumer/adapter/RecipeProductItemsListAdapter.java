/*
 * Lists a recipe's ingredients, read from a Gson JsonArray, one row each, and under each
 * ingredient inflates one sub-row for every matching catalog product in the products list.
 * onBindViewHolder sets the ingredient label and calls productsdetailed to rebuild the product
 * sub-rows. It then picks which add control to show and wires it to OnItemClickListener. Product
 * sub-rows report their own taps through OnProductClickListener. items and products are read by
 * both paths and are swapped together through updateDataSet, after which every row rebinds.
 */
package com.velrivel.android.consumer.adapter;

import android.content.Context;
import android.view.Gravity;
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
import com.velrivel.android.consumer.model.products.Product;
import com.google.gson.JsonArray;

import java.lang.ref.WeakReference;
import java.util.List;

public class RecipeProductItemsListAdapter extends RecyclerView.Adapter<RecipeProductItemsListAdapter.CustomViewHolder> {

    /**
     * Receives a tap on an ingredient's add control. The first value is the search_term, the
     * product_id or the ingredient label, and the second is the label. The flag is true only when
     * the first value is a product_id.
     */
    public interface OnItemClickListener {
        void onItemClick(String searchTerm, String ingredient, boolean productId);
    }

    /**
     * Notified with a product's id, its name and true when the add button inside one of the
     * product sub-rows is tapped.
     */
    OnProductClickListener product_listener;

    OnItemClickListener on;

    /**
     * Holds the four views of a product_recipe_list_row. The generated ViewBinder assigns these
     * fields directly from the same package, so they cannot be private.
     */
    public class CustomViewHolder extends RecyclerView.ViewHolder {
        TextView name;

        TextView addToCart;

        ImageView add;

        LinearLayout extraproducts;


        public CustomViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    /**
     * One JSON object per ingredient row, with the keys ingredient, search_term, product_id and
     * product_ids. Its size is the row count.
     */
    JsonArray items;

    /**
     * Catalog products that product_id and product_ids values are matched against through getId.
     */
    List<Product> products;

    /**
     * For ingredients without product ids, chooses the text addToCart control over the add icon.
     */
    boolean showAddToCartBtn;


    /**
     * Held weakly so the adapter does not keep the Context alive. Image loading checks that it is
     * still present before using it.
     */
    private final WeakReference<Context> context;
    /**
     * imageUrl and imageSuffixMedium are put before and after a product's cover image name to
     * build its image address.
     */
    private String imageSuffixMedium;
    private String imageUrl;


    /**
     * When false, both add controls are hidden on every row, whatever the other settings are.
     */
    private Boolean hasProducts;

    /**
     * A null results array becomes an empty one, so getItemCount starts at zero. products is
     * stored as given and is read as soon as a row has product_id or product_ids.
     */
    public RecipeProductItemsListAdapter(Boolean hasProducts, Context context, String imageUrl, String imageSuffixMedium, List<Product> products, JsonArray results, boolean showAddToCartBtn, OnItemClickListener on, OnProductClickListener product_listener) {
        this.items = results == null ? new JsonArray() : results;
        this.on = on;
        this.showAddToCartBtn = showAddToCartBtn;
        this.products = products;
        this.product_listener = product_listener;
        this.imageUrl = imageUrl;
        this.imageSuffixMedium = imageSuffixMedium;
        this.context = new WeakReference<Context>(context);
        this.hasProducts = hasProducts;
    }

    @Override
    public RecipeProductItemsListAdapter.CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against parent without attaching lets the row get layout params from the
        // RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.product_recipe_list_row, parent, false);

        return new RecipeProductItemsListAdapter.CustomViewHolder(view);
    }

    /**
     * Replaces both sources and rebinds every row. Unlike the constructor, this keeps a null
     * results array, and getItemCount then reports zero.
     */
    public void updateDataSet(JsonArray results, List<Product> products) {
        this.items = results;
        this.products = products;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final RecipeProductItemsListAdapter.CustomViewHolder holder, final int position) {

        // Rows without an ingredient key get an empty label, so no text is left over from a
        // recycled holder.
        if (items.get(position).getAsJsonObject() != null) {
            if (items.get(position).getAsJsonObject().get("ingredient") != null) {
                holder.name.setText(items.get(position).getAsJsonObject().get("ingredient").getAsString());
            } else {
                holder.name.setText("");
            }
        }

        // Product sub-rows are rebuilt before the button logic below, which reads the same
        // product_id and product_ids keys to decide whether to hide the add controls.
        productsdetailed(holder, position);

        // An entry without "ingredient" falls back to the same label the click handlers use.
        String newString = context.get().getResources().getString(R.string.lbl_add_to_cart_productname).replace("|productName|", items.get(position).getAsJsonObject().get("ingredient") != null ? items.get(position).getAsJsonObject().get("ingredient").getAsString() : "Ingredient no." + position);
        holder.add.setContentDescription(newString);

        // Ingredients linked to products get their add action from the sub-rows, so both row-level
        // controls are hidden. Otherwise either the text button or the icon is shown, and both use
        // the same click routing.
        if (items.get(position).getAsJsonObject().has("product_ids") || items.get(position).getAsJsonObject().has("product_id")) {
            holder.addToCart.setVisibility(View.GONE);
            holder.add.setVisibility(View.GONE);
        } else if (showAddToCartBtn) {
            holder.add.setVisibility(View.GONE);
            holder.addToCart.setVisibility(View.VISIBLE);
            // position is fixed at bind time, but the item is read again when tapped, so the
            // routing uses whatever items holds at that moment.
            holder.addToCart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // For {"ingredient":"Flour","search_term":"wheat flour"} the call is ("wheat
                    // flour", "Flour", false). For an entry at position 3 with none of the keys,
                    // it is ("Ingredient no.3", "Ingredient no.3", false).
                    String query = "Ingredient no." + position;
                    if (items.get(position).getAsJsonObject() != null) {
                        if (items.get(position).getAsJsonObject().get("ingredient") != null) {
                            query = items.get(position).getAsJsonObject().get("ingredient").getAsString();
                        }
                    }
                    if (items.get(position).getAsJsonObject() != null) {
                        // search_term is checked before product_id. In every branch the label in
                        // query is passed as the second argument.
                        if (items.get(position).getAsJsonObject().get("search_term") != null) {
                            on.onItemClick(items.get(position).getAsJsonObject().get("search_term").getAsString(), query, false);
                        } else if (items.get(position).getAsJsonObject() != null) {
                            if (items.get(position).getAsJsonObject().get("product_id") != null) {
                                on.onItemClick(items.get(position).getAsJsonObject().get("product_id").getAsString(), query, true);
                            } else {
                                on.onItemClick(query, query, false);
                            }
                        }
                    } else {
                        on.onItemClick(query, query, false);
                    }
                }
            });
        } else {
            // When the text button is off, the icon takes its place and gets the same routing.
            holder.addToCart.setVisibility(View.GONE);
            holder.add.setVisibility(View.VISIBLE);

            holder.add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String query = "Ingredient no." + position;
                    if (items.get(position).getAsJsonObject() != null) {
                        if (items.get(position).getAsJsonObject().get("ingredient") != null) {
                            query = items.get(position).getAsJsonObject().get("ingredient").getAsString();
                        }
                    }
                    if (items.get(position).getAsJsonObject() != null) {
                        if (items.get(position).getAsJsonObject().get("search_term") != null) {
                            on.onItemClick(items.get(position).getAsJsonObject().get("search_term").getAsString(), query, false);
                        } else if (items.get(position).getAsJsonObject() != null) {
                            if (items.get(position).getAsJsonObject().get("product_id") != null) {
                                on.onItemClick(items.get(position).getAsJsonObject().get("product_id").getAsString(), query, true);
                            } else {
                                on.onItemClick(query, query, false);
                            }
                        }
                    } else {
                        on.onItemClick(query, query, false);
                    }
                }
            });
        }

        // Applied last so that it overrides the visibility choices made above.
        if (!hasProducts) {
            holder.addToCart.setVisibility(View.GONE);
            holder.add.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // Zero when updateDataSet was given a null array.
        return items != null ? items.size() : 0;
    }

    /**
     * Rebuilds the product sub-rows for one ingredient. Each id in product_ids, or the single
     * product_id, is compared with every product's getId, and each equal pair adds one inflated
     * product_list_item row. For ids ["7","9"] and products whose ids are 9 and 7, rows are added
     * in id order: 7 first, then 9. An id repeated in the array, or a product repeated in the
     * list, yields one row per match.
     */
    public void productsdetailed(final RecipeProductItemsListAdapter.CustomViewHolder holder, final int position) {

        // Holders are recycled, so drop product rows added by an earlier bind
        holder.extraproducts.removeAllViews();

        JsonArray productIds = new JsonArray();

        if (items.get(position).getAsJsonObject().has("product_ids")) {
            productIds = items.get(position).getAsJsonObject().get("product_ids").getAsJsonArray();
            for (int i = 0; i < productIds.size(); i++) {
                for (int j = 0; j < products.size(); j++) {

                    // Ids are compared as strings, so the JSON value's string form must equal
                    // getId exactly.
                    if (productIds.get(i).getAsString().equals(products.get(j).getId())) {

                        // Visibility and gravity are set again on every match, so the container is
                        // shown whenever it gains a row.
                        holder.extraproducts.setVisibility(View.VISIBLE);
                        holder.extraproducts.setVerticalGravity(Gravity.NO_GRAVITY);

                        // Inflated with no parent and attached by addView below, so extraproducts
                        // supplies the row's layout params.
                        RelativeLayout productRow = (RelativeLayout) LayoutInflater.from(holder.extraproducts.getContext())
                                .inflate(R.layout.product_list_item, null);

                        TextView name = productRow.findViewById(R.id.name);
                        TextView price = productRow.findViewById(R.id.price);
                        TextView size = productRow.findViewById(R.id.size);
                        ImageView image = productRow.findViewById(R.id.image);

                        // With imageUrl "P/", a cover image "c1" and imageSuffixMedium "_m", the
                        // address is "P/c1_m".
                        String imageURL = imageUrl + products.get(j).getCoverImage() + imageSuffixMedium;
                        // Loads at the source's own pixel size, fitted inside the view without
                        // cropping and with no fade-in. Quality 50 applies when Glide encodes a
                        // copy for its cache.
                        RequestOptions requestOptions = new RequestOptions()
                                .dontAnimate()
                                .centerInside()
                                .encodeQuality(50)
                                .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);

                        // If the Context has been collected, the load is skipped and the image is
                        // left unloaded, while the text fields are still filled.
                        if (context != null && context.get() != null) {
                            Glide.with(context.get())
                                    .load(imageURL)
                                    .apply(requestOptions)
                                    .into(image);
                        }

                        size.setText(products.get(j).getSize());
                        price.setText(products.get(j).getPrice());
                        name.setText(products.get(j).getName());

                        holder.extraproducts.addView(productRow);

                        // A final copy lets the listener capture the loop index. The product is
                        // looked up in the current products list at tap time.
                        final int finalJ = j;

                        productRow.findViewById(R.id.add).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                product_listener.onProductClick(products.get(finalJ).getId(), products.get(finalJ).getName(), true);
                            }
                        });
                    }
                }
            }
        } else if (items.get(position).getAsJsonObject().has("product_id")) {
            // Single-id form, building rows the same way as above. One product_id can still match
            // more than one product.
            for (int j = 0; j < products.size(); j++) {

                if (items.get(position).getAsJsonObject().get("product_id").getAsString().equals(products.get(j).getId())) {

                    holder.extraproducts.setVisibility(View.VISIBLE);
                    holder.extraproducts.setVerticalGravity(Gravity.NO_GRAVITY);

                    RelativeLayout productRow = (RelativeLayout) LayoutInflater.from(holder.extraproducts.getContext())
                            .inflate(R.layout.product_list_item, null);

                    TextView name = productRow.findViewById(R.id.name);
                    TextView price = productRow.findViewById(R.id.price);
                    TextView size = productRow.findViewById(R.id.size);
                    ImageView image = productRow.findViewById(R.id.image);

                    String imageURL = imageUrl + products.get(j).getCoverImage() + imageSuffixMedium;
                    RequestOptions requestOptions = new RequestOptions()
                            .dontAnimate()
                            .centerInside()
                            .encodeQuality(50)
                            .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);

                    if (context != null && context.get() != null) {
                        Glide.with(context.get())
                                .load(imageURL)
                                .apply(requestOptions)
                                .into(image);
                    }

                    size.setText(products.get(j).getSize());
                    price.setText(products.get(j).getPrice());
                    name.setText(products.get(j).getName());

                    holder.extraproducts.addView(productRow);

                    final int finalJ = j;

                    productRow.findViewById(R.id.add).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            product_listener.onProductClick(products.get(finalJ).getId(), products.get(finalJ).getName(), true);
                        }
                    });

                }

            }
        }
    }

    /**
     * Receives a tapped product's id and name. This adapter always passes true as the flag.
     */
    public interface OnProductClickListener {
        void onProductClick(String searchTerm, String ingredient, boolean productId);
    }
}
