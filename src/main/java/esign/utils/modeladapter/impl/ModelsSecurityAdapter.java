/*
 * Pairs each ModelsSecurity value with an adapter constant that carries the security type string
 * sent to the server. Each constant overrides parseRpcOutput to pick its list from the reply: HTTP
 * reads the "urls" list and HTTPS reads the "https_urls" list. from() resolves a ModelsSecurity
 * through a lookup table built over this enum class.
 */
package esign.utils.modeladapter.impl;

import esign.utils.enumadp.EnumConverter;
import esign.utils.enumadp.EnumLookup;
import esign.utils.modeladapter.adapter.model.ModelsSecurity;
import esign.utils.modeladapter.impl.rpc.bean.InterfaceUrl;
import esign.utils.modeladapter.impl.rpc.bean.UrlRpcResponse;

import java.util.List;

public enum ModelsSecurityAdapter
  implements EnumConverter<ModelsSecurity, ModelsSecurityAdapter>
{
  HTTP(ModelsSecurity.HTTP, "http")
  {
    protected List<InterfaceUrl> parseRpcOutput(UrlRpcResponse output)
    {
      return output.getUrls();
    }
  },  HTTPS(ModelsSecurity.HTTPS, "https")
  {
    protected List<InterfaceUrl> parseRpcOutput(UrlRpcResponse output) {
      return output.getHttpsUrls();
    }
  };
  
  private ModelsSecurity from;
  private String securityType;
  /**
   * This static table is built after the constants exist, so from() can be called once the class
   * has loaded.
   */
  private static final EnumLookup<ModelsSecurityAdapter, ModelsSecurity, ModelsSecurityAdapter> lookup = new EnumLookup<>(ModelsSecurityAdapter.class);
  
  private ModelsSecurityAdapter(ModelsSecurity from, String securityType) {
    this.from = from;
    this.securityType = securityType;
  }
  
  /**
   * Returns the chosen list exactly as deserialized, which is null when the reply omitted it.
   */
  protected abstract List<InterfaceUrl> parseRpcOutput(UrlRpcResponse output);
  
  public static ModelsSecurityAdapter from(ModelsSecurity type)
  {
    return lookup.find(type);
  }
  
  public ModelsSecurity getFrom()
  {
    return this.from;
  }
  
  public ModelsSecurityAdapter getTo()
  {
    return this;
  }
  
  public String getSecurityType() {
    return this.securityType;
  }
}
