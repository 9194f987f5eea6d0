/*
 * Pages through product images in a ViewPager, with pinch-zoom on each page through a
 * PhotoViewAttacher. instantiateItem inflates a slider page, adds it to the container and attaches
 * zoom handling to its image. It then loads the URL with Glide into a custom target. When the
 * bitmap arrives it is set on the image and the attacher is told to update. destroyItem removes
 * the page; no pager state is kept across restores.
 */
package com.velrivel.android.consumer.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.github.chrisbanes.photoview.PhotoViewAttacher;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ProductImagesAdapter extends PagerAdapter {
    private ArrayList<String> IMAGES = new ArrayList<>();
    private LayoutInflater inflater;
    /**
     * Only the attacher from the most recently instantiated page is kept. A load finishing later
     * updates the attacher of the page it was started for.
     */
    private PhotoViewAttacher mAttacher;
    private WeakReference<Context> context;

    public ProductImagesAdapter(Context context, ArrayList<String> productImages) {
        this.context = new WeakReference<>(context);
        IMAGES = productImages;
        // Inflating through the weak reference right after setting it uses the context that was
        // just passed in.
        inflater = LayoutInflater.from(this.context.get());
    }

    @Override
    public int getCount() {
        return IMAGES.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The root view of images_images_slider must be a LinearLayout for this check and for
        // destroyItem's cast to succeed.
        return view == ((LinearLayout) object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((LinearLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View myImageLayout = inflater.inflate(com.velrivel.android.consumer.R.layout.images_images_slider, null);
        ImageView img = myImageLayout.findViewById(com.velrivel.android.consumer.R.id.img);
        container.addView(myImageLayout);
        RequestOptions options = new RequestOptions().dontAnimate()
                .centerInside().encodeQuality(50);

        String img_url = IMAGES.get(position);
        // The attacher is created before the bitmap exists, so it starts out on an empty image
        // until the load completes.
        final PhotoViewAttacher attacher = new PhotoViewAttacher(img);
        mAttacher = attacher;

        if (context != null && context.get() != null)
            Glide.with(context.get())
                    .asBitmap()
                    .load(img_url)
                    .apply(options)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
                            img.setImageBitmap(resource);
                            attacher.update();

                        }
                    });
        return myImageLayout;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    /**
     * Returning null and ignoring restoreState means every page is rebuilt from the URL list, with
     * zoom reset.
     */
    @Override
    public Parcelable saveState() {
        return null;
    }
}
