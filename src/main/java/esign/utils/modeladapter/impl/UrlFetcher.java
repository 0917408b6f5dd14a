/*
 * Builds a UrlRequest and sends it without a token through the ModelsAdapter singleton, then reads
 * the JSON reply directly. The configured HTTP type chooses between the "urls" and "https_urls"
 * arrays. Their urlKey/urlValue pairs are pushed into each provider's ModelFactory, and the
 * issuer/url pairs under "tsaServers" are handed to ConfigValidator. URL mapping happens first.
 * Any failure in that stage throws, so the server entries are not stored on that call.
 */
package esign.utils.modeladapter.impl;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import esign.utils.JsonHelper;
import esign.utils.StrUtils;
import esign.utils.bean.ApiResponse;
import esign.utils.exception.ApiException2;
import esign.utils.exception.ErrorCode;
import esign.utils.modeladapter.adapter.ModelsAdapter;
import esign.utils.modeladapter.model.ModelFactory;
import esign.utils.modeladapter.model.ModelProvider;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Deprecated
public class UrlFetcher
{
  private static final Logger log = LoggerFactory.getLogger(UrlFetcher.class);

  /**
   * Read once when the class loads and sent with every request.
   */
  private static final String osName = System.getProperty("os.name");
  private ModelProvider[] models; 
  
  public UrlFetcher(ModelProvider[] models) {
    this.models = models;
  }
  
  public void loadUrls(String projId, String projSecret, String apisUrl) throws ApiException2
  {
    // Defaults to https when ModelsAdapter has no HTTP config.
    String httpType = "https";
    if (ModelsAdapter.getInstance().getHttpConfig() != null) {
      httpType = ModelsAdapter.getInstance().getHttpConfig().getHttpType();
    }
    
    // anything other than plain http falls back to https
    String jsonKey = "urls";
    // The comparison is case-sensitive, so a configured "HTTP" also ends up as https and reads
    // "https_urls".
    if ((StrUtils.isEmpty(httpType)) || (!httpType.equals("http"))) {
      httpType = "https";
      jsonKey = "https_urls";
    }
    
    UrlRequest model = new UrlRequest();
    model.setUrl(apisUrl);
    model.setSdkVersion("jar1.0");
    model.setOsName(osName);
    model.setApiVersion("1.0");
    model.setEquipId("");
    model.setProjId(projId);
    model.setProjSecret(projSecret);
    model.setHttpType(httpType);
    
    // The reply is used twice: it is mapped to ApiResponse for the error code, and it is read raw
    // for the arrays.
    JsonObject jsonObj = ModelsAdapter.getInstance().invokeWithoutToken(null, model);
    
    ApiResponse r = JsonHelper.fromJson(jsonObj, ApiResponse.class);
    if (0 != r.getErrCode()) {
      log.error("get url info from open api failed. errCode: {}", r.getErrCode());
      throw ErrorCode.OPEN_API_FAILED.toException(r.getErrCode(), r.getMsg());
    }
    
    // Either a missing key or a zero-length array raises EMPTY_URL_LIST. With Gson, getAsJsonArray
    // throws IllegalStateException if the key holds something other than an array.
    JsonArray jsonArray = jsonObj.has(jsonKey) ? jsonObj.get(jsonKey).getAsJsonArray() : null;
    if (jsonArray == null || 0 >= jsonArray.size()) {
      log.error("get url info from open api error. the return url list is empty.");
      throw ErrorCode.EMPTY_URL_LIST.newException();
    }
    Map<String, String> map = new HashMap<>(256);
    for (int i = 0; i < jsonArray.size(); i++) {
      // Elements are cast to JsonObject. Entries lacking either field are skipped, and a repeated
      // urlKey keeps its last value.
      JsonObject json = (JsonObject)jsonArray.get(i);
      if ((null != json.get("urlKey")) && (null != json.get("urlValue")))
      {
        map.put(json.get("urlKey").getAsString(), json.get("urlValue").getAsString());
      }
    }
    applyUrlMapping(map);
    
    loadTsaServers(jsonObj);
  }
  
  private void loadTsaServers(JsonObject jsonObj)
  {
    // Missing or empty server lists are only logged and never call storeTsaServers, so they do not
    // fail the load.
    if (!jsonObj.has("tsaServers")) {
      log.error("there is no tsa servers");
      return;
    }
    
    JsonArray jsonArray = jsonObj.get("tsaServers").getAsJsonArray();
    if (jsonArray == null || 0 >= jsonArray.size()) {
      log.error("get tsaServers info from open api error. the return tsaServers list is empty.");
      return;
    }
    
    // Keyed by issuer, so a repeated issuer keeps the last url.
    ConcurrentHashMap<String, String> map = new ConcurrentHashMap<>(256);
    for (int i = 0; i < jsonArray.size(); i++) {
      JsonObject json = (JsonObject)jsonArray.get(i);
      if ((null != json.get("issuer")) && (null != json.get("url")))
      {
        map.put(json.get("issuer").getAsString(), json.get("url").getAsString());
      }
    }
    ConfigValidator.storeTsaServers(map);
  }
  
  /**
   * Public, so a caller can apply its own key-to-URL map. Each provider whose key is absent gets a
   * null URL.
   */
  public void applyUrlMapping(Map<String, String> urlMapping) throws ApiException2
  {
    for (ModelProvider provider : this.models) {
      ModelFactory factory = provider.factory();
      
      String url = urlMapping.get(factory.getKey());
      if (url == null) {
        log.info("this api url is not exist. api:{}", factory.getKey());
        factory.setUrl(null);
      }
      else {
        factory.setUrl(url);
        log.debug("fatch config for key:{}", factory.getKey());
        log.debug("fatch config for url:{}", url);
      }
    }
  }
}
