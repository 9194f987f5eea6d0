/*
 * Builds one ViewPager page per JSON ad object. Each page loads the ad's image_url into its image
 * with Glide, sends taps to the click listener and reports the ad to the bind listener. The
 * ViewPager builds pages lazily as the user swipes, and it may destroy and rebuild them, so
 * onBound can fire more than once for the same ad. The activity is held weakly; once it has been
 * collected, pages are still added but get no image.
 */
package com.velrivel.android.consumer.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.velrivel.android.consumer.R;

import java.lang.ref.WeakReference;

/**
 * ViewPager adapter for the product banner ads: one ad a page, its picture from "image_url". A tap
 * reports the ad to the click listener; each page built is reported to the bind listener (the
 * host counts it as an ad impression).
 */
public class BannerAdsPagerAdapter extends PagerAdapter {

    public interface OnItemClickListener {
        void onItemClick(JsonObject item);
    }

    public interface OnBindListener {
        void onBound(JsonObject item);
    }

    /**
     * Weak so that the adapter does not keep the activity reachable; checked before each Glide
     * call.
     */
    private WeakReference<Activity> context;
    private JsonArray items;
    private LayoutInflater inflater;
    private final OnItemClickListener listener;
    private final OnBindListener bindListener;

    public BannerAdsPagerAdapter(Activity context, JsonArray items, OnItemClickListener listener, OnBindListener bindListener) {
        this.context = new WeakReference<>(context);
        this.items = items;
        inflater = LayoutInflater.from(context);
        this.listener = listener;
        this.bindListener = bindListener;
    }

    @Override
    public int getCount() {
        // items must be non-null; its size is the page count.
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key object, so identity comparison
        // is enough.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast requires the slider_image layout's root to be a LinearLayout.
        container.removeView((LinearLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = inflater.inflate(R.layout.slider_image, container, false);
        ImageView img = view.findViewById(R.id.img);
        // instantiateItem must add the view to the container itself before returning it as the
        // key.
        container.addView(view);

        // Each array element must be a JSON object; getAsJsonObject throws otherwise.
        JsonObject item = items.get(position).getAsJsonObject();
        // Without image_url the page stays blank, but it still takes taps and is still reported as
        // bound.
        if (context.get() != null && item.has("image_url")) {
            Glide.with(context.get()).load(item.get("image_url").getAsString()).into(img);
        }
        img.setOnClickListener(v -> listener.onItemClick(item));
        // Called on every instantiation, including a rebuild after the page left the range the
        // ViewPager keeps.
        bindListener.onBound(item);
        return view;
    }
}
