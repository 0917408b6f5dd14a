/*
 * Process-wide singleton that adds account tokens, an MD5 check value and an equipment id to API
 * models before sending them over HTTP. initialize validates the project settings, can confirm a
 * notify URL with a remote service, loads API URLs, and starts one daemon Timer that reloads them
 * every refreshInterval. Tokens live in a static synchronized map keyed by account; storeToken
 * fills it, and the invoke methods read it through addAuthParams or addModelAuthParams. Requests
 * go through HttpClientUtil with the set HttpConfig or a fresh default.
 */
package esign.utils.modeladapter.adapter;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import esign.util.constant.ErrorMessages;
import esign.utils.Md5Utils;
import esign.utils.PropertyConfig;
import esign.utils.StrUtils;
import esign.utils.TaskListener;
import esign.utils.bean.ApiResponse;
import esign.utils.exception.ApiException;
import esign.utils.exception.ApiException2;
import esign.utils.exception.ErrorCode;
import esign.utils.http.HttpPostUtil;
import esign.utils.http.NameValuePair2;
import esign.utils.httpclient.ConfigDefaults;
import esign.utils.httpclient.HttpClientUtil;
import esign.utils.httpclient.HttpConfig;
import esign.utils.httpclient.UrlSigner;
import esign.utils.modeladapter.impl.ConfigValidator;
import esign.utils.modeladapter.impl.ModelsBase;
import esign.utils.modeladapter.impl.UrlBuilder;
import esign.utils.modeladapter.impl.UrlFetchTask;
import esign.utils.modeladapter.impl.UrlFetcher;
import esign.utils.modeladapter.model.ApiModel;
import esign.utils.modeladapter.model.ModelProvider;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Timer;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 为接口或模型提供帐号参数和通用参数的便捷模型构建类,类似于动态代理
 */
@Deprecated
public class ModelsAdapter extends ModelsBase {
    private static final Logger           LOGGER                           = LoggerFactory
                                                                                   .getLogger(ModelsAdapter.class);

    /**
     * Read once at class load. It is also the prefix of every MD5 check value, whether or not a
     * client equip id is set.
     */
    private static final String           defaultEquipId                   = ConfigDefaults.getDefaultEquipId();

    /**
     * Static and synchronized, so every caller and thread shares the tokens; a second put for an
     * account replaces its earlier token.
     */
    private static Map<String, String>    accountTokens          = Collections.synchronizedMap(new HashMap<String, String>());

    /**
     * Static and volatile so the unlocked check in initialize sees a Timer created by another
     * thread; once set, it is never replaced.
     */
    private static volatile Timer         updateTimer                      = null;

    /**
     * Instance-wide rather than per account, so setting it affects every later request from the
     * singleton.
     */
    private String                        clientEquipId                 = null;

    private HttpConfig                    httpConfig;

    /**
     * 86,400,000 ms is 24 hours, used both as the first delay and as the period of UrlFetchTask.
     */
    private long                          refreshInterval                  = 86400000L;

    /**
     * INSTANCE is created when getInstance first touches this class, and JVM class initialization
     * runs that creation once even under concurrent calls.
     */
    private static class InstanceHolder {
        private static final ModelsAdapter INSTANCE = new ModelsAdapter();
    }

    private ModelsAdapter() {
    }

    public static ModelsAdapter getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void initialize(ModelProvider[] models, String projId, String projSecret,
            String apisUrl, String redirectUri, String notifyUrl) throws ApiException2 {
        initialize(models, projId, projSecret, apisUrl, redirectUri, notifyUrl, null);
    }

