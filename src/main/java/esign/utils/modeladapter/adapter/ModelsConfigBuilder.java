/*
 * Collects the settings for a ModelsConfig. It starts from these defaults: HTTP security, a
 * 120-minute refresh interval and a listener that does nothing. Callers override them through
 * chained with-methods. build validates the required values and the minimum interval, then returns
 * an anonymous ModelsConfig that reads the builder's fields directly. As a result, later
 * with-calls on the same builder also change configs already built.
 */
package esign.utils.modeladapter.adapter;

import esign.utils.asserts.Assert;
import esign.utils.exception.ApiException2;
import esign.utils.exception.ErrorCode;
import esign.utils.httpclient.HttpConfig;
import esign.utils.httpclient.ProjectCredential;
import esign.utils.modeladapter.adapter.model.ModelsSecurity;
import esign.utils.modeladapter.impl.rpc.bean.UrlRpcResponse;

public class ModelsConfigBuilder {

    private ProjectCredential projectAccesser;
    private String               url;
    private HttpConfig           httpConfig;
    private ModelsSecurity       security        = ModelsSecurity.HTTP;
    /**
     * Held in milliseconds; the default is 120 * 60000 = 7,200,000 ms.
     */
    private long                 refreshInterval = DEFAULT_REFRESH_INTERVAL;
    private InitializedListener  initializing    = new InitializedListener() {

                                                     @Override
                                                     public void onInitialized(UrlRpcResponse response) {
                                                        //nothing.
                                                     }
                                                 };

    private static final long    MINUTE_MS                = 60 * 1000;
    /**
     * Ten minutes, or 600,000 ms; validate rejects any shorter interval.
     */
    private static final long    MIN_REFRESH_INTERVAL     = MINUTE_MS * 10;
    private static final long    DEFAULT_REFRESH_INTERVAL = MINUTE_MS * 120;

    public ModelsConfigBuilder(ProjectCredential projectAccesser, String url) {
        // With a null httpConfig, getHttpConfig builds a default HttpConfig on demand.
        this(projectAccesser, url, null);
    }

    public ModelsConfigBuilder(ProjectCredential projectAccesser, String url, HttpConfig httpConfig) {
        this.projectAccesser = projectAccesser;
        this.url = url;

        this.httpConfig = httpConfig;
    }

    public ModelsConfigBuilder withRefreshInterval(long refreshInterval) {
        // The argument is in minutes, so 30 becomes 1,800,000 ms; anything below 10 minutes passes
        // here but fails in build.
        this.refreshInterval = refreshInterval * MINUTE_MS;// change to ms
        return this;
    }

    public ModelsConfigBuilder withSecurity(ModelsSecurity security) {
        // Null is accepted here but makes build throw PARAM_MISSING.
        this.security = security;
        return this;
    }

    public ModelsConfigBuilder withInitializing(InitializedListener initializing) {
        // Null is accepted here but makes build throw PARAM_MISSING.
        this.initializing = initializing;
        return this;
    }

    public ModelsConfig build() throws ApiException2 {
        // Runs before the config exists, so an invalid builder never yields a ModelsConfig.
        validate();
        return new ModelsConfig() {

            @Override
            public ProjectCredential getProjectAccesser() {
                return projectAccesser;
            }

            @Override
            public long getRefreshInterval() {
                return refreshInterval;
            }
            
            @Override
            public String getUrl() {
                return url;
            }

            @Override
            public ModelsSecurity getSecurity() {
                return security;
            }

            @Override
            public InitializedListener getInitializing() {
                return initializing;
            }

            @Override
            public HttpConfig getHttpConfig() {
                // A new default HttpConfig is created on every call when none was given, so
                // repeated calls return different instances.
                if (null == httpConfig) {
                    return new HttpConfig();
                }
                return httpConfig;
            }
        };
    }

    private void validate() throws ApiException2 {
        Assert.check(projectAccesser, ErrorCode.PARAM_MISSING.withParam("projectAccesser"));
        Assert.check(url, ErrorCode.PARAM_MISSING.withParam("url"));
        Assert.check(security, ErrorCode.PARAM_MISSING.withParam("security"));
        Assert.check(initializing, ErrorCode.PARAM_MISSING.withParam("initializing"));
        // The value is present but may be too small, so this check reports PARAM_INVALID rather
        // than PARAM_MISSING; 9 minutes (540,000 ms) fails, 10 passes.
        Assert.check(refreshInterval >= MIN_REFRESH_INTERVAL, ErrorCode.PARAM_INVALID.withParam("refreshInterval"));
    }
}
