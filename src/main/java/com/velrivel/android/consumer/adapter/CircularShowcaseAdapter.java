/*
 * Shows Offer items in a RecyclerView using product_grid_basic rows: name, plain or sale price, an
 * optional original price with a disclaimer line, size, cover image and an in-list quantity badge.
 * The constructor derives the image URL parts from the ImageConfig passed in. Each holder reads
 * the currency configuration, used for sale dates, when it is created. Binding is delegated to
 * CustomViewHolder.bind, and a tap on a row is reported to the listener with type "description".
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
import com.velrivel.android.consumer.model.offers.Offer;
import com.velrivel.android.consumer.model.serviceproviderconfigurations.ServiceProviderConfigurations;
import com.velrivel.android.consumer.model.store.ImageConfig;
import com.velrivel.android.consumer.utils.Preferences;
import com.velrivel.android.consumer.utils.Theme;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.util.List;

public class CircularShowcaseAdapter extends RecyclerView.Adapter<CircularShowcaseAdapter.CustomViewHolder> {
    private List<Offer> offers;
    /**
     * One field shared by all holders; each holder constructor overwrites it, and bind reads it
     * for the sale date format.
     */
    private ServiceProviderConfigurations currency;
    private WeakReference<Context> context;
    private final OnItemClickListener listener;
    private String imageUrl, imageSuffixMedium;

    /**
     * Leaves offers null, so getItemCount reports zero rows; the listener is null as well.
     */
    public CircularShowcaseAdapter() {
        this.listener = null;
    }

    public CircularShowcaseAdapter(Context context, ImageConfig imageConfig, List<Offer> offerList, @NonNull OnItemClickListener listener) {
        this.context = new WeakReference<>(context);
        // A missing config, prefix or suffixes leaves the matching URL part null.
        this.imageUrl = (imageConfig != null && imageConfig.getPrefix() != null) ? imageConfig.getPrefix() : null;
        this.imageSuffixMedium = (imageConfig != null && imageConfig.getSuffixes() != null) ? imageConfig.getSuffixes().getMedium() : null;
        this.offers = offerList;
        this.listener = listener;
    }

    public interface OnItemClickListener {
        /**
         * The only call in this class passes "description" as type.
         */
        void onItemClick(Offer offer, String type);
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_basic, parent, false);
        return new CustomViewHolder(v);
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {
        // The holder is passed to its own bind along with the offer at this position; offers must
        // be non-null here.
        holder.bind(holder, offers.get(position), position, listener);
    }

    @Override
    public int getItemCount() {
        return this.offers != null ? this.offers.size() : 0;
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView price;
        TextView originalPrice;
        TextView originalSize;
        TextView splitter;
        TextView disclaimer;
        ImageView productImage;
        LinearLayout l_image, l_quantity;
        TextView quantity;

        public CustomViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            // Reads the currency configuration into the adapter-wide field each time a holder is
            // made, using the adapter's weakly held Context.
            currency = Preferences.getCurrencyConfig(context.get());
        }

        public void bind(CustomViewHolder holder, Offer offer, int position, @NonNull OnItemClickListener listener) {
            // The name is set first and unconditionally; everything after depends on whether the
            // offer has a sale.
            this.name.setText(offer.getName());

            // The plain-price branch runs only when neither salePriceMd nor a sale price is set;
            // otherwise markdown, date or bare sale-price forms are shown.
            if(DataHelper.isNullOrEmpty(offer.getSalePriceMd()) && (offer.getSalePrice() == null || DataHelper.isNullOrEmpty(offer.getSalePrice().toString()))){
                // In the plain branch the price is bold in the darker gray, and the original
                // price, splitter and disclaimer are all hidden so recycled rows do not keep sale
                // details.
                this.price.setText(Html.fromHtml("<b>"+offer.getPrice()+"</b>"));
                this.price.setTextColor(Theme.grayDarkerColor);
                this.originalPrice.setVisibility(View.GONE);
                splitter.setVisibility(View.GONE);
                disclaimer.setVisibility(View.GONE);
            } else{
                // The disclaimer is read once and used both for the "*" marker on the price and
                // for the disclaimer line below.
                String disclaimerText = offer.getSalePriceDisclaimer();

                if (!DataHelper.isNullOrEmpty(offer.getSalePriceMd())) {
                    this.price.setText(TextUtils.concat(DataHelper.markdownToHtml(offer.getSalePriceMd()), DataHelper.isNullOrEmpty(disclaimerText) ? "" : "*"));
                } else if (!DataHelper.isNullOrEmpty(offer.getStartDate()) && !DataHelper.isNullOrEmpty(offer.getFinishDate())) {
                    try {
                        // Produces bold sale price, optional "*", and the start and finish dates
                        // formatted with the shared currency config's date format.
                        this.price.setText(Html.fromHtml("<b>" + offer.getSalePrice().toString() + (DataHelper.isNullOrEmpty(disclaimerText) ? "" : "*") + "</b> (" +
                                DataHelper.saleDateWithFormat(offer.getStartDate(), DataHelper.getDateFormat(currency)) + "-" +
                                DataHelper.saleDateWithFormat(offer.getFinishDate(), DataHelper.getDateFormat(currency)) + ")"));
                    } catch (ParseException e) {
                        e.printStackTrace();
                        // On a date parse failure, only the bold sale price is shown, without the
                        // "*".
                        this.price.setText(Html.fromHtml("<b>"+offer.getSalePrice()+"</b>"));
                    }
                } else{
                    this.price.setText(Html.fromHtml("<b>"+offer.getSalePrice()+"</b>"));
                }
                // Every sale form ends up in the sale color, overriding the gray a recycled plain
                // row may have set.
                this.price.setTextColor(Theme.saleColor);

                // The original price appears only when it differs from the sale price. For
                // example, sale 2.99 with price "3.99" gives "3.99"; equal values give "" and the
                // original price and splitter are hidden.
                String basePrice = !offer.getSalePrice().equals(offer.getPrice()) ? offer.getPrice() : "";
                if(!DataHelper.isNullOrEmpty(basePrice)){
                    // With no offer config, the type is "", and
                    // DataHelper.shouldStrikethroughBasePrice decides from that value.
                    String strikethroughType = offer.getConfig() != null ? offer.getConfig().getType() : "";
                    this.originalPrice.setText(basePrice);
                    this.originalPrice.setVisibility(View.VISIBLE);
                    splitter.setVisibility(View.VISIBLE);

                    // The strike-through flag is set or cleared on each bind, since views are
                    // recycled.
                    if (DataHelper.shouldStrikethroughBasePrice(strikethroughType)) {
                        this.originalPrice.setPaintFlags(this.originalPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    } else {
                        this.originalPrice.setPaintFlags(this.originalPrice.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                    }
                } else{
                    this.originalPrice.setVisibility(View.GONE);
                    splitter.setVisibility(View.GONE);
                }

                // The disclaimer line repeats the "*" marker so it matches the one appended to the
                // price.
                if(!DataHelper.isNullOrEmpty(disclaimerText)){
                    disclaimer.setText("*"+disclaimerText);
                    disclaimer.setTextColor(Theme.saleColor);
                    disclaimer.setVisibility(View.VISIBLE);
                }else{
                    disclaimer.setVisibility(View.GONE);
                }
            }

            // Size is written in both branches, so it always reflects the current offer.
            this.originalSize.setText(offer.getSize());

            //set product image
            String imageURLAppend = imageUrl + offer.getCoverImage() + imageSuffixMedium;
            // Same Glide options as the product list: no animation, encode quality 50, original
            // size.
            RequestOptions options = new RequestOptions().dontAnimate().encodeQuality(50).override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
            if(context != null && context.get() != null){
                Glide.with(context.get())
                        .load(imageURLAppend)
                        .apply(options)
                        .into(productImage);
            }

            // The badge shows the quantity rounded up to a whole number: 1.2 shows "2" and 3.0
            // shows "3".
            if(offer.getIsInTheList()){
                this.l_quantity.setVisibility(View.VISIBLE);
                this.quantity.setText(String.valueOf((int) Math.ceil(offer.getQuantityInTheList())));
                Theme.setRoundBackgroundForText(this.quantity);
            } else {
                this.l_quantity.setVisibility(View.GONE);
            }

            // The listener is captured per bind, so a recycled row always reports its current
            // offer.
            itemView.setOnClickListener((v)->{
                listener.onItemClick(offer, "description");
            });
        }
    }

}
