/*
 * A Gson-bound model of one store: address and contact strings, coordinates as strings,
 * ImageConfig for images and the circular PDF, boxed feature flags, a primitive current flag, the
 * offered FulfillmentType list and one markdown instruction text per fulfillment type. As a
 * Parcelable it is written and rebuilt field by field, with writeToParcel and the Parcel
 * constructor sharing one fixed order that every change must keep. Each getter that returns
 * Boolean maps a missing flag to false. compareTo looks only at current, so a stable sort such as
 * Collections.sort moves current stores ahead of the rest.
 */
package com.velrivel.android.consumer.model.store;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A store as the API returns it. The store marked current sorts first; the others keep their order.
 */
public class Store implements Comparable<Store>, Parcelable {

    /**
     * Stores.findById matches against this with equals, so a store whose id is null is never found
     * there.
     */
    @SerializedName("id")
    @Expose
    private String id;

    @SerializedName("name")
    @Expose
    private String name;

    @SerializedName("address_0")
    @Expose
    private String address0;

    @SerializedName("address_1")
    @Expose
    private String address1;

    @SerializedName("address_2")
    @Expose
    private String address2;

    @SerializedName("city")
    @Expose
    private String city;

    @SerializedName("state")
    @Expose
    private String state;

    @SerializedName("postal_code")
    @Expose
    private String postalCode;

    @SerializedName("phone")
    @Expose
    private String phone;

    @SerializedName("hours")
    @Expose
    private String hours;

    @SerializedName("description_md")
    @Expose
    private String descriptionMd;

    /**
     * Kept as the string the API sends, as is longitude. It may be null and must be parsed before
     * any numeric use.
     */
    @SerializedName("latitude")
    @Expose
    private String latitude;

    @SerializedName("longitude")
    @Expose
    private String longitude;

    @SerializedName("price_mode")
    @Expose
    private String priceMode;

    /**
     * Null when the image_config key is absent. An image URL is built from its prefix, an
     * identifier and one of its size suffixes.
     */
    @SerializedName("image_config")
    @Expose
    private ImageConfig imageConfig;

    /**
     * Reuses the ImageConfig shape for the circular PDF location and is parcelled right after
     * imageConfig.
     */
    @SerializedName("circular_pdf_config")
    @Expose
    private ImageConfig circularPdfConfig;

    /**
     * Boxed, so an absent key stays null. The getter then reports it as false, and a Parcel round
     * trip keeps the null.
     */
    @SerializedName("has_address")
    @Expose
    private Boolean hasAddress;

    @SerializedName("has_products")
    @Expose
    private Boolean hasProducts;

    @SerializedName("is_selectable")
    @Expose
    private Boolean isSelectable;

    /**
     * Primitive, unlike the other flags: an absent key means false, and it is parcelled with
     * writeInt rather than writeValue. setCurrent can also change it locally, and it is the only
     * input to compareTo.
     */
    @SerializedName("current")
    @Expose
    private boolean current;

    @SerializedName("has_pickup")
    @Expose
    private Boolean hasPickup;

    @SerializedName("has_delivery")
    @Expose
    private Boolean hasDelivery;

    @SerializedName("has_drop_off")
    @Expose
    private Boolean hasDropOff;

    @SerializedName("has_drop_ship")
    @Expose
    private Boolean hasDropShip;

    @SerializedName("has_featured_products")
    @Expose
    private Boolean hasFeaturedProducts;

    @SerializedName("has_featured_clippable_offers")
    @Expose
    private Boolean hasFeaturedClippableOffers;

    @SerializedName("allow_shopping_list_crossing")
    @Expose
    private Boolean allowShoppingListCrossing;

    /**
     * Starts as an empty list. Gson sets it to null if the key is present with a JSON null, and
     * the Parcel constructor replaces it with whatever list was written, null included.
     */
    @SerializedName("fulfillment_types")
    @Expose
    private List<FulfillmentType> fulfillmentTypes = new ArrayList<>();

    /**
     * Markdown texts, one per fulfillment type (pickup, delivery, drop off, drop ship, quick
     * order). Their getters return null as is, unlike getDescription_md.
     */
    @SerializedName("pickup_order_instructions_md")
    @Expose
    private String pickupOrderInstructionsMd;

    @SerializedName("delivery_order_instructions_md")
    @Expose
    private String deliveryOrderInstructionsMd;

    @SerializedName("drop_off_order_instructions_md")
    @Expose
    private String dropOffOrderInstructionsMd;

    @SerializedName("drop_ship_order_instructions_md")
    @Expose
    private String dropShipOrderInstructionsMd;

    @SerializedName("quick_order_order_instructions_md")
    @Expose
    private String quickOrderOrderInstructionsMd;

    /**
     * One boxed flag per fulfillment type. Each of the five getters below maps a null to false.
     */
    @SerializedName("allow_order_change_by_customer_pick_up")
    @Expose
    private Boolean allowOrderChangeByCustomerPickUp;

