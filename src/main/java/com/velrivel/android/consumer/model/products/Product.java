/*
 * Holds one catalog product as Gson reads it from JSON, plus local state about the user's shopping
 * list, and carries it between Android components as a Parcelable. Fields marked @Expose map to
 * the JSON key in their @SerializedName. The unannotated fields, such as isInTheList,
 * quantityInTheList, varieties and userProductVarieties, are filled by callers through setters.
 * Many getters turn a null field into an empty string, 0.0 or false, so callers can use the value
 * without a null check. The quantity methods match this product's id against ShoppingListItems or
 * OrderItems, and sum over matches when hasVarieties is true. writeToParcel and the Parcel
 * constructor must handle fields in exactly the same order, because a Parcel is read back strictly
 * in sequence.
 */
package com.velrivel.android.consumer.model.products;

import android.os.Parcel;
import android.os.Parcelable;

import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.model.orders.OrderItem;
import com.velrivel.android.consumer.model.orders.OrderItems;
import com.velrivel.android.consumer.model.shopping.listitems.ShoppingListItem;
import com.velrivel.android.consumer.model.shopping.listitems.ShoppingListItems;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Mutable model: no field is final, and every list getter returns the field itself, so a caller
 * that changes a returned list changes this product.
 */
public class Product implements Parcelable {
    @Expose
    @SerializedName("id")
    private String id;
    @Expose
    @SerializedName("store_id")
    private String storeId;
    /**
     * A product can sit in several departments, so this key maps to a list. The empty default
     * means a product built through the no-argument constructor keeps an empty list when the key
     * is absent. This field is not written to the Parcel, so a copy rebuilt from a Parcel also
     * starts with the empty list.
     */
    @Expose
    @SerializedName("department_id")
    private List<String> departmentId = new ArrayList<>();
    @Expose
    @SerializedName("identifier")
    private String identifier;
    @Expose
    @SerializedName("images")
    private List<Image> images = new ArrayList<>();
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("location")
    private String location;
    @Expose
    @SerializedName("shopper_location")
    private String shopperLocation;
    @Expose
    @SerializedName("size")
    private String size;
    @Expose
    @SerializedName("product_size")
    private String product_size;
    @Expose
    @SerializedName("quantity_minimum")
    private Double quantityMinimum;
    @Expose
    @SerializedName("quantity_maximum")
    private Double quantityMaximum;
    @Expose
    @SerializedName("quantity_step")
    private Double quantityStep;
    @Expose
    @SerializedName("quantity_label")
    private String quantityLabel;
    @Expose
    @SerializedName("quantity_label_singular")
    private String quantityLabelSingular;
    @Expose
    @SerializedName("quantity_size_ratio_description")
    private String quantity_size_ratio_description;
    @Expose
    @SerializedName("price")
    private String price;
    @Expose
    @SerializedName("cover_image")
    private String coverImage;
    @Expose
    @SerializedName("status")
    private String status;
    @Expose
    @SerializedName("is_favorite")
    private Boolean isFavorite;
    /**
     * Kept as a raw JsonArray rather than typed objects. It crosses a Parcel as its JSON text and
     * is parsed back in the Parcel constructor.
     */
    @Expose
    @SerializedName("offers")
    private JsonArray offers;
    @Expose
    @SerializedName("substitution_type_id")
    private String substitutionTypeId;
    @Expose
    @SerializedName("offer_sale_price")
    private String offerSalePrice;
    /**
     * Raw JSON object with no typed model. It is not written to the Parcel, so a product rebuilt
     * from a Parcel has null here.
     */
    @Expose
    @SerializedName("sale_offer")
    private JsonObject saleOffer;
    @Expose
    @SerializedName("sale_price")
    private String salePrice;
    @Expose
    @SerializedName("sale_price_md")
    private String salePriceMd;
    private JsonObject Nutrition;
    @Expose
    @SerializedName("quantity_initial")
    private Double quantity_initial;
    /**
     * Each nutrition entry stays a raw JsonObject. The whole list crosses a Parcel as a single
     * Gson JSON string.
     */
    @Expose
    @SerializedName("nutritions")
    private List<JsonObject> nutritions = new ArrayList<>();
    @Expose
    @SerializedName("is_weight_required")
    private Boolean isWeightRequired;
    @Expose
    @SerializedName("description")
    private String description;
    @Expose
    @SerializedName("warnings")
    private String warnings;
    @Expose
    @SerializedName("directions")
    private String directions;
    @Expose
    @SerializedName("ingredients")
    private String ingredients;
    @Expose
    @SerializedName("showcase_department_id")
    private String showcaseDepartmentId;
    @Expose
    @SerializedName("fulfillment_type_id")
    private String fulfillmentTypeId;
    @Expose
    @SerializedName("barcode")
    private String barcode;
    @Expose
    @SerializedName("upc")
    private String upc;
    @Expose
    @SerializedName("is_place_holder_cover_image")
    private Boolean isPlaceHolderCoverImage;
    @Expose
    @SerializedName("note")
    private String note;
    @Expose
    @SerializedName("base_price")
    private Double basePrice;
    private boolean isInTheList;
    /**
     * The stored list quantity, returned by the quantity methods when the product has no
     * varieties. It is a primitive, so it starts at 0.
     */
    private double quantityInTheList;
    private String shoppingListItemId;
    private String shoppingListId;
    private boolean currentlySelected;
    private String departmentName;
    /**
     * Together with userProductVarieties, this list decides hasVarieties. That switches the
     * quantity methods from the single stored value to summing matching list or order items.
     */
    private List<Variety> varieties = new ArrayList<Variety>();
    @Expose
    @SerializedName("clippable_offer")
    private ClippableOffer clippableOffer;
    @Expose
    @SerializedName("sale_start_date")
    private String saleStartDate;
    @Expose
    @SerializedName("sale_finish_date")
    private String saleFinishDate;
    @Expose
    @SerializedName("sale_price_disclaimer")
    private String salePriceDisclaimer;
    @Expose
    @SerializedName("sale_configuration_type")
    private String saleConfigurationType;
    @Expose
    @SerializedName("price_disclaimer")
    private String priceDisclaimer;
    @Expose
    @SerializedName("offer_unit_price")
    private String offerUnitPrice;
    @Expose
    @SerializedName("unit_price")
    private String unitPrice;
    @Expose
    @SerializedName("reference_id")
    private String reference_id;
    @Expose
    @SerializedName("fulfillment_location")
    private String fulfillment_location;
    @Expose
    @SerializedName("tax_class_label")
    private String tax_class_label;
    @Expose
    @SerializedName("substitution_type_ids")
    private List<String> substitution_type_ids = new ArrayList<>();
    @Expose
    @SerializedName("slot_message")
    private List<String> slot_message = new ArrayList<>();
    @Expose
    @SerializedName("status_id")
    private String status_id;
    @Expose
    @SerializedName("quantity_on_hand_label")
    private String quantity_on_hand_label;
    @Expose
    @SerializedName("sale_configuration_type_id")
    private String sale_configuration_type_id;
    /**
     * Raw JSON object describing varieties. Any entry makes hasVarieties true even when the
     * varieties list is empty. It crosses a Parcel as JSON text, and an empty string is written
     * when there is no object.
     */
    private JsonObject userProductVarieties;
    private boolean isAd;
    private String interactionTrackUrl;
    private boolean isEmpty;
    @Expose
    @SerializedName("has_featured_offer")
    private Boolean has_featured_offer;
    @Expose
    @SerializedName("allow_user_product_notes")
    private Boolean allow_user_product_notes;
    /**
     * Boxed so a missing key stays null, and getQuantityOnHand returns that null. After a Parcel
     * round trip, though, a null becomes 0, because writeToParcel writes 0 for null.
     */
    @Expose
    @SerializedName("quantity_on_hand")
    private Integer quantity_on_hand;
    private String trackUrl;
    @Expose
    @SerializedName("call_out")
    private String call_out;

