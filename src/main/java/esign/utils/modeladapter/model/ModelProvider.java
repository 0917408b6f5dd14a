/*
 * Contract for model enum constants: model() builds one; factory() returns its ModelFactory.
 */
package esign.utils.modeladapter.model;

import esign.utils.exception.ApiException2;

public interface ModelProvider
{
  ApiModel model()
    throws ApiException2;
  
  ModelFactory factory();
}
