/*
 * Appends an ApiModel's query parameters to a base url in UTF-8 form encoding.
 */
package esign.utils.modeladapter.impl;

import esign.utils.modeladapter.model.ApiModel;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class UrlBuilder {

    private final String   url;
    private final ApiModel model;

    public UrlBuilder(String url, ApiModel model) {
        this.url = url;
        this.model = model;
    }

    /** the url with the model's parameters in its query. */
    public String build() {
        // With no parameters the url is returned untouched, so no stray '?' is added.
        if (model.getParams().isEmpty()) {
            return url;
        }
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        for (Map.Entry<String, String> param : model.getParams().entrySet()) {
            pairs.add(new BasicNameValuePair(param.getKey(), param.getValue()));
        }
        return url + (url.contains("?") ? "&" : "?") + URLEncodedUtils.format(pairs, StandardCharsets.UTF_8);
    }
}
