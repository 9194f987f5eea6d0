/*
 * Loads products from the backend for a store, either one product by id or the products of one
 * circular page, and hands the result to a listener supplied by the caller. Each method validates
 * its parameter map, shows the inherited HUD, and stores the request in the inherited subscription
 * field, replacing any earlier one. Errors go to BaseService.onError, which dismisses the HUD and
 * shows an error dialog, and completion dismisses the HUD through onComplete.
 */
package com.velrivel.android.consumer.services;

import android.content.Context;

import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.api.services.VelrivelService;
import com.velrivel.android.consumer.api.services.VelrivelServiceProducts;
import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.model.products.Product;
import com.velrivel.android.consumer.model.products.Products;
import com.velrivel.android.consumer.utils.Theme;

import java.util.HashMap;

public class ProductsService extends BaseService {

    public interface GetProductByIdListener {
        void onGetProductById(Product products);
    }

    public ProductsService(Context context) {
        super(context);
    }

    /**
     * Validation only rejects a key that is present with a null or empty value; a missing key
     * passes, and its null value is then handed to the request.
     */
    public void getProductById(HashMap<String, String> getProductRequestParams, GetProductByIdListener listener) {
        if (getProductRequestParams != null
                && getProductRequestParams.containsKey("store_id")
                && DataHelper.isNullOrEmpty(getProductRequestParams.get("store_id"))) {
            throw new IllegalArgumentException("store_id can not be null");
        }
        if (getProductRequestParams != null
                && getProductRequestParams.containsKey("product_id")
                && DataHelper.isNullOrEmpty(getProductRequestParams.get("product_id"))) {
            throw new IllegalArgumentException("product_id can not be null");
        }
        // The HUD gets the generic loading label and is shown; the unguarded show below repeats
        // the call on the same HUD.
        if (hud != null) {
            hud.setLabel(context.get().getString(R.string.lbl_loading)).show();
        }
        hud.show();

        subscription = VelrivelService.service(VelrivelServiceProducts.getProductById(
                context.get(),
                getProductRequestParams.get("store_id"),
                getProductRequestParams.get("product_id")
        ), product -> {
            // On a result the HUD is dismissed before the listener runs; a null product ends the
            // call silently, so the listener is not invoked.
            Theme.hudDismiss(hud);
            if (product == null)
                return;

            if (listener != null)
                listener.onGetProductById(product);
        }, this::onError, this::onComplete);
    }

    public interface GetCircularProductsListener {
        void onGetCircularProducts(Products products);
    }

    /**
     * Same rule as getProductById, applied to store_id and circular_page_id; here the whole map is
     * handed to the request rather than single values.
     */
    public void getCircularProducts(HashMap<String, String> circularProductsRequestParams, GetCircularProductsListener listener) {
        if (circularProductsRequestParams != null
                && circularProductsRequestParams.containsKey("store_id")
                && DataHelper.isNullOrEmpty(circularProductsRequestParams.get("store_id"))) {
            throw new IllegalArgumentException("store_id can not be null");
        }
        if (circularProductsRequestParams != null
                && circularProductsRequestParams.containsKey("circular_page_id")
                && DataHelper.isNullOrEmpty(circularProductsRequestParams.get("circular_page_id"))) {
            throw new IllegalArgumentException("circular_page_id can not be null");
        }
        if (hud != null) {
            hud.setLabel(context.get().getString(R.string.hud_loading_products)).show();
        }

        subscription = VelrivelService.service(VelrivelServiceProducts.getCircularProducts(
                context.get(),
                circularProductsRequestParams
        ), products -> {
            // A null response or a null item list is dropped without calling the listener, and the
            // HUD is left for onComplete to dismiss.
            if (products == null)
                return;
            if (products.getItems() == null)
                return;

            if (listener != null)
                listener.onGetCircularProducts(products);
        }, this::onError, this::onComplete);
    }
}
