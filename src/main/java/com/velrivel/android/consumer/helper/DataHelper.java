/*
 * Gathers stateless static helpers that the screens call directly: readers that pull typed values
 * out of Gson JsonObjects, number, quantity and date formatting, lookups in department, list and
 * order models, readers of the store Configuration json and of the first
 * ServiceProviderConfiguration's "config" object, filter-intent to request-parameter mapping,
 * sign-out, ad tracking and analytics. Every JSON reader goes through the private element and
 * object walkers, so absent keys, JSON null and wrong types collapse to null, "", false or 0
 * instead of throwing. Several readers fetch the stored configuration through Preferences with the
 * given context on every call.
 */
package com.velrivel.android.consumer.helper;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.VelrivelApplication;
import com.velrivel.android.consumer.model.coupons.Coupon;
import com.velrivel.android.consumer.model.departments.Department;
import com.velrivel.android.consumer.model.departments.Departments;
import com.velrivel.android.consumer.model.fulfillmenttypes.FulfillmentTypes;
import com.velrivel.android.consumer.model.offers.Offer;
import com.velrivel.android.consumer.model.orders.Order;
import com.velrivel.android.consumer.model.orders.OrderItem;
import com.velrivel.android.consumer.model.orders.OrderItems;
import com.velrivel.android.consumer.model.orders.OrderStatus;
import com.velrivel.android.consumer.model.orders.OrderStatuses;
import com.velrivel.android.consumer.model.orders.Orders;
import com.velrivel.android.consumer.model.products.ClippableOffer;
import com.velrivel.android.consumer.model.products.Product;
import com.velrivel.android.consumer.model.products.Products;
import com.velrivel.android.consumer.model.products.ads.Ads;
import com.velrivel.android.consumer.model.products.ads.Item;
import com.velrivel.android.consumer.model.recipes.Recipes;
import com.velrivel.android.consumer.model.serviceproviderconfigurations.ServiceProviderConfiguration;
import com.velrivel.android.consumer.model.serviceproviderconfigurations.ServiceProviderConfigurations;
import com.velrivel.android.consumer.model.shopping.ShoppingList;
import com.velrivel.android.consumer.model.shopping.ShoppingLists;
import com.velrivel.android.consumer.model.shopping.listitems.ShoppingListItem;
import com.velrivel.android.consumer.model.shopping.listitems.ShoppingListItems;
import com.velrivel.android.consumer.model.store.Store;
import com.velrivel.android.consumer.model.store.Stores;
import com.velrivel.android.consumer.model.store.configuration.Configuration;
import com.velrivel.android.consumer.model.tags.Tags;
import com.velrivel.android.consumer.utils.Params;
import com.velrivel.android.consumer.utils.Preferences;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Request;

/**
 * Static helpers shared by the whole app: text and null checks, number, price and date
 * formatting, quantity steps, lookups in lists, orders and departments, readers of the store
 * configuration (Configuration.getJson()) and of service provider configurations (each item's
 * json "config" object), filter parameters, sign-out and analytics.
 */
public class DataHelper {

    /**
     * Log tag for the warnings written by range parsing, ad tracking and analytics.
     */
    private static final String TAG = "DataHelper";
    /** Date forms the server sends, tried in order. */
    private static final String[] SERVER_DATE_FORMATS = {"yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"};
    /**
     * Product count a department carousel asks for when the department sets no limit.
     */
    private static final int HORIZONTAL_SCROLL_PRODUCT_LIMIT = 16;
    /**
     * How many searches saveRecentSearchValues keeps; older ones drop off the end.
     */
    private static final int RECENT_SEARCH_LIMIT = 5;

    // ---------------------------------------------------------------- text, null checks, JSON

    public static boolean isNullOrEmpty(String value) {
        // Whitespace-only text and the literal text "null" count as empty as well, so both "  "
        // and "null" give true.
        return value == null || value.trim().isEmpty() || value.equals("null");
    }

    /** The string value of key, or null when absent or JSON null; objects and arrays as JSON text. */
    public static String validateObjectString(JsonObject json, String key) {
        JsonElement e = element(json, key);
        if (e == null) return null;
        // Primitives come back unquoted (the number 5 gives "5"), while objects and arrays come
        // back serialized, so a caller can receive JSON text instead of a plain value.
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /**
     * Parses through Double so that 3, "3" and "3.9" are all accepted; the cast truncates toward
     * zero, so 3.9 gives 3 and -2.5 gives -2. Absent, JSON null, non-primitive and non-numeric
     * values (a boolean included) give null; wrap the result in validateInteger for a 0 default.
     */
    public static Integer validateObjectInt(JsonObject json, String key) {
        JsonElement e = element(json, key);
        try {
            return e != null && e.isJsonPrimitive() ? (int) Double.parseDouble(e.getAsString()) : null;
        } catch (NumberFormatException ex) {
            return null;
        }
    }

    /**
     * Same rules as validateObjectInt without truncation, so the string "1.25" reads the same as
     * the number 1.25.
     */
    public static Double validateObjectDouble(JsonObject json, String key) {
        JsonElement e = element(json, key);
        try {
            return e != null && e.isJsonPrimitive() ? Double.parseDouble(e.getAsString()) : null;
        } catch (NumberFormatException ex) {
            return null;
        }
    }

    /** true only for a JSON true or "true"/"1"; absent means false. */
    public static Boolean validateObjectBoolean(JsonObject json, String key) {
        JsonElement e = element(json, key);
        if (e == null || !e.isJsonPrimitive()) return false;
        String v = e.getAsString();
        // The comparison ignores case for true but is exact for 1, so "TRUE" gives true while
        // "1.0", "yes" or 0 give false.
        return v.equalsIgnoreCase("true") || v.equals("1");
    }

    /** A string as is, or an array's strings one per line. */
    public static String validateObjectArrayOrString(JsonObject json, String key) {
        JsonElement e = element(json, key);
        if (e == null) return null;
        if (e.isJsonArray()) {
            StringBuilder out = new StringBuilder();
            for (JsonElement item : e.getAsJsonArray()) {
                // JSON nulls inside the array are skipped without leaving a blank line, so ["a",
                // null, "b"] gives "a\nb"; an empty array gives "".
                if (item == null || item.isJsonNull()) continue;
                if (out.length() > 0) out.append("\n");
                out.append(item.isJsonPrimitive() ? item.getAsString() : item.toString());
            }
            return out.toString();
        }
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /**
     * Returns "" rather than null for absent, JSON null or non-primitive values, so callers can
     * test the result with isNullOrEmpty without a null check; all the configuration lookups below
     * read through it.
     */
    public static String optString(JsonObject json, String key) {
        JsonElement e = element(json, key);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : "";
    }

    /**
     * Null-to-zero defaults that pair with validateObjectInt and validateObjectDouble.
     */
    public static int validateInteger(Integer value) {
        return value != null ? value : 0;
    }

    public static double validateDouble(Double value) {
        return value != null ? value : 0.0;
    }

    /**
     * A null object, a null key, a missing key and an explicit JSON null all give null, so every
     * reader above checks just once.
     */
    private static JsonElement element(JsonObject json, String key) {
        if (json == null || key == null || !json.has(key) || json.get(key).isJsonNull()) return null;
        return json.get(key);
    }

    /**
     * Walks nested objects by key, e.g. object(json, "modules", "list") reads json.modules.list.
     * At each step a non-empty array is replaced by its first element, so the walk also passes
     * through [ {...} ] wrappers. A missing key, an empty array or a non-object value ends the
     * walk with null, and an empty path returns json itself.
     */
    private static JsonObject object(JsonObject json, String... path) {
        JsonObject current = json;
        for (String key : path) {
            if (current == null) return null;
            JsonElement e = current.get(key);
            if (e != null && e.isJsonArray() && e.getAsJsonArray().size() > 0) e = e.getAsJsonArray().get(0);
            current = e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
        }
        return current;
    }

    /**
     * Lets chains such as object(configJson(c), ...) accept a null configuration.
     */
    private static JsonObject configJson(Configuration configuration) {
        return configuration != null ? configuration.getJson() : null;
    }

    /** The "config" object of the first service provider configuration. */
    private static JsonObject spcConfig(ServiceProviderConfigurations configurations) {
        // Only the first item is read, and a null or empty list gives null.
        if (configurations == null || configurations.getItems() == null || configurations.getItems().isEmpty()) return null;
        ServiceProviderConfiguration first = configurations.getItems().get(0);
        // object also unwraps "config" when it comes as an array, taking its first element.
        return first != null ? object(first.getJson(), "config") : null;
    }

    // ---------------------------------------------------------------- numbers and quantities

    /** 2.0 gives "2", 1.5 gives "1.5", 0.125 gives "0.13". */
    public static String formatDouble(Double value) {
        // A null value is formatted as 0 and gives "0".
        return fmt(value != null ? value : 0);
    }

    public static String fmt(double value) {
        // Locale.US symbols keep the decimal separator a dot whatever the device locale, so 1.5
        // never renders as "1,5"; the pattern drops trailing zeros and keeps at most two decimals.
        DecimalFormat format = new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.US));
        // HALF_UP turns 0.125 into 0.13, whereas the DecimalFormat default HALF_EVEN would give
        // 0.12.
        format.setRoundingMode(java.math.RoundingMode.HALF_UP);
        return format.format(value);
    }

