package esign.utils.modeladapter.model;

import com.google.gson.JsonObject;

import esign.utils.JsonHelper;
import esign.utils.StrUtils;
import esign.utils.httpclient.Method;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * an api call: its own fields are the body, query parameters are added apart.<br>
 * made by {@link ModelFactory} with a no-arg constructor; the state here is transient, so it stays out of the json.
 */
public abstract class ApiModel {

    private transient String              url;
    private transient Map<String, String> params = new LinkedHashMap<String, String>();

    /** the key of this api in the fetched url list. */
    public String getKey() {
        return null;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Method getMethod() {
        return Method.Post;
    }

    /** a new json object of the model's own fields. */
    public JsonObject getJson() {
        return (JsonObject) JsonHelper.toJson(this);
    }

    /** the files sent as parts, by name. */
    public Map<String, File> getExtends() {
        return null;
    }

    /** a query parameter, skipped when the value is empty. */
    public void addParamOptional(String name, String value) {
        if (!StrUtils.isEmpty(value)) {
            params.put(name, value);
        }
    }

    public boolean has(String name) {
        return params.containsKey(name) || getJson().has(name);
    }

    public Map<String, String> getParams() {
        return params;
    }
}
