/*
 * Reads app settings from sooners.properties through PropertiesReader and turns them into ready
 * values: service base URIs, keys and IDs, splash options and on/off flags. Every getter takes a
 * Context, builds a new PropertiesReader and reads the file again, so this class keeps nothing
 * between calls. A missing key mostly comes back as an empty string or false. getValue, appKey for
 * types other than API and ASSET, and apiUri for WORDPRESS without a url return null instead.
 * apiUri also reads the current environment and the stored store configuration from Preferences.
 */
package com.velrivel.android.consumer.api.utils;

import android.content.Context;

import androidx.annotation.NonNull;

import com.velrivel.android.consumer.model.store.configuration.Configuration;
import com.velrivel.android.consumer.utils.Preferences;
import com.velrivel.android.consumer.utils.PropertiesReader;
import com.google.gson.JsonObject;

import java.util.Properties;

import okhttp3.Cache;

public class AppProperties {

    /**
     * Property keys looked up in sooners.properties; PRE_PROD_API replaces API_URI for API and
     * API_2 when the current environment is pre-production.
     */
    public static final String API_URI          = "api_environment";
    public static final String API_KEY          = "api_key";
    public static final String API_VERSION      = "api_version";
    public static final String API_BUILD        = "api_build";
    public static final String ASSET_URI        = "asset_environment";
    public static final String ASSET_KEY        = "asset_key";
    public static final String PRE_PROD_API     = "pre_prod_api";

    /**
     * Selects which base URI apiUri builds: API and API_2 share the same base keys and differ only
     * in the path suffix, ASSET uses asset_environment, and WORDPRESS comes from the stored store
     * configuration.
     */
    public enum VelrivelURIType {
        API,
        ASSET,
        API_2,
        WORDPRESS
    }

    /**
     * Builds an OkHttp disk cache in the app cache directory, capped at 10 * 1024 * 1024 =
     * 10,485,760 bytes; each call creates a new Cache object over the same directory.
     */
    public static Cache okhttpCache(final Context context) {
        return new Cache(context.getCacheDir(), 10 * 1024 * 1024);
    }

    public static String apiUri(@NonNull final Context context, @NonNull final VelrivelURIType type) {
        final Properties properties = new PropertiesReader(context).getProperties("sooners.properties");
        String uri = "";
        if(type == VelrivelURIType.API) {
            // Only the exact string "pre-production" switches to pre_prod_api; if that key is
            // absent the result stays "" rather than falling back to api_environment.
            if(Preferences.getCurrentEnv(context) != null && Preferences.getCurrentEnv(context).equals("pre-production")) {
                if (properties.containsKey(PRE_PROD_API)) {
                    // The suffix depends only on whether api_version is non-empty, and its value
                    // is not inserted: a base B becomes B + "/1/" for any non-empty api_version,
                    // and stays B when api_version is empty or missing.
                    uri = properties.getProperty(PRE_PROD_API) + (apiVersion(context).isEmpty() ? "" : "/1/");
                }
            } else if (properties.containsKey(API_URI)) {
                uri = properties.getProperty(API_URI) + (apiVersion(context).isEmpty() ? "" : "/1/");
            }
        } else if (type == VelrivelURIType.ASSET) {
            if (properties.containsKey(ASSET_URI)) {
                uri = properties.getProperty(ASSET_URI) + (apiVersion(context).isEmpty() ? "" : "/1/");
            }
        } else if(type == VelrivelURIType.API_2) {
            if(Preferences.getCurrentEnv(context) != null && Preferences.getCurrentEnv(context).equals("pre-production")) {
                if (properties.containsKey(PRE_PROD_API)) {
                    uri = properties.getProperty(PRE_PROD_API) + (apiVersion(context).isEmpty() ? "" : "/2/");
                }
            } else if (properties.containsKey(API_URI)) {
                uri = properties.getProperty(API_URI) + (apiVersion(context).isEmpty() ? "" : "/2/");
            }
        } else if (type == VelrivelURIType.WORDPRESS) {
            // The WordPress base comes from the store configuration saved in Preferences, not from
            // the properties file; JSON holding wordpress.url U yields U +
            // "/wp-json/velrivel/v1/".
            Configuration storeConfiguration = Preferences.getStoreConfiguration(context);
            JsonObject config = storeConfiguration != null ? storeConfiguration.getJson() : null;
            if (config != null && config.has("wordpress")) {
                JsonObject wordPress = config.getAsJsonObject("wordpress");
                if(wordPress != null && wordPress.has("url")){
                    String wordPressUrl = wordPress.get("url").getAsString();
                    uri = wordPressUrl + "/wp-json/velrivel/v1/";
                    return uri;
                }
            }
            // A missing configuration, wordpress object or url gives null here, where the other
            // types give "".
            return null;
        } else {
            // Reached only with a null type, since each enum constant has its own branch.
            return null;
        }
        return uri;
    }

    /**
     * Returns api_key for API and asset_key for ASSET, "" when that key is absent, and null for
     * API_2, WORDPRESS or a null type.
     */
    public static String appKey(@NonNull final Context context, @NonNull final VelrivelURIType type) {
        final Properties properties = new PropertiesReader(context).getProperties("sooners.properties");

        if (type == VelrivelURIType.API) {
            return properties.containsKey(API_KEY) ? properties.getProperty(API_KEY) : "";
        } else if (type == VelrivelURIType.ASSET) {
            return properties.containsKey(ASSET_KEY) ? properties.getProperty(ASSET_KEY) : "";
        }
        return null;
    }

