/*
 * Runs one real request of each service group and checks the parsed models, so a wrong endpoint,
 * parameter name or JSON mapping fails here. Calls go through Flows.call, which returns the
 * deserialized result. Request maps come from Flows.params, which takes alternating keys and
 * values. Most tests start with signIn, which stores a fresh session token and then logs in the
 * demo shopper, so the calls after it run with a signed-in session.
 */
package com.velrivel.android.consumer.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.velrivel.android.consumer.AppTest;
import com.velrivel.android.consumer.api.services.VelrivelServiceCoupons;
import com.velrivel.android.consumer.api.services.VelrivelServiceLists;
import com.velrivel.android.consumer.api.services.VelrivelServiceOrders;
import com.velrivel.android.consumer.api.services.VelrivelServiceProducts;
import com.velrivel.android.consumer.api.services.VelrivelServiceProviderConfigurations;
import com.velrivel.android.consumer.api.services.VelrivelServiceSessions;
import com.velrivel.android.consumer.api.services.VelrivelServiceStores;
import com.velrivel.android.consumer.api.services.VelrivelServiceUsers;
import com.velrivel.android.consumer.api.services.VelrivelServiceWordpress;
import com.velrivel.android.consumer.api.utils.AppProperties;
import com.velrivel.android.consumer.model.orders.Order;
import com.velrivel.android.consumer.model.products.Product;
import com.velrivel.android.consumer.model.shopping.listitems.ShoppingListItem;
import com.velrivel.android.consumer.model.shopping.listitems.ShoppingListItems;
import com.velrivel.android.consumer.model.store.Stores;
import com.velrivel.android.consumer.model.store.configuration.Configuration;
import com.velrivel.android.consumer.model.user.me.Me;
import com.velrivel.android.consumer.utils.Config;
import com.velrivel.android.consumer.utils.Preferences;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static com.velrivel.android.consumer.start.Flows.call;
import static com.velrivel.android.consumer.start.Flows.params;

/** One call of each service group through ApiBuilder and the VelrivelService* helpers, against the stand-in. */
public class ServicesTest extends AppTest {

    /**
     * Application context handed to every service helper.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The token is saved in Preferences before login so that the login request can use the new
     * session; the returned Me is the signed-in profile.
     */
    private Me signIn() {
        Preferences.setToken(context, call(VelrivelServiceSessions.apiCreateSession(context)).getToken());
        return call(VelrivelServiceUsers.apiLogin(context, params("email", "demo@velrivel.test", "password", "demo1234")));
    }

    @Test
    public void sessionSignInAndProfileUpdate() {
        Me me = signIn();
        assertEquals("Demo", me.getFirstName());
        // The bracketed key places household_size under custom_attributes in the request, and the
        // returned Me must echo "4+" in its attribute map.
        Me updated = call(VelrivelServiceUsers.updateUserMe(context, params("custom_attributes[household_size]", "4+")));
        assertEquals("4+", updated.getCustomAttributes().get("household_size"));
    }

    @Test
    public void storesConfigurationAndProviderSettings() {
        // Searching near these coordinates with delivery requested and fulfillment type 2 must put
        // store 2775 first.
        Stores near = call(VelrivelServiceStores.getStoresForAddress(context,
                params("latitude", "45.52", "longitude", "-122.67", "address", "Portland", "fulfillment_type_id", "2", "has_delivery", "true")));
        assertEquals("2775", near.getItems().get(0).getId());
        // Fetched with the API app key and an empty second argument; the result must hold a mobile
        // URL for termsOfService.
        Configuration configuration = call(VelrivelServiceStores.getConfiguration(context, Config.appKey(context, AppProperties.VelrivelURIType.API), ""));
        assertNotNull(configuration.getMobileUrlByIdentifier("termsOfService"));
        // Saved into Preferences before the provider-configuration request, so that call runs with
        // a store configuration in place.
        Preferences.setStoreConfiguration(context, configuration);
        // Asks for check_in providers at store 2775 and reads the raw JSON of the first item,
        // whose service_provider.identifier must be check_in.
        assertEquals("check_in", call(VelrivelServiceProviderConfigurations.getServiceProviderConfigurations(context, "check_in", null, "2775"))
                .getItems().get(0).getJson().getAsJsonObject("service_provider").get("identifier").getAsString());
        // The WordPress slides feed returns exactly two slides.
        assertEquals(2, call(VelrivelServiceWordpress.getSlides(context)).getItems().size());
    }

    @Test
    public void productGoesIntoTheListWithItsTotals() {
        signIn();
        // Product 1010 at store 2775 must come with nutrition data.
        Product milk = call(VelrivelServiceProducts.getProductById(context, "2775", "1010"));
        assertFalse(milk.getNutritions().isEmpty());
        // Adding two of product 1010 returns the new line, and its shopping list id is then used
        // to read that list back.
        ShoppingListItem added = call(VelrivelServiceLists.postShoppingListItem(context, params("product_id", "1010", "quantity", "2")));
        ShoppingListItems items = call(VelrivelServiceLists.getShoppingListItems(context, "2775", added.getShoppingListId()));
        assertEquals(1, items.getItems().size());
        // Quantity is a double, so it is compared with a small tolerance.
        assertEquals(2.0, items.getItems().get(0).getQuantity(), 0.001);
        assertEquals("Whole Milk", items.getItems().get(0).getProduct().getName());
    }

    @Test
    public void orderStartsAsDraftAndPlacingEmptiesTheList() {
        signIn();
        // No quantity is sent here; only the id of the list the line landed in matters.
        ShoppingListItem added = call(VelrivelServiceLists.postShoppingListItem(context, params("product_id", "1010")));
        // An order built from that list with fulfillment type 1 starts with status id "6", the
        // draft state.
        Order draft = call(VelrivelServiceOrders.postOrder(context, params("shopping_list_id", added.getShoppingListId(), "fulfillment_type_id", "1")));
        assertEquals("6", draft.getStatusId());
        // One line in the list gives one order item.
        assertEquals(Integer.valueOf(1), call(VelrivelServiceOrders.getOrderItems(context, draft.getId())).getTotal());
        // Setting status_id to "1" places the order. The response then reports user_placed, and
        // the list the order was built from is empty afterwards.
        Order placed = call(VelrivelServiceOrders.putOrder(context, draft.getId(), params("status_id", "1")));
        assertEquals("user_placed", placed.getStatus());
        assertTrue(call(VelrivelServiceLists.getShoppingListItems(context, "2775", added.getShoppingListId())).getItems().isEmpty());
    }

    @Test
    public void couponClipsAndUnclips() {
        signIn();
        // Clip state comes back as the strings "true" and "false", so clipping c1 and then
        // unclipping it must flip between them.
        assertEquals("true", call(VelrivelServiceCoupons.clipCoupon(context, "c1")).getIsClipped());
        assertEquals("false", call(VelrivelServiceCoupons.unclipCoupon(context, "c1")).getIsClipped());
    }
}
