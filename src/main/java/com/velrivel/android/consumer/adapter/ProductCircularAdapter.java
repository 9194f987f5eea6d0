/*
 * Fills a RecyclerView with product offers from an Offers object, one row per item, using a layout
 * id chosen by the caller. Each holder gets its views from the ButterKnife binder and, on
 * creation, reloads the adapter's shared currency config, which bind reads for date formatting.
 * bind shows either a plain price or a sale price with its dates, original price and disclaimer,
 * loads the cover image with Glide, shows the list quantity when present, and reports taps to the
 * OnItemClickListener.
 */
package com.velrivel.android.consumer.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.Html;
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
import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.model.offers.Offer;
import com.velrivel.android.consumer.model.offers.Offers;
import com.velrivel.android.consumer.model.serviceproviderconfigurations.ServiceProviderConfigurations;
import com.velrivel.android.consumer.model.store.ImageConfig;
import com.velrivel.android.consumer.utils.Preferences;
import com.velrivel.android.consumer.utils.Theme;

import java.lang.ref.WeakReference;
import java.text.ParseException;

public class ProductCircularAdapter extends RecyclerView.Adapter<ProductCircularAdapter.CustomViewHolder> {

    private final OnItemClickListener listener;
    private final int layout;
    /**
     * Held weakly so the adapter does not keep the context alive; image loading is skipped once it
     * has been cleared.
     */
    private WeakReference<Context> context;
    private Offers offers;
    /**
     * Prefix and medium suffix from the image config, joined around each offer's cover image name
     * in bind.
     */
    private String imageUrl;
    private String imageSuffixMedium;
    /**
     * Written by every CustomViewHolder constructor and read by bind to pick the sale date format,
     * so all rows use the value loaded last.
     */
    private ServiceProviderConfigurations currency;

