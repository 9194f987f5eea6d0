/*
 * Builds a ShoppingListItem by hand from a JSON object. Each scalar item key is read through
 * DataHelper's validateObject* helpers, and then the nested "varieties" map, "sale_offer",
 * "item_total_display" and "product" are converted. The product branch fills a Product and its
 * nested ClippableOffer, and decodes list-valued keys with a fresh Gson and a TypeToken. Once it
 * returns, the item always has a varieties list and a product: missing keys leave an empty list or
 * an empty Product. The item-level keys created_at, split_quantity and sale_price_md are not read
 * here, so those fields stay null.
 */
package com.velrivel.android.consumer.model.shopping.listitems;

import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.model.products.ClippableOffer;
import com.velrivel.android.consumer.model.products.Image;
import com.velrivel.android.consumer.model.products.Product;
import com.google.gson.Gson;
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

public class ShoppingListItemDeserializer implements JsonDeserializer<ShoppingListItem> {
    @Override
    public ShoppingListItem deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // Starts from an empty item; any key that is not read below leaves its field null.
        ShoppingListItem shoppingListItem = new ShoppingListItem();

        // If the element is an array or a primitive, getAsJsonObject throws IllegalStateException
        // here, ending deserialization.
        shoppingListItem.setId(DataHelper.validateObjectString(json.getAsJsonObject(), "id"));
        shoppingListItem.setShoppingListId(DataHelper.validateObjectString(json.getAsJsonObject(), "shopping_list_id"));
        shoppingListItem.setProductId(DataHelper.validateObjectString(json.getAsJsonObject(), "product_id"));
        shoppingListItem.setQuantity(DataHelper.validateObjectDouble(json.getAsJsonObject(), "quantity"));
        shoppingListItem.setBase_price(DataHelper.validateObjectDouble(json.getAsJsonObject(), "base_price"));
        shoppingListItem.setPrice(DataHelper.validateObjectString(json.getAsJsonObject(), "price"));
        shoppingListItem.setSale_price(DataHelper.validateObjectString(json.getAsJsonObject(), "sale_price"));
        shoppingListItem.setSequence(DataHelper.validateObjectInt(json.getAsJsonObject(), "sequence"));
        shoppingListItem.setNote(DataHelper.validateObjectString(json.getAsJsonObject(), "note"));
        shoppingListItem.setIsCrossed(DataHelper.validateObjectBoolean(json.getAsJsonObject(), "is_crossed"));
        shoppingListItem.setSubstitutionTypeId(DataHelper.validateObjectString(json.getAsJsonObject(), "substitution_type_id"));
        shoppingListItem.setItemTotal(DataHelper.validateObjectString(json.getAsJsonObject(), "item_total"));
        shoppingListItem.setQuantityIndicator(DataHelper.validateObjectInt(json.getAsJsonObject(), "quantity_indicator"));
        shoppingListItem.setNotAvailable(DataHelper.validateObjectBoolean(json.getAsJsonObject(), "not_available"));

