/*
 * Shows circulars as grid rows with a name, description, disclaimer, a cover image and two
 * tappable icons, and reports each tap to one listener as the circular plus an action string. When
 * showing PDFs is enabled, the cover image is loaded with Glide from a URL built from the user
 * store's circular PDF config and the last page of the circular's attached pages. updateCircular
 * attaches a fetched Pages set to its circular and redraws the whole list, which is how covers
 * appear after the first bind. The context is held weakly and read through get() on every bind.
 */
package com.velrivel.android.consumer.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.model.circular.Circular;
import com.velrivel.android.consumer.model.circular.Circulars;
import com.velrivel.android.consumer.model.circularpages.Page;
import com.velrivel.android.consumer.model.circularpages.Pages;
import com.velrivel.android.consumer.model.store.ImageConfig;
import com.velrivel.android.consumer.utils.Preferences;
import com.velrivel.android.consumer.utils.Theme;

import java.lang.ref.WeakReference;

public class CircularsGridAdapter extends RecyclerView.Adapter<CircularsGridAdapter.CustomViewHolder> {
    private final OnItemClickListener listener;
    /**
     * Weak so the adapter does not keep the context alive; bind reads it on each call and needs it
     * still present.
     */
    private WeakReference<Context> context;
    private Circulars circulars;

    /**
     * Does nothing for null or empty pages. Otherwise it takes the circular id of the first page
     * as the id of the whole set, attaches the set to the first circular with that id, and redraws
     * all rows even when no circular matched. The loop needs circulars to be set.
     */
    public void updateCircular(Pages pages) {
        if (pages == null || pages.getItems() == null || pages.getItems().size() <= 0) {
            return;
        }
        for (int i = 0; i < circulars.getItems().size(); i++) {
            if (circulars.getItems().get(i).getId().equals(pages.getItems().get(0).getCircularId())) {
                circulars.getItems().get(i).setPages(pages);
                break;
            }
        }
        notifyDataSetChanged();
    }
    /**
     * The action is "circular.pdf" for the image and PDF icon, and "circular.grid" for the grid
     * icon.
     */
    public interface OnItemClickListener {
        void onItemClick(Circular circular, String action);
    }

    /**
     * Leaves the listener, context and circulars null; getItemCount then reports 0 rows.
     */
    public CircularsGridAdapter() {
        listener = null;
    }

    /**
     * Keeps only the context, circulars and listener.
     */
    public CircularsGridAdapter(Context context, ImageConfig imageConfig, Circulars circulars, Pages pages, OnItemClickListener listener) {
        this.context = new WeakReference<>(context);
        this.circulars = circulars;
        this.listener = listener;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.circular_grid, parent, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {
        holder.bind(holder, circulars.getItems().get(position), position, listener);
    }

    @Override
    public int getItemCount() {
        // Returns 0 when circulars or its item list is null, so the list shows empty instead of
        // failing.
        return circulars != null && circulars.getItems() != null ? circulars.getItems().size() : 0;
    }


    /**
     * The view fields are filled by the matching ViewBinder when the constructor calls
     * ButterKnife.bind.
     */
    public class CustomViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        ImageView image;
        TextView description;
        ImageView circular_pdf;
        ImageView grid;
        ProgressBar progressBar;
        TextView disclaimer;


        public CustomViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * Fills one row. The PDF icon and cover image depend on the PDF setting and the attached
         * pages; the text and click handlers are set on every bind.
         */
        public void bind(CustomViewHolder holder, Circular item, int position, OnItemClickListener listener) {
            name.setText(item.getName());

            circular_pdf.setContentDescription(context.get().getString(R.string.lbl_weekly_circular_pdf));
            grid.setContentDescription(context.get().getString(R.string.browse));
            image.setContentDescription(context.get().getString(R.string.lbl_weekly_circular));

            // When the setting is off, the PDF icon is hidden and no cover is loaded.
            if (DataHelper.showCircularPdf(context.get())) {
                circular_pdf.setVisibility(View.VISIBLE);
                circular_pdf.setColorFilter(Theme.primaryColor);

                String coverPdfIdentifier = "";
                if ((item.getPages() != null && item.getPages().getItems() != null) && item.getPages().getItems().size() > 0) {
                    // The cover comes from the last page in the set; with 8 pages that is index 7.
                    Page page = item.getPages().getItem(item.getPages().getItems().size()-1);
                    if (!DataHelper.isNullOrEmpty(page.getCoverPdfIdentifier())) {
                        coverPdfIdentifier = page.getCoverPdfIdentifier();
                    }

                    // The context is cast to Activity, so it must be one. Loading is skipped while
                    // it is finishing.
                    if (!((Activity) context.get()).isFinishing()) {
                        if (!coverPdfIdentifier.isEmpty()) {
                            // The URL is prefix + identifier + medium suffix; a prefix "p/", an
                            // identifier "abc" and a suffix "_m" give "p/abc_m".
                            String url = Preferences.getUserStore(context.get()).getCircularPdfConfig().getPrefix()
                                    + coverPdfIdentifier
                                    + Preferences.getUserStore(context.get()).getCircularPdfConfig().getSuffixes().getMedium();
                            // The progress bar is hidden only once a URL exists; without a cover
                            // identifier it stays as the layout left it.
                            progressBar.setVisibility(View.GONE);

                            RequestOptions requestOptions = new RequestOptions()
                                    .dontAnimate()
                                    .encodeQuality(50)
                                    .centerInside()
                                    .centerCrop();

                            // Glide.with is only called while the context is still present.
                            if (context != null && context.get() != null) {
                                Glide.with(context.get())
                                        .asBitmap()
                                        .load(url)
                                        .apply(requestOptions)
                                        .into(image);
                            }
                        }
                    }
                }
            } else {
                circular_pdf.setVisibility(View.GONE);
            }

            description.setText(item.getDescription());
            disclaimer.setText(item.getDisclaimer());
            // The image and the PDF icon report the same action, and the listener must be non-null
            // by the time a tap happens.
            image.setOnClickListener(v -> {
                listener.onItemClick(item, "circular.pdf");
            });
            circular_pdf.setOnClickListener(v -> {
                listener.onItemClick(item, "circular.pdf");
            });
            grid.setColorFilter(Theme.primaryColor);
            grid.setOnClickListener(v -> {
                listener.onItemClick(item, "circular.grid");
            });

        }
    }

}
