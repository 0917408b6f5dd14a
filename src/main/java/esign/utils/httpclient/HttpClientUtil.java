/*
 * Sends GET or POST requests through a shared HttpPool client and returns each response body
 * parsed as a json object. The public entry points differ only in how they build the body
 * (url-encoded form, json string, multipart, or none), and all of them funnel into execute.
 * execute lets the HttpConfig's customizer change the request before it is sent. It then hands the
 * raw response and its bytes to the config's callback before parsing. I/O and parse failures are
 * logged with the url and become SYSTEM_ERROR exceptions.
 */
package esign.utils.httpclient;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import esign.utils.exception.ApiException2;
import esign.utils.exception.ErrorCode;
import esign.utils.httppool.HttpPool;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** http calls through one shared pool; each answer is parsed as a json object. */
public class HttpClientUtil {

    private static final Logger   LOGGER = LoggerFactory.getLogger(HttpClientUtil.class);

    /**
     * One pool for the whole class, so every caller shares its clients and connections.
     */
    private static final HttpPool pool   = new HttpPool();

    public static JsonObject postForm(Method method, String url, JsonObject content, HttpConfig conf)
            throws ApiException2 {
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        // getAsString works only on primitive values; a nested object or a null value throws, so
        // content must be flat.
        for (Map.Entry<String, JsonElement> entry : content.entrySet()) {
            pairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue().getAsString()));
        }
        return execute(method, url, new UrlEncodedFormEntity(pairs, StandardCharsets.UTF_8), conf);
    }

    public static JsonObject requestJsonBodyWithConfig(Method method, String url, JsonObject content,
            HttpConfig conf) throws ApiException2 {
        // The body is the compact json text of content, sent with an application/json UTF-8
        // content type.
        return execute(method, url, new StringEntity(content.toString(), ContentType.APPLICATION_JSON), conf);
    }

    public static JsonObject getWithConfig(Method method, String url, HttpConfig conf) throws ApiException2 {
        // No body is built here: execute substitutes an empty entity, so a Post method still sends
        // a POST with a zero-length body.
        return execute(method, url, null, conf);
    }

    public static JsonObject requestJsonPartsWithConfig(Method method, String url, JsonObject content,
            Map<String, File> files, HttpConfig conf) throws ApiException2 {
        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        // Text parts are declared UTF-8 so non-ASCII values keep their characters; files go as
        // binary parts named by their map keys.
        ContentType text = ContentType.create("text/plain", StandardCharsets.UTF_8);
        for (Map.Entry<String, JsonElement> entry : content.entrySet()) {
            builder.addTextBody(entry.getKey(), entry.getValue().getAsString(), text);
        }
        // A null file map sends the text parts only.
        if (files != null) {
            for (Map.Entry<String, File> file : files.entrySet()) {
                builder.addBinaryBody(file.getKey(), file.getValue());
            }
        }
        return execute(method, url, builder.build(), conf);
    }

    private static JsonObject execute(Method method, String url, HttpEntity entity, HttpConfig conf)
            throws ApiException2 {
        // The customizer always receives a non-null entity; for GET it is an empty one, and any
        // body built by the caller is not sent.
        if (entity == null || method == Method.Get) {
            entity = new ByteArrayEntity(new byte[0]);
        }
        HttpRequestBase request;
        if (method == Method.Get) {
            request = new HttpGet(url);
        } else {
            HttpPost post = new HttpPost(url);
            post.setEntity(entity);
            request = post;
        }
        // Runs after the body is attached, so the customizer sees the exact entity that a POST
        // will send.
        if (conf.getRequestCustomizer() != null) {
            conf.getRequestCustomizer().customize(request, entity);
        }

        byte[] data;
        try {
            // the client shares the pool's connection manager: close the response only
            CloseableHttpResponse response = pool.getClient(conf).execute(request);
            try {
                // The status code is not checked; whatever body arrives is read in full, shown to
                // the callback with the headers, and then parsed.
                data = EntityUtils.toByteArray(response.getEntity());
                if (conf.getResponseCallback() != null) {
                    conf.getResponseCallback().onResponse(response, data);
                }
            } finally {
                // finally returns the connection to the pool even when the callback throws.
                response.close();
            }
        } catch (IOException ex) {
            LOGGER.error("request failed. url:{}", url, ex);
            throw ErrorCode.SYSTEM_ERROR.wrap(ex);
        }

        try {
            // Decoded as UTF-8 whatever charset the response declares. An empty body parses to
            // JsonNull, and a json array is not an object, so both fail getAsJsonObject with
            // IllegalStateException and land in the catch below.
            return JsonParser.parseString(new String(data, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (JsonParseException | IllegalStateException ex) {
            LOGGER.error("the answer is not a json object. url:{}", url, ex);
            throw ErrorCode.SYSTEM_ERROR.wrap(ex);
        }
    }
}
