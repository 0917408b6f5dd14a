/*
 * mutable settings for one http call: hooks that change a request and see its response, a retry
 * count, optional credentials with their scope, an optional proxy, three timeouts and the scheme
 * of the url list. Each of the eleven fields has a plain getter and setter with no checks, so
 * null, zero and negative values are stored as given. Only maxRetries and authScope start with a
 * value; every other field stays null or 0 until it is set.
 */
package esign.utils.httpclient;

import esign.utils.timeunit.TimeSpan;

import org.apache.http.auth.AuthScope;
import org.apache.http.auth.Credentials;

/** settings of one http call; a null timeout takes the pool's default. */
public class HttpConfig {

    /**
     * both hooks are null until set, since nothing here gives them a default.
     */
    private RequestCustomizer requestCustomizer;
    private ResponseCallback  responseCallback;
    /**
     * starts at 3; the setter also takes zero or negative counts without complaint.
     */
    private int               maxRetries = 3;
    /**
     * null by default and independent of authScope, which starts as AuthScope.ANY, HttpClient's
     * scope that matches any host, port, realm and scheme.
     */
    private Credentials       credentials;
    private AuthScope         authScope  = AuthScope.ANY;
    /**
     * proxyHost is null and proxyPort is 0 until set; setting one of them without the other is not
     * refused here.
     */
    private String            proxyHost;
    private int               proxyPort;
    /**
     * TimeSpan exposes only milliTick(), so any reader gets these timeouts in milliseconds;
     * HttpPoolTest sets them to 2, 5 and 1 seconds.
     */
    private TimeSpan          connectTimeout;
    private TimeSpan          requestTimeout;
    private TimeSpan          poolTimeout;
    /** "http" or "https": the url list to fetch; null means https. */
    private String            httpType;

    public RequestCustomizer getRequestCustomizer() {
        return requestCustomizer;
    }

    public void setRequestCustomizer(RequestCustomizer requestCustomizer) {
        this.requestCustomizer = requestCustomizer;
    }

    public ResponseCallback getResponseCallback() {
        return responseCallback;
    }

    public void setResponseCallback(ResponseCallback responseCallback) {
        this.responseCallback = responseCallback;
    }

    public int getMaxRetries() {
        return maxRetries;
    }

    public void setMaxRetries(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    public Credentials getCredentials() {
        return credentials;
    }

    public void setCredentials(Credentials credentials) {
        this.credentials = credentials;
    }

    public AuthScope getAuthScope() {
        return authScope;
    }

    public void setAuthScope(AuthScope authScope) {
        this.authScope = authScope;
    }

    public String getProxyHost() {
        return proxyHost;
    }

    public void setProxyHost(String proxyHost) {
        this.proxyHost = proxyHost;
    }

    public int getProxyPort() {
        return proxyPort;
    }

    public void setProxyPort(int proxyPort) {
        this.proxyPort = proxyPort;
    }

    public TimeSpan getConnectTimeout() {
        return connectTimeout;
    }

    public void setConnectTimeout(TimeSpan connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public TimeSpan getRequestTimeout() {
        return requestTimeout;
    }

    public void setRequestTimeout(TimeSpan requestTimeout) {
        this.requestTimeout = requestTimeout;
    }

    public TimeSpan getPoolTimeout() {
        return poolTimeout;
    }

    public void setPoolTimeout(TimeSpan poolTimeout) {
        this.poolTimeout = poolTimeout;
    }

    public String getHttpType() {
        return httpType;
    }

    public void setHttpType(String httpType) {
        this.httpType = httpType;
    }
}
