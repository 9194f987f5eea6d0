/*
 * Builds one ViewPager page per image URL and loads the URL into the page image with Glide. The
 * inflated view itself is the page key, and destroyItem removes it when the ViewPager drops that
 * page.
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
import com.velrivel.android.consumer.R;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * ViewPager adapter for the sign-in screen's create-account incentive slides: one image URL a page.
 */
public class LoginSliderAdapter extends PagerAdapter {

    /**
     * Weak so that the adapter does not keep the activity alive; checked before each image load.
     */
    private WeakReference<Activity> context;
    private List<String> items;
    private LayoutInflater inflater;

    public LoginSliderAdapter(Activity context, List<String> items) {
        this.context = new WeakReference<>(context);
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // items must be non-null; its size is the page count.
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast requires the slider_image root to be a LinearLayout.
        container.removeView((LinearLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = inflater.inflate(R.layout.slider_image, container, false);
        ImageView img = view.findViewById(R.id.img);
        // PagerAdapter requires instantiateItem to add the view itself when it returns that view
        // as the key.
        container.addView(view);
        // If the activity is gone, the page is still added and returned, only without an image.
        if (context.get() != null) {
            Glide.with(context.get()).load(items.get(position)).into(img);
        }
        return view;
    }
}
