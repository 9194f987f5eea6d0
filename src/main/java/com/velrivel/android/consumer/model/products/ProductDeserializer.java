package com.velrivel.android.consumer.model.products;

import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.model.tags.Tag;
import com.velrivel.android.consumer.model.tags.TagDeserializer;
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

/**
 * Builds Products from one product (GET products/{id}), or from a page of them when the reply
 * carries "items". The static helpers are shared with the other Products deserializers.
 */
public class ProductDeserializer implements JsonDeserializer<Products> {
    @Override
    public Products deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // A reply with items is a page. Any other object is one product, and a non-object reply
        // yields empty Products.
        if (json.isJsonObject() && json.getAsJsonObject().has("items")) {
            return products(json.getAsJsonObject(), context, false);
        }
        Products products = new Products();
        if (json.isJsonObject()) {
            products.getItems().add(product(json.getAsJsonObject()));
        }
        return products;
    }

    /**
     * A page: "items" (each a product, or with recent set, an entry that may hold it under
     * "product"), and "departments" and "shelf_tags" when present.
     */
    static Products products(JsonObject json, JsonDeserializationContext context, boolean recent) {
        Products products = new Products();
        if (json.has("items") && json.get("items").isJsonArray()) {
            for (JsonElement item : json.getAsJsonArray("items")) {
                // Entries that are not objects are skipped, so the page may hold fewer products
                // than the array.
                if (!item.isJsonObject()) continue;
                JsonObject productJson = item.getAsJsonObject();
                // Only with recent set is a product object nested under product unwrapped. Entries
                // without one are taken as the product itself.
                if (recent && productJson.has("product") && productJson.get("product").isJsonObject()) {
                    productJson = productJson.getAsJsonObject("product");
                }
                products.getItems().add(product(productJson));
            }
        }
        if (json.has("departments") && json.get("departments").isJsonArray()) {
            // Goes through context, so adapters registered on the calling Gson for Department
            // apply.
            products.setDepartments(context.deserialize(json.get("departments"), new TypeToken<List<com.velrivel.android.consumer.model.departments.Department>>(){}.getType()));
        }
        if (json.has("shelf_tags") && json.get("shelf_tags").isJsonArray()) {
            List<Tag> tags = new ArrayList<>();
            for (JsonElement tag : json.getAsJsonArray("shelf_tags")) {
                // Each tag goes through TagDeserializer directly, not through context. Whatever it
                // returns is added unfiltered.
                tags.add(new TagDeserializer().deserialize(tag, Tag.class, context));
            }
            products.setShelfTags(tags);
        }
        return products;
    }

    /**
     * Gson binds the annotated fields; the keys that come in more than one shape are set here:
     * varieties (object: the user's chosen ones, array: the product's) and directions and
     * ingredients (array or string).
     */
    static Product product(JsonObject json) {
        // Works on a copy so the caller's json keeps the removed keys. Reflection never sees these
        // mixed-shape keys; they are read from the original json below.
        JsonObject copy = json.deepCopy();
        copy.remove("varieties");
        copy.remove("directions");
        copy.remove("ingredients");
        // A plain Gson with no adapters, so Product's other fields bind by reflection only.
        Product product = new Gson().fromJson(copy, Product.class);
        product.setDirections(DataHelper.validateObjectArrayOrString(json, "directions"));
        product.setIngredients(DataHelper.validateObjectArrayOrString(json, "ingredients"));
        JsonElement varieties = json.get("varieties");
        // Any other shape, or an absent key, leaves both variety fields unset.
        if (varieties != null && varieties.isJsonObject()) {
            product.setUserProductVarieties(varieties.getAsJsonObject());
        } else if (varieties != null && varieties.isJsonArray()) {
            product.setVarieties(new Gson().fromJson((JsonArray) varieties, new TypeToken<List<Variety>>(){}.getType()));
        }
        return product;
    }
}
