/*
 * Holds one "tsaServers" entry from the URL reply: an issuer name and its url.
 */
package esign.utils.modeladapter.impl.rpc.bean;

public class TsaServer
{
  private String issuer;
  private String url;
  
  public String getIssuer()
  {
    return this.issuer;
  }
  
  public void setIssuer(String issuer) {
    this.issuer = issuer;
  }
  
  public String getUrl() {
    return this.url;
  }
  
  public void setUrl(String url) {
    this.url = url;
  }
}