    /**
     * Validation comes first, so a bad URL, id, secret or redirect URI fails before any network
     * call. URLs are loaded on every call, but only the first call to get past them schedules the
     * refresh timer. Later calls with other project settings do not change what the timer fetches.
     */
    public void initialize(ModelProvider[] models, String projId, String projSecret,
            String apisUrl, String redirectUri, String notifyUrl, TaskListener timerEvents) throws ApiException2 {
        ConfigValidator.checkApisUrl(apisUrl);
        ConfigValidator.checkProjId(projId);
        ConfigValidator.checkProjSecret(projSecret);
        ConfigValidator.checkRedirectUri(redirectUri);

        ApiResponse r = null;
        // asynchNotifyUrl names the endpoint that checks notifyUrl; when it is absent,
        // checkNotifyUrl returns 3029, which surfaces here as a REMOTE_ERROR.
        PropertyConfig cfg = new PropertyConfig("systemconfig.properties");
        // 校验通知地址
        if (!StrUtils.isEmpty(notifyUrl)) {
            r = checkNotifyUrl(notifyUrl,
                cfg.getProperty("asynchNotifyUrl"));
            if (r.getErrCode() != 0) {
                throw ErrorCode.REMOTE_ERROR.withParam(r.getErrCode(), r.getMsg());
            }
        }

        UrlFetcher urlFetcher = new UrlFetcher(models);
        urlFetcher.loadUrls(projId, projSecret, apisUrl);

        if (updateTimer != null) {
            return;
        }

        // Re-checked under the lock so two concurrent first calls cannot both create a Timer.
        synchronized (this) {
            if (updateTimer != null) {
                return;
            }

            // Daemon Timer, so the refresh thread does not keep the JVM alive.
            updateTimer = new Timer(true);
            // 按刷新间隔定期更新
            updateTimer.schedule(
                new UrlFetchTask(models, projId, projSecret, apisUrl, timerEvents),
                refreshInterval, refreshInterval);

        }
    }

   public void storeToken(String account, String token) {
        putToken(account, token);
    }
    
    /**
     * Sets the equip id for the whole instance before storing the token, so the id applies to
     * every account, not only this one.
     */
    public void storeTokenWithEquip(String account,String token,String equipId){
        setClientEquipId(equipId);
        storeToken(account, token);
    }

    public String logout(String account) {
        return removeToken(account);
    }

    public void clearTokens() {
        clearAllTokens();
    }

    /**
     * Returns false both for an unknown account and for an empty stored token.
     */
    public boolean hasToken(String account) {
        String token = lookupToken(account);
        if (token == null || token.isEmpty()) {
            return false;
        } else {
            return true;
        }
    }

    public String getToken(String accountId) {
        return lookupToken(accountId);
    }

    /**
     * The auth fields are written into the model's JSON object, which is then sent as the request
     * body.
     */
    public JsonObject invokeWithToken(String account, ApiModel model) throws ApiException2 {
        return HttpClientUtil.requestJsonBodyWithConfig(model.getMethod(), model.getUrl(),
            addAuthParams(account, model.getJson()), getHttpConfigOrDefault());
    }
    
    /**
     * addModelAuthParams writes the fields into the model first, because UrlBuilder reads them
     * from the model to build the URL.
     */
    public JsonObject invokeGet(String account, ApiModel model) throws ApiException2 {
        addModelAuthParams(account, model);
        String url=new UrlBuilder(model.getUrl(), model).build();
        return HttpClientUtil.getWithConfig(model.getMethod(), url, 
            getHttpConfigOrDefault());
    }
    
    public JsonObject invokePost(String account, ApiModel model) throws ApiException2 {
        addModelAuthParams(account, model);
        String url=new UrlBuilder(model.getUrl(), model).build();
        return HttpClientUtil.requestJsonBodyWithConfig(model.getMethod(), url,
            model.getJson(), getHttpConfigOrDefault());
    }

    /**
     * Adds the same auth fields as invokeWithToken but sends them as a form post; a null account
     * adds only equipId.
     */
    public JsonObject invokeWithoutToken(String account, ApiModel model) throws ApiException2 {
        return HttpClientUtil.postForm(model.getMethod(), model.getUrl(),
            addAuthParams(account, model.getJson()), getHttpConfigOrDefault());
    }

    public JsonObject invokeWithExtends(String account, ApiModel model) throws ApiException2 {
        return HttpClientUtil.requestJsonPartsWithConfig(model.getMethod(), model.getUrl(),
            addAuthParams(account, model.getJson()), model.getExtends(), getHttpConfigOrDefault());
    }

    /**
     * Returns a URL instead of sending a request: the auth-augmented JSON is flattened to strings
     * and passed to UrlSigner with the fixed arguments "post" and "submit".
     */
    public String buildSignedUrl(String account, ApiModel model) {
        JsonObject prepare = addAuthParams(account, model.getJson());
        return UrlSigner.signUrl(toParamMap(prepare), model.getUrl(), "post", "submit");
    }

    public HttpConfig getHttpConfig() {
        return httpConfig;
    }

    public void setHttpConfig(HttpConfig config) {
        this.httpConfig = config;
    }