    @SerializedName("allow_order_change_by_customer_delivery")
    @Expose
    private Boolean allowOrderChangeByCustomerDelivery;

    @SerializedName("allow_order_change_by_customer_drop_off")
    @Expose
    private Boolean allowOrderChangeByCustomerDropOff;

    @SerializedName("allow_order_change_by_customer_drop_ship")
    @Expose
    private Boolean allowOrderChangeByCustomerDropShip;

    @SerializedName("allow_order_change_by_customer_quick_order")
    @Expose
    private Boolean allowOrderChangeByCustomerQuickOrder;

    /**
     * Android uses this to rebuild a Store from a Parcel. Stores reaches it through
     * createTypedArrayList, and it returns a new Store for each entry.
     */
    public static final Parcelable.Creator<Store> CREATOR = new Parcelable.Creator<Store>() {
        @Override
        public Store createFromParcel(Parcel source) {
            return new Store(source);
        }

        @Override
        public Store[] newArray(int size) {
            return new Store[size];
        }
    };

    public Store() {
    }

    /**
     * Must read in exactly the writeToParcel order: 14 strings, two ImageConfig parcelables, three
     * nullable Booleans, current as an int, seven more Booleans, the fulfillment list, five
     * instruction strings, then five Booleans. One missed or reordered step shifts every later
     * field.
     */
    protected Store(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.address0 = in.readString();
        this.address1 = in.readString();
        this.address2 = in.readString();
        this.city = in.readString();
        this.state = in.readString();
        this.postalCode = in.readString();
        this.phone = in.readString();
        this.hours = in.readString();
        this.descriptionMd = in.readString();
        this.latitude = in.readString();
        this.longitude = in.readString();
        this.priceMode = in.readString();
        // A null written by writeParcelable comes back as null. The ImageConfig loader lets
        // readParcelable find its CREATOR.
        this.imageConfig = in.readParcelable(ImageConfig.class.getClassLoader());
        this.circularPdfConfig = in.readParcelable(ImageConfig.class.getClassLoader());
        // readValue keeps all three states of a boxed Boolean, so true, false and null each
        // survive the round trip.
        this.hasAddress = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.hasProducts = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.isSelectable = (Boolean) in.readValue(Boolean.class.getClassLoader());
        // Any non-zero int is true. This matches the 1 or 0 that writeToParcel writes for current.
        this.current = in.readInt() != 0;
        this.hasPickup = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.hasDelivery = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.hasDropOff = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.hasDropShip = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.hasFeaturedProducts = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.hasFeaturedClippableOffers = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.allowShoppingListCrossing = (Boolean) in.readValue(Boolean.class.getClassLoader());
        // Rebuilds each entry with FulfillmentType.CREATOR. A list written as null comes back as
        // null.
        this.fulfillmentTypes = in.createTypedArrayList(FulfillmentType.CREATOR);
        this.pickupOrderInstructionsMd = in.readString();
        this.deliveryOrderInstructionsMd = in.readString();
        this.dropOffOrderInstructionsMd = in.readString();
        this.dropShipOrderInstructionsMd = in.readString();
        this.quickOrderOrderInstructionsMd = in.readString();
        this.allowOrderChangeByCustomerPickUp = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.allowOrderChangeByCustomerDelivery = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.allowOrderChangeByCustomerDropOff = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.allowOrderChangeByCustomerDropShip = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.allowOrderChangeByCustomerQuickOrder = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order of writes here defines the Parcel layout. A new field must go in at the same
     * position in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.address0);
        dest.writeString(this.address1);
        dest.writeString(this.address2);
        dest.writeString(this.city);
        dest.writeString(this.state);
        dest.writeString(this.postalCode);
        dest.writeString(this.phone);
        dest.writeString(this.hours);
        dest.writeString(this.descriptionMd);
        dest.writeString(this.latitude);
        dest.writeString(this.longitude);
        dest.writeString(this.priceMode);
        // flags are passed on to each ImageConfig, which passes them to its own Suffixes.
        dest.writeParcelable(this.imageConfig, flags);
        dest.writeParcelable(this.circularPdfConfig, flags);
        dest.writeValue(this.hasAddress);
        dest.writeValue(this.hasProducts);
        dest.writeValue(this.isSelectable);
        // Written as 1 or 0 with writeInt because the field is primitive. The constructor reads it
        // back with readInt at this same position.
        dest.writeInt(this.current ? 1 : 0);
        dest.writeValue(this.hasPickup);
        dest.writeValue(this.hasDelivery);
        dest.writeValue(this.hasDropOff);
        dest.writeValue(this.hasDropShip);
        dest.writeValue(this.hasFeaturedProducts);
        dest.writeValue(this.hasFeaturedClippableOffers);
        dest.writeValue(this.allowShoppingListCrossing);
        dest.writeTypedList(this.fulfillmentTypes);
        dest.writeString(this.pickupOrderInstructionsMd);
        dest.writeString(this.deliveryOrderInstructionsMd);
        dest.writeString(this.dropOffOrderInstructionsMd);
        dest.writeString(this.dropShipOrderInstructionsMd);
        dest.writeString(this.quickOrderOrderInstructionsMd);
        dest.writeValue(this.allowOrderChangeByCustomerPickUp);
        dest.writeValue(this.allowOrderChangeByCustomerDelivery);
        dest.writeValue(this.allowOrderChangeByCustomerDropOff);
        dest.writeValue(this.allowOrderChangeByCustomerDropShip);
        dest.writeValue(this.allowOrderChangeByCustomerQuickOrder);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAddress0() {
        return address0;
    }

