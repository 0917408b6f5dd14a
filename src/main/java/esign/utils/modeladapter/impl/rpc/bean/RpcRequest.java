package esign.utils.modeladapter.impl.rpc.bean;

/** the form that asks the url rpc for the url list. */
public class RpcRequest
{
  private String projectId;
  private String projectSecret;
  private String securityType;
  
  public void setProjectId(String projectId)
  {
    this.projectId = projectId;
  }
  
  public void setProjectSecret(String projectSecret) {
    this.projectSecret = projectSecret;
  }
  
  public void setSecurityType(String securityType) {
    this.securityType = securityType;
  }
}
