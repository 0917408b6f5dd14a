/*
 * Wraps one shared Gson instance to turn objects into json trees and json elements back into typed
 * objects.
 */
package esign.utils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

public class JsonHelper {

    private static final Gson GSON = new Gson();

    public static <T> T fromJson(JsonElement json, Class<T> cls) {
        return GSON.fromJson(json, cls);
    }

    public static JsonElement toJson(Object obj) {
        return GSON.toJsonTree(obj);
    }
}