    public String getAddress1() {
        return address1;
    }

    public String getAddress2() {
        return address2;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public String getPhone() {
        return phone;
    }

    public String getHours() {
        return hours;
    }

    /**
     * Turns a missing description into the empty string. The other text getters in this class
     * return null as is.
     */
    public String getDescription_md() {
        if (descriptionMd == null) {
            return "";
        }
        return descriptionMd;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getPriceMode() {
        return priceMode;
    }

    public ImageConfig getImageConfig() {
        return imageConfig;
    }

    public ImageConfig getCircularPdfConfig() {
        return circularPdfConfig;
    }

    /**
     * Maps an absent flag to false. The return type stays Boolean, but the value returned is never
     * null. The same pattern repeats in every Boolean getter below.
     */
    public Boolean getHasAddress() {
        if (hasAddress == null) {
            return false;
        }
        return hasAddress;
    }

    public Boolean getHasProducts() {
        if (hasProducts == null) {
            return false;
        }
        return hasProducts;
    }

    public Boolean getIsSelectable() {
        if (isSelectable == null) {
            return false;
        }
        return isSelectable;
    }

    public boolean getCurrent() {
        return current;
    }

    /**
     * Does not reorder any list already sorted with compareTo. Sort again after changing current.
     */
    public void setCurrent(boolean current) {
        this.current = current;
    }

    public Boolean getHasPickup() {
        if (hasPickup == null) {
            return false;
        }
        return hasPickup;
    }

    public Boolean getHasDelivery() {
        if (hasDelivery == null) {
            return false;
        }
        return hasDelivery;
    }

    public Boolean getHasDropOff() {
        if (hasDropOff == null) {
            return false;
        }
        return hasDropOff;
    }

    public Boolean getHasDropShip() {
        if (hasDropShip == null) {
            return false;
        }
        return hasDropShip;
    }

    public Boolean getHasFeaturedProducts() {
        if (hasFeaturedProducts == null) {
            return false;
        }
        return hasFeaturedProducts;
    }

    public Boolean getHasFeaturedClippableOffers() {
        if (hasFeaturedClippableOffers == null) {
            return false;
        }
        return hasFeaturedClippableOffers;
    }

    public Boolean getAllowShoppingListCrossing() {
        if (allowShoppingListCrossing == null) {
            return false;
        }
        return allowShoppingListCrossing;
    }

    /**
     * Returns the field itself, not a copy. It may be null after a JSON null or a Parcel round
     * trip of a null list.
     */
    public List<FulfillmentType> getFulfillmentTypes() {
        return fulfillmentTypes;
    }

    public String getPickupOrderInstructionsMd() {
        return pickupOrderInstructionsMd;
    }

    public String getDeliveryOrderInstructionsMd() {
        return deliveryOrderInstructionsMd;
    }

    public String getDropOffOrderInstructionsMd() {
        return dropOffOrderInstructionsMd;
    }

    public String getDropShipOrderInstructionsMd() {
        return dropShipOrderInstructionsMd;
    }

    public String getQuickOrderOrderInstructionsMd() {
        return quickOrderOrderInstructionsMd;
    }

    public Boolean getAllowOrderChangeByCustomerPickUp() {
        if (allowOrderChangeByCustomerPickUp == null) {
            return false;
        }
        return allowOrderChangeByCustomerPickUp;
    }

    public Boolean getAllowOrderChangeByCustomerDelivery() {
        if (allowOrderChangeByCustomerDelivery == null) {
            return false;
        }
        return allowOrderChangeByCustomerDelivery;
    }

    public Boolean getAllowOrderChangeByCustomerDropOff() {
        if (allowOrderChangeByCustomerDropOff == null) {
            return false;
        }
        return allowOrderChangeByCustomerDropOff;
    }

    public Boolean getAllowOrderChangeByCustomerDropShip() {
        if (allowOrderChangeByCustomerDropShip == null) {
            return false;
        }
        return allowOrderChangeByCustomerDropShip;
    }

    public Boolean getAllowOrderChangeByCustomerQuickOrder() {
        if (allowOrderChangeByCustomerQuickOrder == null) {
            return false;
        }
        return allowOrderChangeByCustomerQuickOrder;
    }

    @Override
    public int compareTo(Store other) {
        // The arguments are swapped so that true sorts before false. If this store is current and
        // other is not, Boolean.compare(false, true) is -1, so this store comes first. Any two
        // stores with the same current value compare as 0.
        return Boolean.compare(other.current, current);
    }
}
