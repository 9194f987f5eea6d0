/*
 * Holds one shopping list entry, filled either by Gson from JSON (the @Expose/@SerializedName
 * fields) or through its setters, and passed between Android components as a Parcelable.
 * writeToParcel and the protected Parcel constructor together form one wire format, so they must
 * change together. Several getters swap a null field for a default ("" for text and price strings,
 * 0.0 for quantity and base price, false for flags, -1 for the quantity indicator), while the
 * fields themselves stay nullable. hasVarieties and getQuantityVariety derive values from the
 * item's variety list and from sibling items of the same product.
 */
package com.velrivel.android.consumer.model.shopping.listitems;

import android.os.Parcel;
import android.os.Parcelable;

import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.model.products.Product;
import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ShoppingListItem implements Parcelable {
    @Expose
    @SerializedName("id")
    private String id;
    @Expose
    @SerializedName("shopping_list_id")
    private String shoppingListId;
    @Expose
    @SerializedName("product_id")
    private String productId;
    /**
     * Boxed so that an absent JSON value stays null; getQuantity reports null as 0.0, and after a
     * parcel round trip the value is always non-null.
     */
    @Expose
    @SerializedName("quantity")
    private Double quantity;
    @Expose
    @SerializedName("created_at")
    private String createdAt;
    /**
     * Price figures are kept as the server's strings, while base_price is held as a Double and
     * defaults to 0.0 in its getter.
     */
    @Expose
    @SerializedName("price")
    private String price;
    @Expose
    @SerializedName("base_price")
    private Double base_price;
    @Expose
    @SerializedName("split_quantity")
    private Integer splitQuantity;
    @Expose
    @SerializedName("note")
    private String note;
    /**
     * Null and false are both parceled as 0, so a null flag comes back as false after a round
     * trip.
     */
    @Expose
    @SerializedName("is_crossed")
    private Boolean isCrossed;
    @Expose
    @SerializedName("sequence")
    private Integer sequence;
    @Expose
    @SerializedName("substitution_type_id")
    private String substitutionTypeId;
    @Expose
    @SerializedName("item_total")
    private String itemTotal;
    /**
     * getQuantityIndicator returns -1 when this is null, so callers can tell "absent" from any
     * value the server sent.
     */
    @Expose
    @SerializedName("quantity_indicator")
    private Integer quantityIndicator;
    @Expose
    @SerializedName("sale_price")
    private String sale_price;
    @Expose
    @SerializedName("sale_price_md")
    private String sale_price_md;
    @Expose
    @SerializedName("product")
    private Product product;
    @Expose
    @SerializedName("not_available")
    private Boolean notAvailable;
    private List<Variety> varieties;
    private String departmentPath;
    /**
     * Kept as the raw JsonObject and not written to the parcel.
     */
    @Expose
    @SerializedName("sale_offer")
    private JsonObject saleOffer;
    @Expose
    @SerializedName("item_total_display")
    private String item_total_display;

    /**
     * The read order here must match writeToParcel field for field; adding, removing or reordering
     * a field in one method without the other shifts every later value. Fields not written
     * (createdAt, splitQuantity, sequence, saleOffer, item_total_display) come back
     * null after a round trip.
     */
    protected ShoppingListItem( Parcel in ){
        id = in.readString();
        shoppingListId = in.readString();
        productId = in.readString();
        // readDouble yields a primitive that is boxed here, so quantity is never null after
        // unparceling even if it was null before.
        quantity = in.readDouble();
        note = in.readString();
        substitutionTypeId = in.readString();
        // The class loader is needed so the framework can locate Product's CREATOR when rebuilding
        // the nested object.
        product = in.readParcelable(getClass().getClassLoader());
        itemTotal = in.readString();
        // Booleans travel as 1 or 0, matching the ints written in writeToParcel.
        notAvailable = in.readInt() != 0;
        // writeTypedList writes a null list as a count of -1 and createTypedArrayList turns that
        // back into null, so a null list survives the round trip.
        varieties = in.createTypedArrayList(Variety.CREATOR);
        quantityIndicator = in.readInt();
        base_price = in.readDouble();
        price = in.readString();
        sale_price = in.readString();
        sale_price_md = in.readString();
        departmentPath = in.readString();
        isCrossed = in.readInt() != 0;
    }

    /**
     * No-argument constructor used by ShoppingListItemDeserializer, which then fills the item
     * through the setters.
     */
    public ShoppingListItem(){

    }

    public String getDepartmentPath() {
        return departmentPath;
    }

    public void setDepartmentPath(String departmentPath) {
        this.departmentPath = departmentPath;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(shoppingListId);
        dest.writeString(productId);
        // writeDouble takes a primitive double, so the boxed field goes through
        // DataHelper.validateDouble instead of being unboxed directly, since unboxing a null
        // Double throws NullPointerException.
        dest.writeDouble(DataHelper.validateDouble(quantity));
        dest.writeString(note);
        dest.writeString(substitutionTypeId);
        dest.writeParcelable(product,flags);
        dest.writeString(itemTotal);
        // Null and false both map to 0; only an explicit true writes 1.
        dest.writeInt(notAvailable != null && notAvailable ?1:0);
        dest.writeTypedList(varieties);
        dest.writeInt(DataHelper.validateInteger(quantityIndicator));
        dest.writeDouble(DataHelper.validateDouble(base_price));
        dest.writeString(price);
        dest.writeString(sale_price);
        dest.writeString(sale_price_md);
        dest.writeString(departmentPath);
        dest.writeInt(isCrossed != null && isCrossed ? 1 : 0);
    }

    /**
     * Returns 0 because no file descriptors are written to the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Required by Parcelable; the framework calls createFromParcel, which hands the parcel to the
     * protected constructor.
     */
    public static final Creator<ShoppingListItem> CREATOR = new Creator<ShoppingListItem>() {
        @Override
        public ShoppingListItem createFromParcel(Parcel in) {
            return new ShoppingListItem(in);
        }

        @Override
        public ShoppingListItem[] newArray(int size) {
            return new ShoppingListItem[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * An absent list id is reported as "" rather than null.
     */
    public String getShoppingListId() {
        if (shoppingListId == null){
            return "";
        }
        return shoppingListId;
    }

    public void setShoppingListId(String shoppingListId) {
        this.shoppingListId = shoppingListId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public Double getQuantity() {
        if (quantity != null) {
            return quantity;
        }else{
            return 0.0;
        }
    }

    public void setQuantity(Double quantity) {
        this.quantity = quantity;
    }

    public Integer getSequence() {
        return sequence;
    }

    public void setSequence(Integer sequence) {
        this.sequence = sequence;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getPrice() {
        if (price == null){
            return "";
        }
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public Double getBase_price() {
        if (base_price != null){
            return base_price;
        }
        return 0.0;
    }

    public void setBase_price(Double base_price) {
        this.base_price = base_price;
    }

    public Integer getSplitQuantity() {
        return splitQuantity;
    }

    public void setSplitQuantity(Integer splitQuantity) {
        this.splitQuantity = splitQuantity;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public Boolean getIsCrossed() {
        if (isCrossed != null){
            return isCrossed;
        }
        return false;
    }

    public void setIsCrossed(Boolean isCrossed) {
        this.isCrossed = isCrossed;
    }

    public String getSubstitutionTypeId() {
        return substitutionTypeId;
    }

    public void setSubstitutionTypeId(String substitutionTypeId) {
        this.substitutionTypeId = substitutionTypeId;
    }

    public Product getProduct() {
        return product;
    }

    public void setProduct(Product product) {
        this.product = product;
    }

    public String getItemTotal() {
        if (itemTotal == null){
            return "";
        }
        return itemTotal;
    }

    public void setItemTotal(String itemTotal) {
        this.itemTotal = itemTotal;
    }

    /**
     * -1 stands for "not set"; a parceled item with a null indicator returns whatever
     * DataHelper.validateInteger wrote instead.
     */
    public Integer getQuantityIndicator() {
        if (quantityIndicator != null) {
            return quantityIndicator;
        }else{
            return -1;
        }
    }

    public void setQuantityIndicator(Integer quantityIndicator) {
        this.quantityIndicator = quantityIndicator;
    }

    /**
     * May return null, unlike most defaulting getters here; hasVarieties is the null-tolerant
     * check.
     */
    public List<Variety> getVarieties() {
        if (varieties == null){
            return null;
        }
        return varieties;
    }

    public void setVarieties(List<Variety> varieties) {
        this.varieties = varieties;
    }

    public Boolean getNotAvailable() {
        if (notAvailable != null) {
            return notAvailable;
        }
        return false;
    }


    public void setNotAvailable(Boolean notAvailable) {
        this.notAvailable = notAvailable;
    }

    /**
     * True only when the list exists and holds at least one entry; both a null and an empty list
     * give false.
     */
    public boolean hasVarieties(){
        if (getVarieties() == null){
            return false;
        }
        if (getVarieties().size() > 0){
            return true;
        }
        return false;
    }

    /**
     * Adds this item's quantity to the quantities of the other entries for the same product. For
     * example, with this item (id "a", product "p", 2.0) and a list holding a/p/2.0, b/p/1.5 and
     * c/q/4.0, the result is 2.0 + 1.5 = 3.5.
     */
    public Double getQuantityVariety(List<ShoppingListItem> shoppingListItems){
        double quantity = getQuantity();
        for (ShoppingListItem shoppingListItem : shoppingListItems){
            // The id check skips this item itself when it appears in the list, so its quantity is
            // not counted twice.
            if (shoppingListItem.getProductId().equals(getProductId()) && !shoppingListItem.getId().equals(getId())) {
                quantity += shoppingListItem.getQuantity();
            }
        }
        return quantity;
    }

    public String getSale_price() {
        if (sale_price == null){
            return "";
        }
        return sale_price;
    }

    public void setSale_price(String sale_price) {
        this.sale_price = sale_price;
    }

    public String getSale_price_md() {
        if (sale_price_md == null){
            return "";
        }
        return sale_price_md;
    }

    public void setSale_price_md(String sale_price_md) {
        this.sale_price_md = sale_price_md;
    }

    public JsonObject getSaleOffer() {
        if (saleOffer == null){
            return null;
        }
        return saleOffer;
    }

    public void setSaleOffer(JsonObject saleOffer) {
        this.saleOffer = saleOffer;
    }

    public String getItemTotalDisplay() {
        if ( item_total_display == null){
            return "";
        }
        return item_total_display;
    }

    /**
     * Stores the display total that getItemTotalDisplay returns; the deserializer calls this
     * setter by its current name.
     */
    public void setItemtTotalDisplay(String item_total_display) {
        this.item_total_display = item_total_display;
    }
}
