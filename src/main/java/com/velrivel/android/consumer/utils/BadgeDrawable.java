/*
 * Draws a numeric badge. setCount parses the text to decide whether anything shows. draw then
 * paints a filled circle near the top-right of the bounds, with the count centred on it in bold
 * white text. Both colours come from Theme's static fields, and the circle's colour is read again
 * on every draw.
 */
package com.velrivel.android.consumer.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * The cart count drawn as a small circle in the top-right corner of a menu icon (the
 * R.id.ic_badge layer). An empty or zero count draws nothing.
 */
public class BadgeDrawable extends Drawable {

    private final Paint badgePaint;
    private final Paint textPaint;
    private final Rect textRect = new Rect();
    private String count = "";
    private boolean willDraw;

    public BadgeDrawable(Context context) {
        // Ten scaled pixels, so the digits follow the user's font-size setting as well as the
        // screen density.
        float textSize = 10 * context.getResources().getDisplayMetrics().scaledDensity;

        badgePaint = new Paint();
        badgePaint.setColor(Theme.secondaryColor);
        badgePaint.setAntiAlias(true);
        badgePaint.setStyle(Paint.Style.FILL);

        textPaint = new Paint();
        textPaint.setColor(Theme.whiteColor);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public void draw(Canvas canvas) {
        if (!willDraw) return;
        Rect bounds = getBounds();
        float width = bounds.right - bounds.left;
        float height = bounds.bottom - bounds.top;
        // The radius is a quarter of the longer side. With 48x48 bounds that is 12, the centre
        // sits at (35, 13), and the circle is drawn 4 px larger, with radius 16.
        float radius = ((Math.max(width, height) / 2)) / 2;
        float centerX = width - radius - 1;
        float centerY = radius + 1;
        badgePaint.setColor(Theme.secondaryColor);
        canvas.drawCircle(centerX, centerY, radius + 4, badgePaint);
        textPaint.getTextBounds(count, 0, count.length(), textRect);
        float textHeight = textRect.bottom - textRect.top;
        // The baseline sits half the text's measured height below the centre, which centres the
        // glyphs vertically on the circle.
        float textY = centerY + (textHeight / 2f);
        canvas.drawText(count.length() > 2 ? "99+" : count, centerX, textY, textPaint);
    }

    /**
     * Sets the number shown; "", "0" or a negative number hides the badge.
     */
    public void setCount(String count) {
        this.count = count != null ? count : "";
        double value;
        try {
            // Any unparsable text counts as 0, so "abc" hides the badge just as "0" or "-2" do.
            value = Double.parseDouble(this.count);
        } catch (NumberFormatException e) {
            value = 0;
        }
        willDraw = value > 0;
        invalidateSelf();
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }
}