    public void setClientEquipId(String clientEquipId) {
        if (clientEquipId == null) {
            LOGGER.warn("input client equip id is null.");
        }
        this.clientEquipId = clientEquipId;
    }

    /**
     * Changes and returns the given object. With an account, adds the stored token and the MD5 of
     * defaultEquipId + token; for example, default id "E1" and token "T" hash "E1T". An equipId
     * already present is kept; otherwise getEquipId supplies one.
     */
    private JsonObject addAuthParams(String account, JsonObject content) {
        if (account != null) {
            String token = lookupToken(account);
            String md5 = Md5Utils.md5(defaultEquipId + token);
            content.addProperty("token", token);
            content.addProperty("md5", md5);
        }

        if (!content.has("equipId")) {// 如果没设置equipId使用默认逻辑
            content.addProperty("equipId", getEquipId());
        }

        return content;
    }

    /**
     * Follows the same rules as addAuthParams, but writes into the model through addParamOptional.
     */
    private void addModelAuthParams(String account, ApiModel model) {
        if (account != null) {
            String token = lookupToken(account);
            String md5 = Md5Utils.md5(defaultEquipId + token);
            model.addParamOptional("token", token);
            model.addParamOptional("md5", md5);
        }

        if (!model.has("equipId")) {// 如果没设置equipId使用默认逻辑
            model.addParamOptional("equipId", getEquipId());
        }
    }

    /**
     * Flattens the top-level entries into a string map, reading each value with getAsString.
     */
    private Map<String, String> toParamMap(JsonObject input) {
        Set<Map.Entry<String, JsonElement>> set = input.entrySet();
        Map<String, String> params = new HashMap<String, String>();
        for (Map.Entry<String, JsonElement> entry : set) {
            params.put(entry.getKey(), entry.getValue().getAsString());
        }
        return params;
    }

    /**
     * When no config was set, returns a new default HttpConfig on each call without storing it.
     */
    private HttpConfig getHttpConfigOrDefault() {
        if (httpConfig == null) {
            return new HttpConfig();
        } else {
            return httpConfig;
        }
    }

    /**
     * A null or empty client equip id falls back to the default.
     */
    private String getEquipId() {
        if (StrUtils.isEmpty(clientEquipId)) {
            return defaultEquipId;
        } else {
            return clientEquipId;
        }
    }

    /**
     * Reports problems in the returned ApiResponse instead of throwing. It gives 3029 when no
     * check endpoint is set, the remote errCode and msg when the service rejects the URL, and 3025
     * when the post throws ApiException. Only a remote errCode of 0 records the URL with
     * ConfigValidator.
     */
    @SuppressWarnings("deprecation")
	public static ApiResponse checkNotifyUrl(String notifyUrl,String asynchNotifyUrl) {
        ApiResponse result = new ApiResponse();
        if (StrUtils.isEmpty(asynchNotifyUrl)) {
            result.setErrCode(3029);
            result.setMsg(ErrorMessages.get(3029));
            return result;
        }

        try {
            NameValuePair2[] params = { new NameValuePair2("projectId", ConfigValidator.getProjectId()),
                        new NameValuePair2("url", notifyUrl) };
            JSONObject jsonObj=HttpPostUtil.post(asynchNotifyUrl,params,false).toJsonObject();
            if (jsonObj.getInt("errCode") == 0) {
                ConfigValidator.recordNotifyUrl(notifyUrl);
            } else {
                result.setErrCode(jsonObj.getInt("errCode"));
                result.setMsg(jsonObj.getString("msg"));
                return result;
            }
        } catch (ApiException ex) {
            LOGGER.error("notifyUrl check failed.", ex);
            result.setErrCode(3025);
            result.setMsg(ErrorMessages.get(3025));
        }

        return result;
    }

    /**
     * Public access to the shared static map; storeToken delegates here.
     */
    public void putToken(String accountId, String token) {
        accountTokens.put(accountId, token);
    }

    public String lookupToken(String accountId) {
        return accountTokens.get(accountId);
    }

    private void clearAllTokens() {
        accountTokens.clear();
    }

    /**
     * Returns the removed token, or null when the account had none.
     */
    private String removeToken(String accountId) {
        return accountTokens.remove(accountId);
    }

    public String getDefaultEquipId() {
        return defaultEquipId;
    }
}