    /**
     * Keeps only digits, dots and minus signs, so "$1,234.50" gives "1234.50" and "12 oz" gives
     * "12"; text with nothing left, or with only "-" or ".", gives "0". The result can still fail
     * to parse (for example "1.2.3" or "5-3"), which is why the callers catch
     * NumberFormatException.
     */
    public static String numberToString(String value) {
        if (isNullOrEmpty(value)) return "0";
        String digits = value.replaceAll("[^0-9.\\-]", "");
        return digits.isEmpty() || digits.equals("-") || digits.equals(".") ? "0" : digits;
    }

    /** The text of a quantity field as a number; empty or unreadable text is 0. */
    public static Double textViewValueToDouble(TextView textView) {
        if (textView == null || textView.getText() == null) return 0.0;
        try {
            // Leftovers such as "1.2.3" that numberToString lets through land in the catch and
            // read as 0.
            return Double.parseDouble(numberToString(textView.getText().toString()));
        } catch (NumberFormatException e) {
            return 0.0;
        }
    }

    /** A product's quantity step; a missing or non-positive step is 1. */
    public static Double productQuantityStep(Double step) {
        // A step of 0.25 stays 0.25, while 0, -1 and null all become 1.0.
        return step == null || step <= 0 ? 1.0 : step;
    }

    /**
     * Same rule as productQuantityStep, unboxed to a primitive double for cart arithmetic.
     */
    public static double productQuantityStepForCartQuantity(Double step) {
        return productQuantityStep(step);
    }

    /**
     * The step as text, e.g. 0.5 gives "0.5" and null gives "1".
     */
    public static String productQuantityStepToString(Double step) {
        return formatDouble(productQuantityStep(step));
    }

    /** The step as the start of a message such as "2 12 oz Soup added", with a trailing space. */
    public static String productQuantityStepForMsg(Double step) {
        return productQuantityStepToString(step) + " ";
    }

    /** The amount a tap adds: the product's step. */
    public static double productQuantity(Product product) {
        // A null product counts as one unit, matching the default step.
        return product != null ? productQuantityStep(product.getQuantityStep()) : 1.0;
    }

    /** a + b without binary rounding drift (0.1 + 0.2 gives 0.3). */
    public static Double precisionAdd(double a, double b) {
        // BigDecimal.valueOf goes through Double.toString, so each operand is taken in its
        // shortest decimal form before the addition; the sum is converted back to a double.
        return BigDecimal.valueOf(a).add(BigDecimal.valueOf(b)).doubleValue();
    }

    public static Double precisionSubtract(double a, double b) {
        // Same approach for stepping a quantity down: 0.3 - 0.1 gives 0.2 here instead of the
        // 0.19999999999999998 that plain double subtraction gives.
        return BigDecimal.valueOf(a).subtract(BigDecimal.valueOf(b)).doubleValue();
    }

    /** How many items one list line adds to the cart count: whole quantities count as such, a weight as 1. */
    public static int listQuantityToDisplay(ShoppingListItem item) {
        // Null, zero and negative quantities add nothing to the count.
        if (item == null || item.getQuantity() == null || item.getQuantity() <= 0) return 0;
        double quantity = item.getQuantity();
        // A whole value such as 3.0 counts as 3 items, and a fractional one such as 1.5 counts as
        // a single item.
        return quantity == Math.floor(quantity) ? (int) quantity : 1;
    }

    /** "$1,234.50" in the given currency as a number; unreadable amounts are 0. */
    public static float currencyToFloat(Context context, String currencyCode, String amount) {
        try {
            // numberToString removes the currency symbol and grouping commas before parsing, so
            // "$1,234.50" reads as 1234.5.
            return Float.parseFloat(numberToString(amount));
        } catch (NumberFormatException e) {
            return 0f;
        }
    }

    /**
     * Smallest of the entries that parse as floats, e.g. ["3", "x", " 1.5 "] gives 1.5; a null
     * list or a list with no readable entry gives 0.
     */
    public static Float minScaledPoint(List<String> points) {
        Float min = null;
        for (Float p : toFloats(points)) min = min == null || p < min ? p : min;
        return min != null ? min : 0f;
    }

    /**
     * Mirror of minScaledPoint: ["3", "x", "1.5"] gives 3, and a list with no readable entry gives
     * 0.
     */
    public static Float maxScaledPoint(List<String> points) {
        Float max = null;
        for (Float p : toFloats(points)) max = max == null || p > max ? p : max;
        return max != null ? max : 0f;
    }

    /**
     * Entries are trimmed before parsing; a null entry throws inside the try and is skipped like
     * any unparseable one, because the catch takes every Exception.
     */
    private static List<Float> toFloats(List<String> points) {
        List<Float> out = new ArrayList<>();
        if (points == null) return out;
        for (String p : points) {
            try {
                out.add(Float.parseFloat(p.trim()));
            } catch (Exception ignored) {
                // skipped
            }
        }
        return out;
    }

    public static int horizontalScrollProductLimit() {
        return HORIZONTAL_SCROLL_PRODUCT_LIMIT;
    }

    /** Store search radius choices in miles; 0 means any distance. */
    public static List<Integer> distances() {
        // Arrays.asList returns a fixed-size list, so callers cannot add or remove choices from
        // it.
        return Arrays.asList(0, 1, 5, 10, 25, 50, 100);
    }

    // ---------------------------------------------------------------- dates

