/*
 * Draws one dot per page of an attached ViewPager, filling the current page's dot and outlining
 * the rest in Theme.primaryColor. setViewPager registers this view as the pager's page-change
 * listener. onPageSelected stores the new position and redraws. onMeasure sizes the row from the
 * adapter's page count.
 */
package com.velrivel.android.consumer.utils.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.velrivel.android.consumer.utils.Theme;

/**
 * A row of dots under a ViewPager, one per page; the current page's dot is filled.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private ViewPager viewPager;
    private int currentPage;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = 4 * context.getResources().getDisplayMetrics().density;
        fillPaint.setStyle(Paint.Style.FILL);
        strokePaint.setStyle(Paint.Style.STROKE);
        // The outline width is a third of the radius. The radius is 4 dp, so at density 3 it is 12
        // px with 4 px strokes.
        strokePaint.setStrokeWidth(radius / 3);
    }

    public void setViewPager(ViewPager view) {
        if (viewPager == view) return;
        // Unhooks the previous pager so that its page changes stop reaching this view. A new
        // layout is requested below because the measured width depends on the new page count.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = view;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(this);
            currentPage = viewPager.getCurrentItem();
        }
        requestLayout();
        invalidate();
    }

    private int pageCount() {
        return viewPager != null && viewPager.getAdapter() != null ? viewPager.getAdapter().getCount() : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = pageCount();
        // The width is count diameters plus a one-diameter gap between neighbours. With a 4 px
        // radius and 3 pages that is 24 + 16 + 1 = 41 px, before padding.
        int width = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * radius + Math.max(0, count - 1) * radius * 2 + 1);
        int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * radius + 1);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = pageCount();
        // With no pager, no adapter or only one page there is nothing to indicate, so no dots are
        // drawn.
        if (count <= 1) return;
        float spacing = radius * 4;
        float total = (count - 1) * spacing;
        // Centres the row of dot centres, spaced four radii apart, in the full view width.
        float startX = (getWidth() - total) / 2f;
        float cy = getHeight() / 2f;
        fillPaint.setColor(Theme.primaryColor);
        strokePaint.setColor(Theme.primaryColor);
        for (int i = 0; i < count; i++) {
            float cx = startX + i * spacing;
            canvas.drawCircle(cx, cy, radius, i == currentPage ? fillPaint : strokePaint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
