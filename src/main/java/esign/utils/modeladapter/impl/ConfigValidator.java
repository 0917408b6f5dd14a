package esign.utils.modeladapter.impl;

import esign.utils.StrUtils;
import esign.utils.asserts.Assert;
import esign.utils.exception.ApiException2;
import esign.utils.exception.ErrorCode;

import java.util.Map;

/** checks the settings of ModelsAdapter.initialize and keeps what it loaded. */
public class ConfigValidator {

    /**
     * Volatile, so a value set on one thread is visible to readers on others; all three stay null
     * until their setter runs.
     */
    private static volatile String              projectId;
    private static volatile String              notifyUrl;
    private static volatile Map<String, String> tsaServers;

    public static void checkApisUrl(String apisUrl) throws ApiException2 {
        Assert.check(!StrUtils.isEmpty(apisUrl), ErrorCode.PARAM_MISSING.withParam("apisUrl"));
        Assert.check(isHttpUrl(apisUrl), ErrorCode.PARAM_INVALID.withParam("apisUrl"));
    }

    public static void checkProjId(String projId) throws ApiException2 {
        Assert.check(!StrUtils.isEmpty(projId), ErrorCode.PARAM_MISSING.withParam("projId"));
        projectId = projId;
    }

    public static void checkProjSecret(String projSecret) throws ApiException2 {
        Assert.check(!StrUtils.isEmpty(projSecret), ErrorCode.PARAM_MISSING.withParam("projSecret"));
    }

    /** the redirect uri may be empty. */
    public static void checkRedirectUri(String redirectUri) throws ApiException2 {
        Assert.check(StrUtils.isEmpty(redirectUri) || isHttpUrl(redirectUri),
            ErrorCode.PARAM_INVALID.withParam("redirectUri"));
    }

    private static boolean isHttpUrl(String url) {
        return url.startsWith("http://") || url.startsWith("https://");
    }

    public static String getProjectId() {
        return projectId;
    }

    public static void recordNotifyUrl(String url) {
        notifyUrl = url;
    }

    public static String getNotifyUrl() {
        return notifyUrl;
    }

    public static void storeTsaServers(Map<String, String> servers) {
        tsaServers = servers;
    }

    public static Map<String, String> getTsaServers() {
        return tsaServers;
    }
}