    static Date parseServerDate(String value) throws ParseException {
        // Null is reported as a ParseException rather than a NullPointerException, so callers
        // handle a single failure type.
        if (value == null) throw new ParseException("null date", 0);
        // A trailing Z becomes +00:00 so that UTC stamps read through the XXX offset forms;
        // surrounding spaces are trimmed first.
        String v = value.trim().replaceAll("Z$", "+00:00");
        for (String format : SERVER_DATE_FORMATS) {
            try {
                // parse(String) accepts trailing text it does not consume, so the order of the
                // forms matters: the date-only form comes last because it would otherwise match a
                // full stamp and drop its time. Forms without an offset are read in the device's
                // default time zone, and a new parser is made per attempt because SimpleDateFormat
                // instances are not thread-safe.
                SimpleDateFormat parser = new SimpleDateFormat(format, Locale.US);
                // Strict parsing rejects out-of-range fields such as month 13 instead of rolling
                // them over, so a form that does not fit fails and the next form gets its turn.
                parser.setLenient(false);
                return parser.parse(v);
            } catch (ParseException | IllegalArgumentException ignored) {
                // next form
            }
        }
        // Reached only when every form failed; IllegalArgumentException, which SimpleDateFormat
        // throws for a pattern letter it does not support, also moves on to the next form instead
        // of aborting.
        throw new ParseException("Unparseable date: " + value, 0);
    }

    private static String format(Date date, String format) {
        // Output uses the device locale and time zone, so weekday and AM/PM text from patterns
        // like EEE follow the user's language.
        return new SimpleDateFormat(format, Locale.getDefault()).format(date);
    }

    public static String saleDateWithFormat(String date, String format) throws ParseException {
        // An empty format falls back to MM/dd; an unreadable date throws to the caller, unlike
        // serverDateToDisplay.
        return format(parseServerDate(date), isNullOrEmpty(format) ? "MM/dd" : format);
    }

    public static String formatDate(String date) throws ParseException {
        return format(parseServerDate(date), "MM/dd/yyyy");
    }

    /** A server date in the given form, or "" when it cannot be read. */
    public static String serverDateToDisplay(String date, String format) {
        // Only ParseException is caught; a null or malformed pattern in format still throws from
        // SimpleDateFormat.
        try {
            return format(parseServerDate(date), format);
        } catch (ParseException e) {
            return "";
        }
    }

    /** Weekday, the date in the given form and the time, e.g. "Tue, 06/01 10:00 AM". */
    public static String longDateToDisplay(String date, String format) {
        // Puts the date pattern between a weekday and a 12-hour time, so a format of dd.MM builds
        // the pattern "EEE, dd.MM h:mm a".
        return serverDateToDisplay(date, "EEE, " + (isNullOrEmpty(format) ? "MM/dd" : format) + " h:mm a");
    }

    public static String dateToDisplay(String date, String fromFormat, String toFormat) {
        if (isNullOrEmpty(date)) return "";
        try {
            // Both patterns come from the caller and are read in Locale.US; on a ParseException
            // the input comes back unchanged, so a bad value shows as raw text rather than blank.
            return new SimpleDateFormat(toFormat, Locale.US).format(new SimpleDateFormat(fromFormat, Locale.US).parse(date));
        } catch (ParseException e) {
            return date;
        }
    }

    public static boolean isToday(String date) {
        try {
            Calendar day = Calendar.getInstance();
            day.setTime(parseServerDate(date));
            Calendar now = Calendar.getInstance();
            // The calendar day is the one the device's default time zone puts the instant on; null
            // or unreadable input lands in the catch and gives false.
            return day.get(Calendar.YEAR) == now.get(Calendar.YEAR) && day.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
        } catch (ParseException e) {
            return false;
        }
    }

    /** "14:30" or a server date-time as "2:30pm". */
    public static String convert24Hrsto12hrs(String time) {
        if (isNullOrEmpty(time)) return "";
        Date date;
        try {
            // A full server stamp is tried first, then a bare HH:mm; text that neither form reads
            // comes back as given.
            date = parseServerDate(time);
        } catch (ParseException e) {
            try {
                // Trailing text is ignored by parse, so "14:30:15" still reads as 14:30.
                date = new SimpleDateFormat("HH:mm", Locale.US).parse(time.trim());
            } catch (ParseException e2) {
                return time;
            }
        }
        // With Locale.US and lowercasing, 14:30 becomes "2:30pm" and 09:05 becomes "9:05am".
        return new SimpleDateFormat("h:mma", Locale.US).format(date).toLowerCase(Locale.US);
    }

    /** The time range inside a slot label ("Tue Jun 1, 10:00a-11:00a" gives "10:00a-11:00a"), else "". */
    public static String getTimeFromLabel(String label) {
        if (isNullOrEmpty(label)) return "";
        // Matches an hour with optional minutes, then a or p with an optional m, a dash, and the
        // same again, with free case and spacing. The first match wins and all of its whitespace
        // is removed, so "10 AM - 11 AM" gives "10AM-11AM".
        Matcher m = Pattern.compile("\\d{1,2}(:\\d{2})?\\s*[aApP][mM]?\\s*-\\s*\\d{1,2}(:\\d{2})?\\s*[aApP][mM]?").matcher(label);
        return m.find() ? m.group().replaceAll("\\s", "") : "";
    }

    /** The start of a time range ("10:00a-11:00a" gives "10:00a"). */
    public static String getLabelStartTime(String timeLabel) {
        // Takes the text before the first dash, trimmed; a label without a dash comes back whole.
        return isNullOrEmpty(timeLabel) ? "" : timeLabel.split("-")[0].trim();
    }

    /** The date pattern of the currency configuration ("date_format"), "MM/dd" when none. */
    public static String getDateFormat(ServiceProviderConfigurations configurations) {
        // Both this and getCurrencyCode read the first item of whatever configuration list is
        // passed, so callers must pass the currency configuration.
        String format = optString(spcConfig(configurations), "date_format");
        return isNullOrEmpty(format) ? "MM/dd" : format;
    }

    /** The currency code of the currency configuration ("currency_code"), "USD" when none. */
    public static String getCurrencyCode(ServiceProviderConfigurations configurations) {
        String code = optString(spcConfig(configurations), "currency_code");
        return isNullOrEmpty(code) ? "USD" : code;
    }

    // ---------------------------------------------------------------- markdown

    /** The small markdown the server sends (bold, italic, links, line breaks) as styled text. */
    @SuppressWarnings("deprecation")
    public static Spanned markdownToHtml(String markdown) {
        // HTML special characters are escaped first, so the tags added by the replacements are the
        // only markup; & goes first, or the & of &lt; would be escaped again. The two bold
        // patterns run before the single-star italic one, otherwise **x** would be read as italic
        // runs. The non-greedy groups end each run at the nearest closing marker and never cross a
        // line, since . does not match a newline; line breaks become <br> last.
        String html = markdown == null ? "" : markdown
                .replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replaceAll("\\*\\*(.+?)\\*\\*", "<b>$1</b>")
                .replaceAll("__(.+?)__", "<b>$1</b>")
                .replaceAll("\\*(.+?)\\*", "<i>$1</i>")
                .replaceAll("\\[(.+?)\\]\\((.+?)\\)", "<a href=\"$2\">$1</a>")
                .replaceAll("\\r?\\n", "<br>");
        // Html.fromHtml turns the escaped entities back into plain characters, so an & in a link
        // survives in its href; the single-argument form is deprecated on newer APIs, hence the
        // suppression.
        return Html.fromHtml(html);
    }

    // ---------------------------------------------------------------- prices

    /** A strikethrough on the base price suits every sale type except quantity deals. */
    public static boolean shouldStrikethroughBasePrice(String saleConfigurationType) {
        // A type counts as a quantity deal when it starts with buy_ or contains _for_, so a type
        // like 2_for_5 keeps the base price plain, while any other type, or none, gets the
        // strikethrough.
        return isNullOrEmpty(saleConfigurationType) || !(saleConfigurationType.startsWith("buy_") || saleConfigurationType.contains("_for_"));
    }