    /**
     * Gson can create instances through this no-argument constructor, so the field initializers
     * run and the list fields start empty rather than null.
     */
    public Product() {}

    /**
     * Returns an empty string for a missing id. The quantity methods compare this value with item
     * product ids, so a product with no id matches only items whose product id is also an empty
     * string.
     */
    public String getId() {
        if (id == null) {
            return "";
        }
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStoreId() {
        if (storeId == null) {
            return "";
        }
        return storeId;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public List<String> getDepartmentId() {
        return departmentId;
    }

    public void setDepartmentId(List<String> departmentId) {
        this.departmentId = departmentId;
    }

    public List<JsonObject> getNutritions() {
        return nutritions;
    }

    public void setNutritions(List<JsonObject> nutritions) {
        this.nutritions = nutritions;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public List<Image> getImages() {
        return images;
    }

    public void setImages(List<Image> images) {
        this.images = images;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getProductSize() {
        return product_size;
    }

    public void setProductSize(String product_size) {
        this.product_size = product_size;
    }

    /**
     * Returns 0.0 in place of a null minimum. The maximum, initial and step getters below follow
     * the same rule, so callers doing arithmetic on them never unbox a null.
     */
    public Double getQuantityMinimum() {
        if (quantityMinimum == null) {
            return 0.0;
        }
        return quantityMinimum;
    }

    public void setQuantityMinimum(Double quantityMinimum) {
        this.quantityMinimum = quantityMinimum;
    }

    public Double getQuantityMaximum() {
        if (quantityMaximum == null) {
            return 0.0;
        }
        return quantityMaximum;
    }

    public void setQuantityMaximum(Double quantityMaximum) {
        this.quantityMaximum = quantityMaximum;
    }

    public Double getQuantityInitial() {
        if (quantity_initial == null) {
            return 0.0;
        }
        return quantity_initial;
    }

    public void setQuantityInitial(Double quantity_initial) {
        this.quantity_initial = quantity_initial;
    }

    public Double getQuantityStep() {
        if (quantityStep == null) {
            return 0.0;
        }
        return quantityStep;
    }

    public void setQuantityStep(Double quantityStep) {
        this.quantityStep = quantityStep;
    }

    public String getQuantityLabel() {
        if (quantityLabel == null) {
            return "";
        }
        return quantityLabel;
    }

    public void setQuantityLabel(String quantityLabel) {
        this.quantityLabel = quantityLabel;
    }

    public String getQuantityLabelSingular() {
        if (quantityLabelSingular == null) {
            return "";
        }
        return quantityLabelSingular;
    }

    public void setQuantityLabelSingular(String quantityLabelSingular) {
        this.quantityLabelSingular = quantityLabelSingular;
    }

    public String getQuantitySizeRatioDescription() {
        return quantity_size_ratio_description;
    }

    public void setQuantitySizeRatioDescription(String quantity_size_ratio_description) {
        this.quantity_size_ratio_description = quantity_size_ratio_description;
    }

    /**
     * A missing flag reads as false. getIsFavorite, getPlaceHolderCoverImage, getHasFeaturedOffer
     * and getAllowUserProductNotes use the same default.
     */
    public Boolean getIsWeightRequired() {
        if (isWeightRequired == null) {
            return false;
        }
        return isWeightRequired;
    }

    public void setIsWeightRequired(Boolean isWeightRequired) {
        this.isWeightRequired = isWeightRequired;
    }

    public String getPrice() {
        if (price == null) {
            return "";
        }
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getCoverImage() {
        return coverImage;
    }

    public void setCoverImage(String coverImage) {
        this.coverImage = coverImage;
    }

    public String getUpc() {
        if (upc == null) {
            return "";
        }
        return upc;
    }

    public void setUpc(String upc) {
        this.upc = upc;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public List<String> getSlot_message() {
        return slot_message;
    }

    public void setSlot_message(List<String> slot_message) {
        this.slot_message = slot_message;
    }

    public Boolean getIsFavorite() {
        if (isFavorite == null) {
            return false;
        }
        return isFavorite;
    }

    public void setIsFavorite(Boolean isFavorite) {
        this.isFavorite = isFavorite;
    }

    public String getSubstitutionTypeId() {
        return substitutionTypeId;
    }

    public void setSubstitutionTypeId(String substitutionTypeId) {
        this.substitutionTypeId = substitutionTypeId;
    }

    public String getOfferSalePrice() {
        if (offerSalePrice == null) {
            return "";
        }
        return offerSalePrice;
    }

    public void setOfferSalePrice(String offerSalePrice) {
        this.offerSalePrice = offerSalePrice;
    }

    public String getSalePrice() {
        if (salePrice == null) {
            return "";
        }
        return salePrice;
    }

    public void setSalePrice(String salePrice) {
        this.salePrice = salePrice;
    }

    public String getSalePriceMd() {
        if (salePriceMd == null) {
            return "";
        }
        return salePriceMd;
    }

    public void setSalePriceMd(String salePriceMd) {
        this.salePriceMd = salePriceMd;
    }

    public ClippableOffer getClippableOffer() {
        return clippableOffer;
    }

    public void setClippableOffer(ClippableOffer clippableOffer) {
        this.clippableOffer = clippableOffer;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getWarnings() {
        return warnings;
    }

    public void setWarnings(String warnings) {
        this.warnings = warnings;
    }

    public String getDirections() {
        return directions;
    }

    public void setDirections(String directions) {
        this.directions = directions;
    }

    public String getIngredients() {
        return ingredients;
    }

    public void setIngredients(String ingredients) {
        this.ingredients = ingredients;
    }

    public String getShowcaseDepartmentId() {
        return showcaseDepartmentId;
    }

    public void setShowcaseDepartmentId(String showcaseDepartmentId) {
        this.showcaseDepartmentId = showcaseDepartmentId;
    }

    public String getOfferUnitPrice() {
        return offerUnitPrice;
    }

    public void setOfferUnitPrice(String offerUnitPrice) {
        this.offerUnitPrice = offerUnitPrice;
    }

    public String getUnitPrice() {
        return unitPrice;
    }

    public void setUnitPrice(String unitPrice) {
        this.unitPrice = unitPrice;
    }

    public String getFulfillmentTypeId() {
        return fulfillmentTypeId;
    }

    public void setFulfillmentTypeId(String fulfillmentTypeId) {
        this.fulfillmentTypeId = fulfillmentTypeId;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public Boolean getPlaceHolderCoverImage() {
        if (isPlaceHolderCoverImage == null) {
            return false;
        }
        return isPlaceHolderCoverImage;
    }

    public void setPlaceHolderCoverImage(Boolean placeHolderCoverImage) {
        isPlaceHolderCoverImage = placeHolderCoverImage;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    /**
     * Unlike the quantity getters, this one has no default and can return null. A product rebuilt
     * from a Parcel always has a non-null value here, because readDouble yields a primitive that
     * is boxed on assignment.
     */
    public Double getBasePrice() {
        return basePrice;
    }

    public void setBasePrice(Double basePrice) {
        this.basePrice = basePrice;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getShopperLocation() {
        return shopperLocation;
    }

    public void setShopperLocation(String shopperLocation) {
        this.shopperLocation = shopperLocation;
    }

    public String getSaleStartDate() {
        return saleStartDate;
    }

    public void setSaleStartDate(String saleStartDate) {
        this.saleStartDate = saleStartDate;
    }

    public String getSaleFinishDate() {
        return saleFinishDate;
    }

    public void setSaleFinishDate(String saleFinishDate) {
        this.saleFinishDate = saleFinishDate;
    }

    public String getSalePriceDisclaimer() {
        return salePriceDisclaimer;
    }

    public void setSalePriceDisclaimer(String salePriceDisclaimer) {
        this.salePriceDisclaimer = salePriceDisclaimer;
    }

    public String getSaleConfigurationType() {
        return saleConfigurationType;
    }

    public void setSaleConfigurationType(String saleConfigurationType) {
        this.saleConfigurationType = saleConfigurationType;
    }

    public String getPriceDisclaimer() {
        return priceDisclaimer;
    }

    public void setPriceDisclaimer(String priceDisclaimer) {
        this.priceDisclaimer = priceDisclaimer;
    }

    public String getProductStatusId() {
        return status_id;
    }

    public void setProductStatusId(String status_id) {
        this.status_id = status_id;
    }

    public boolean getIsInTheList() {
        return isInTheList;
    }

    public void setIsInTheList(boolean isInTheList) {
        this.isInTheList = isInTheList;
    }

    /**
     * When the product has varieties and a usable list is given, this sums the quantities of every
     * list item with this product's id, since each variety is its own item. For example, items
     * with quantities 2 and 1.5 give 3.5. Otherwise, including when the list or its items are
     * null, it returns the stored quantityInTheList and ignores the list.
     */
    public double getQuantityInTheList(ShoppingListItems shoppingListItems) {
        double qantityInList = 0;

        if (hasVarieties() && shoppingListItems != null && shoppingListItems.getItems() != null) {
            for (ShoppingListItem item: shoppingListItems.getItems()) {
                if (item.getProductId().equals(getId())) {
                    qantityInList += item.getQuantity();
                }
            }
            return qantityInList;
        } else {
            return quantityInTheList;
        }
    }

    /**
     * With varieties, this sums every matching item, the same as getQuantityInTheList. Without
     * varieties, it scans the list itself instead of using the stored field, and keeps the
     * quantity of the last matching item. For example, matches of 2 then 3 give 3, not 5. A null
     * list, null items or no match give 0.
     */
    public double getListQuantity(ShoppingListItems shoppingListItems) {
        if(hasVarieties() && shoppingListItems != null && shoppingListItems.getItems() != null) {
            double qantityInList = 0;
            for (ShoppingListItem item: shoppingListItems.getItems()) {
                if (item.getProductId().equals(getId())) {
                    qantityInList += item.getQuantity();
                }
            }
            return qantityInList;
        } else {
            double qantityInList = 0;
            if (shoppingListItems != null && shoppingListItems.getItems() != null) {
                for (ShoppingListItem item: shoppingListItems.getItems()) {
                    if (item.getProductId().equals(getId())) {
                        qantityInList = item.getQuantity();
                    }
                }
            }
            return qantityInList;
        }
    }

    /**
     * Reads order items instead of list items. With varieties it sums all matches, for example 1
     * and 2 give 3. Without varieties the last match wins. A null OrderItems or a null item list
     * returns 0 before hasVarieties is even checked.
     */
    public double getQuantity(OrderItems orderItems) {
        double qantityInOrderItem = 0;
        if (orderItems != null && orderItems.getItems() != null) {
            if (hasVarieties()) {
                for (OrderItem item: orderItems.getItems()) {
                    if (item.getProductId().equals(getId())) {
                        qantityInOrderItem += item.getQuantity();
                    }
                }
                return qantityInOrderItem;

            } else {
                for (OrderItem item: orderItems.getItems()) {
                    if (item.getProductId().equals(getId())) {
                        qantityInOrderItem = item.getQuantity();
                    }
                }
            }
        }
        return qantityInOrderItem;
    }

    /**
     * Unlike the other quantity methods, the varieties branch here takes the quantity of the last
     * matching item rather than a sum. Without varieties, the second condition reduces to
     * isInTheList or quantityInTheList greater than 0. In that case the list is scanned and the
     * last match wins, or 0 if nothing matches. Only when neither holds is the stored value
     * returned, and that value is then 0 or negative.
     */
    public double getQuantityInTheListCircular(ShoppingListItems shoppingListItems) {
        if(hasVarieties() && shoppingListItems != null && shoppingListItems.getItems() != null) {
            double qantityInList = 0;
            for (ShoppingListItem item: shoppingListItems.getItems()) {
                if (item.getProductId().equals(getId())) {
                    qantityInList = item.getQuantity();
                }
            }
            return qantityInList;
        }
        if (isInTheList || (!isInTheList && quantityInTheList > 0)) {
            double qantityInList = 0;
            if (shoppingListItems != null && shoppingListItems.getItems() != null) {
                for (ShoppingListItem item: shoppingListItems.getItems()) {
                    if (item.getProductId().equals(getId())) {
                        qantityInList = item.getQuantity();
                    }
                }
            }
            return qantityInList;
        }
        return quantityInTheList;
    }


    /**
     * Returns false for every product. No field affects the result.
     */
    public boolean showLabel() {
        return false;
    }

    /**
     * Only the quantity is stored; the list argument is not read.
     */
    public void setQuantityInTheList(ShoppingListItems shoppingListItems, double quantityInTheList) {
        this.quantityInTheList = quantityInTheList;
    }

    public double getQuantityInTheList() {
        return quantityInTheList;
    }

    public String getShoppingListItemId() {
        return shoppingListItemId;
    }

    public void setShoppingListItemId(String shoppingListItemId) {
        this.shoppingListItemId = shoppingListItemId;
    }

    public String getShoppingListId() {
        if (shoppingListId == null) {
            return "";
        }
        return shoppingListId;
    }

    public void setShoppingListId(String shoppingListId) {
        this.shoppingListId = shoppingListId;
    }

    public boolean isCurrentlySelected() {
        return currentlySelected;
    }

    public void setCurrentlySelected(boolean currentlySelected) {
        this.currentlySelected = currentlySelected;
    }

    /**
     * Returns the field itself, so the result may be null after setVarieties(null) or after
     * reading a Parcel whose varieties list was written as null.
     */
    public List<Variety> getVarieties() {
        if (varieties == null) {
            return null;
        }
        return varieties;
    }

    public void setVarieties(List<Variety> varieties) {
        this.varieties = varieties;
    }

    /**
     * Android uses this to rebuild products and arrays of products from a Parcel. It delegates to
     * the protected Parcel constructor.
     */
    public static final Parcelable.Creator<Product> CREATOR = new Parcelable.Creator<Product>() {
        @Override
        public Product createFromParcel(Parcel in) {
            return new Product(in);
        }

        @Override
        public Product[] newArray(int size) {
            return new Product[size];
        }
    };

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding, removing or reordering
     * a read without the matching write shifts every later field and corrupts the object or
     * throws.
     */
    protected Product(Parcel in) {
        this.id = in.readString();
        this.storeId = in.readString();
        this.identifier = in.readString();
        // createTypedArrayList returns null when the list was written as null, so images may be
        // null after unparcelling even though its initializer was an empty list.
        this.images = in.createTypedArrayList(Image.CREATOR);
        this.name = in.readString();
        this.location = in.readString();
        this.shopperLocation = in.readString();
        this.size = in.readString();
        this.product_size = in.readString();
        // These boxed Doubles become non-null after reading, because readDouble returns a
        // primitive. A field that was null before parcelling comes back as whatever
        // DataHelper.validateDouble wrote for it.
        this.quantityMinimum = in.readDouble();
        this.quantityMaximum = in.readDouble();
        this.quantity_initial = in.readDouble();
        // Booleans travel as ints, with any non-zero value meaning true. A null Boolean was
        // written as 0, so it comes back as false rather than null.
        this.isWeightRequired = in.readInt() != 0;
        this.shoppingListId = in.readString();
        this.unitPrice = in.readString();
        // A null offers array was written as a null string, so parsing is skipped and offers stays
        // null. The cast assumes the text was produced by JsonArray.toString.
        String offersJson = in.readString();
        if (offersJson != null) {
            this.offers = (JsonArray) new JsonParser().parse(offersJson);
        }
        this.quantityStep = in.readDouble();
        this.quantityLabel = in.readString();
        this.quantityLabelSingular = in.readString();
        this.quantity_size_ratio_description = in.readString();
        this.price = in.readString();
        this.coverImage = in.readString();
        this.status = in.readString();
        this.isFavorite = in.readInt() != 0;
        this.substitutionTypeId = in.readString();
        this.offerSalePrice = in.readString();
        this.salePrice = in.readString();
        this.salePriceMd = in.readString();
        this.description = in.readString();
        this.warnings = in.readString();
        this.directions = in.readString();
        this.ingredients = in.readString();
        this.showcaseDepartmentId = in.readString();
        this.fulfillmentTypeId = in.readString();
        this.barcode = in.readString();
        this.upc = in.readString();
        this.isPlaceHolderCoverImage = in.readInt() != 0;
        this.note = in.readString();
        this.basePrice = in.readDouble();
        this.isInTheList = in.readInt() != 0;
        this.quantityInTheList = in.readDouble();
        this.shoppingListItemId = in.readString();
        this.currentlySelected = in.readInt() != 0;
        this.departmentName = in.readString();
        // Varieties need Variety.CREATOR to rebuild each element. The list is null if it was
        // written as null.
        this.varieties = in.createTypedArrayList(Variety.CREATOR);
        this.substitution_type_ids = in.createStringArrayList();
        // The ClippableOffer class loader is passed so its CREATOR can be found. A null offer
        // written by writeParcelable reads back as null.
        this.clippableOffer = in.readParcelable(ClippableOffer.class.getClassLoader());
        this.saleStartDate = in.readString();
        this.saleFinishDate = in.readString();
        this.salePriceDisclaimer = in.readString();
        this.saleConfigurationType = in.readString();
        this.priceDisclaimer = in.readString();
        this.offerUnitPrice = in.readString();
        this.reference_id = in.readString();
        this.fulfillment_location = in.readString();
        this.tax_class_label = in.readString();
        // readStringList fills an existing list rather than returning a new one. It works only
        // because the field initializer has already made slot_message an empty ArrayList before
        // this constructor body runs.
        in.readStringList(slot_message);
        this.status_id = in.readString();
        this.quantity_on_hand_label = in.readString();
        // An empty string marks that no varieties object was written, so the JSON is parsed only
        // when DataHelper.isNullOrEmpty rejects the text. The cast assumes the text came from
        // JsonObject.toString.
        String json = in.readString();
        if (!DataHelper.isNullOrEmpty(json)) {
            JsonParser parser = new JsonParser();
            this.userProductVarieties = (JsonObject) parser.parse(json);
        }
        this.isAd = in.readInt() != 0;
        this.interactionTrackUrl = in.readString();
        this.isEmpty = in.readInt() != 0;
        this.has_featured_offer = in.readInt() != 0;
        this.allow_user_product_notes = in.readInt() != 0;
        // A null quantity_on_hand was written as 0, so it reads back as 0, not null.
        this.quantity_on_hand = in.readInt();
        this.trackUrl = in.readString();
        this.call_out = in.readString();
        // The string is Gson's JSON for the list. A null list was written as the JSON null, which
        // Gson reads back as null.
        this.nutritions = new Gson().fromJson(in.readString(), new TypeToken<List<JsonObject>>(){}.getType());

    }

    /**
     * Returns 0 because no file descriptors are written into the Parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes fields in the same order the Parcel constructor reads them, so any change here needs
     * the matching change there. Fields never written, such as departmentId, saleOffer,
     * sale_configuration_type_id and the Nutrition object, are lost in the round trip.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.storeId);
        dest.writeString(this.identifier);
        dest.writeTypedList(this.images);
        dest.writeString(this.name);
        dest.writeString(this.location);
        dest.writeString(this.shopperLocation);
        dest.writeString(this.size);
        dest.writeString(this.product_size);
        // writeDouble takes a primitive, so a boxed Double is passed through
        // DataHelper.validateDouble first rather than unboxed directly, which would throw on null.
        dest.writeDouble(DataHelper.validateDouble(quantityMinimum));
        dest.writeDouble(DataHelper.validateDouble(quantityMaximum));
        dest.writeDouble(DataHelper.validateDouble(quantity_initial));
        // The null check comes before unboxing so a missing flag is written as 0 instead of
        // throwing.
        dest.writeInt(this.isWeightRequired != null && this.isWeightRequired ? 1 : 0);
        dest.writeString(this.shoppingListId);
        dest.writeString(this.unitPrice);
        // Written as JSON text, or a null string when there are no offers, so the reader can tell
        // the two apart.
        dest.writeString(this.offers != null ? this.offers.toString() : null);
        dest.writeDouble(DataHelper.validateDouble(quantityStep));
        dest.writeString(this.quantityLabel);
        dest.writeString(this.quantityLabelSingular);
        dest.writeString(this.quantity_size_ratio_description);
        dest.writeString(this.price);
        dest.writeString(this.coverImage);
        dest.writeString(this.status);
        dest.writeInt(this.isFavorite != null && this.isFavorite ? 1 : 0);
        dest.writeString(this.substitutionTypeId);
        dest.writeString(this.offerSalePrice);
        dest.writeString(this.salePrice);
        dest.writeString(this.salePriceMd);
        dest.writeString(this.description);
        dest.writeString(this.warnings);
        dest.writeString(this.directions);
        dest.writeString(this.ingredients);
        dest.writeString(this.showcaseDepartmentId);
        dest.writeString(this.fulfillmentTypeId);
        dest.writeString(this.barcode);
        dest.writeString(this.upc);
        dest.writeInt(this.isPlaceHolderCoverImage != null && this.isPlaceHolderCoverImage  ? 1 : 0);
        dest.writeString(this.note);
        dest.writeDouble(DataHelper.validateDouble(basePrice));
        dest.writeInt(isInTheList ? 1 : 0);
        dest.writeDouble(DataHelper.validateDouble(quantityInTheList));
        dest.writeString(this.shoppingListItemId);
        dest.writeInt(currentlySelected ? 1 : 0);
        dest.writeString(this.departmentName);
        // writeTypedList accepts a null list and records it as null, which createTypedArrayList
        // reads back as null.
        dest.writeTypedList(varieties);
        dest.writeStringList(substitution_type_ids);
        dest.writeParcelable(this.clippableOffer, flags);
        dest.writeString(this.saleStartDate);
        dest.writeString(this.saleFinishDate);
        dest.writeString(this.salePriceDisclaimer);
        dest.writeString(this.saleConfigurationType);
        dest.writeString(this.priceDisclaimer);
        dest.writeString(this.offerUnitPrice);
        dest.writeString(this.reference_id);
        dest.writeString(this.fulfillment_location);
        dest.writeString(this.tax_class_label);
        dest.writeStringList(slot_message);
        dest.writeString(this.status_id);
        dest.writeString(this.quantity_on_hand_label);
        // The empty string written when there is no object is what the reader checks before
        // parsing. Writing it keeps the field count fixed, so the later fields stay aligned.
        if(userProductVarieties != null && !DataHelper.isNullOrEmpty(userProductVarieties.toString())) {
            dest.writeString(userProductVarieties.toString());
        } else {
            dest.writeString("");
        }
        dest.writeInt(isAd ? 1 : 0);
        dest.writeString(this.interactionTrackUrl);
        dest.writeInt(isEmpty ? 1 : 0);
        dest.writeInt(has_featured_offer != null && has_featured_offer ? 1 : 0);
        dest.writeInt(allow_user_product_notes != null && allow_user_product_notes ? 1 : 0);
        // Writes 0 for a null quantity so the slot is always one int, keeping the fields after it
        // aligned.
        dest.writeInt(quantity_on_hand != null ? quantity_on_hand : 0);
        dest.writeString(this.trackUrl);
        dest.writeString(this.call_out);
        // Serialises the nutrition list as one JSON string. A null list becomes the JSON null,
        // which the reader turns back into null.
        dest.writeString(new Gson().toJson(this.nutritions));
    }

    public JsonObject getUserProductVarieties() {
        if(userProductVarieties == null) {
            return null;
        }
        return userProductVarieties;
    }

    public void setUserProductVarieties(JsonObject userProductVarieties) {
        this.userProductVarieties = userProductVarieties;
    }

    public String getDepartmentName() {
        if (departmentName == null) {
            return "";
        }
        return departmentName;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    public List<String> getSubstitutionTypeIds() {
        return substitution_type_ids;
    }

    public void setSubstitutionTypeIds(List<String> substitution_type_ids) {
        this.substitution_type_ids = substitution_type_ids;
    }

    /**
     * Returns true when the varieties list has at least one element. Otherwise it returns true
     * when userProductVarieties has at least one entry. An empty list together with a null or
     * empty object gives false, and then the quantity methods fall back to the single-quantity
     * rules.
     */
    public boolean hasVarieties() {

        boolean hasVarieties = false;
        if(getVarieties() != null && getVarieties().size() > 0) {
            hasVarieties = true;
        }

        if(!hasVarieties) {
            if (getUserProductVarieties() != null && getUserProductVarieties().entrySet().size() > 0) {
                hasVarieties = true;
            }
        }
        return hasVarieties;
    }

    public boolean getIsAd() {
        return isAd;
    }

    public void setIsAd(boolean isAd) {
        this.isAd = isAd;
    }

    public String getInteractionTrackUrl() {
        if (interactionTrackUrl == null) {
            return "";
        }
        return interactionTrackUrl;
    }

    public void setInteractionTrackUrl(String interactionTrackUrl) {
        this.interactionTrackUrl = interactionTrackUrl;
    }

    public String getReference_id() {
        if (reference_id == null) {
            return "";
        }
        return reference_id;
    }

    public void setReference_id(String reference_id) {
        this.reference_id = reference_id;
    }

    public String getFulfillment_location() {
        if (fulfillment_location == null) {
            return "";
        }
        return fulfillment_location;
    }

    public void setFulfillment_location(String fulfillment_location) {
        this.fulfillment_location = fulfillment_location;
    }

    public String getTax_class_label() {
        if (tax_class_label == null) {
            return "";
        }
        return tax_class_label;
    }

    public void setTax_class_label(String tax_class_label) {
        this.tax_class_label = tax_class_label;
    }

    /**
     * Plain local flag with no JSON mapping. It is carried through the Parcel as an int.
     */
    public boolean getIsEmpty() {
        return isEmpty;
    }

    public void setIsEmpty(boolean isEmpty) {
        this.isEmpty = isEmpty;
    }

    public Boolean getHasFeaturedOffer() {
        if (has_featured_offer == null) {
            return false;
        }
        return has_featured_offer;
    }

    public void setHasfeaturedOffer(Boolean has_featured_offer) {
        this.has_featured_offer = has_featured_offer;
    }

    public Boolean getAllowUserProductNotes() {
        if (allow_user_product_notes == null) {
            return false;
        }
        return allow_user_product_notes;
    }

    public void setAllowUserProductNotes(Boolean allow_user_product_notes) {
        this.allow_user_product_notes = allow_user_product_notes;
    }

    public Integer getQuantityOnHand() {
        return quantity_on_hand;
    }

    public void setQuantityOnHand(Integer quantity_on_hand) {
        this.quantity_on_hand = quantity_on_hand;
    }

    /**
     * Returns the field itself, which is null when the key was missing or after a Parcel round
     * trip, since saleOffer is not parcelled.
     */
    public JsonObject getSaleOffer() {
        if(saleOffer == null) {
            return null;
        }
        return saleOffer;
    }

    public void setSaleOffer(JsonObject saleOffer) {
        this.saleOffer = saleOffer;
    }

    public JsonArray getOffers() {
        return offers;
    }

    public void setOffers(JsonArray offers) {
        this.offers = offers;
    }

    public String getSaleConfigurationTypeId() {
        return sale_configuration_type_id;
    }

    public void setSaleConfigurationTypeId(String sale_configuration_type_id) {
        this.sale_configuration_type_id = sale_configuration_type_id;
    }

    public String getQuantityonhandlabel() {
        return quantity_on_hand_label;
    }

    public void setQuantityonhandlabel(String quantity_on_hand_label) {
        this.quantity_on_hand_label = quantity_on_hand_label;
    }

    public String getCallout() {
        return call_out;
    }

    public void setCallout(String call_out) {
        this.call_out = call_out;
    }

    public String getTrackUrl() {
        return trackUrl;
    }

    /**
     * Stores the tracking URL as given. Unlike getInteractionTrackUrl, getTrackUrl has no
     * empty-string default.
     */
    public void setTrackUrl(String track_url) {
        this.trackUrl = track_url;
    }
}
