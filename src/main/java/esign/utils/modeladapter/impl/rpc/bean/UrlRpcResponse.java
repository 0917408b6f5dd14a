/*
 * Gson-mapped URL reply that adds three lists to BaseResponse's status fields. "urls" and
 * "https_urls" hold the per-security-type interface URLs, and "tsaServers" holds the server
 * entries. A list missing from the JSON stays null, which callers must handle.
 */
package esign.utils.modeladapter.impl.rpc.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import esign.utils.response.BaseResponse;

import java.util.List;

public class UrlRpcResponse
  extends BaseResponse
{
  @Expose
  @SerializedName("urls")
  private List<InterfaceUrl> urls;
  @Expose
  @SerializedName("https_urls")
  private List<InterfaceUrl> httpsUrls;
  @Expose
  @SerializedName("tsaServers")
  private List<TsaServer> tsaServers;
  
  public List<InterfaceUrl> getUrls()
  {
    return this.urls;
  }
  
  public void setUrls(List<InterfaceUrl> httpUrls) {
    this.urls = httpUrls;
  }
  
  public List<InterfaceUrl> getHttpsUrls() {
    return this.httpsUrls;
  }
  
  public void setHttpsUrls(List<InterfaceUrl> httpsUrls) {
    this.httpsUrls = httpsUrls;
  }
  
  public List<TsaServer> getTsaServers() {
    return this.tsaServers;
  }
  
  public void setTsaServers(List<TsaServer> tsas) {
    this.tsaServers = tsas;
  }
}