    /** The sale price of a list line: the line's own, else the product's. */
    public static String getSalePrice(ShoppingListItem item, Product product) {
        // Both sale-price getters treat an empty or "null" value on the line as missing and fall
        // back to the product; with no product the result is null.
        if (item != null && !isNullOrEmpty(item.getSale_price())) return item.getSale_price();
        return product != null ? product.getSalePrice() : null;
    }

    public static String getSalePriceMd(ShoppingListItem item, Product product) {
        if (item != null && !isNullOrEmpty(item.getSale_price_md())) return item.getSale_price_md();
        return product != null ? product.getSalePriceMd() : null;
    }

    /** Quantity deals keep the base price un-crossed in the cart. */
    public static boolean dontCrossPrice(Product product) {
        // The inverse of shouldStrikethroughBasePrice for the product's sale type; a null product
        // gives false.
        return product != null && !shouldStrikethroughBasePrice(product.getSaleConfigurationType());
    }

    // ---------------------------------------------------------------- store configuration

    public static JsonObject getLogos(Configuration configuration) {
        JsonObject json = configJson(configuration);
        // Prefers mobileLogo.default and falls back to the mobileLogo object itself; null when
        // neither exists.
        JsonObject logo = object(json, "mobileLogo", "default");
        return logo != null ? logo : object(json, "mobileLogo");
    }

    private static String label(Configuration configuration, String key) {
        // Labels live under mobileModules.labels; a missing key gives "".
        return optString(object(configJson(configuration), "mobileModules", "labels"), key);
    }

    public static String addToListButtonText(Configuration configuration, String defaultText) {
        String text = label(configuration, "stepperAddToList");
        // An unset or blank label keeps the caller's default text.
        return isNullOrEmpty(text) ? defaultText : text;
    }

    /** The configuration has a sale badge image for the sale type. */
    public static boolean configHasSaleBadge(Configuration configuration, String saleType) {
        // Only the 3x image entry under mobileImages.productSaleBadge.<saleType> is checked; it
        // must be a non-empty string.
        return !isNullOrEmpty(optString(object(configJson(configuration), "mobileImages", "productSaleBadge", saleType), "3x"));
    }

    public static boolean enableSaleDateMd(Configuration configuration) {
        return isTrue(object(configJson(configuration), "modules", "list"), "enableSaleDateMd");
    }

    public static boolean shouldHideNotes(Configuration configuration) {
        return isTrue(object(configJson(configuration), "modules", "list"), "hideNote");
    }

    public static boolean showsUncategorizedTopLevelInApp(Configuration configuration) {
        return isTrue(object(configJson(configuration), "modules", "products"), "showsUncategorizedTopLevelInApp");
    }

    /**
     * Stricter than validateObjectBoolean: only true or "true" in any case counts, "1" does not,
     * and a missing object or key gives false. The list and products module flags above all read
     * through it.
     */
    private static boolean isTrue(JsonObject json, String key) {
        JsonElement e = element(json, key);
        return e != null && e.isJsonPrimitive() && e.getAsString().equalsIgnoreCase("true");
    }

    /** The label of a menu module ("circular" gives e.g. "Weekly Ad"); the key itself when unset. */
    public static String getMenuLabel(Context context, String module) {
        // Reads the stored configuration on each call and tries label, then title, then the module
        // key itself, so an unconfigured module shows its raw key.
        JsonObject menu = object(configJson(Preferences.getStoreConfiguration(context)), "mobileMenuConfig", module);
        String label = optString(menu, "label");
        if (isNullOrEmpty(label)) label = optString(menu, "title");
        return isNullOrEmpty(label) ? module : label;
    }

    /** A text from the circular module of the configuration (e.g. "offerNotFound"). */
    public static String getStoreConfJsonCirclarObjectAsString(Context context, Configuration configuration, String key) {
        // Gives "" when the circular module or the key is missing.
        return optString(object(configJson(configuration), "modules", "circular"), key);
    }

    /**
     * The circular module shows the PDF pages (default) unless the store's own circular
     * configuration (show_pdf, kept per store by Preferences) or the module (showPdf) turns them off …
     */
    public static boolean showCircularPdf(Context context) {
        // Precedence: a show_pdf key in the store's own circular configuration decides outright,
        // even when it is false; otherwise the module's showPdf decides, and the PDF stays on when
        // the module or that key is missing.
        JsonObject own = spcConfig(Preferences.getCircularSpc(context));
        if (own != null && own.has("show_pdf")) return isTrue(own, "show_pdf");
        JsonObject circular = object(configJson(Preferences.getStoreConfiguration(context)), "modules", "circular");
        return circular == null || !circular.has("showPdf") || isTrue(circular, "showPdf");
    }

    /** … and/or the offers grid (only when set). */
    public static boolean showCircularGrid(Context context) {
        // The grid stays off unless showGrid is true, the opposite default from showCircularPdf,
        // so a configuration with neither flag shows only the PDF.
        return isTrue(object(configJson(Preferences.getStoreConfiguration(context)), "modules", "circular"), "showGrid");
    }

    /** The label for sponsored products, "" when unset. */
    public static String getAdsLabel(Context context) {
        return label(Preferences.getStoreConfiguration(context), "sponsored");
    }

    public static String getTagTitle(String type) {
        if (isNullOrEmpty(type)) return "";
        String title = type.replace("_", " ");
        // Underscores become spaces and only the first character is upper-cased, so on_sale gives
        // "On sale".
        return title.substring(0, 1).toUpperCase(Locale.getDefault()) + title.substring(1);
    }

    /** The barcode format of the store card, "CODE_128" unless the configuration says otherwise. */
    public static com.google.zxing.BarcodeFormat getCardCodeFormat(Context context) {
        Configuration configuration = Preferences.getStoreConfiguration(context);
        String format = optString(object(configJson(configuration), "storeCard"), "cardCodeFormat");
        try {
            // The configured name is upper-cased to match the enum constants, so qr_code gives
            // QR_CODE; a name that is not a BarcodeFormat constant falls back to CODE_128 instead
            // of throwing.
            return com.google.zxing.BarcodeFormat.valueOf(isNullOrEmpty(format) ? "CODE_128" : format.toUpperCase(Locale.US));
        } catch (IllegalArgumentException e) {
            return com.google.zxing.BarcodeFormat.CODE_128;
        }
    }

    /** In-app order chat is on when a chat provider is configured for the store. */
    public static boolean hasInAppChat(Context context) {
        ServiceProviderConfigurations chat = Preferences.getInAppChatSpc(context);
        // Any configured item turns chat on; the items' contents are not inspected.
        return chat != null && chat.getItems() != null && !chat.getItems().isEmpty();
    }

    /** The pricing note for an order: the store configuration's orderPricingDisclaimer label, else "". */
    public static String getPricingDisclaimer(Context context, Order order) {
        return label(Preferences.getStoreConfiguration(context), "orderPricingDisclaimer");
    }

    // shopper intent ("How do you want to shop?"): configuration "shopIntent" object

    private static JsonObject shopIntent(Configuration configuration) {
        return object(configJson(configuration), "shopIntent");
    }

    public static boolean showShopperIntent(Configuration configuration) {
        JsonObject intent = shopIntent(configuration);
        // The prompt shows when a shopIntent object exists and either has no enabled key or has it
        // set to true; enabled false, or no object at all, hides it.
        return intent != null && (!intent.has("enabled") || isTrue(intent, "enabled"));
    }

