/*
 * Shows SubApp entries as rows that display either a logo loaded with Glide from the sub-app's
 * logo URL or, failing that, its name. A logo URL always takes precedence: the name only appears
 * when there is no URL or when Glide reports that the load failed. The caller's list is stored by
 * reference, so after changing it the caller uses updateItemAtPosition or updateDataSet to rebind
 * rows. Tapping a row passes its SubApp to the listener.
 */
package com.velrivel.android.consumer.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.model.subapps.SubApp;

import java.lang.ref.WeakReference;
import java.util.List;

public class StoreSelectorAdapter extends RecyclerView.Adapter<StoreSelectorAdapter.CustomViewHolder> {

    /**
     * The same List object the constructor received, so edits the caller makes to it show up only
     * after one of the update methods triggers a rebind.
     */
    private List<SubApp> subAppsList;
    private final OnItemClickListener listener;
    /**
     * Held weakly so the adapter does not keep the Context alive; bind checks it before starting
     * any image request.
     */
    private WeakReference<Context> context;

    public interface OnItemClickListener {
        void onItemClick(SubApp subApp);
    }

    /**
     * Leaves the list null, so getItemCount returns 0.
     */
    public StoreSelectorAdapter() {
        this.listener = null;
    }

    /**
     * Rebinds only the row at that index, for example after the SubApp stored there was changed in
     * the shared list.
     */
    public void updateItemAtPosition(int position){
        notifyItemChanged(position);
    }

    public void updateDataSet(){
        notifyDataSetChanged();
    }

    public StoreSelectorAdapter(Context context, List<SubApp> subAppsList, OnItemClickListener listener){
        this.context = new WeakReference<Context>(context);
        this.subAppsList = subAppsList;
        this.listener = listener;
    }

    @NonNull
    @Override
    public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.subapps_list_item, parent, false);
        return new CustomViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull CustomViewHolder holder, int position) {
        holder.bind(subAppsList.get(position), listener);
    }

    @Override
    public int getItemCount() {
        return (null != subAppsList ? subAppsList.size() : 0);
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder {

        protected ImageView logo;
        protected TextView name;

        public CustomViewHolder(View itemView) {
            super(itemView);

            logo = itemView.findViewById(R.id.logo);
            name = itemView.findViewById(R.id.name);

        }

        public void bind(final SubApp subApp, final OnItemClickListener listener) {
            // Any non-empty logo URL selects the logo path, even when a name is also present.
            if(!DataHelper.isNullOrEmpty(subApp.getLogoUrl())){
                // Both the reference and its referent are checked; if the Context has been
                // collected no request starts, yet the lines after this block still show the logo
                // view and hide the name.
                if(context != null && context.get() != null) {
                    Glide.with(context.get())
                            .load(subApp.getLogoUrl())
                            .listener(new RequestListener<Drawable>() {
                                // Runs after the visibility lines below have already shown the
                                // logo, so it switches the row back to text. With no name, the
                                // logo view stays visible. Returning false leaves Glide to finish
                                // handling the failed target as usual.
                                @Override
                                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    // Fall back to the text name when the logo cannot be loaded
                                    if (!DataHelper.isNullOrEmpty(subApp.getName())) {
                                        name.setVisibility(View.VISIBLE);
                                        logo.setVisibility(View.GONE);
                                        name.setText(subApp.getName());
                                        return false;
                                    }
                                    return false;
                                }

                                // Returning false lets Glide place the drawable into logo itself.
                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    return false;
                                }
                            })
                            .into(logo);
                }

                // Set straight away rather than waiting for the load, so a recycled row that was
                // showing text switches to the logo view. The failure callback above may reverse
                // this later.
                logo.setVisibility(View.VISIBLE);
                name.setVisibility(View.GONE);
            }
            else if(!DataHelper.isNullOrEmpty(subApp.getName())){
                name.setText(subApp.getName());
                logo.setVisibility(View.GONE);
                name.setVisibility(View.VISIBLE);
            }

            // Replaces the click handler from any earlier bind, so a recycled row reports its
            // current SubApp.
            itemView.setOnClickListener(view -> listener.onItemClick(subApp));
        }
    }
}
