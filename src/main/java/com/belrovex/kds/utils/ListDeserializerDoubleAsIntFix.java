/*
 * Turns a Gson tree into plain Java values by recursive descent, so that numbers with no
 * fractional part come back as Long rather than Double. deserialize hands the whole element to
 * read and casts the result to List.
 */
package com.belrovex.kds.utils;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.internal.LinkedTreeMap;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class ListDeserializerDoubleAsIntFix implements JsonDeserializer<List> {

    @Override
    public List deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return (List) read(json);
    }

    /**
     * Recurses into arrays and objects and converts each leaf. A JsonNull, or a primitive that is
     * none of boolean, string or number, falls through to null.
     */
    public Object read(JsonElement in) {

        if (in.isJsonArray()) {
            List<Object> list = new ArrayList();
            JsonArray arr = in.getAsJsonArray();
            for (JsonElement anArr : arr) {
                list.add(read(anArr));
            }
            return list;
        } else if (in.isJsonObject()) {
            // LinkedTreeMap keeps the object's keys in the order they were read.
            Map<String, Object> map = new LinkedTreeMap();
            JsonObject obj = in.getAsJsonObject();
            Set<Entry<String, JsonElement>> entitySet = obj.entrySet();
            for (Entry<String, JsonElement> entry : entitySet) {
                map.put(entry.getKey(), read(entry.getValue()));
            }
            return map;
        } else if (in.isJsonPrimitive()) {
            JsonPrimitive prim = in.getAsJsonPrimitive();
            if (prim.isBoolean()) {
                return prim.getAsBoolean();
            } else if (prim.isString()) {
                return prim.getAsString();
            } else if (prim.isNumber()) {
                // Comparing the double and long views picks the type: 3.0 gives 3.0 and 3, so Long
                // 3 is returned; 2.5 gives 2.5 and 2, so Double 2.5 is returned.
                Number num = prim.getAsNumber();
                // whole numbers come back as Long instead of Double
                if(num.doubleValue() == num.longValue())
                    return num.longValue();
                else
                    return num.doubleValue();
            }
        }
        return null;
    }
}