    public static List<String> shopperIntentFulfillmentTypes(Configuration configuration) {
        List<String> types = new ArrayList<>();
        JsonElement e = element(shopIntent(configuration), "fulfillmentTypes");
        if (e != null && e.isJsonArray()) {
            // Non-primitive entries are skipped and numbers are kept as text; a missing or
            // non-array value gives an empty list.
            for (JsonElement type : e.getAsJsonArray()) if (type.isJsonPrimitive()) types.add(type.getAsString());
        }
        return types;
    }

    public static String shopperIntentModalSubTitle(Configuration configuration) {
        return optString(shopIntent(configuration), "modalSubTitle");
    }

    public static String shopperIntentModalActionTitle(Configuration configuration, String defaultTitle) {
        String title = optString(shopIntent(configuration), "modalActionTitle");
        return isNullOrEmpty(title) ? defaultTitle : title;
    }

    public static boolean appGateEnabled(Configuration configuration) {
        // This and disablePlanShopping default to false when shopIntent or the key is missing.
        return isTrue(shopIntent(configuration), "appGate");
    }

    public static boolean shopperIntentDisablePlanShopping(Configuration configuration) {
        return isTrue(shopIntent(configuration), "disablePlanShopping");
    }

    // product detail carousels: configuration modules.products.productDetails, an array of
    // {filter, location, title}

    private static List<JsonObject> productCarouselItems(JsonObject configurationJson) {
        // Only the object entries of productDetails are kept, in array order; a null json, a
        // missing path or a non-array value gives an empty list.
        List<JsonObject> items = new ArrayList<>();
        JsonObject products = configurationJson != null ? object(configurationJson, "modules", "products") : null;
        JsonElement e = element(products, "productDetails");
        if (e != null && e.isJsonArray()) {
            for (JsonElement item : e.getAsJsonArray()) if (item.isJsonObject()) items.add(item.getAsJsonObject());
        }
        return items;
    }

    public static JsonObject productCarouselItemFilter(JsonObject configurationJson, String filter) {
        for (JsonObject item : productCarouselItems(configurationJson)) {
            // The first entry whose filter matches wins; filter must not be null, since equals is
            // called on it.
            if (filter.equals(optString(item, "filter"))) return item;
        }
        return null;
    }

    public static JsonObject productCarouselItemWithLocation(JsonObject configurationJson, String filter, String location) {
        for (JsonObject item : productCarouselItems(configurationJson)) {
            // Both filter and location must match exactly; the first match wins, and null is
            // returned when none does.
            if (filter.equals(optString(item, "filter")) && location.equals(optString(item, "location"))) return item;
        }
        return null;
    }

    public static JsonObject productCarouselItemsForProductDetails(JsonObject configurationJson, String filter) {
        // Same lookup as productCarouselItemFilter; location is not considered.
        return productCarouselItemFilter(configurationJson, filter);
    }

    /** The label of a recommendation group from the server ("label", else "title"). */
    public static String carouselLabel(JsonObject carousel) {
        String label = optString(carousel, "label");
        // Falls back to title when label is absent or blank, and gives "" when neither is set.
        return isNullOrEmpty(label) ? optString(carousel, "title") : label;
    }

    public static String productRecipeIds(JsonObject carousel) {
        // The ids are comma-joined for a request parameter, e.g. [1, 2] gives "1,2"; a missing or
        // non-array value gives "".
        return joinIds(element(carousel, "recipe_ids"));
    }

    public static String productProductIds(JsonObject carousel) {
        return joinIds(element(carousel, "product_ids"));
    }

    public static String adsProductIds(Ads ads) {
        List<String> ids = new ArrayList<>();
        if (ads != null && ads.getItems() != null) {
            // Ads without a product id are skipped, so the joined list can be shorter than the
            // list of ads.
            for (Item item : ads.getItems()) if (item != null && !isNullOrEmpty(item.getProductId())) ids.add(item.getProductId());
        }
        return join(ids);
    }

    private static String joinIds(JsonElement e) {
        List<String> ids = new ArrayList<>();
        if (e != null && e.isJsonArray()) {
            // Numbers and strings are both taken as text; nested arrays and objects are dropped.
            for (JsonElement id : e.getAsJsonArray()) if (id.isJsonPrimitive()) ids.add(id.getAsString());
        }
        return join(ids);
    }

    /**
     * Joins with commas without trimming or escaping; an empty list gives "".
     */
    private static String join(List<String> values) {
        StringBuilder out = new StringBuilder();
        for (String v : values) {
            if (out.length() > 0) out.append(",");
            out.append(v);
        }
        return out.toString();
    }

    // ---------------------------------------------------------------- filters and sort

    /** Sort choices (request value to label) for products (1), circular (2), coupons (3) or recipes (4); search adds relevance first. */
    public static Map<String, String> sortFilters(Context context, int source, boolean search) {
        // A LinkedHashMap keeps insertion order, so the screen lists the choices in the order they
        // are put here. A trailing ! marks the descending variant, as the labels show: price! is
        // high to low and price is low to high; the recipe key sends two descending fields joined
        // by a comma. Any other source gives an empty map.
        Map<String, String> sort = new LinkedHashMap<>();
        switch (source) {
            case 1:
            case 2:
                if (search) sort.put("relevance", "Relevance");
                sort.put("popularity", context.getString(R.string.sort_popularity));
                sort.put("name", context.getString(R.string.sort_alphabetical));
                sort.put("price!", context.getString(R.string.sort_high_to_low));
                sort.put("price", context.getString(R.string.sort_low_to_high));
                sort.put("savings!", context.getString(R.string.sort_savings));
                sort.put("rating!", context.getString(R.string.sort_rating));
                break;
            case 3:
                sort.put("default", context.getString(R.string.sort_default));
                sort.put("start_date!", context.getString(R.string.sort_newest));
                sort.put("finish_date", context.getString(R.string.sort_expiration_date));
                sort.put("brand", context.getString(R.string.sort_brand));
                sort.put("offer_value", context.getString(R.string.sort_value));
                break;
            case 4:
                sort.put("last_updated_at!,created_at!", context.getString(R.string.sort_recent));
                sort.put("name", context.getString(R.string.sort_alphabetical));
                break;
        }
        return sort;
    }

    /** Adds the choices of the filter screen's result intent to a product / coupon request. */
    public static void addFilterParams(Context context, HashMap params, Intent filters) {
        if (params == null || filters == null) return;
        // Each checked boolean extra becomes a "true" parameter; unchecked or missing extras add
        // nothing, so a false filter is never sent.
        putIfChecked(params, filters, "filter.featured", "is_featured");
        putIfChecked(params, filters, "filter.just_for_me", "is_personalized");
        putIfChecked(params, filters, "filter.purchased_by_me", "purchased_by_me");
        putIfChecked(params, filters, "filter.my_favorites", "is_favorite");
        putIfChecked(params, filters, "filter.on_sale", "on_sale");
        putIfChecked(params, filters, "filter.store_specials", "store_specials");
        putIfChecked(params, filters, "filter.has_digital_coupons", "has_clippable_offer");
        putIfChecked(params, filters, "filter.include_out_of_stock", "include_out_of_stock");
        // Selected shelf tag ids and tag ids are sent comma-joined.
        putList(params, filters, "filter.shelf_tags", "shelf_tag_ids");
        putList(params, filters, "filter.tags", "tag_ids");
        if (filters.hasExtra("filter.range")) {
            try {
                // The range extra is a JSON object string; every primitive field except label and
                // name is copied as a request parameter, so {"name":"x","min":"1","max":"5"} adds
                // min=1 and max=5. Unreadable JSON is logged and skipped, and the other filters
                // still apply.
                JsonObject range = new com.google.gson.JsonParser().parse(filters.getStringExtra("filter.range")).getAsJsonObject();
                for (Map.Entry<String, JsonElement> e : range.entrySet()) {
                    if (!e.getKey().equals("label") && !e.getKey().equals("name") && e.getValue().isJsonPrimitive()) params.put(e.getKey(), e.getValue().getAsString());
                }
            } catch (Exception e) {
                Log.w(TAG, "Unreadable price range", e);
            }
        }
        // A sort of "default" is not sent at all.
        if (!isNullOrEmpty(filters.getStringExtra("filter.sort")) && !"default".equals(filters.getStringExtra("filter.sort"))) {
            params.put("sort", filters.getStringExtra("filter.sort"));
        }
    }

