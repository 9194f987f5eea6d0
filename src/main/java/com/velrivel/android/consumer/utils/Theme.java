/*
 * Holds the app's palette as mutable static ints and turns it into Android drawables and color
 * state lists for widgets. updateApplicationColors overwrites palette entries from a store
 * configuration's "colors" JSON. The helper methods read the palette through the getters at the
 * moment they run, so colors must be loaded before views are styled, and drawables that were
 * already built keep the old values. Badge and count helpers size rounded backgrounds and tint
 * them with the secondary color, and the splash helpers pick an activity style.
 */
package com.velrivel.android.consumer.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.model.store.configuration.Configuration;
import com.google.gson.JsonObject;
import com.kaopiz.kprogresshud.KProgressHUD;

/**
 * An instance is only needed for the splash methods. Everything else is static and shares one
 * palette across the whole process.
 */
public class Theme {
    /**
     * Not written by updateApplicationColors, unlike primaryColor, which starts at the same value.
     */
    public static int velrivelPrimaryColor = Color.parseColor("#19B473");
    /**
     * These defaults stay in use until updateApplicationColors or a setter replaces them. The
     * fields are public, so code can also assign them directly without going through the setters.
     */
    public static int primaryColor = Color.parseColor("#19B473");
    public static int primaryDarkColor = Color.parseColor("#4A4A4A");
    public static int secondaryColor = Color.parseColor("#F99F24");
    public static int secondaryDarkColor = Color.parseColor("#f16223");
    public static int tertiaryColor = Color.parseColor("#E53830");
    public static int quaternaryColor = Color.parseColor("#f7f7f7");
    public static int successColor = Color.parseColor("#E1EECD");
    public static int dangerColor = Color.parseColor("#F4D3C8");
    public static int warningColor = Color.parseColor("#FFBF60");
    public static int favoriteColor = Color.parseColor("#FCCA18");
    public static int saleColor = Color.parseColor("#E53830");
    public static int navBarColor = Color.parseColor("#19B473");

    /**
     * The gray, white and disabled shades are never read from the configuration; only their
     * setters or direct assignment change them.
     */
    public static int grayDarkerColor = Color.parseColor("#404041");
    public static int grayDarkColor = Color.parseColor("#58595B");
    public static int grayColor = Color.parseColor("#99999A");
    public static int grayLightColor = Color.parseColor("#cccccc");
    public static int grayLighterColor = Color.parseColor("#ecedee");
    public static int grayLightestColor = Color.parseColor("#f7f7f7");
    public static int whiteColor = Color.parseColor("#FFFFFF");

    public static int disabledColor = Color.parseColor("#EEEEEE");


    public Theme () {}

    /**
     * Must run before the activity inflates its views, because Context.setTheme only affects what
     * is inflated afterwards. isDefaultTheme returns false, so this applies the white-label splash
     * style.
     */
    public void setSplashTheme(Context context){
        if (isDefaultTheme()){
            context.setTheme(R.style.SplashScreenThemeDefault_NoActionBar);
        } else {
            context.setTheme(R.style.SplashScreenThemeWhiteLabel_NoActionBar);
        }
    }

    /**
     * Applies the default splash style in every case.
     */
    public void setSplashTheme(Context context, boolean isDefaultThemeApp){
        context.setTheme(R.style.SplashScreenThemeDefault_NoActionBar);
    }

