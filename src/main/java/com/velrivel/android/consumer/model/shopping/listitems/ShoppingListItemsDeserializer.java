/*
 * Turns a shopping-list-items JSON response into a ShoppingListItems object by walking the Gson
 * tree by hand. The optional total and items array are read first. Each array entry becomes a
 * ShoppingListItem: its scalar fields go through the DataHelper validate helpers, its varieties
 * map is rebuilt into identifier/label pairs, and its nested product is built into a Product that
 * carries its own clippable offer. Typed lists inside the product are handed to a new default Gson
 * with TypeTokens, while offers, sale offers and object-shaped varieties are stored as raw JSON
 * trees. Every call builds fresh objects and keeps no state between calls.
 */
package com.velrivel.android.consumer.model.shopping.listitems;

import com.velrivel.android.consumer.model.products.ClippableOffer;
import com.velrivel.android.consumer.model.products.Image;
import com.velrivel.android.consumer.model.products.Product;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.velrivel.android.consumer.helper.DataHelper.validateObjectArrayOrString;
import static com.velrivel.android.consumer.helper.DataHelper.validateObjectBoolean;
import static com.velrivel.android.consumer.helper.DataHelper.validateObjectDouble;
import static com.velrivel.android.consumer.helper.DataHelper.validateObjectInt;
import static com.velrivel.android.consumer.helper.DataHelper.validateObjectString;

/**
 * Holds no fields, so an instance carries nothing over from one call to the next.
 */
public class ShoppingListItemsDeserializer implements JsonDeserializer<ShoppingListItems> {
    /**
     * Neither typeOfT nor context is read, so the result depends only on json. Nested lists below
     * are decoded with new Gson instances, so adapters configured on the outer Gson do not apply
     * to them.
     */
    @Override
    public ShoppingListItems deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        // The cast requires the top-level element to be a JSON object. An array, primitive or
        // JsonNull here fails with ClassCastException before any field is read.
        JsonObject jsonObject = (JsonObject) json;
        ShoppingListItems responseObject = new ShoppingListItems();

