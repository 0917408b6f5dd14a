/*
 * A mutable bean holding one key string and one url value string, both null until set.
 */
package esign.utils.modeladapter.impl.rpc.bean;

public class InterfaceUrl
{
  private String urlKey;
  private String urlValue;
  
  public String getUrlKey()
  {
    return this.urlKey;
  }
  
  public void setUrlKey(String urlKey) {
    this.urlKey = urlKey;
  }
  
  public String getUrlValue() {
    return this.urlValue;
  }
  
  public void setUrlValue(String urlValue) {
    this.urlValue = urlValue;
  }
}