    public ProductCircularAdapter(Context context, int layout, ImageConfig imageConfig, Offers offers, OnItemClickListener listener) {
        this.context = new WeakReference<>(context);
        this.imageUrl = imageConfig != null && imageConfig.getPrefix() != null ? imageConfig.getPrefix() : null;
        this.imageSuffixMedium = imageConfig != null && imageConfig.getSuffixes() != null ? imageConfig.getSuffixes().getMedium() : null;
        this.offers = offers;
        this.listener = listener;
        this.layout = layout;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return new CustomViewHolder(v);
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {
        // offers.getItems() is taken as non-null here, since getItemCount reports zero otherwise
        // and no rows are bound.
        holder.bind(holder, offers.getItems().get(position), position, listener);

    }

    @Override
    public int getItemCount() {
        // Null offers or a null item list count as zero rows.
        return offers != null && offers.getItems() != null ? offers.getItems().size() : 0;
    }

    public interface OnItemClickListener {
        /**
         * The type argument tells the listener which action was taken; rows in this adapter always
         * send "description".
         */
        void onItemClick(Offer offer, String type);
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder {

        // Views are bound by ProductCircularAdapter$CustomViewHolder$$ViewBinder
        TextView name;
        TextView price;
        TextView originalPrice;
        TextView originalSize;
        TextView splitter;
        TextView disclaimer;
        LinearLayout l_image;
        ImageView productImage;
        LinearLayout l_quantity;
        TextView quantity;



        public CustomViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            // Runs once per created holder, not per bind, reading preferences through the weakly
            // held context.
            currency = Preferences.getCurrencyConfig(context.get());
        }

        public void bind(final CustomViewHolder holder, final Offer offer, final int position, final OnItemClickListener listener) {
            name.setText(offer.getName());

            // Without a sale price, only the regular price shows in gray, and the original price,
            // splitter and disclaimer are hidden so a recycled row loses them.
            if (DataHelper.isNullOrEmpty(offer.getSalePrice())) {
                price.setText(Html.fromHtml("<b>" + offer.getPrice() + "</b>"));
                price.setTextColor(Theme.grayDarkerColor);
                originalPrice.setVisibility(View.GONE);
                splitter.setVisibility(View.GONE);
                disclaimer.setVisibility(View.GONE);
            } else {
                String salePriceDisclaimer = offer.getSalePriceDisclaimer();
                // The date range is appended only when both dates are present; with either
                // missing, just the bold sale price shows.
                if (DataHelper.isNullOrEmpty(offer.getStartDate()) || DataHelper.isNullOrEmpty(offer.getFinishDate())) {
                    price.setText(Html.fromHtml("<b>" + offer.getSalePrice() + "</b>"));
                } else {
                    try {
                        // The asterisk links the sale price to the disclaimer shown below; a date
                        // that fails to parse shows the plain sale price.
                        price.setText(Html.fromHtml("<b>" + offer.getSalePrice().toString() + (!DataHelper.isNullOrEmpty(salePriceDisclaimer) ? "*" : "") + "</b>" + " (" + DataHelper.saleDateWithFormat(offer.getStartDate(), DataHelper.getDateFormat(currency)) + "-" + DataHelper.saleDateWithFormat(offer.getFinishDate(), DataHelper.getDateFormat(currency)) + ")"));
                    } catch (ParseException e) {
                        e.printStackTrace();
                        price.setText(Html.fromHtml("<b>" + offer.getSalePrice() + "</b>"));
                    }
                }
                price.setTextColor(Theme.saleColor);
                // A sale price equal to the regular one gives an empty string, which hides the
                // original price and splitter; for example sale "4.99" and price "5.99" shows 5.99
                // beside the sale price.
                String priceString = !offer.getSalePrice().equals(offer.getPrice()) ? offer.getPrice() : "";
                if (!DataHelper.isNullOrEmpty(priceString)) {
                    originalPrice.setText(priceString);
                    originalPrice.setVisibility(View.VISIBLE);
                    splitter.setVisibility(View.VISIBLE);
                    // A missing offer config is passed as an empty type to the strike-through
                    // check.
                    if (DataHelper.shouldStrikethroughBasePrice(offer.getConfig() != null ? offer.getConfig().getType() : "")) {
                        // Strike-through is added here and cleared otherwise, so a recycled row does
                        // not keep it for a later offer that should not have it.
                        originalPrice.setPaintFlags(originalPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    } else {
                        originalPrice.setPaintFlags(originalPrice.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                    }
                } else {
                    originalPrice.setVisibility(View.GONE);
                    splitter.setVisibility(View.GONE);
                }
                if (!DataHelper.isNullOrEmpty(salePriceDisclaimer)) {
                    disclaimer.setText("*" + salePriceDisclaimer);
                    disclaimer.setTextColor(Theme.saleColor);
                    disclaimer.setVisibility(View.VISIBLE);
                } else {
                    disclaimer.setVisibility(View.GONE);
                }
            }

            originalSize.setText(offer.getSize());
            // The URL is prefix, then cover image, then medium suffix; for example prefix P, cover
            // c and suffix S give PcS.
            String mediumImage = imageUrl + offer.getCoverImage() + imageSuffixMedium;
            // Animation is disabled and SIZE_ORIGINAL keeps the image's own dimensions instead of
            // scaling it to the view.
            RequestOptions requestOptions = new RequestOptions()
                    .dontAnimate()
                    .encodeQuality(50)
                    .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
            if (context != null && context.get() != null)
                Glide.with(context.get())
                        .load(mediumImage)
                        .apply(requestOptions)
                        .into(productImage);

            // The quantity is rounded up to a whole number, for example 2.3 becomes 3 and 2.0
            // stays 2.
            if (offer.getIsInTheList()){
                l_quantity.setVisibility(View.VISIBLE);
                quantity.setText(String.valueOf((int)Math.ceil(offer.getQuantityInTheList())));

                Theme.setRoundBackgroundForText(quantity);
            }else {
                // Hiding it here matters because the row may be recycled from an offer that was in
                // the list.
                l_quantity.setVisibility(View.GONE);
            }

            // The listener is replaced on each bind, so a recycled row reports the offer it
            // currently shows.
            itemView.setOnClickListener(v -> listener.onItemClick(offer, "description"));
        }
    }
}
