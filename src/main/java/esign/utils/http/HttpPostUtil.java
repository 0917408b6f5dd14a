/*
 * Sends name/value pairs to a url through HttpClientUtil as a POST, either as a json body or as a
 * url-encoded form, with a default HttpConfig. The answer, already parsed as a json object, is
 * turned back into text and kept in PostResult, which re-parses it with json-lib when toJsonObject
 * is called.
 */
package esign.utils.http;

import com.google.gson.JsonObject;

import esign.utils.exception.ApiException;
import esign.utils.httpclient.HttpClientUtil;
import esign.utils.httpclient.HttpConfig;
import esign.utils.httpclient.Method;

import net.sf.json.JSONObject;

/** older post helper: the pairs go as a form, or as one json object. */
@Deprecated
public class HttpPostUtil {

    public static PostResult post(String url, NameValuePair2[] params, boolean json) throws ApiException {
        JsonObject content = new JsonObject();
        // Pairs with the same name collapse, because addProperty keeps the last value.
        for (NameValuePair2 param : params) {
            content.addProperty(param.getName(), param.getValue());
        }
        JsonObject answer = json
            ? HttpClientUtil.requestJsonBodyWithConfig(Method.Post, url, content, new HttpConfig())
            : HttpClientUtil.postForm(Method.Post, url, content, new HttpConfig());
        return new PostResult(answer.toString());
    }

    public static class PostResult {

        private final String text;

        PostResult(String text) {
            this.text = text;
        }

        public JSONObject toJsonObject() {
            return JSONObject.fromObject(text);
        }
    }
}
