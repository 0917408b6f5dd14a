package esign.utils.modeladapter.model;

import esign.utils.exception.ApiException2;

public abstract interface ModelProvider
{
  public abstract ApiModel model()
    throws ApiException2;
  
  public abstract ModelFactory factory();
}
