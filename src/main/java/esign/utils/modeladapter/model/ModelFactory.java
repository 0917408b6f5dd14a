/*
 * Stores, for one ApiModel class, the key read from an instance made at construction and the URL
 * assigned by the loaders. resolveModel builds a fresh model on every call and fills in the stored
 * URL. If instantiation fails, the failure is kept in error and rethrown from resolveModel and
 * getKey.
 */
package esign.utils.modeladapter.model;

import esign.utils.exception.ApiException2;
import esign.utils.exception.ErrorCode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModelFactory
{
  private static final Logger log = LoggerFactory.getLogger(ModelFactory.class);
  private String key;
  private String url;
  private ApiException2 error;
  private Class<? extends ApiModel> modelClass;
  
  public ApiModel resolveModel() throws ApiException2
  {
    ApiModel model = instantiateModel(this.modelClass);
    // Instantiation is retried on every call. On failure, error holds the exception from this
    // latest attempt.
    if (model == null) throw this.error;
    
    // a url already set on the model takes precedence over the fetched one
    if (null != model.getUrl()) {
      log.debug("use the default url. url:{}", model.getUrl());
      return model;
    }
    // A null or empty URL, for example after a loader found no entry for the key, raises
    // MODEL_URL_MISSING naming the key.
    if ((this.url == null) || (this.url.isEmpty())) {
      log.error("this model of api has no url. api:{}", this.key);
      throw ErrorCode.MODEL_URL_MISSING.toException(this.key);
    }
    model.setUrl(this.url);
    return model;
  }
  
  /**
   * If the instance cannot be made, key stays null and error is set, so getKey will throw.
   */
  public ModelFactory(Class<? extends ApiModel> cls) {
    this.modelClass = cls;
    ApiModel model = instantiateModel(cls);
    if (model == null) return;
    this.key = model.getKey();
  }
  
  /**
   * Class.newInstance needs an accessible no-argument constructor. Every exception, including one
   * thrown by the constructor, is caught and recorded, replacing any earlier error.
   */
  private ApiModel instantiateModel(Class<? extends ApiModel> cls) {
    try {
      return cls.newInstance();
    }
    catch (Exception e) {
      log.error("create model failed. cls:{}", cls);
      this.error = ErrorCode.MODEL_CREATE_FAILED.toException(e);
    }
    return null;
  }
  
  /**
   * Throws only when no key was read and an error was recorded; otherwise the key may still be
   * null.
   */
  public String getKey() throws ApiException2 {
    if ((this.key == null) && (this.error != null)) throw this.error;
    return this.key;
  }
  
  public String getUrl()
  {
    return this.url;
  }
  
  public void setUrl(String url)
  {
    this.url = url;
  }
}