    /**
     * A null configuration, null JSON or missing "colors" object leaves the whole palette
     * unchanged. Entries are applied one by one, so a partial "colors" object updates only the
     * keys it contains.
     */
    public static void updateApplicationColors (Configuration configuration){
        if (configuration != null && configuration.getJson() != null){
            JsonObject jsonObject = configuration.getJson();

            if (jsonObject.has("colors") && jsonObject.getAsJsonObject("colors") != null){
                final JsonObject colors = jsonObject.getAsJsonObject("colors");

                // Each entry prefers its mobile-prefixed key and falls back to the generic one; if
                // neither is present the current value stays. The " !default" suffix is stripped
                // before parsing, e.g. "#336699 !default" becomes "#336699". Color.parseColor
                // throws IllegalArgumentException on text it cannot parse, and nothing here
                // catches it, so entries after a bad one are not applied.
                if (colors.has("mobile-color-primary")){
                    // getAsJsonPrimitive plus getAsString expects the value to be a JSON string or
                    // number primitive. replace removes every occurrence of the suffix, not only a
                    // trailing one.
                    String primaryColorAsString = colors.getAsJsonPrimitive("mobile-color-primary").getAsString().replace(" !default", "");
                    setPrimaryColor(Color.parseColor(primaryColorAsString));
                } else if (colors.has("color-primary")){
                    String primaryColorAsString = colors.getAsJsonPrimitive("color-primary").getAsString().replace(" !default", "");
                    setPrimaryColor(Color.parseColor(primaryColorAsString));
                }

                // The nav bar falls back to color-primary rather than to a generic nav-bar key, so
                // without mobile-color-nav-bar it ends up matching the primary color.
                if (colors.has("mobile-color-nav-bar")){
                    String navigationBarColorAsString = colors.getAsJsonPrimitive("mobile-color-nav-bar").getAsString().replace(" !default", "");
                    setNavBarColor(Color.parseColor(navigationBarColorAsString));
                } else if (colors.has("color-primary")){
                    String navigationBarColorAsString = colors.getAsJsonPrimitive("color-primary").getAsString().replace(" !default", "");
                    setNavBarColor(Color.parseColor(navigationBarColorAsString));
                }

                // Primary dark has no fallback to the primary keys; when both of its own keys are
                // absent it keeps its default.
                if (colors.has("mobile-color-primary-dark")){
                    String primaryColorDarkAsString = colors.getAsJsonPrimitive("mobile-color-primary-dark").getAsString().replace(" !default", "");
                    setPrimaryDarkColor(Color.parseColor(primaryColorDarkAsString));
                } else if (colors.has("color-primary-dark")){
                    String primaryColorDarkAsString = colors.getAsJsonPrimitive("color-primary-dark").getAsString().replace(" !default", "");
                    setPrimaryDarkColor(Color.parseColor(primaryColorDarkAsString));
                }

                if (colors.has("mobile-color-secondary")){
                    String secondaryColorAsString = colors.getAsJsonPrimitive("mobile-color-secondary").getAsString().replace(" !default", "");
                    setSecondaryColor(Color.parseColor(secondaryColorAsString));
                } else if (colors.has("color-secondary")){
                    String secondaryColorAsString = colors.getAsJsonPrimitive("color-secondary").getAsString().replace(" !default", "");
                    setSecondaryColor(Color.parseColor(secondaryColorAsString));
                }

                if (colors.has("mobile-color-secondary-dark")){
                    String secondaryColorDarkAsString = colors.getAsJsonPrimitive("mobile-color-secondary-dark").getAsString().replace(" !default", "");
                    setSecondaryDarkColor(Color.parseColor(secondaryColorDarkAsString));
                } else if (colors.has("color-secondary-dark")){
                    String secondaryColorDarkAsString = colors.getAsJsonPrimitive("color-secondary-dark").getAsString().replace(" !default", "");
                    setSecondaryDarkColor(Color.parseColor(secondaryColorDarkAsString));
                }

                if (colors.has("mobile-color-tertiary")){
                    String tertiaryColorAsString = colors.getAsJsonPrimitive("mobile-color-tertiary").getAsString().replace(" !default", "");
                    setTertiaryColor(Color.parseColor(tertiaryColorAsString));
                } else if (colors.has("color-tertiary")){
                    String tertiaryColorAsString = colors.getAsJsonPrimitive("color-tertiary").getAsString().replace(" !default", "");
                    setTertiaryColor(Color.parseColor(tertiaryColorAsString));
                }

                if (colors.has("mobile-color-quaternary")){
                    String quaternaryColorAsString = colors.getAsJsonPrimitive("mobile-color-quaternary").getAsString().replace(" !default", "");
                    setQuaternaryColor(Color.parseColor(quaternaryColorAsString));
                } else if (colors.has("color-quaternary")){
                    String quaternaryColorAsString = colors.getAsJsonPrimitive("color-quaternary").getAsString().replace(" !default", "");
                    setQuaternaryColor(Color.parseColor(quaternaryColorAsString));
                }

                if (colors.has("mobile-color-favorite")){
                    String favoriteColorAsString = colors.getAsJsonPrimitive("mobile-color-favorite").getAsString().replace(" !default", "");
                    setFavoriteColor(Color.parseColor(favoriteColorAsString));
                } else if (colors.has("color-favorite")){
                    String favoriteColorAsString = colors.getAsJsonPrimitive("color-favorite").getAsString().replace(" !default", "");
                    setFavoriteColor(Color.parseColor(favoriteColorAsString));
                }

                if (colors.has("mobile-color-sale")){
                    String saleColorAsString = colors.getAsJsonPrimitive("mobile-color-sale").getAsString().replace(" !default", "");
                    setSaleColor(Color.parseColor(saleColorAsString));
                } else if (colors.has("color-sale")){
                    String saleColorAsString = colors.getAsJsonPrimitive("color-sale").getAsString().replace(" !default", "");
                    setSaleColor(Color.parseColor(saleColorAsString));
                }

                // Success, danger and warning have no mobile-prefixed variant, so only the generic
                // key is read.
                if (colors.has("color-success")){
                    String successColorAsString = colors.getAsJsonPrimitive("color-success").getAsString().replace(" !default", "");
                    setSuccessColor(Color.parseColor(successColorAsString));
                }

                if (colors.has("color-danger")){
                    String dangerColorAsString = colors.getAsJsonPrimitive("color-danger").getAsString().replace(" !default", "");
                    setDangerColor(Color.parseColor(dangerColorAsString));
                }

                if (colors.has("color-warning")){
                    String warningColorAsString = colors.getAsJsonPrimitive("color-warning").getAsString().replace(" !default", "");
                    setWarningColor(Color.parseColor(warningColorAsString));
                }
            }
        }
    }