    public static void addRecipeFilterParams(HashMap params, Intent filters) {
        if (params == null || filters == null) return;
        putIfChecked(params, filters, "filter.my_favorites", "is_favorite");
        putList(params, filters, "filter.shelf_tags", "shelf_tag_ids");
        putList(params, filters, "filter.tags", "tag_ids");
        // Unlike addFilterParams, the recipe sort is sent even when it is "default".
        if (!isNullOrEmpty(filters.getStringExtra("filter.sort"))) params.put("sort", filters.getStringExtra("filter.sort"));
    }

    @SuppressWarnings("unchecked")
    private static void putIfChecked(HashMap params, Intent filters, String extra, String param) {
        // The raw HashMap takes String values here, so the unchecked warning on put is suppressed.
        if (filters.getBooleanExtra(extra, false)) params.put(param, "true");
    }

    @SuppressWarnings("unchecked")
    private static void putList(HashMap params, Intent filters, String extra, String param) {
        ArrayList<String> values = filters.getStringArrayListExtra(extra);
        // An empty selection leaves the parameter out instead of sending an empty string.
        if (values != null && !values.isEmpty()) params.put(param, join(values));
    }

    public static boolean isJustForMe(Intent filters) {
        return filters != null && filters.getBooleanExtra("filter.just_for_me", false);
    }

    /** The request of one department carousel: store, department, its limit, skip, filter and tag. */
    public static HashMap<String, String> prepareDepartmentFilterParams(Context context, Department department, String storeId) {
        HashMap<String, String> params = new Params<>(context);
        // store_id is always sent, as "" when storeId is null; a null department returns right
        // after it.
        params.put("store_id", storeId != null ? storeId : "");
        if (department == null) return params;
        if (!isNullOrEmpty(department.getId())) params.put("department_id", department.getId());
        // A department without its own limit asks for HORIZONTAL_SCROLL_PRODUCT_LIMIT (16)
        // products.
        params.put("limit", isNullOrEmpty(department.getLimit()) ? String.valueOf(HORIZONTAL_SCROLL_PRODUCT_LIMIT) : department.getLimit());
        if (!isNullOrEmpty(department.getSkip())) params.put("skip", department.getSkip());
        if (!isNullOrEmpty(department.getFilter())) params.put("filter", department.getFilter());
        if (!isNullOrEmpty(department.getTag())) params.put("tag", department.getTag());
        // The department's extra params go in last, so they replace limit, skip, filter or tag set
        // above.
        if (department.getParams() != null) params.putAll(department.getParams());
        return params;
    }

    /** Keeps the last searches, newest first, without repeats. */
    public static void saveRecentSearchValues(Context context, String value) {
        if (context == null || isNullOrEmpty(value)) return;
        // Commas are replaced by spaces before the value is stored.
        String search = value.replace(",", " ").trim();
        List<String> values = new ArrayList<>(Preferences.getRecentSearchValues(context));
        // Removing an existing copy before inserting at the front moves a repeated search to the
        // top instead of listing it twice; the list is then cut to five, so with five stored a new
        // search drops the oldest. Matching is exact and case-sensitive, so "Milk" and "milk" stay
        // separate entries.
        values.remove(search);
        values.add(0, search);
        Preferences.setRecentSearchValues(context, values.subList(0, Math.min(RECENT_SEARCH_LIMIT, values.size())));
    }

    // ---------------------------------------------------------------- departments

    private static boolean isRoot(Department d) {
        // A root is any department without a parent id (null, blank or "null").
        return d != null && isNullOrEmpty(d.getParentId());
    }

    private static boolean isUncategorized(Department d) {
        // Matches the name uncategorized ignoring case and surrounding spaces; a null name never
        // matches.
        return d.getName() != null && d.getName().trim().equalsIgnoreCase("uncategorized");
    }

    public static Department getRootParentDepartment(List<Department> departments) {
        if (departments == null) return null;
        // The first root in list order is returned; when several departments lack a parent, the
        // others are never returned.
        for (Department d : departments) if (isRoot(d)) return d;
        return null;
    }

    /** Children of the department; an empty id means the top level (children of the root). */
    public static List<Department> getChildDepartments(List<Department> departments, String departmentId) {
        List<Department> children = new ArrayList<>();
        if (departments == null) return children;
        String parentId = departmentId;
        // With no id, the root's id becomes the parent, so the top level is the root's children.
        // Roots themselves are always skipped, so when there is no root at all the parent test can
        // only match roots and the result is empty.
        if (isNullOrEmpty(parentId)) {
            Department root = getRootParentDepartment(departments);
            parentId = root != null ? root.getId() : null;
        }
        for (Department d : departments) {
            if (d == null || isRoot(d)) continue;
            if (parentId == null ? isNullOrEmpty(d.getParentId()) : parentId.equals(d.getParentId())) children.add(d);
        }
        return children;
    }

    private static Departments departments(List<Department> items) {
        Departments departments = new Departments();
        // Null entries are dropped and the items are sorted by sequence before being wrapped.
        departments.setItems(sortBySequence(items));
        return departments;
    }

    private static List<Department> topLevel(List<Department> departments, boolean showUncategorized) {
        List<Department> out = new ArrayList<>();
        // The top level is the root's children; the uncategorized department is dropped unless
        // showUncategorized is set.
        for (Department d : getChildDepartments(departments, null)) {
            if (showUncategorized || !isUncategorized(d)) out.add(d);
        }
        return out;
    }

    /** The top-level departments (each the head of its sub tree), sorted by sequence. */
    public static Departments getParentDepartmentWithSubDepartments(List<Department> departments, boolean showUncategorized) {
        // Gives the same result as getParentDepartments(List, boolean).
        return departments(topLevel(departments, showUncategorized));
    }

    /** The open department followed by its sub departments; a department without any is the only one. */
    public static Departments getParentDepartmentWithSubDepartments(Products products, Department current) {
        // The children are sorted, then the open department is put in front, so with current Dairy
        // and children Milk (sequence 2) and Eggs (1) the items are Dairy, Eggs, Milk. A null
        // current gives the top level with nothing in front.
        Departments departments = departments(getChildDepartments(products != null ? products.getDepartments() : null, current != null ? current.getId() : null));
        if (current != null) departments.getItems().add(0, current);
        return departments;
    }

    public static Departments getParentDepartments(List<Department> departments, boolean showUncategorized) {
        return departments(topLevel(departments, showUncategorized));
    }

