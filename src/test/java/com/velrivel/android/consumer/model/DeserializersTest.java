/*
 * Checks, through the Gson instances ApiBuilder builds, how API JSON becomes model objects:
 * numbers and flags sent as strings, keys that come in two shapes, absent keys, and nested or raw
 * JSON kept for later reading. Each test parses a literal JSON string with one builder's Gson and
 * asserts on the getters, so the values expected here are the contract those deserializers must
 * keep.
 */
package com.velrivel.android.consumer.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.velrivel.android.consumer.api.ApiBuilder;
import com.velrivel.android.consumer.model.departments.Department;
import com.velrivel.android.consumer.model.departments.Departments;
import com.velrivel.android.consumer.model.orders.Order;
import com.velrivel.android.consumer.model.products.Product;
import com.velrivel.android.consumer.model.products.Products;
import com.velrivel.android.consumer.model.serviceproviderconfigurations.ServiceProviderConfigurations;
import com.velrivel.android.consumer.model.shopping.listitems.ShoppingListItem;
import com.velrivel.android.consumer.model.shopping.listitems.ShoppingListItems;
import com.velrivel.android.consumer.model.tags.Tag;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The rules of the custom deserializers ApiBuilder registers: keys read, absent keys, nested objects. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DeserializersTest {

    /**
     * One nutrition entry, placed only inside the nested product while the item's own nutritions
     * is empty, so reading "1 cup" back shows that nutrition is taken from the product.
     */
    private static final String NUTRITION = "[{\"serving_size\":\"1 cup\",\"protein\":8,\"protein_uom\":\"g\"}]";

    @Test
    public void listItemsTakeProductAndNutritionFromNestedProduct() {
        // Quantity and the crossed flag arrive as strings ("2.5", "1") and are expected as 2.5 and
        // true; the second item has only an id, to pin what each absent key gives.
        String json = "{\"total\":2,\"items\":["
                + "{\"id\":\"5\",\"quantity\":\"2.5\",\"is_crossed\":\"1\",\"nutritions\":[],"
                + "\"product\":{\"id\":\"1010\",\"name\":\"Whole Milk\",\"unit_price\":\"$3.79 / 1 gal\",\"nutritions\":" + NUTRITION + "}},"
                + "{\"id\":\"6\"}]}";
        ShoppingListItems items = ApiBuilder.gsonShoppingListItemsDeserializerBuilder().fromJson(json, ShoppingListItems.class);
        ShoppingListItem first = items.getItems().get(0);
        assertEquals(2.5, first.getQuantity(), 0.001);
        assertTrue(first.getIsCrossed());
        assertEquals("Whole Milk", first.getProduct().getName());
        assertEquals("$3.79 / 1 gal", first.getProduct().getUnitPrice());
        assertEquals("1 cup", first.getProduct().getNutritions().get(0).get("serving_size").getAsString());
        // absent keys: no quantity, not crossed, and still a (blank) product to draw
        ShoppingListItem bare = items.getItems().get(1);
        assertEquals(0.0, bare.getQuantity(), 0.001);
        assertFalse(bare.getIsCrossed());
        assertNotNull(bare.getProduct());
    }

    @Test
    public void productKeysOfTwoShapes() {
        // The first product sends varieties as an array and directions as an array of lines; the
        // second sends varieties as an object, which is expected under getUserProductVarieties
        // rather than getVarieties.
        String page = "{\"items\":[{\"id\":\"1\",\"name\":\"Bread\",\"varieties\":[{\"name\":\"Slice\"}],\"directions\":[\"Toast\",\"Serve\"],\"ingredients\":\"Flour\"},"
                + "{\"id\":\"2\",\"varieties\":{\"Slice\":\"Thick\"}}],"
                + "\"departments\":[{\"id\":\"30\",\"name\":\"Bakery\"}],\"shelf_tags\":[{\"id\":\"t1\",\"identifier\":\"organic\"}]}";
        Products products = ApiBuilder.gsonProductDeserializerBuilder().fromJson(page, Products.class);
        Product bread = products.getItems().get(0);
        assertEquals(1, bread.getVarieties().size());
        // Direction lines are joined with a newline: ["Toast","Serve"] gives "Toast\nServe".
        assertEquals("Toast\nServe", bread.getDirections());
        assertEquals("Flour", bread.getIngredients());
        assertEquals("Thick", products.getItems().get(1).getUserProductVarieties().get("Slice").getAsString());
        // Departments and shelf tags sit beside items at page level, not inside a product.
        assertEquals("Bakery", products.getDepartments().get(0).getName());
        assertEquals("organic", products.getShelfTags().get(0).getIdentifier());
        // GET products/{id}: one bare product becomes a one-item page
        Products single = ApiBuilder.gsonSingleProductDeserializerBuilder().fromJson("{\"id\":\"9\",\"name\":\"Eggs\"}", Products.class);
        assertEquals("Eggs", single.getItems().get(0).getName());
    }

    @Test
    public void departmentsReadLineageAndLeaveAbsentCountsNull() {
        // The second department has only an id, to pin the defaults for count and lineage.
        Departments departments = ApiBuilder.gsonDepartmentsDeserializerBuilder().fromJson(
                "{\"items\":[{\"id\":\"11\",\"name\":\"Fruit\",\"parent_id\":\"10\",\"lineage\":[\"10\",\"11\"],\"count\":\"4\",\"is_coupons\":true},{\"id\":\"12\"}]}",
                Departments.class);
        Department fruit = departments.getItems().get(0);
        assertEquals(Arrays.asList("10", "11"), fruit.getLineage());
        // count arrives as the string "4" and comes back as Integer 4.
        assertEquals(Integer.valueOf(4), fruit.getCount());
        assertTrue(fruit.getIsCoupons());
        // An absent count stays null rather than 0, while an absent lineage gives an empty list,
        // not null.
        assertNull(departments.getItems().get(1).getCount());
        assertTrue(departments.getItems().get(1).getLineage().isEmpty());
    }

    @Test
    public void rawJsonIsKeptWhereCallersReadIt() {
        // Each configuration item keeps its JSON, so nested objects such as service_provider are
        // read through getJson.
        ServiceProviderConfigurations spc = ApiBuilder.gsonServiceProviderConfigurationsDeserializerBuilder().fromJson(
                "{\"total\":1,\"items\":[{\"service_provider\":{\"identifier\":\"check_in\"},\"config\":{\"fields\":[]}}]}", ServiceProviderConfigurations.class);
        assertEquals(Integer.valueOf(1), spc.getTotal());
        assertEquals("check_in", spc.getItems().get(0).getJson().getAsJsonObject("service_provider").get("identifier").getAsString());

        // status_id and item_total come back as the strings sent, while authorized_payments is
        // read here from the kept JSON.
        Order order = ApiBuilder.gsonOrderDeserializerBuilder().fromJson(
                "{\"id\":\"77\",\"status_id\":\"6\",\"item_total\":\"$7.58\",\"authorized_payments\":[{\"amount\":\"$1.00\"}]}", Order.class);
        assertEquals("6", order.getStatusId());
        assertEquals("$7.58", order.getItemTotal());
        assertEquals(1, order.getJson().getAsJsonArray("authorized_payments").size());

        Tag tag = ApiBuilder.gsonTagDeserializerBuilder().fromJson("{\"id\":\"1\",\"identifier\":\"available\",\"config\":\"none\"}", Tag.class);
        assertEquals("available", tag.getIdentifier());
        // A config sent as a plain string leaves getConfig null, yet the raw value "none" is still
        // in getJson.
        assertNull(tag.getConfig());
        assertEquals("none", tag.getJson().get("config").getAsString());
    }
}
