/*
 * A TimerTask that, each time it fires, reloads model URLs through a fresh UrlFetcher using the
 * stored project credentials. On success it notifies the optional listener. An ApiException2 is
 * only logged, so the listener is not called and run returns normally.
 */
package esign.utils.modeladapter.impl;

import esign.utils.TaskListener;
import esign.utils.exception.ApiException2;
import esign.utils.modeladapter.model.ModelProvider;

import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Deprecated
public class UrlFetchTask extends TimerTask
{
  private String projId;
  private String projSecret;
  private String apisUrl;
  private ModelProvider[] models;
  private TaskListener timerEvent;
  private static final Logger log = LoggerFactory.getLogger(UrlFetchTask.class);
  
  public UrlFetchTask(ModelProvider[] models, String projId, String projSecret, String apisUrl, TaskListener timerEvent)
  {
    this.projId = projId;
    this.projSecret = projSecret;
    this.apisUrl = apisUrl;
    this.models = models;
    this.timerEvent = timerEvent;
  }
  
  public void run() {
    // The only state carried between runs is the models array, whose factories get their URLs
    // overwritten.
    UrlFetcher urlFetcher = new UrlFetcher(this.models);
    try {
      urlFetcher.loadUrls(this.projId, this.projSecret, this.apisUrl);
      if (this.timerEvent != null)
      {
        this.timerEvent.onFinish();
      }
    } catch (ApiException2 ex) {
      log.error("get url info from itsm failed.");
    }
  }
}
