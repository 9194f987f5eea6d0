/*
 * Turns an API response into Departments by reading each department object key by key instead of
 * by reflection. Entries that are not objects, and lineage values that are not arrays, are skipped
 * rather than parsed. The root itself must be a JSON object.
 */
package com.velrivel.android.consumer.model.departments;

import com.velrivel.android.consumer.helper.DataHelper;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds Departments key by key: each object of items gives id, name, parent_id, path, sequence,
 * count, is_coupons and lineage (the ids from the root, kept only when it is an array).
 */
public class DepartmentsDeserealizer implements JsonDeserializer<Departments> {
    @Override
    public Departments deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // getAsJsonObject throws IllegalStateException when the root is an array, a primitive or
        // JSON null, and that propagates out of deserialize.
        JsonObject jsonObject = json.getAsJsonObject();
        Departments departments = new Departments();
        List<Department> items = new ArrayList<>();
        // A missing or non-array items key gives a Departments with an empty list, never null.
        if (jsonObject.has("items") && jsonObject.get("items").isJsonArray()) {
            for (JsonElement element : jsonObject.getAsJsonArray("items")) {
                // Nulls, numbers and nested arrays inside items are dropped silently.
                if (!element.isJsonObject()) {
                    continue;
                }
                JsonObject departmentJson = element.getAsJsonObject();
                Department department = new Department();
                department.setId(DataHelper.validateObjectString(departmentJson, "id"));
                department.setName(DataHelper.validateObjectString(departmentJson, "name"));
                department.setParentId(DataHelper.validateObjectString(departmentJson, "parent_id"));
                department.setPath(DataHelper.validateObjectString(departmentJson, "path"));
                department.setSequence(DataHelper.validateObjectInt(departmentJson, "sequence"));
                department.setCount(DataHelper.validateObjectInt(departmentJson, "count"));
                // Boolean.TRUE.equals is false for both false and null, so only a true result
                // marks the department.
                department.setIsCoupons(Boolean.TRUE.equals(DataHelper.validateObjectBoolean(departmentJson, "is_coupons")));
                List<String> lineage = new ArrayList<>();
                if (departmentJson.has("lineage") && departmentJson.get("lineage").isJsonArray()) {
                    for (JsonElement id : departmentJson.getAsJsonArray("lineage")) {
                        // Non-primitive entries are dropped and numeric ids become text, so [1,
                        // "2", null] gives ["1", "2"].
                        if (id.isJsonPrimitive()) {
                            lineage.add(id.getAsString());
                        }
                    }
                }
                department.setLineage(lineage);
                items.add(department);
            }
        }
        departments.setItems(items);
        return departments;
    }
}
