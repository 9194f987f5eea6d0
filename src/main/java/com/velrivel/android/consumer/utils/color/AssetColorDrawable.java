/*
 * Builds a two-state rounded-rectangle background from a normal and a pressed colour and installs
 * it on a Button. A null button is ignored.
 */
package com.velrivel.android.consumer.utils.color;

import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.Button;

/**
 * Builds themed button backgrounds from the store colours.
 */
public class AssetColorDrawable {

    private static final float CORNER_RADIUS = 8f;

    /**
     * Gives the button a rounded background in normalColor, and pressedColor while pressed.
     */
    public static void setButtonBackgroundDrawable(Button button, int normalColor, int pressedColor) {
        if (button == null) return;
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed}, shape(pressedColor, button.getResources().getDisplayMetrics().density));
        // The empty state set matches every state, so it must follow the pressed entry, because
        // StateListDrawable uses the first entry that matches.
        states.addState(new int[]{}, shape(normalColor, button.getResources().getDisplayMetrics().density));
        button.setBackground(states);
    }

    private static GradientDrawable shape(int color, float density) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        // CORNER_RADIUS is in dp, so at density 2.0 the corners get 16 px.
        drawable.setCornerRadius(CORNER_RADIUS * density);
        drawable.setColor(color);
        return drawable;
    }
}