    /** The open department's parents from the top level down, then the open department. */
    public static Departments getParentDepartments(Products products, Department current) {
        List<Department> parents = new ArrayList<>();
        // Climbs parent ids with findById, inserting each department at the front, and stops at
        // the root, which is left out, or at a parent id that is not found; with Milk under Dairy
        // under the root, the items are Dairy, Milk.
        for (Department d = current; d != null && !isRoot(d); d = findById(products, d.getParentId())) parents.add(0, d);
        Departments departments = new Departments();
        departments.setItems(parents);
        return departments;
    }

    public static Departments getParentRecipeDepartmentWithSubDepartments(Departments departments, Department current) {
        // The children of current by sequence, without current itself; a null current gives the
        // top level.
        return departments(getChildDepartments(departments != null ? departments.getItems() : null, current != null ? current.getId() : null));
    }

    public static Department findById(Products products, String departmentId) {
        // A linear scan by id; a null id or a missing department list gives null.
        if (products == null || products.getDepartments() == null || departmentId == null) return null;
        for (Department d : products.getDepartments()) if (d != null && departmentId.equals(d.getId())) return d;
        return null;
    }

    /** Keeps the root and the departments that hold any of the recipes found. */
    public static Departments filterRecipeDepartments(Departments departments, Recipes recipes) {
        // When any input is missing, the departments passed in come back unchanged rather than as
        // an empty result.
        if (departments == null || departments.getItems() == null || recipes == null || recipes.getDepartments() == null) return departments;
        List<String> ids = new ArrayList<>();
        for (Department d : recipes.getDepartments()) if (d != null) ids.add(d.getId());
        List<Department> kept = new ArrayList<>();
        for (Department d : departments.getItems()) {
            // Membership is by id from the recipes' departments; roots are kept regardless, so
            // getChildDepartments can still find the top level.
            if (d != null && (isRoot(d) || ids.contains(d.getId()))) kept.add(d);
        }
        Departments out = new Departments();
        out.setItems(kept);
        return out;
    }

    /**
     * Orders departments by sequence through compareSequence, which places missing sequences last.
     */
    private static final Comparator<Department> DEPARTMENT_SEQUENCE = (a, b) -> compareSequence(a.getSequence(), b.getSequence());

    private static int compareSequence(Integer a, Integer b) {
        // Null sequences sort after every number and tie with each other, so 3, null, 1 orders as
        // 1, 3, null.
        if (a == null) return b == null ? 0 : 1;
        if (b == null) return -1;
        return a.compareTo(b);
    }

    /** Departments by sequence (missing last), keeping the order of equals. */
    public static List<Department> sortBySequence(List<Department> departments) {
        List<Department> sorted = new ArrayList<>();
        if (departments == null) return sorted;
        for (Department d : departments) if (d != null) sorted.add(d);
        // The input list is copied, not modified, and the sort is stable.
        Collections.sort(sorted, DEPARTMENT_SEQUENCE);
        return sorted;
    }

    /** Showcase rows: special rows (ads, recent…) first, then departments by sequence. */
    public static List<Department> sortBySequenceShowcase(List<Department> departments) {
        List<Department> sorted = sortBySequence(departments);
        // A second stable sort on isSpecialDept moves the special rows ahead while keeping the
        // sequence order inside both groups.
        Collections.sort(sorted, (a, b) -> Boolean.compare(b.isSpecialDept(), a.isSpecialDept()));
        return sorted;
    }

    // ---------------------------------------------------------------- lists and orders

    public static ShoppingListItems sortBySequence(ShoppingListItems items) {
        if (items == null || items.getItems() == null) return items;
        // A sorted copy is set back on the same object, so the ShoppingListItems passed in is
        // changed as well as returned.
        List<ShoppingListItem> sorted = new ArrayList<>(items.getItems());
        Collections.sort(sorted, (a, b) -> compareSequence(a.getSequence(), b.getSequence()));
        items.setItems(sorted);
        return items;
    }

    /** The list by sequence with the line of the product just added first. */
    public static ShoppingListItems sortedShoppingListItems(ShoppingListItems items, Product product) {
        // Sorting first means the other lines stay in sequence order after the move; only the
        // first line with the product's id moves to the front.
        sortBySequence(items);
        if (items == null || items.getItems() == null || product == null) return items;
        List<ShoppingListItem> sorted = new ArrayList<>(items.getItems());
        for (int i = 0; i < sorted.size(); i++) {
            if (product.getId() != null && product.getId().equals(sorted.get(i).getProductId())) {
                sorted.add(0, sorted.remove(i));
                break;
            }
        }
        items.setItems(sorted);
        return items;
    }

    /** The list marked active, else the first one. */
    public static ShoppingList getActiveShoppingList(Context context, ShoppingLists lists) {
        if (lists == null || lists.getItems() == null || lists.getItems().isEmpty()) return null;
        // Preference order: the id saved in Preferences, then the first list flagged by
        // getIsActive, then the first list; null when there are no lists.
        String activeId = Preferences.getActiveListId(context);
        for (ShoppingList list : lists.getItems()) {
            if (list != null && !isNullOrEmpty(activeId) && activeId.equals(list.getId())) return list;
        }
        for (ShoppingList list : lists.getItems()) {
            if (list != null && list.getIsActive() != null && list.getIsActive()) return list;
        }
        return lists.getItems().get(0);
    }

    /** Marks each product with whether and how much of it is on the list. */
    public static List<Product> updateProductsWithFavAndListItems(List<Product> products, ShoppingListItems items) {
        if (products == null) return null;
        for (Product product : products) {
            if (product == null) continue;
            double quantity = 0;
            if (items != null && items.getItems() != null) {
                for (ShoppingListItem item : items.getItems()) {
                    // Quantities of every line with the product's id are summed, so lines of 1 and
                    // 0.5 give 1.5, and the list line id kept is that of the last matching line.
                    if (product.getId() != null && product.getId().equals(item.getProductId())) {
                        quantity += validateDouble(item.getQuantity());
                        product.setShoppingListItemId(item.getId());
                    }
                }
            }
            // The in-list flag and quantity are rewritten on every call, so a product whose lines
            // were removed is unmarked; the products are changed in place and the same list is
            // returned.
            product.setIsInTheList(quantity > 0);
            product.setQuantityInTheList(items, quantity);
        }
        return products;
    }

    /** Marks each offer with how much of its products is on the list. */
    public static List<Offer> updateOffersWithListItems(List<Offer> offers, ShoppingListItems items) {
        if (offers == null) return null;
        for (Offer offer : offers) {
            if (offer == null) continue;
            double quantity = 0;
            if (items != null && items.getItems() != null && offer.getProductIds() != null) {
                for (ShoppingListItem item : items.getItems()) {
                    // A line counts toward an offer when its product id is among the offer's
                    // product ids, and the quantities of all such lines are summed.
                    if (offer.getProductIds().contains(item.getProductId())) quantity += validateDouble(item.getQuantity());
                }
            }
            offer.setIsInTheList(quantity > 0);
            offer.setQuantityInTheList(quantity);
        }
        return offers;
    }

    /** Sets the product's list line to the product's new list quantity, adding the line if missing. */
    public static ShoppingListItems updateShoppingListItemQuantity(ShoppingListItems items, Product product) {
        if (items == null || product == null) return items;
        if (items.getItems() == null) items.setItems(new ArrayList<>());
        // When no line has the product's id, a new line is made that carries the product's list
        // line id and the product, and the total is kept equal to the line count. The quantity
        // copied is product.getQuantityInTheList(), so the product must be updated before this
        // call.
        ShoppingListItem line = items.findByProductId(product.getId());
        if (line == null) {
            line = new ShoppingListItem();
            line.setProductId(product.getId());
            line.setId(product.getShoppingListItemId());
            line.setProduct(product);
            items.getItems().add(line);
            items.setTotal(items.getItems().size());
        }
        line.setQuantity(product.getQuantityInTheList());
        return items;
    }

