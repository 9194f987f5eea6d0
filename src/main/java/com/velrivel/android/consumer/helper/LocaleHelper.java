/*
 * Keeps the app's chosen language in static state and applies it to a Context's resources. init
 * records the device locale and its app language code. updpateStoreConfig then narrows
 * currentLanguage using the store configuration's locales array, and onAttach or setLocale pushes
 * currentLanguage into a Context. Store codes such as zh-hans are translated to app codes such as
 * zh-rCN through mappings, and getISOByLanguage maps them back. init must run before any setLocale
 * call, because setLocale replaces the JVM default locale that init reads.
 */
package com.velrivel.android.consumer.helper;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;

import com.velrivel.android.consumer.model.store.configuration.Configuration;
import com.velrivel.android.consumer.utils.Preferences;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class LocaleHelper {
    /**
     * Device locale as captured by init; setLocale does not update it, so updpateStoreConfig keeps
     * comparing against the original device language.
     */
    public static Locale defaultLocale;
    /**
     * App language code such as "en" or "zh-rTW"; it is null until init or setLocale runs.
     */
    public static String currentLanguage;

    public static Map<String, String> mappings = new HashMap<String, String>() {
        {
            // Store locale code to app language mappings.
            // -rCN, -rTW, etc. is for two-part language-region tags.
            put("en", "en");
            put("es", "es");
            put("fr", "fr");
            put("zh-hans", "zh-rCN");
            put("zh-hant", "zh-rTW");
        }
    };

    /**
     * Display names keyed by the same store codes as mappings, each written in its own language.
     */
    public static Map<String, String> names = new HashMap<String, String>() {
        {
            put("en", "English");
            put("es", "Español");
            put("fr", "Français");
            put("zh-hans", "简体中文");
            put("zh-hant", "中国传统的");
        }
    };

    public static void init() {
        defaultLocale = Locale.getDefault();
        currentLanguage = getLanguageByLocale(defaultLocale);
    }

    public static void updpateStoreConfig(Configuration config) {
        if (config == null) return;

        JsonObject json = config.getJson();
        if (json == null) return;

        if (json.has("locales") && json.get("locales").isJsonArray()) {
            JsonArray allLocales = json.getAsJsonArray("locales");

            // A store with a single locale forces that locale regardless of the device, e.g.
            // ["fr"] sets "fr"; an unknown code leaves currentLanguage as it was.
            if (allLocales.size() == 1) {
                // If the store's only language is one the app knows,
                // use it as the current language.
                String lang = allLocales.get(0).getAsString();
                if (mappings.containsKey(lang))
                    currentLanguage = mappings.get(lang);

            } else if (allLocales.size() > 0) {
                // If the device's current default language exists within the store's
                // set of supported (configured) languages, use the device's language
                // as the new current supported locale.
                String lang = getLanguageByLocale(defaultLocale);
                String l, d;
                // The first store locale whose mapped code equals the device language wins; with
                // device zh_TW ("zh-rTW") and store ["en", "zh-hant"], the loop stops at zh-hant.
                // With no match, currentLanguage is left unchanged.
                for (int i = 0; i < allLocales.size(); i++) {
                    l = allLocales.get(i).getAsString();
                    if (mappings.containsKey(l)) {
                        d = mappings.get(l);
                        if (!DataHelper.isNullOrEmpty(d) && d.equals(lang)) {
                            currentLanguage = d;
                            return;
                        }
                    }
                }
            }
        }
    }

    public static Context onAttach(Context context) {
        // Reapplies whatever currentLanguage holds, so init must have run first to set it.
        return setLocale(context, currentLanguage);
    }

    public static Context setLocale(Context context, String language) {
        LocaleHelper.currentLanguage = language;

        // From API 24 a new configured Context is returned; older versions change the given
        // Context's resources and return that same Context.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            return updateResources(context, language);
        return updateResourcesLegacy(context, language);
    }

    public static String getLanguageByLocale(Locale locale) {
        // Get the ISO code for the language this locale represents.
        String l = locale.getLanguage();

        String c = locale.getCountry();
        // For Taiwan and China the country overrides the language, giving the two-part codes used
        // in mappings; any other locale yields its bare language code, e.g. en_US gives "en".
        switch (c) {
            case "TW":
                l = "zh-rTW";
                break;
            case "CN":
                l = "zh-rCN";
                break;
        }

        return l;
    }

    public static String getISOByLanguage(String language) {
        // Reverse lookup of mappings; its values are distinct, so HashMap iteration order does not
        // change the result. "zh-rCN" gives "zh-hans", and an unknown code gives "".
        for (Map.Entry<String, String> entry : mappings.entrySet()) {
            if (entry.getValue().equals(language)) {
                return entry.getKey();
            }
        }

        return "";
    }

    public static ArrayList<String> getLocales(Context context) {
        ArrayList<String> locales = new ArrayList<String>();

        // Reads the stored configuration on each call; a missing configuration or missing JSON
        // gives an empty list.
        Configuration config = Preferences.getStoreConfiguration(context);
        if (config == null) return locales;
        JsonObject json = config.getJson();

        if (json == null) return locales;
        if (json.has("locales") && json.get("locales").isJsonArray()) {
            JsonArray allLocales = json.getAsJsonArray("locales");
            for (int i = 0; i < allLocales.size(); i++) {
                // Add each configured locale tag to the list.
                locales.add(allLocales.get(i).getAsString());
            }
        }

        return locales;
    }

    @TargetApi(Build.VERSION_CODES.N)
    private static Context updateResources(Context context, String language) {
        Locale locale = new Locale(language);
        // A two-part code such as "zh-rTW" becomes language "zh" with region "TW".
        String[] tag = language.split("-");
        if (tag.length == 2) {
            // Strips the leading "r" from the region part so Locale receives "TW", not "rTW".
            locale = new Locale(tag[0], tag[1].replaceFirst("^r", ""));
        }
        Locale.setDefault(locale);
        android.content.res.Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);
        configuration.setLayoutDirection(locale);
        // Layout direction follows the locale, and the caller receives a new context built from
        // the changed configuration.
        return context.createConfigurationContext(configuration);
    }

    @SuppressWarnings("deprecation")
    private static Context updateResourcesLegacy(Context context, String language) {
        String[] tag = language.split("-");
        Locale locale = tag.length == 2 ? new Locale(tag[0], tag[1].replaceFirst("^r", "")) : new Locale(language);
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        android.content.res.Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;

        // setLayoutDirection exists only from API 17, so older devices keep their current
        // direction.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLayoutDirection(locale);
        }

        // updateConfiguration changes the Resources directly, which is why the same context is
        // returned.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context;
    }
}
