/*
 * Pages through product images in a ViewPager, one page per image URL. instantiateItem inflates a
 * slider page and adds it to the container. It then starts a Glide bitmap load into the page's
 * image and returns the page, which destroyItem later removes. Tapping an image hands the whole
 * URL list to the listener. No pager state is saved or restored.
 */
package com.velrivel.android.consumer.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.velrivel.android.consumer.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ProductDetailImagesAdapter extends PagerAdapter {
    private ArrayList<String> IMAGES = new ArrayList<>();
    private LayoutInflater inflater;
    private WeakReference<Context> context;
    private final OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(ArrayList<String> items);
    }

    public ProductDetailImagesAdapter(Context context, ArrayList<String> productImages, OnItemClickListener listener) {
        this.context = new WeakReference<>(context);
        // Replaces the initial empty list with the caller's list, so getCount and every page read
        // the caller's list directly.
        IMAGES = productImages;
        inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return IMAGES.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page root of detail_images_slider must be a LinearLayout, because both this check
        // and destroyItem cast the page object to one.
        return view == ((LinearLayout) object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((LinearLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated without a parent because the page is attached explicitly on the next lines.
        View myImageLayout = inflater.inflate(R.layout.detail_images_slider, null);
        ImageView img = myImageLayout.findViewById(R.id.img);
        container.addView(myImageLayout);
        RequestOptions options = new RequestOptions().dontAnimate()
                .centerInside().encodeQuality(50);
        if (context != null && context.get() != null)
            Glide.with(context.get())
                    .asBitmap()
                    .load(IMAGES.get(position))
                    .apply(options)
                    .into(img);
        // Every page passes the full list, not just its own URL, so the receiver gets all images
        // whichever page was tapped.
        img.setOnClickListener(v -> listener.onItemClick(IMAGES));
        img.setContentDescription(context.get().getResources().getString(R.string.img_desc_product_image));
        return myImageLayout;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    /**
     * Returning null and ignoring restoreState means pages are rebuilt from the URL list after a
     * configuration change.
     */
    @Override
    public Parcelable saveState() {
        return null;
    }
}
