/*
 * Holds the store configuration in two forms: typed fields that Gson fills from known keys, and
 * the raw JsonObject in json. The typed getters return those fields, and some map a missing
 * Boolean to false. isRecipe and friendlyNameFromConfig walk nested objects in json through child.
 * json must be set before they can return anything but false or null, since a null json
 * short-circuits both.
 */
package com.velrivel.android.consumer.model.store.configuration;

import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The store configuration (camelCase keys). StoreConfigurationDeserializer fills the fields it reads
 * and keeps the whole object in json, which screens read for the keys that have no field here.
 */
public class Configuration {

    @SerializedName("siteTitle")
    @Expose
    private String siteTitle;

    /**
     * Typed as a String, not a flag, so its text is returned exactly as the API sent it.
     */
    @SerializedName("enableCouponClipping")
    @Expose
    private String enableCouponClipping;

    @SerializedName("hasSubstitutions")
    @Expose
    private Boolean hasSubstitutions;

    @SerializedName("shoppingListGroupBy")
    @Expose
    private String shoppingListGroupBy;

    /**
     * Primitive, so an absent key leaves false. The boxed flags instead rely on their getters to
     * map null to false.
     */
    @SerializedName("mobileDisableStoreTitle")
    @Expose
    private boolean mobileDisableStoreTitle;

    @SerializedName("disableGuestMode")
    @Expose
    private Boolean disableGuestMode;

    @SerializedName("mailingList")
    @Expose
    private MailingList mailingList;

    @SerializedName("storeCard")
    @Expose
    private StoreCard storeCard;

    @SerializedName("mobileUrls")
    @Expose
    private List<MobileUrl> mobileUrls = new ArrayList<>();

    /**
     * Not annotated, so Gson binding leaves it null. setJson is the only shown way to fill it.
     */
    private JsonObject json;

    public Configuration() {
    }

    public String getSiteTitle() {
        return siteTitle;
    }

    public String getEnableCouponClipping() {
        return enableCouponClipping;
    }

    /**
     * Maps an absent value to false, so the returned Boolean is never null.
     */
    public Boolean getHasSubstitutions() {
        if (hasSubstitutions == null) {
            return false;
        }
        return hasSubstitutions;
    }

    public String getShoppingListGroupBy() {
        return shoppingListGroupBy;
    }

    public boolean getMobileDisableStoreTitle() {
        return mobileDisableStoreTitle;
    }

    public Boolean getDisableGuestMode() {
        if (disableGuestMode == null) {
            return false;
        }
        return disableGuestMode;
    }

    public MailingList getMailingList() {
        return mailingList;
    }

    public StoreCard getStoreCard() {
        return storeCard;
    }

    public List<MobileUrl> getMobileUrls() {
        return mobileUrls;
    }

    public JsonObject getJson() {
        return json;
    }

    public void setJson(JsonObject json) {
        this.json = json;
    }

    public MobileUrl getMobileUrlByIdentifier(String identifier) {
        if (mobileUrls != null) {
            for (MobileUrl mobileUrl : mobileUrls) {
                // Entries with a null identifier are skipped. A null argument never matches,
                // because equals(null) is false, and the first matching entry is returned.
                if (mobileUrl.getIdentifier() != null && mobileUrl.getIdentifier().equals(identifier)) {
                    return mobileUrl;
                }
            }
        }
        return null;
    }

    /**
     * Whether the recipes module is on (modules.recipes.enabled).
     */
    public boolean isRecipe() {
        JsonObject recipes = child(child(json, "modules"), "recipes");
        // Each check guards the next, so getAsBoolean only runs on a primitive.
        // {"modules":{"recipes":{"enabled":true}}} gives true. A string "true" also counts, since
        // getAsBoolean parses strings, but a number 1 gives false. A missing modules, a non-object
        // recipes or a null json all give false.
        return recipes != null && recipes.has("enabled") && recipes.get("enabled").isJsonPrimitive() && recipes.get("enabled").getAsBoolean();
    }

    /**
     * The name the configuration gives a menu item (mobileMenuConfig.override.<key>), or null.
     */
    public String friendlyNameFromConfig(String key) {
        JsonObject override = child(child(json, "mobileMenuConfig"), "override");
        // getAsString renders numbers and booleans as text, so an override of 5 yields "5". A JSON
        // null value is not a primitive and gives null, as does a missing key.
        return override != null && override.has(key) && override.get(key).isJsonPrimitive() ? override.get(key).getAsString() : null;
    }

    /**
     * Returns the named member only when it is a JSON object, and otherwise null. A null parent is
     * accepted, so two calls can be nested with no check between them.
     */
    private static JsonObject child(JsonObject parent, String key) {
        return parent != null && parent.has(key) && parent.get(key).isJsonObject() ? parent.getAsJsonObject(key) : null;
    }

    /**
     * The mailing list sign-up of the store configuration.
     */
    public static class MailingList {
        /**
         * Primitive, so an absent enabled key reads as false.
         */
        @SerializedName("enabled")
        @Expose
        private boolean enabled;
        @SerializedName("title")
        @Expose
        private String title;

        public boolean getEnabled() {
            return enabled;
        }

        public String getTitle() {
            return title;
        }
    }
}
