/*
 * Pages through slider images, one rounded, center-cropped picture per page, which opens the
 * slide's link through the listener when tapped. instantiateItem inflates the page, adds it to the
 * container and returns it as the page key. isViewFromObject and destroyItem then treat that key
 * as the same view. Relative image paths are resolved against a base url read from the stored
 * store configuration. The image is fetched only once the view is about to draw, sized from the
 * screen.
 */
package com.velrivel.android.consumer.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.model.store.configuration.Configuration;
import com.velrivel.android.consumer.model.wordpress.Slides;
import com.velrivel.android.consumer.utils.Preferences;
import com.velrivel.android.consumer.utils.Theme;
import com.google.gson.JsonObject;

import java.lang.ref.WeakReference;

public class SliderPagerAdapter extends PagerAdapter {

    private int finalWidth;
    private int finalHeight;

     public interface OnItemClickListener {
         void onItemClick(String url);
     }

    private WeakReference<Activity> context;
    private Slides slides;
    private LayoutInflater inflater;
    private final OnItemClickListener listener;

    public SliderPagerAdapter(Activity context, Slides slides, OnItemClickListener listener) {

        this.context = new WeakReference<>(context);
        this.slides = slides;
        inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

   @Override
    public int getCount() {
        // The page count comes from the slides' total, while pages read items by position, so the
        // total must not exceed the number of items.
        return slides.getTotal();
    }

   @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key returned by instantiateItem is the page root itself, which requires the
        // slider_image layout to have a LinearLayout root for these casts.
        return view == ((LinearLayout) object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((LinearLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
    	
      	View view = inflater.inflate(R.layout.slider_image, null);
        ImageView img = view.findViewById(R.id.img);
      	container.addView(view);

        String sliderImageUrl = slides.getItems().get(position).getSrc();
        img.setContentDescription(slides.getItems().get(position).getTitle());
        Configuration configuration = Preferences.getStoreConfiguration(context.get());
        JsonObject configurationJson = configuration != null ? configuration.getJson() : null;
        // A missing configuration, a missing "wordpress" object or a missing "url" leaves the
        // image path as given.
        if(configurationJson != null && configurationJson.has("wordpress")) {

            JsonObject wpJson = configurationJson.getAsJsonObject("wordpress");
            if(wpJson != null && wpJson.has("url")) {

                String url = wpJson.get("url").getAsString();
                // Only paths starting with "/" get the base prefixed: with a base B, "/img.png"
                // becomes B + "/img.png", and a full url stays unchanged.
                sliderImageUrl = sliderImageUrl.startsWith("/") ? url + sliderImageUrl : sliderImageUrl;
            }
        }

       RequestOptions options = new RequestOptions()
               .dontAnimate()
               .centerCrop()
               .transform(new RoundedCorners(50))
               .placeholder(new ColorDrawable(Theme.primaryColor))
               .encodeQuality(50);

        // A final copy is needed because the listener below captures it, while sliderImageUrl is
        // reassigned above.
        final String finalSliderImageUrl = sliderImageUrl;
        img.getViewTreeObserver().addOnPreDrawListener(

                new ViewTreeObserver.OnPreDrawListener() {

                    @Override
                    public boolean onPreDraw() {

                        DisplayMetrics metrics = new DisplayMetrics();
                        context.get().getWindowManager().getDefaultDisplay().getMetrics(metrics);

                        // Full screen width, a quarter of the screen height
                        int finalWidth = metrics.widthPixels;
                        // A 1920-pixel-high screen caps the image at 480 pixels.
                        int finalHeight = metrics.heightPixels / 4;

                        img.setMaxHeight(finalHeight);

                        if(context != null && context.get() != null) {
                            // Passing the width and height to SimpleTarget makes Glide load the
                            // bitmap at that size instead of the image view's measured size; the
                            // result is set on the view when ready.
                            Glide.with(context.get())
                                    .asBitmap()
                                    .load(finalSliderImageUrl)
                                    .apply(options)
                                    .into(new SimpleTarget<Bitmap>(finalWidth, finalHeight) {

                                        @Override
                                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                            img.setImageBitmap(resource);
                                        }
                                    });
                        }
                        // Returning true lets the pending draw go ahead.
                        return true;
                    }
                });

        // The link is looked up when tapped, using the position this page was created for.
        img.setOnClickListener(v -> listener.onItemClick(slides.getItems().get(position).getLink()));

      	return view;
    }
}
