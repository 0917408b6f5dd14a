package esign.utils.httpclient;

import esign.utils.exception.ApiException2;

import org.apache.http.HttpEntity;
import org.apache.http.HttpMessage;

/** changes a request before it is sent; entity is its body (empty when it has none). */
public interface RequestCustomizer {

    void customize(HttpMessage message, HttpEntity entity) throws ApiException2;
}
