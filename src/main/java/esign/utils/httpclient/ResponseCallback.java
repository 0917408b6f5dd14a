package esign.utils.httpclient;

import esign.utils.exception.ApiException2;

import org.apache.http.HttpResponse;

/** sees each response with its body bytes before they are parsed. */
public interface ResponseCallback {

    void onResponse(HttpResponse response, byte[] data) throws ApiException2;
}