    /**
     * Generic lookup for any key; unlike the named getters, an absent key yields null rather than
     * a default.
     */
    public static String getValue (@NonNull final Context context,  String key) {
        final Properties properties = new PropertiesReader(context).getProperties("sooners.properties");
        return properties.containsKey(key) ? properties.getProperty(key) : null;
    }

    /**
     * Returns "" when api_version is missing; apiUri treats "" as no version and leaves the path
     * suffix off.
     */
    public static String apiVersion(@NonNull final Context context) {
        final Properties properties = new PropertiesReader(context).getProperties("sooners.properties");
        return properties.containsKey(API_VERSION) ? properties.getProperty(API_VERSION) : "";
    }

    public static String apiBuild(@NonNull final Context context) {
        final Properties properties = new PropertiesReader(context).getProperties("sooners.properties");
        return properties.containsKey(API_BUILD) ? properties.getProperty(API_BUILD) : "";
    }

    public static String trackerId(@NonNull final Context context) {
        final Properties properties = new PropertiesReader(context).getProperties("sooners.properties");
        return properties.containsKey("analytics_id") ? properties.getProperty("analytics_id") : "";
    }

    public static String firebaseAppId(@NonNull final Context context) {
        final Properties properties = new PropertiesReader(context).getProperties("sooners.properties");
        return properties.containsKey("firebase_app_id") ? properties.getProperty("firebase_app_id") : "";
    }

    /**
     * Defaults to true when use_firebase is absent; when it is present, Boolean.valueOf is true
     * only for "true" in any letter case, so any other text turns it off.
     */
    public static boolean useFirebase(@NonNull final Context context) {
        final Properties properties = new PropertiesReader(context).getProperties("sooners.properties");
        return properties.containsKey("use_firebase") ? Boolean.valueOf(properties.getProperty("use_firebase")) : true;
    }

    public static String firebaseApiKey(@NonNull final Context context) {
        final Properties properties = new PropertiesReader(context).getProperties("sooners.properties");
        return properties.containsKey("firebas_api_key") ? properties.getProperty("firebas_api_key") : "";
    }

    public static String splashBackground(@NonNull final Context context) {
        final Properties properties = new PropertiesReader(context).getProperties("sooners.properties");
        return properties.containsKey("splash_background") ? properties.getProperty("splash_background") : "";
    }

    public static String splashLogo(@NonNull final Context context) {
        final Properties properties = new PropertiesReader(context).getProperties("sooners.properties");
        return properties.containsKey("splash_logo") ? properties.getProperty("splash_logo") : "";
    }

    public static String splashColorBackgroundValue(@NonNull final Context context) {
        final Properties properties = new PropertiesReader(context).getProperties("sooners.properties");
        return properties.containsKey("color_background_value") ? properties.getProperty("color_background_value") : "";
    }

    public static Boolean splashColorBackground(@NonNull final Context context) {
        final Properties properties = new PropertiesReader(context).getProperties("sooners.properties");
        // Boolean.valueOf never returns null, so value is null only when color_background is
        // missing, and the result is then false.
        Boolean value = properties.containsKey("color_background") ? Boolean.valueOf(properties.getProperty("color_background")) : null;
        return value != null ? value : false;
    }

    /**
     * Returns false for a null context or a missing store_selector key; otherwise true only when
     * the value reads "true", ignoring case.
     */
    public static Boolean storeSelectorRequired(@NonNull final Context context) {
        if (context != null) {
            final Properties properties = new PropertiesReader(context).getProperties("sooners.properties");
            Boolean value = properties.containsKey("store_selector") ? Boolean.valueOf(properties.getProperty("store_selector")) : null;
            return value != null ? value : false;
        }
        else
            return false;
    }

    /**
     * Same rules as storeSelectorRequired, applied to the hideStoreTitle key.
     */
    public static Boolean hideStoreTitle(@NonNull final Context context) {
        if (context != null) {
            final Properties properties = new PropertiesReader(context).getProperties("sooners.properties");
            Boolean value = properties.containsKey("hideStoreTitle") ? Boolean.valueOf(properties.getProperty("hideStoreTitle")) : null;
            return value != null ? value : false;
        }
        else
            return false;
    }

    /**
     * Same rules as storeSelectorRequired, applied to the hideCategoriesCount key.
     */
    public static Boolean hideCategoriesCount(@NonNull final Context context) {
        if (context != null) {
            final Properties properties = new PropertiesReader(context).getProperties("sooners.properties");
            Boolean value = properties.containsKey("hideCategoriesCount") ? Boolean.valueOf(properties.getProperty("hideCategoriesCount")) : null;
            return value != null ? value : false;
        }
        else
            return false;
    }

    /**
     * An empty or missing asset_key falls back to "velrivel", unlike appKey(ASSET), which returns
     * "".
     */
    public static String assetKey(@NonNull final Context context) {
        final Properties properties = new PropertiesReader(context).getProperties("sooners.properties");
        String key = properties.containsKey("asset_key") ? properties.getProperty("asset_key") : "";
        return key.isEmpty() ? "velrivel" : key;
    }

    public static String facebookAppId(@NonNull final Context context) {
        final Properties properties = new PropertiesReader( context ).getProperties( "sooners.properties" );
        return properties.containsKey("facebook_app_id") ? properties.getProperty("facebook_app_id") : "";
    }

    public static String onesignalAppId(@NonNull final Context context) {
        final Properties properties = new PropertiesReader( context ).getProperties( "sooners.properties" );
        return properties.containsKey("onesignal_app_id") ? properties.getProperty("onesignal_app_id") : "";
    }
}
