/*
 * Shows offer images in a RecyclerView from a Gson JsonArray, one row per array element. Each row
 * inflates R.layout.item_in_store_offer, and binding loads the element's image_url string into the
 * row's ImageView through Glide. The Context is held only weakly, so binding starts no image load
 * once that Context has been collected.
 */
package com.velrivel.android.consumer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.velrivel.android.consumer.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.lang.ref.WeakReference;

public class InStoreOffersAdapter extends RecyclerView.Adapter<InStoreOffersAdapter.CustomViewHolder> {

    private WeakReference<Context> context;
    /**
     * Null when the context-only constructor is used, in which case getItemCount reports zero
     * rows.
     */
    private JsonArray offers;

    public InStoreOffersAdapter(Context context) {
        this.context = new WeakReference<>(context);
    }

    public InStoreOffersAdapter(Context context, JsonArray offers) {
        this.context = new WeakReference<>(context);
        this.offers = offers;
    }

    // Defines a custom viewholder to find the view once and reuse later.
    public class CustomViewHolder extends RecyclerView.ViewHolder {

        private ImageView image;

        public CustomViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.image);
        }

        public void bind(final JsonObject val) {
            // An element without an image_url key starts no load, and neither does a row bound
            // after the weakly held Context is gone.
            if (val.has("image_url")) {
                if (context != null && context.get() != null) {
                    Glide.with(context.get()).load(val.get("image_url").getAsString()).into(image);
                }
            }
        }
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_in_store_offer, parent, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {
        // Each array element must be a JSON object, since Gson's getAsJsonObject throws for any
        // other element type.
        holder.bind(offers.get(position).getAsJsonObject());
    }

    @Override
    public int getItemCount() {
        return offers != null ? offers.size() : 0;
    }
}