    /**
     * colors[0] applies when the item is checked and colors[1] otherwise. The array needs at least
     * two entries, in that order.
     */
    public static ColorStateList navItemTextColor(int[] colors) {
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_checked},
                new int[]{-android.R.attr.state_checked}
        };

        return new ColorStateList(states, colors);
    }

    /**
     * Same state layout as navItemTextColor, with checked first and unchecked second, for tinting
     * icons.
     */
    public static ColorStateList navItemIconTintColor(int[] colors) {
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_checked},
                new int[]{-android.R.attr.state_checked}
        };

        return new ColorStateList(states, colors);
    }

    /**
     * Nothing happens when icon or context is null. An existing BadgeDrawable in the ic_badge
     * layer is reused, so repeated calls update the same badge instead of allocating a new one.
     * Otherwise a new badge is created.
     */
    public static void setBadgeCount(Context context, LayerDrawable icon, String count) {
        BadgeDrawable badge;

        // Reuse drawable if possible
        if (icon != null && context != null) {
            // setDrawableByLayerId only replaces a layer that already has this id, so the
            // layer-list must declare an ic_badge item for the badge to appear.
            Drawable reuse = icon.findDrawableByLayerId(R.id.ic_badge);
            if (icon != null && reuse != null && reuse instanceof BadgeDrawable) {
                badge = (BadgeDrawable) reuse;
            } else {
                badge = new BadgeDrawable(context);
            }

            badge.setCount(count);
            // mutate gives this icon its own drawable state, so swapping the layer does not spread
            // to other drawables loaded from the same resource.
            icon.mutate();
            icon.setDrawableByLayerId(R.id.ic_badge, badge);
        }
    }

    /**
     * Parses the view's text as a number to pick the background: above 9 gets the large rounded
     * shape, and above 0 but below 10 gets the small one. For example, "12" gives large, "3" gives
     * small and "0.5" gives small. Zero, negatives, empty text or a null view leave the background
     * as it is. Non-numeric text throws NumberFormatException, which is caught and logged.
     */
    public static void setRoundBackgroundForText(TextView tv_textNumberCount) {
        try {
            double countValue = 0;
            if (tv_textNumberCount != null && !tv_textNumberCount.getText().toString().isEmpty()) {
                // parseDouble accepts decimals such as "2.5", so fractional text still selects a
                // size.
                countValue = Double.parseDouble(tv_textNumberCount.getText().toString());
            }

            if (countValue > 9) {
                // setBackgroundResource must come first so that getBackground returns the new
                // shape that gets tinted. The cast assumes the resource inflates to a
                // GradientDrawable.
                tv_textNumberCount.setBackgroundResource(R.drawable.tv_rounded_background_large);
                ((GradientDrawable)tv_textNumberCount.getBackground()).setColor(Theme.getSecondaryColor());
            }
            else if (countValue > 0 && countValue < 10) {
                tv_textNumberCount.setBackgroundResource(R.drawable.tv_rounded_background);
                ((GradientDrawable)tv_textNumberCount.getBackground()).setColor(Theme.getSecondaryColor());
            }
        } catch (NumberFormatException e){
            Log.w("com.velrivel.android", "invalid double");
        }
    }

    /**
     * Same thresholds as the text-parsing overload, but the count is passed in directly, e.g. 10
     * gives large and 9 gives small.
     */
    public static void setRoundBackgroundForText(TextView tv_textNumberCount, double total) {
        try {
            if (total > 9) {
                tv_textNumberCount.setBackgroundResource(R.drawable.tv_rounded_background_large);
                ((GradientDrawable)tv_textNumberCount.getBackground()).setColor(Theme.getSecondaryColor());
            }
            else if (total > 0 && total < 10) {
                tv_textNumberCount.setBackgroundResource(R.drawable.tv_rounded_background);
                ((GradientDrawable)tv_textNumberCount.getBackground()).setColor(Theme.getSecondaryColor());
            }
        } catch (NumberFormatException e){
            Log.w("com.velrivel.android", "invalid double");
        }
    }

    /**
     * Applies the same rounded count backgrounds and secondary tint to a layout instead of a text
     * view.
     */
    public static void setRoundBackgroundForText(LinearLayout ll_itemNumber, double total) {
        try {
            if (total > 9) {
                ll_itemNumber.setBackgroundResource(R.drawable.tv_rounded_background_large);
                ((GradientDrawable)ll_itemNumber.getBackground()).setColor(Theme.getSecondaryColor());
            }
            else if (total > 0 && total < 10) {
                ll_itemNumber.setBackgroundResource(R.drawable.tv_rounded_background);
                ((GradientDrawable)ll_itemNumber.getBackground()).setColor(Theme.getSecondaryColor());
            }
        } catch (NumberFormatException e){
            Log.w("com.velrivel.android", "invalid double");
        }
    }

    /**
     * Getters return the live static value, so callers see whatever the last setter or
     * updateApplicationColors stored.
     */
    public static int getPrimaryColor() {
        return primaryColor;
    }

    /**
     * Setters change the palette for the whole process. Views that were styled earlier are not
     * refreshed.
     */
    public static void setPrimaryColor(int primaryColorIn) {
        primaryColor = primaryColorIn;
    }

    public static int getPrimaryDarkColor() {
        return primaryDarkColor;
    }

    public static void setPrimaryDarkColor(int primaryColorIn) {
        primaryDarkColor = primaryColorIn;
    }

    // Disabled
    public static int getDisabledColor(){
        return disabledColor;
    }

    public static void setDisabledColor(int disabledColorIn){
        disabledColor = disabledColorIn;
    }

    // Favorite
    public static int getFavoriteColor (){
        return favoriteColor;
    }

    public static void setFavoriteColor(int favoriteColorIn){
        favoriteColor = favoriteColorIn;
    }

    // Sale
    public static int getSaleColor (){
        return saleColor;
    }

    public static void setSaleColor(int saleColorIn){
        saleColor = saleColorIn;
    }

    // Nav bar
    public static int getNavBarColor (){
        return navBarColor;
    }

    public static void setNavBarColor(int navBarColorIn){
        navBarColor = navBarColorIn;
    }

    // Gray Darker
    public static int getGrayDarkerColor() {
        return grayDarkerColor;
    }

    public static void setGrayDarkerColor(int grayDarkerColorIn) {
        grayDarkerColor = grayDarkerColorIn;
    }

    // Gray Dark
    public static int getGrayDarkColor() {
        return grayDarkColor;
    }

    public static void setGrayDarkColor(int grayDarkColorIn) {
        grayDarkColor = grayDarkColorIn;
    }

    // Gray color
    public static int getGrayColor() { return grayColor; }

    public static void setGrayColor(int grayColorIn) { grayColor = grayColorIn; }

    //Gray light
    public static int getGrayLightColor() { return grayLightColor; }

    public static void setGrayLightColor(int grayLightColorIn) { grayLightColor = grayLightColorIn; }

    // Gray lighter
    public static int getGrayLighterColor() { return grayLighterColor; }

    public static void setGrayLighterColor(int grayLighterColorIn) { grayLighterColor = grayLighterColorIn; }

    // Gray Lightest
    public static int getGrayLightestColor() { return grayLightestColor; }

    public static void setGrayLightestColor(int grayLightestColorIn) { grayLightestColor = grayLightestColorIn; }

    // White
    public static int getWhiteColor() { return whiteColor; }

    public static void setWhiteColor(int whiteColorIn) { whiteColor = whiteColorIn; }

    // Secondary
    public static int getSecondaryColor() { return secondaryColor; }

    public static void setSecondaryColor(int secondaryColorIn) { secondaryColor = secondaryColorIn; }

    public static int getSecondaryDarkColor() { return secondaryDarkColor; }

    public static void setSecondaryDarkColor(int secondaryColorIn) { secondaryDarkColor = secondaryColorIn; }

    // Tertiary
    public static int getTertiaryColor() { return tertiaryColor; }

    public static void setTertiaryColor(int tertiaryColorIn) { tertiaryColor = tertiaryColorIn; }

    // Quaternary
    public static int getQuaternaryColor() { return quaternaryColor; }

    public static void setQuaternaryColor(int quaternaryColorIn) { quaternaryColor = quaternaryColorIn; }

    // Success
    public static int getSuccessColor() { return successColor; }

    public static void setSuccessColor(int successColorIn) { successColor = successColorIn; }

    // Danger
    public static int getDangerColor() { return dangerColor; }

    public static void setDangerColor(int dangerColorIn) { dangerColor = dangerColorIn; }

    // Warning
    public static int getWarningColor() { return warningColor; }

    public static void setWarningColor(int warningColorIn) { warningColor = warningColorIn; }


    //button Shape
    public static Drawable customShape(int fillColor, int strokeColor) {
        // Builds a rectangle with square corners, since all eight radii (an x and y value per
        // corner) are zero.
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setCornerRadii(new float[]{0, 0, 0, 0, 0, 0, 0, 0});
        gd.setColor(fillColor);
        // setStroke takes its width in pixels, so the border is 2 px regardless of screen density.
        gd.setStroke(2, strokeColor);
        return gd;
    }

    // custom background for checked (primary) and unchecked (white) states
    public static void customSelector(View v) {
        // The checked state draws a primary fill with a primary border, and the unchecked state
        // draws a white fill with an opaque black border. Each state gets its own shape, built
        // from the palette at call time.
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_checked}, customShape(Theme.getPrimaryColor(), Theme.getPrimaryColor()));
        drawable.addState(new int[]{-android.R.attr.state_checked}, customShape(Theme.getWhiteColor(), 0xFF000000));

        int version = Build.VERSION.SDK_INT;
        // setBackground exists only from API 16, so older versions need setBackgroundDrawable.
        if (version < 16) {
            v.setBackgroundDrawable(drawable);
        } else {
            v.setBackground(drawable);
        }
    }

    /**
     * Unchecked text is opaque black and checked text is white. ColorStateList returns the color
     * of the first spec that matches, so the order of the states decides the result.
     */
    public static ColorStateList txtColor() {
        int[][] states = new int[][]{
                new int[]{-android.R.attr.state_checked}, // unchecked
                new int[]{android.R.attr.state_checked}  // checked
        };
        int[] colors = new int[]{
                0xff000000,
                Theme.getWhiteColor(),
        };
        return new ColorStateList(states, colors);
    }


    /**
     * Unchecked radio text uses dark gray, and checked text uses the primary color read at call
     * time.
     */
    public static ColorStateList radioTextColor() {
        int[][] states = new int[][]{
                new int[]{-android.R.attr.state_checked}, // unchecked
                new int[]{android.R.attr.state_checked}  // checked
        };
        int[] colors = new int[]{
                Theme.getGrayDarkColor(),
                Theme.getPrimaryColor(),
        };
        return new ColorStateList(states, colors);
    }


//      PROGRESS DIALOG

    public static void hudDismiss (KProgressHUD hud){
        // Tolerates null so that callers can dismiss a HUD that was never created.
        if (hud !=null) {
          hud.dismiss();
        }
    }

    // whether the default theme is used; always the white-label one
    private boolean isDefaultTheme() {
        return false;
    }
}