        // total is copied only when the key is present and not JSON null, so a missing key or
        // "total": null leaves whatever default ShoppingListItems gives it. getAsInt also accepts
        // a numeric string, so "total": "12" yields 12.
        if (jsonObject.has("total") && !jsonObject.get("total").isJsonNull() && jsonObject.get("total") != null) {
            responseObject.setTotal(jsonObject.get("total").getAsInt());
        }
        // The list is filled and passed to setItems only inside the items branch. A response
        // without items, or with "items": null, never calls setItems at all.
        List<ShoppingListItem> shoppingListItems = new ArrayList<>();
        if (jsonObject.has("items") && jsonObject.get("items") != null && !jsonObject.get("items").isJsonNull()) {
            // Once items is present and non-null it must be a JSON array; getAsJsonArray throws
            // IllegalStateException otherwise.
            JsonArray shoppinListItemArray = jsonObject.get("items").getAsJsonArray();
            // Each entry is fetched again with get(i) and getAsJsonObject throughout the loop
            // body, so every entry must be a JSON object for these calls to succeed. The output
            // keeps array order, with one ShoppingListItem per entry.
            for (int i = 0; i < shoppinListItemArray.size(); i++) {
                ShoppingListItem shoppingListItem = new ShoppingListItem();

                shoppingListItem.setId(validateObjectString(shoppinListItemArray.get(i).getAsJsonObject(), "id"));
                shoppingListItem.setShoppingListId(validateObjectString(shoppinListItemArray.get(i).getAsJsonObject(), "shopping_list_id"));
                shoppingListItem.setProductId(validateObjectString(shoppinListItemArray.get(i).getAsJsonObject(), "product_id"));
                // quantity and base_price are read through the double helper, whereas price,
                // sale_price and item_total are read through the string helper.
                shoppingListItem.setQuantity(validateObjectDouble(shoppinListItemArray.get(i).getAsJsonObject(), "quantity"));
                shoppingListItem.setBase_price(validateObjectDouble(shoppinListItemArray.get(i).getAsJsonObject(), "base_price"));
                shoppingListItem.setPrice(validateObjectString(shoppinListItemArray.get(i).getAsJsonObject(), "price"));
                shoppingListItem.setSale_price(validateObjectString(shoppinListItemArray.get(i).getAsJsonObject(), "sale_price"));
                shoppingListItem.setSequence(validateObjectInt(shoppinListItemArray.get(i).getAsJsonObject(), "sequence"));
                shoppingListItem.setNote(validateObjectString(shoppinListItemArray.get(i).getAsJsonObject(), "note"));
                shoppingListItem.setIsCrossed(validateObjectBoolean(shoppinListItemArray.get(i).getAsJsonObject(), "is_crossed"));
                shoppingListItem.setSubstitutionTypeId(validateObjectString(shoppinListItemArray.get(i).getAsJsonObject(), "substitution_type_id"));
                shoppingListItem.setItemTotal(validateObjectString(shoppinListItemArray.get(i).getAsJsonObject(), "item_total"));
                shoppingListItem.setQuantityIndicator(validateObjectInt(shoppinListItemArray.get(i).getAsJsonObject(), "quantity_indicator"));
                shoppingListItem.setNotAvailable(validateObjectBoolean(shoppinListItemArray.get(i).getAsJsonObject(), "not_available"));

                // A varieties list is always set on the item, and it is empty when the key is
                // missing, null or not an object. The object's keys become identifiers and its
                // primitive values become labels. For {"size":"Large","cut":{}} this yields (size,
                // "Large") and (cut, ""), in the key order of the JSON object.
                List<Variety> varieties = new ArrayList<>();
                if (shoppinListItemArray.get(i) != null && shoppinListItemArray.get(i).getAsJsonObject() != null && shoppinListItemArray.get(i).getAsJsonObject().has("varieties")
                        && shoppinListItemArray.get(i).getAsJsonObject().get("varieties") != null && !shoppinListItemArray.get(i).getAsJsonObject().get("varieties").isJsonNull() && shoppinListItemArray.get(i).getAsJsonObject().get("varieties").isJsonObject()) {
                    for (Map.Entry<String, JsonElement> entry : shoppinListItemArray.get(i).getAsJsonObject().get("varieties").getAsJsonObject().entrySet()) {
                        Variety variety = new Variety();
                        String identifier = entry.getKey();
                        String label = "";
                        // Null, array and object values are not primitives, so they fall back to
                        // the empty label instead of reaching getAsString. A number such as 2
                        // becomes the label "2".
                        if (entry.getValue() != null && entry.getValue().isJsonPrimitive()) {
                            label = entry.getValue().getAsString();
                        }
                        variety.setIdentifier(identifier);
                        variety.setLabel(label);
                        varieties.add(variety);
                    }
                }
                shoppingListItem.setVarieties(varieties);

                // The item-level sale offer is kept as the raw JsonObject and is not mapped into a
                // model class. A non-object value such as a string is skipped, and the setter is
                // then never called.
                if (shoppinListItemArray.get(i) != null && shoppinListItemArray.get(i).getAsJsonObject() != null && shoppinListItemArray.get(i).getAsJsonObject().has("sale_offer") && shoppinListItemArray.get(i).getAsJsonObject().get("sale_offer") != null && !shoppinListItemArray.get(i).getAsJsonObject().get("sale_offer").isJsonNull() && shoppinListItemArray.get(i).getAsJsonObject().get("sale_offer").isJsonObject()) {
                    shoppingListItem.setSaleOffer(shoppinListItemArray.get(i).getAsJsonObject().get("sale_offer").getAsJsonObject());
                }

                // Only a primitive is accepted, and getAsString renders a number as its text, so
                // 12.5 becomes "12.5". Arrays and objects are ignored. This display value is
                // stored apart from item_total, which is read above.
                if (shoppinListItemArray.get(i) != null && shoppinListItemArray.get(i).getAsJsonObject() != null && shoppinListItemArray.get(i).getAsJsonObject().has("item_total_display") && shoppinListItemArray.get(i).getAsJsonObject().get("item_total_display") != null && !shoppinListItemArray.get(i).getAsJsonObject().get("item_total_display").isJsonNull() && shoppinListItemArray.get(i).getAsJsonObject().get("item_total_display").isJsonPrimitive()) {
                    shoppingListItem.setItemtTotalDisplay(shoppinListItemArray.get(i).getAsJsonObject().get("item_total_display").getAsString());
                }


                // A Product is created and attached to every item even when the product key is
                // missing or is not an object. In that case the item carries a Product holding
                // only its constructor defaults.
                Product product = new Product();
                if (shoppinListItemArray.get(i) != null && shoppinListItemArray.get(i).getAsJsonObject() != null && shoppinListItemArray.get(i).getAsJsonObject().has("product") && shoppinListItemArray.get(i).getAsJsonObject().get("product") != null && !shoppinListItemArray.get(i).getAsJsonObject().get("product").isJsonNull() && shoppinListItemArray.get(i).getAsJsonObject().get("product").isJsonObject()) {
                    JsonObject productObject = shoppinListItemArray.get(i).getAsJsonObject().get("product").getAsJsonObject();

                    // From here every field is read from the nested product object, not from the
                    // item. Keys such as sale_price, note and substitution_type_id exist at both
                    // levels and are read separately for each.
                    product.setIdentifier(validateObjectString(productObject, "identifier"));
                    if (productObject.has("images") && productObject.get("images") != null && !productObject.get("images").isJsonNull()){
                        // The anonymous TypeToken subclass keeps the generic element type that a
                        // plain List class would lose to erasure. This lets Gson build Image
                        // instances instead of generic maps.
                        Type images = new TypeToken<List<Image>>() {}.getType();
                        // When images is present and non-null it must be an array. A new default
                        // Gson maps each element onto Image by field name.
                        product.setImages(new Gson().fromJson(productObject.get("images").getAsJsonArray(), images));
                    }
                    product.setName(validateObjectString(productObject, "name"));
                    product.setId(validateObjectString(productObject, "id"));
                    product.setStoreId(validateObjectString(productObject, "store_id"));
                    product.setSize(validateObjectString(productObject, "size"));
                    product.setQuantityStep(validateObjectDouble(productObject, "quantity_step"));
                    product.setQuantityInitial(validateObjectDouble(productObject, "quantity_initial"));
                    product.setQuantityLabel(validateObjectString(productObject, "quantity_label"));
                    product.setQuantityLabelSingular(validateObjectString(productObject, "quantity_label_singular"));
                    product.setQuantitySizeRatioDescription(validateObjectString(productObject, "quantity_size_ratio_description"));
                    product.setSaleConfigurationType(validateObjectString(productObject, "sale_configuration_type"));
                    product.setSaleConfigurationTypeId(validateObjectString(productObject, "sale_configuration_type_id"));
                    product.setIsWeightRequired(validateObjectBoolean(productObject, "is_weight_required"));
                    product.setPrice(validateObjectString(productObject, "price"));
                    product.setUnitPrice(validateObjectString(productObject, "unit_price"));
                    product.setCoverImage(validateObjectString(productObject, "cover_image"));
                    product.setLocation(validateObjectString(productObject, "location"));
                    product.setShopperLocation(validateObjectString(productObject, "shopper_location"));
                    product.setUpc(validateObjectString(productObject, "upc"));
                    product.setBarcode(validateObjectString(productObject, "barcode"));
                    product.setBasePrice(validateObjectDouble(productObject, "base_price"));
                    product.setStatus(validateObjectString(productObject, "status"));
                    product.setIsFavorite(validateObjectBoolean(productObject, "is_favorite"));
                    product.setSubstitutionTypeId(validateObjectString(productObject, "substitution_type_id"));
                    product.setSalePrice(validateObjectString(productObject, "sale_price"));
                    product.setSalePriceMd(validateObjectString(productObject, "sale_price_md"));
                    product.setDescription(validateObjectString(productObject, "description"));
                    product.setWarnings(validateObjectString(productObject, "warnings"));
                    product.setTax_class_label(validateObjectString(productObject, "tax_class_label"));
                    product.setDirections(validateObjectArrayOrString(productObject, "directions"));
                    product.setIngredients(validateObjectArrayOrString(productObject, "ingredients"));
                    product.setShowcaseDepartmentId(validateObjectString(productObject, "showcase_department_id"));
                    product.setFulfillmentTypeId(validateObjectString(productObject, "fulfillment_type_id"));
                    product.setReference_id(validateObjectString(productObject, "reference_id"));
                    product.setFulfillment_location(validateObjectString(productObject, "fulfillment_location"));
                    product.setQuantityMinimum(validateObjectDouble(productObject, "quantity_minimum"));
                    // substitution_type_ids is decoded as a List of String only when present and
                    // non-null. A missing key leaves the product's list unset.
                    if (productObject.has("substitution_type_ids") && productObject.get("substitution_type_ids") != null && !productObject.get("substitution_type_ids").isJsonNull()){
                        Type substitutionTypeIDs = new TypeToken<List<String>>() {}.getType();
                        product.setSubstitutionTypeIds(new Gson().fromJson(productObject.get("substitution_type_ids").getAsJsonArray(), substitutionTypeIDs));
                    }
                    product.setNote(validateObjectString(productObject, "note"));
                    product.setPlaceHolderCoverImage(validateObjectBoolean(productObject, "is_place_holder_cover_image"));
                    product.setHasfeaturedOffer(validateObjectBoolean(productObject, "has_featured_offer"));
                    product.setAllowUserProductNotes(validateObjectBoolean(productObject, "allow_user_product_notes"));
                    // department_id is read as a JSON array of strings, and the whole list goes to
                    // setDepartmentId.
                    if (productObject.has("department_id") && productObject.get("department_id") != null && !productObject.get("department_id").isJsonNull()){
                        Type departmentId = new TypeToken<List<String>>() {}.getType();
                        product.setDepartmentId(new Gson().fromJson(productObject.get("department_id").getAsJsonArray(), departmentId));
                    }
                    //product nutritions
                    if (productObject.has("nutritions") && productObject.get("nutritions") != null && !productObject.get("nutritions").isJsonNull() && productObject.get("nutritions").isJsonArray()){
                        // This branch checks isJsonArray first, so a nutritions value that is not
                        // an array is skipped. The elements are kept as JsonObject trees, so each
                        // element must itself be an object.
                        JsonArray nutritions = productObject.getAsJsonArray("nutritions");
                        Type prductNutritions = new TypeToken<List<JsonObject>>() {}.getType();
                        product.setNutritions(new Gson().fromJson(nutritions, prductNutritions));
                    }

                    // Product varieties take one of two shapes. An object is stored raw through
                    // setUserProductVarieties. An array is mapped into the products-package
                    // Variety class, which is distinct from the listitems Variety used for the
                    // item above. A primitive value sets neither.
                    if (productObject != null && productObject.has("varieties") && productObject.get("varieties") != null && !productObject.get("varieties").isJsonNull()){
                        if (productObject.get("varieties").isJsonObject()){
                            product.setUserProductVarieties(productObject.getAsJsonObject("varieties"));
                        } else if (productObject.get("varieties").isJsonArray()){
                            JsonArray jsonArray = productObject.getAsJsonArray("varieties");
                            Type productVarieties = new TypeToken<List<com.velrivel.android.consumer.model.products.Variety>>() {}.getType();
                            product.setVarieties(new Gson().fromJson(jsonArray, productVarieties));
                        }
                    }
                    // isJsonArray already excludes JSON null, so no separate null test is needed.
                    // The array is stored as raw JSON and each offer is left unparsed. Here
                    // productObject.getAsJsonObject() returns productObject itself.
                    if (productObject.getAsJsonObject().has("offers") && productObject.getAsJsonObject().get("offers") != null && productObject.getAsJsonObject().get("offers").isJsonArray()) {
                        JsonArray offers = productObject.getAsJsonObject().get("offers").getAsJsonArray();
                        product.setOffers(offers);
                    }
                    // The product-level sale offer is read from the product object and stored raw.
                    // It is kept separate from the item-level sale offer set earlier, so the two
                    // can hold different values.
                    if (productObject.getAsJsonObject().has("sale_offer") && productObject.getAsJsonObject().get("sale_offer") != null && !productObject.getAsJsonObject().get("sale_offer").isJsonNull()) {
                        JsonObject saleOffer = productObject.getAsJsonObject().get("sale_offer").getAsJsonObject();
                        product.setSaleOffer(saleOffer);
                    }

                    // Sale dates and disclaimers are kept as whatever the string helper returns;
                    // no date parsing happens in this class.
                    product.setSaleStartDate(validateObjectString(productObject, "sale_start_date"));
                    product.setSaleFinishDate(validateObjectString(productObject, "sale_finish_date"));
                    product.setSalePriceDisclaimer(validateObjectString(productObject, "sale_price_disclaimer"));
                    product.setPriceDisclaimer(validateObjectString(productObject, "price_disclaimer"));
                    // The clippable offer is mapped field by field into a new ClippableOffer and
                    // attached only when the key is present and non-null. getAsJsonObject(String)
                    // requires that value to be an object.
                    if (productObject.has("clippable_offer") && productObject.get("clippable_offer") != null && !productObject.get("clippable_offer").isJsonNull()) {
                        JsonObject clippableOffer = productObject.getAsJsonObject("clippable_offer");
                        ClippableOffer _clippableOffer = new ClippableOffer();
                        _clippableOffer.setId(validateObjectString(clippableOffer, "id"));
                        _clippableOffer.setReference_id(validateObjectString(clippableOffer, "reference_id"));
                        _clippableOffer.setName(validateObjectString(clippableOffer, "name"));
                        _clippableOffer.setDescription(validateObjectString(clippableOffer, "description"));
                        _clippableOffer.setDepartmentId(validateObjectString(clippableOffer, "department_id"));
                        _clippableOffer.setDepartment(validateObjectString(clippableOffer, "department"));
                        _clippableOffer.setIsClippable(validateObjectBoolean(clippableOffer, "is_clippable"));
                        _clippableOffer.setIsClipped(validateObjectBoolean(clippableOffer, "is_clipped"));
                        _clippableOffer.setIsFeatured(validateObjectBoolean(clippableOffer, "is_featured"));
                        _clippableOffer.setIsPersonalized(validateObjectBoolean(clippableOffer, "is_personalized"));
                        _clippableOffer.setCoverImageUrl(validateObjectString(clippableOffer, "cover_image_url"));
                        _clippableOffer.setCoverImage(validateObjectString(clippableOffer, "cover_image"));
                        _clippableOffer.setStartDate(validateObjectString(clippableOffer, "start_date"));
                        _clippableOffer.setFinishDate(validateObjectString(clippableOffer, "finish_date"));

                        // product_ids is decoded the same way as the product's string-id lists. A
                        // missing or null key leaves it unset on the offer.
                        if (clippableOffer.has("product_ids") && clippableOffer.get("product_ids") != null && !clippableOffer.get("product_ids").isJsonNull()){
                            Type productIDs = new TypeToken<List<String>>() {}.getType();
                            _clippableOffer.setProductIds(new Gson().fromJson(clippableOffer.get("product_ids").getAsJsonArray(), productIDs));
                        }
                        // The offer is attached only after all its fields are set. When
                        // clippable_offer is absent, the product's clippable offer is never set.
                        product.setClippableOffer(_clippableOffer);
                    }
                }
                // The item is added only after all nested parsing for its entry finishes. An
                // exception anywhere in one entry ends the whole call, and no partial list is
                // returned.
                shoppingListItem.setProduct(product);
                shoppingListItems.add(shoppingListItem);
            }
            // This runs after the loop, so an empty items array yields an empty list, whereas a
            // missing items key skips the call entirely.
            responseObject.setItems(shoppingListItems);
        }

        // total and items are handled independently, so either may be absent. A response with
        // neither still returns a new ShoppingListItems holding only its defaults.
        return responseObject;
    }
}
