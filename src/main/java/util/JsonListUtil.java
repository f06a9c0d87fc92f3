package util;

import json.JsonSerializable;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns JSON arrays of objects into lists of {@link JsonSerializable} items and back.
 */
public final class JsonListUtil {

    private JsonListUtil() {
    }

    /**
     * Builds one item per element with the class's no-argument constructor and fills it with
     * readFromJson. A null array gives null. Each element must be a JSON object, or getJSONObject
     * throws.
     */
    public static <T extends JsonSerializable> List<T> parseList(JSONArray array, Class<T> itemClass)
            throws JSONException {
        if (array == null) {
            return null;
        }
        Constructor<T> constructor;
        try {
            constructor = itemClass.getDeclaredConstructor();
            constructor.setAccessible(true);
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException(itemClass.getName() + " has no no-argument constructor", e);
        }
        int count = array.length();
        List<T> list = new ArrayList<T>(count);
        for (int i = 0; i < count; i++) {
            JSONObject object = array.getJSONObject(i);
            T item;
            try {
                item = constructor.newInstance();
            } catch (Exception e) {
                throw new IllegalStateException("Cannot create " + itemClass.getName(), e);
            }
            item.readFromJson(object);
            list.add(item);
        }
        return list;
    }

    /**
     * Writes each item into its own JSON object with writeToJson, in list order. A null list gives
     * null, and null items are skipped.
     */
    public static JSONArray toJsonArray(List<? extends JsonSerializable> list) throws JSONException {
        if (list == null) {
            return null;
        }
        JSONArray array = new JSONArray();
        for (JsonSerializable item : list) {
            if (item == null) {
                continue;
            }
            JSONObject object = new JSONObject();
            item.writeToJson(object);
            array.put(object);
        }
        return array;
    }
}
