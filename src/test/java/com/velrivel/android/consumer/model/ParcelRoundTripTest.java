/*
 * Checks that models survive being written to a Parcel and read back, the way Intents carry them
 * between screens. Each test builds a model from JSON with the same Gson setups the API layer
 * exposes, passes it through roundTrip, and reads back the fields the screens rely on. roundTrip
 * also asserts that the reader consumed exactly the bytes the writer produced. That assertion
 * catches writeToParcel and CREATOR falling out of step even when every field checked afterward
 * still matches.
 */
package com.velrivel.android.consumer.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.velrivel.android.consumer.api.ApiBuilder;
import com.velrivel.android.consumer.model.orders.Order;
import com.velrivel.android.consumer.model.products.Product;
import com.velrivel.android.consumer.model.products.Products;
import com.velrivel.android.consumer.model.shopping.ShoppingList;
import com.velrivel.android.consumer.model.shopping.listitems.ShoppingListItem;
import com.velrivel.android.consumer.model.store.Store;
import com.velrivel.android.consumer.model.store.Stores;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** What the screens read back from models that an Intent carries between them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ParcelRoundTripTest {

    /**
     * Maps snake_case JSON keys such as has_delivery or fulfillment_types onto the model fields.
     * It is used for Stores, which the test parses without an ApiBuilder deserializer.
     */
    private static final Gson API = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();

    /**
     * Writes the value, rewinds, and rebuilds a copy through the creator. If the reader stops
     * short of the written data or runs past it, dataPosition differs from dataSize and the test
     * fails before the copy is returned. The pooled Parcel is recycled only on success, after that
     * check.
     */
    static <T extends Parcelable> T roundTrip(T value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        // Rewinds to the start; without this, the creator would begin reading at the end of the
        // written data.
        parcel.setDataPosition(0);
        T copy = creator.createFromParcel(parcel);
        assertEquals("the reader consumes what the writer wrote", parcel.dataSize(), parcel.dataPosition());
        parcel.recycle();
        return copy;
    }

    @Test
    public void productKeepsNutritionAndVarieties() {
        Product product = ApiBuilder.gsonSingleProductDeserializerBuilder().fromJson("{\"id\":\"1010\",\"name\":\"Whole Milk\",\"nutritions\":[{\"serving_size\":\"1 cup\"}],\"varieties\":[{\"name\":\"Size\"}]}", Products.class).getItems().get(0);
        Product copy = roundTrip(product, Product.CREATOR);
        assertEquals("Whole Milk", copy.getName());
        // Nutrition entries come back as JSON objects, so a single value is read with
        // get(...).getAsString().
        assertEquals("1 cup", copy.getNutritions().get(0).get("serving_size").getAsString());
        assertEquals(1, copy.getVarieties().size());
    }

    @Test
    public void listKeepsTheCheckoutAmountsAndWarnings() {
        ShoppingList list = ApiBuilder.gsonShoppingListDeserializerBuilder().fromJson(
                "{\"id\":\"7\",\"unique_item_count\":2,\"estimated_tax\":\"$0.40\",\"warnings\":[\"Eggs are limited to 2\"]}", ShoppingList.class);
        ShoppingList copy = roundTrip(list, ShoppingList.CREATOR);
        assertEquals("$0.40", copy.getEstimatedTax());
        // Warnings read back as an array, so the first entry is indexed directly.
        assertEquals("Eggs are limited to 2", copy.getWarnings()[0]);
    }

    @Test
    public void listItemKeepsCrossedOffStateAndProduct() {
        ShoppingListItem item = ApiBuilder.gsonShoppingListItemDeserializerBuilder().fromJson(
                "{\"id\":\"5\",\"quantity\":3,\"is_crossed\":true,\"product\":{\"id\":\"1010\",\"name\":\"Whole Milk\"}}", ShoppingListItem.class);
        ShoppingListItem copy = roundTrip(item, ShoppingListItem.CREATOR);
        assertTrue(copy.getIsCrossed());
        // Quantity reads back as a floating value: the JSON 3 becomes 3.0, compared within a 0.001
        // tolerance.
        assertEquals(3.0, copy.getQuantity(), 0.001);
        assertEquals("Whole Milk", copy.getProduct().getName());
    }

    @Test
    public void storesKeepLocationServicesAndFulfillmentTypes() {
        Stores stores = API.fromJson("{\"total\":1,\"items\":[{\"id\":\"2775\",\"name\":\"Downtown\",\"latitude\":\"45.5152\",\"has_delivery\":true,"
                + "\"fulfillment_types\":[{\"id\":\"2\",\"identifier\":\"delivery\"}]}]}", Stores.class);
        // Round-trips the whole Stores container, so its CREATOR must also carry each nested Store
        // and that store's fulfillment types.
        Store copy = roundTrip(stores, Stores.CREATOR).getItems().get(0);
        assertEquals("2775", copy.getId());
        // Latitude stays the string "45.5152" across the parcel rather than becoming a number.
        assertEquals("45.5152", copy.getLatitude());
        assertTrue(copy.getHasDelivery());
        assertEquals("delivery", copy.getFulfillmentTypes().get(0).getIdentifier());
    }

    @Test
    public void orderTravelsWithItsRawJson() {
        Order order = ApiBuilder.gsonOrderDeserializerBuilder().fromJson(
                "{\"id\":\"77\",\"store_id\":\"2775\",\"status_id\":\"1\",\"authorized_payments\":[{\"amount\":\"$1.00\"}]}", Order.class);
        Order copy = roundTrip(order, Order.CREATOR);
        assertEquals("77", copy.getId());
        assertEquals("1", copy.getStatusId());
        // The order carries its source JSON across the parcel, so a field without a dedicated
        // getter, such as authorized_payments, is still readable through getJson.
        assertEquals(1, copy.getJson().getAsJsonArray("authorized_payments").size());
    }
}
