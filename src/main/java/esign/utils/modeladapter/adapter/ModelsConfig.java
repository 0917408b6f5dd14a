/*
 * Read-only settings consumed by model URL loading and periodic refreshing, produced by
 * ModelsConfigBuilder.build.
 */
package esign.utils.modeladapter.adapter;

import esign.utils.httpclient.HttpConfig;
import esign.utils.httpclient.ProjectCredential;
import esign.utils.modeladapter.adapter.model.ModelsSecurity;

public interface ModelsConfig {

    ProjectCredential getProjectAccesser();

    /**
     * In milliseconds for configs made by ModelsConfigBuilder.
     */
    long getRefreshInterval();
    
    String getUrl();

    ModelsSecurity getSecurity();

    InitializedListener getInitializing();

    HttpConfig getHttpConfig();
}
