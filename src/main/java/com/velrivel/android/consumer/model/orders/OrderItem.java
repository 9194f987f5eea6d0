/*
 * Binds one line of a placed order: the full Product with its id, the quantity as a nullable
 * Double and the prices as display strings.
 */
package com.velrivel.android.consumer.model.orders;

import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.velrivel.android.consumer.model.products.Product;

/**
 * An item of a placed order. varieties is the raw object of chosen varieties (identifier to value).
 */
public class OrderItem {

    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("product_id")
    @Expose
    private String productId;
    @SerializedName("product")
    @Expose
    private Product product;
    /**
     * A boxed Double, so it can hold fractions such as 1.5 and is null when the reply omits
     * quantity; unboxing it needs a null check.
     */
    @SerializedName("quantity")
    @Expose
    private Double quantity;
    @SerializedName("sale_price")
    @Expose
    private String salePrice;
    @SerializedName("item_total")
    @Expose
    private String itemTotal;
    @SerializedName("substitution_type_id")
    @Expose
    private String substitutionTypeId;
    /**
     * Kept as a raw JsonObject, so its keys are read by name rather than bound to a type.
     */
    @SerializedName("varieties")
    @Expose
    private JsonObject varieties;

    public String getId() {
        return id;
    }

    public String getProductId() {
        return productId;
    }

    public Product getProduct() {
        return product;
    }

    public Double getQuantity() {
        return quantity;
    }

    /**
     * The only setter, so quantity is the one field that changes after binding.
     */
    public void setQuantity(Double quantity) {
        this.quantity = quantity;
    }

    public String getSalePrice() {
        return salePrice;
    }

    public String getItemTotal() {
        return itemTotal;
    }

    public String getSubstitutionTypeId() {
        return substitutionTypeId;
    }

    public JsonObject getVarieties() {
        return varieties;
    }
}
