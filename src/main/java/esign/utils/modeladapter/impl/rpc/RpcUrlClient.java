/*
 * Sends the project id, secret and security type as a form POST to the given URL with the supplied
 * HTTP settings. The reply is mapped onto UrlRpcResponse. Any non-zero error code becomes an
 * OPEN_API_FAILED exception carrying the server's code and message. The caller receives the whole
 * response and chooses which list to read.
 */
package esign.utils.modeladapter.impl.rpc;

import com.google.gson.JsonObject;

import esign.utils.JsonHelper;
import esign.utils.exception.ApiException2;
import esign.utils.exception.ErrorCode;
import esign.utils.httpclient.HttpClientUtil;
import esign.utils.httpclient.HttpConfig;
import esign.utils.httpclient.Method;
import esign.utils.httpclient.ProjectCredential;
import esign.utils.modeladapter.impl.rpc.bean.RpcRequest;
import esign.utils.modeladapter.impl.rpc.bean.UrlRpcResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class RpcUrlClient
{
  private static final Logger log = LoggerFactory.getLogger(RpcUrlClient.class);
  
  public static UrlRpcResponse fetchUrlInfo(String url, HttpConfig httpConfig, ProjectCredential accesser, String securityType) throws ApiException2 {
    RpcRequest model = new RpcRequest();
    model.setProjectId(accesser.getProjectId());
    model.setProjectSecret(accesser.getSecret());
    model.setSecurityType(securityType);
    
    // The request bean is converted to a JsonObject for postForm, and the reply is mapped straight
    // to UrlRpcResponse.
    UrlRpcResponse r = JsonHelper.fromJson(HttpClientUtil.postForm(Method.Post, url, (JsonObject)JsonHelper.toJson(model), httpConfig), UrlRpcResponse.class);
    // Zero is the only success code; anything else throws before the response reaches the caller.
    if (0 != r.getErrCode()) {
      log.error("get url info from open api failed. code:{}, msg:{}", r.getErrCode(), r.getMsg());
      throw ErrorCode.OPEN_API_FAILED.toException(r.getErrCode(), r.getMsg());
    }
    return r;
  }
  
  private RpcUrlClient() {}
}
