/*
 * Fetches a list of interface URLs from a remote service and gives each constant of a given enum
 * its URL through that constant's ModelFactory. The configured security setting selects a
 * ModelsSecurityAdapter. That adapter supplies the security type sent in the request and also
 * picks which URL list is read from the reply. A key the reply does not contain leaves that
 * factory's URL set to null.
 */
package esign.utils.modeladapter.impl;

import esign.utils.exception.ApiException2;
import esign.utils.exception.ErrorCode;
import esign.utils.modeladapter.adapter.ModelsConfig;
import esign.utils.modeladapter.impl.rpc.RpcUrlClient;
import esign.utils.modeladapter.impl.rpc.bean.InterfaceUrl;
import esign.utils.modeladapter.impl.rpc.bean.UrlRpcResponse;
import esign.utils.modeladapter.model.ModelFactory;
import esign.utils.modeladapter.model.ModelProvider;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ModelUrlLoader
{
  private static final Logger log = LoggerFactory.getLogger(ModelUrlLoader.class);
  
  public static <T extends Enum<T> & ModelProvider> void loadModelUrls(Class<T> modelsEnumClass, ModelsConfig config) throws ApiException2 {
    // The same adapter decides both the security type sent and the list read back, so the request
    // and the parsing always agree.
    ModelsSecurityAdapter security = ModelsSecurityAdapter.from(config.getSecurity());
    
    UrlRpcResponse output = RpcUrlClient.fetchUrlInfo(config.getUrl(), config.getHttpConfig(), config
      .getProjectAccesser(), security.getSecurityType());
    // The callback gets the whole response before the URL list is checked. It therefore runs even
    // when an EMPTY_RPC_URL_LIST exception follows, but not when fetchUrlInfo itself throws.
    config.getInitializing().onInitialized(output);
    
    List<InterfaceUrl> urls = security.parseRpcOutput(output);
    if ((urls == null) || (urls.isEmpty())) {
      log.error("get url info from open api error. the return url list is empty.");
      throw ErrorCode.EMPTY_RPC_URL_LIST.newException();
    }
    applyUrlMap(buildUrlMap(urls), modelsEnumClass);
  }
  
  private ModelUrlLoader() {}
  
  /**
   * Entries with an empty key or value are skipped. A repeated key keeps the last value, so
   * [{a,u1},{a,u2}] maps a to u2.
   */
  private static Map<String, String> buildUrlMap(List<InterfaceUrl> urls) {
    Map<String, String> map = new HashMap<>(256);
    for (InterfaceUrl entry : urls) {
      if ((!StringUtils.isEmpty(entry.getUrlKey())) && (!StringUtils.isEmpty(entry.getUrlValue())))
      {
        map.put(entry.getUrlKey(), entry.getUrlValue());
      }
    }
    return map;
  }
  
  /**
   * Every constant is visited. A URL left from an earlier load is cleared when the new map lacks
   * its key. getKey throws the recorded error if the model class could not be instantiated.
   */
  private static <T extends Enum<T> & ModelProvider> void applyUrlMap(Map<String, String> urlMapping, Class<T> enumClass) throws ApiException2 {
    for (T item : EnumSet.allOf(enumClass)) {
      ModelFactory factory = item.factory();
      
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