    public static ShoppingListItems removeShoppingListItem(ShoppingListItems items, Product product) {
        if (items == null || items.getItems() == null || product == null) return items;
        List<ShoppingListItem> kept = new ArrayList<>();
        for (ShoppingListItem item : items.getItems()) {
            // Keeps every line whose product id differs and resets the total to the count; a
            // product with a null id removes nothing.
            if (product.getId() == null || !product.getId().equals(item.getProductId())) kept.add(item);
        }
        items.setItems(kept);
        items.setTotal(kept.size());
        return items;
    }

    public static OrderItem findByProduct(OrderItems orderItems, Product product) {
        // Null-safe: a missing order item list or product gives null.
        return orderItems != null && product != null ? orderItems.findByProductId(product.getId()) : null;
    }

    /** Fills each order's status name from the statuses (fulfillment types and stores are looked up by the screens). */
    public static void updateOrders(Orders orders, FulfillmentTypes fulfillmentTypes, Stores stores, OrderStatuses statuses) {
        if (orders == null || orders.getItems() == null) return;
        // Each order gets its status name through updateOrder.
        for (Order order : orders.getItems()) updateOrder(order, null, stores, statuses);
    }

    public static void updateOrder(Order order, Tags tags, Stores stores, OrderStatuses statuses) {
        if (order == null || statuses == null || statuses.getItems() == null) return;
        for (OrderStatus status : statuses.getItems()) {
            // The status is matched by the order's status id and the first match wins; an order
            // with no match keeps the name it already had.
            if (status != null && status.getId() != null && status.getId().equals(order.getStatusId())) {
                order.setStatusName(status.getName());
                return;
            }
        }
    }

    /** The name of the fulfillment type with that id, from the user's store; "" when unknown. */
    public static String fullfilmentTypeName(Context context, String fulfillmentTypeId) {
        // Reads the user's store through Preferences on every call, and only that store's
        // fulfillment types are searched.
        Store store = Preferences.getUserStore(context);
        if (store != null && store.getFulfillmentTypes() != null && fulfillmentTypeId != null) {
            for (com.velrivel.android.consumer.model.store.FulfillmentType type : store.getFulfillmentTypes()) {
                if (type != null && fulfillmentTypeId.equals(type.getId())) return type.getName() != null ? type.getName() : "";
            }
        }
        return "";
    }

    /** The icon of a fulfillment type (drawable "icon_<identifier>"), 0 when there is none. */
    public static Integer getOrderFulfillmentTypeIcon(String identifier) {
        try {
            // Looks up the field by reflection on the generated R.drawable class, so an identifier
            // such as pickup resolves to R.drawable.icon_pickup; a missing field, including
            // icon_null for a null identifier, gives 0.
            return R.drawable.class.getField("icon_" + identifier).getInt(null);
        } catch (Exception e) {
            return 0;
        }
    }

    /** Marks the current store (by id, else the user's store) and sorts the list, current first. */
    public static List<Store> setCurrentStore(Stores stores, String currentStoreId) {
        List<Store> list = new ArrayList<>();
        if (stores == null || stores.getItems() == null) return list;
        for (Store store : stores.getItems()) {
            if (store == null) continue;
            // Every store's current flag is rewritten, so only the store whose id matches stays
            // marked, and a null id marks none.
            store.setCurrent(currentStoreId != null && currentStoreId.equals(store.getId()));
            list.add(store);
        }
        // The order comes from Store's own compareTo; the stores are the input's own objects,
        // changed in place.
        Collections.sort(list);
        return list;
    }

    /** A coupon built from a product's clippable offer, for the coupon screen. */
    public static Coupon couponFromOffer(ClippableOffer offer) {
        Coupon coupon = new Coupon();
        if (offer == null) return coupon;
        coupon.setId(offer.getId());
        coupon.setName(offer.getName());
        coupon.setCoverImageUrl(offer.getCoverImageUrl());
        coupon.setStartDate(offer.getStartDate());
        coupon.setFinishDate(offer.getFinishDate());
        // The clipped flag is stored as the text "true" or "false", with null counting as false.
        coupon.setIsClipped(String.valueOf(offer.getIsClipped() != null && offer.getIsClipped()));
        return coupon;
    }

    // ---------------------------------------------------------------- resources, sign-out, tracking, analytics

    /** A drawable (or mipmap) id by name, 0 when there is none. */
    public static int getLocalResourceId(Context context, String name) {
        if (context == null || isNullOrEmpty(name)) return 0;
        // Looks in drawable first, then mipmap, in the app's package; getIdentifier returns 0 when
        // a name is not found, so a name in neither gives 0.
        int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        return id != 0 ? id : context.getResources().getIdentifier(name, "mipmap", context.getPackageName());
    }

    /** Forgets the signed-in user (session, store, list, searches) before signing in again. */
    public static void clearPreferencesForSignOut(Context context) {
        if (context == null) return;
        Preferences.signOutPreferenceClear(context);
        // Beyond the general sign-out clear, the active and last-used list ids are removed and the
        // guest flag is turned off, so getActiveShoppingList cannot pick up the previous user's
        // list.
        Preferences.deleteValue(context, Preferences.FP_PREF_ACTIVE_LIST_ID);
        Preferences.deleteValue(context, Preferences.FP_PREF_LAST_USED_LIST);
        Preferences.setGuestLogin(context, false);
    }

    /** Calls an ad tracking URL in the background; the answer is ignored. */
    public static void trackUrl(String url) {
        if (isNullOrEmpty(url)) return;
        try {
            // enqueue runs the call on OkHttp's dispatcher threads, so this method returns at
            // once; the response is closed unread to release its connection.
            VelrivelApplication.httpClient.newCall(new Request.Builder().url(url).build()).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(okhttp3.Call call, java.io.IOException e) {
                    Log.w(TAG, "Tracking failed: " + url);
                }

                @Override
                public void onResponse(okhttp3.Call call, okhttp3.Response response) {
                    response.close();
                }
            });
        } catch (Exception e) {
            // A malformed url makes Request.Builder.url throw IllegalArgumentException, which is
            // logged here instead of reaching the caller.
            Log.w(TAG, "Bad tracking url: " + url, e);
        }
    }

    /** Counts an ad product as shown. */
    public static void trackUrl(Product product) {
        // Only products flagged as ads are tracked.
        if (product != null && product.getIsAd()) trackUrl(product.getTrackUrl());
    }

    /** Counts every ad in the answer as shown. */
    public static void trackURLs(Ads ads) {
        if (ads == null || ads.getItems() == null) return;
        // Each ad's track URL is called once; empty URLs are skipped by trackUrl(String).
        for (Item item : ads.getItems()) if (item != null) trackUrl(item.getTrackUrl());
    }

    /** Logs an event to Firebase Analytics with the screen name added. */
    public static void appAnalytics(Context context, Bundle bundle, String event, Application application, String screenName) {
        if (context == null) return;
        // A bundle from the caller is changed in place, and any screen_name it already held is
        // replaced.
        Bundle params = bundle != null ? bundle : new Bundle();
        params.putString("screen_name", screenName);
        try {
            // Exceptions from FirebaseAnalytics are logged, not thrown, so a failed event does not
            // reach the calling screen.
            FirebaseAnalytics.getInstance(context).logEvent(event, params);
        } catch (Exception e) {
            Log.w(TAG, "Analytics unavailable", e);
        }
    }
}