        // The item always receives this list, so an absent or non-object "varieties" leaves it
        // empty rather than null.
        List<Variety> varieties = new ArrayList<>();
        // Only the object form is read; a "varieties" array at item level is ignored and the list
        // stays empty.
        if (json != null && json.getAsJsonObject() != null && json.getAsJsonObject().has("varieties") && json.getAsJsonObject().get("varieties") != null && !json.getAsJsonObject().get("varieties").isJsonNull() && json.getAsJsonObject().get("varieties").isJsonObject()){
            // Each key becomes an identifier and its value a label, e.g.
            // {"12":"Ripe","13":"Green"} gives two Variety entries, ("12","Ripe") and
            // ("13","Green"), in the object's entry order.
            for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject().get("varieties").getAsJsonObject().entrySet()){
                Variety variety = new Variety();
                String identifier = entry.getKey();
                String label = "";
                // A nested object or array as the value leaves the label as "".
                if (entry.getValue() != null && entry.getValue().isJsonPrimitive()){
                    label = entry.getValue().getAsString();
                }
                variety.setIdentifier(identifier);
                variety.setLabel(label);
                varieties.add(variety);
            }
        }
        shoppingListItem.setVarieties(varieties);
        // The sale offer is set only when it is a JSON object; otherwise the item's saleOffer
        // stays null.
        if (json != null && json.getAsJsonObject() != null && json.getAsJsonObject().has("sale_offer") && json.getAsJsonObject().get("sale_offer") != null && !json.getAsJsonObject().get("sale_offer").isJsonNull() && json.getAsJsonObject().get("sale_offer").isJsonObject()){
            shoppingListItem.setSaleOffer(json.getAsJsonObject().get("sale_offer").getAsJsonObject());
        }
        // Only a primitive is accepted; getAsString turns a number such as 3.5 into "3.5".
        if (json != null && json.getAsJsonObject() != null && json.getAsJsonObject().has("item_total_display") && json.getAsJsonObject().get("item_total_display") != null && !json.getAsJsonObject().get("item_total_display").isJsonNull() && json.getAsJsonObject().get("item_total_display").isJsonPrimitive()){
            shoppingListItem.setItemtTotalDisplay(json.getAsJsonObject().get("item_total_display").getAsString());
        }
        // Created before the check so the item gets a Product even when "product" is missing, null
        // or not an object; in that case every Product field is left unset.
        Product product = new Product();
        if (json != null && json.getAsJsonObject() != null && json.getAsJsonObject().has("product") && json.getAsJsonObject().get("product") != null && !json.getAsJsonObject().get("product").isJsonNull() && json.getAsJsonObject().get("product").isJsonObject()) {
            JsonObject productJson = json.getAsJsonObject().get("product").getAsJsonObject();
            product.setIdentifier(DataHelper.validateObjectString(productJson,"identifier"));
            // The value is not type-checked, so a non-array "images" makes getAsJsonArray throw
            // IllegalStateException and aborts the whole item.
            if (productJson.has("images") && productJson.get("images") != null && !productJson.get("images").isJsonNull()) {
                // The anonymous TypeToken subclass captures List<Image>, which erasure would
                // otherwise reduce to a raw List.
                Type imageType = new TypeToken<List<Image>>(){}.getType();
                // A new plain Gson is used, so no custom deserializers registered elsewhere take
                // part in decoding the images.
                product.setImages(new Gson().fromJson(productJson.get("images").getAsJsonArray(), imageType));
            }
            product.setName(DataHelper.validateObjectString(productJson,"name"));
            product.setId(DataHelper.validateObjectString(productJson,"id"));
            product.setStoreId(DataHelper.validateObjectString(productJson,"store_id"));
            product.setSize(DataHelper.validateObjectString(productJson,"size"));
            product.setQuantityStep(DataHelper.validateObjectDouble(productJson,"quantity_step"));
            product.setQuantityInitial(DataHelper.validateObjectDouble(productJson,"quantity_initial"));
            product.setQuantityLabel(DataHelper.validateObjectString(productJson,"quantity_label"));
            product.setQuantityLabelSingular(DataHelper.validateObjectString(productJson,"quantity_label_singular"));
            product.setQuantitySizeRatioDescription(DataHelper.validateObjectString(productJson,"quantity_size_ratio_description"));
            product.setSaleConfigurationType(DataHelper.validateObjectString(productJson,"sale_configuration_type"));
            product.setSaleConfigurationTypeId(DataHelper.validateObjectString(productJson,"sale_configuration_type_id"));
            product.setIsWeightRequired(DataHelper.validateObjectBoolean(productJson,"is_weight_required"));
            product.setPrice(DataHelper.validateObjectString(productJson,"price"));
            product.setUnitPrice(DataHelper.validateObjectString(productJson,"unit_price"));
            product.setCoverImage(DataHelper.validateObjectString(productJson,"cover_image"));
            product.setLocation(DataHelper.validateObjectString(productJson,"location"));
            product.setShopperLocation(DataHelper.validateObjectString(productJson,"shopper_location"));
            product.setUpc(DataHelper.validateObjectString(productJson,"upc"));
            product.setBarcode(DataHelper.validateObjectString(productJson,"barcode"));
            product.setBasePrice(DataHelper.validateObjectDouble(productJson,"base_price"));
            product.setStatus(DataHelper.validateObjectString(productJson,"status"));
            product.setIsFavorite(DataHelper.validateObjectBoolean(productJson,"is_favorite"));
            product.setSubstitutionTypeId(DataHelper.validateObjectString(productJson,"substitution_type_id"));
            product.setSalePrice(DataHelper.validateObjectString(productJson,"sale_price"));
            product.setSalePriceMd(DataHelper.validateObjectString(productJson,"sale_price_md"));
            product.setDescription(DataHelper.validateObjectString(productJson,"description"));
            product.setWarnings(DataHelper.validateObjectString(productJson,"warnings"));
            product.setTax_class_label(DataHelper.validateObjectString(productJson,"tax_class_label"));
            product.setDirections(DataHelper.validateObjectArrayOrString(productJson,"directions"));
            product.setIngredients(DataHelper.validateObjectArrayOrString(productJson,"ingredients"));
            product.setShowcaseDepartmentId(DataHelper.validateObjectString(productJson,"showcase_department_id"));
            product.setFulfillmentTypeId(DataHelper.validateObjectString(productJson,"fulfillment_type_id"));
            product.setReference_id(DataHelper.validateObjectString(productJson,"reference_id"));
            product.setFulfillment_location(DataHelper.validateObjectString(productJson,"fulfillment_location"));
            product.setQuantityMinimum(DataHelper.validateObjectDouble(productJson,"quantity_minimum"));
            // Decoded as a list of strings; as with images, a non-array value throws.
            if (productJson.has("substitution_type_ids") && productJson.get("substitution_type_ids") != null && !productJson.get("substitution_type_ids").isJsonNull()){
                Type listTypeString = new TypeToken<List<String>>(){}.getType();
                product.setSubstitutionTypeIds(new Gson().fromJson(productJson.get("substitution_type_ids").getAsJsonArray(), listTypeString));
            }
            product.setNote(DataHelper.validateObjectString(productJson,"note"));
            product.setPlaceHolderCoverImage(DataHelper.validateObjectBoolean(productJson,"is_place_holder_cover_image"));
            product.setHasfeaturedOffer(DataHelper.validateObjectBoolean(productJson,"has_featured_offer"));
            product.setAllowUserProductNotes(DataHelper.validateObjectBoolean(productJson,"allow_user_product_notes"));
            // "department_id" is expected as an array of strings, not a single id; a non-array
            // value throws.
            if (productJson.has("department_id") && productJson.get("department_id") != null && !productJson.get("department_id").isJsonNull()){
                Type listTypeString = new TypeToken<List<String>>(){}.getType();
                product.setDepartmentId(new Gson().fromJson(productJson.get("department_id").getAsJsonArray(), listTypeString));
            }
            // nutritions is read only when it is an array.
            if (productJson.has("nutritions") && productJson.get("nutritions") != null && !productJson.get("nutritions").isJsonNull() && productJson.get("nutritions").isJsonArray()){
                // Entries stay raw JsonObjects; no per-entry parsing is done here.
                Type listTypeString = new TypeToken<List<JsonObject>>(){}.getType();
                product.setNutritions(
                        new Gson().fromJson(productJson.getAsJsonArray("nutritions"), listTypeString)
                );
            }
            // Product varieties come in two shapes: an object is stored raw as user product
            // varieties, an array is parsed into a list, and any other value is ignored.
            if ( productJson != null && productJson.has("varieties") && productJson.get("varieties") != null && !productJson.get("varieties").isJsonNull()){
                if (productJson.get("varieties").isJsonObject()){
                    product.setUserProductVarieties(productJson.getAsJsonObject("varieties"));
                }else if (productJson.get("varieties").isJsonArray()){
                    // This is the products package Variety, a different class from the listitems
                    // Variety built above; the qualified name avoids the clash with the
                    // same-package type.
                    Type varietyType = new TypeToken<List<com.velrivel.android.consumer.model.products.Variety>>(){}.getType();
                    product.setVarieties(new Gson().fromJson(productJson.getAsJsonArray("varieties"), varietyType));
                }
            }
            // Kept as the raw JsonArray; isJsonArray is false for JSON null, so a null value is
            // simply skipped.
            if (productJson.getAsJsonObject().has("offers") && productJson.getAsJsonObject().get("offers")!=null && productJson.getAsJsonObject().get("offers").isJsonArray()){
                product.setOffers(productJson.getAsJsonObject().get("offers").getAsJsonArray());
            }
            // Any non-null value is cast with getAsJsonObject, which throws IllegalStateException
            // when "sale_offer" is a primitive or an array.
            if (productJson.getAsJsonObject().has("sale_offer") && productJson.getAsJsonObject().get("sale_offer") != null && !productJson.getAsJsonObject().get("sale_offer").isJsonNull()){
                product.setSaleOffer(productJson.getAsJsonObject().get("sale_offer").getAsJsonObject());
            }
            product.setSaleStartDate(DataHelper.validateObjectString(productJson,"sale_start_date"));
            product.setSaleFinishDate(DataHelper.validateObjectString(productJson,"sale_finish_date"));
            product.setSalePriceDisclaimer(DataHelper.validateObjectString(productJson,"sale_price_disclaimer"));
            product.setPriceDisclaimer(DataHelper.validateObjectString(productJson,"price_disclaimer"));
            // Built field by field rather than through Gson, using the same DataHelper helpers as
            // the product.
            if (productJson.has("clippable_offer") && productJson.get("clippable_offer") != null && !productJson.get("clippable_offer").isJsonNull()) {
                // getAsJsonObject(String) casts the member, so a non-object "clippable_offer"
                // fails here with ClassCastException.
                JsonObject clippable_offer_json = productJson.getAsJsonObject("clippable_offer");
                ClippableOffer clippableOffer = new ClippableOffer();
                clippableOffer.setId(DataHelper.validateObjectString(clippable_offer_json,"id"));
                clippableOffer.setReference_id(DataHelper.validateObjectString(clippable_offer_json,"reference_id"));
                clippableOffer.setName(DataHelper.validateObjectString(clippable_offer_json,"name"));
                clippableOffer.setDescription(DataHelper.validateObjectString(clippable_offer_json,"description"));
                clippableOffer.setDepartmentId(DataHelper.validateObjectString(clippable_offer_json,"department_id"));
                clippableOffer.setDepartment(DataHelper.validateObjectString(clippable_offer_json,"department"));
                clippableOffer.setIsClippable(DataHelper.validateObjectBoolean(clippable_offer_json,"is_clippable"));
                clippableOffer.setIsClipped(DataHelper.validateObjectBoolean(clippable_offer_json,"is_clipped"));
                clippableOffer.setIsFeatured(DataHelper.validateObjectBoolean(clippable_offer_json,"is_featured"));
                clippableOffer.setIsPersonalized(DataHelper.validateObjectBoolean(clippable_offer_json,"is_personalized"));
                clippableOffer.setCoverImageUrl(DataHelper.validateObjectString(clippable_offer_json,"cover_image_url"));
                clippableOffer.setCoverImage(DataHelper.validateObjectString(clippable_offer_json,"cover_image"));
                clippableOffer.setStartDate(DataHelper.validateObjectString(clippable_offer_json,"start_date"));
                clippableOffer.setFinishDate(DataHelper.validateObjectString(clippable_offer_json,"finish_date"));
                // Product ids are decoded as a list of strings only when present and non-null;
                // otherwise they stay unset on the offer.
                if (clippable_offer_json.has("product_ids") && clippable_offer_json.get("product_ids") != null && !clippable_offer_json.get("product_ids").isJsonNull()){
                    Type listTypeString = new TypeToken<List<String>>(){}.getType();
                    clippableOffer.setProductIds(new Gson().fromJson(clippable_offer_json.get("product_ids").getAsJsonArray(), listTypeString));
                }
                product.setClippableOffer(clippableOffer);
            }
        }
        // Always set, so getProduct never returns null for an item built here.
        shoppingListItem.setProduct(product);
        return shoppingListItem;
    }
}
