/*
 * TimerTask that passes its enum class and ModelsConfig to ModelUrlLoader.loadModelUrls every time
 * run is called, so each run repeats the whole url fetch with the same config.
 */
package esign.utils.modeladapter.impl;

import esign.utils.exception.ApiException2;
import esign.utils.modeladapter.adapter.ModelsConfig;
import esign.utils.modeladapter.model.ModelProvider;

import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** fetches the model urls again on each run. */
public class ModelsRefresher<T extends Enum<T> & ModelProvider> extends TimerTask {

    private static final Logger log = LoggerFactory.getLogger(ModelsRefresher.class);

    private final Class<T>     modelsEnumClass;
    private final ModelsConfig config;

    public ModelsRefresher(Class<T> modelsEnumClass, ModelsConfig config) {
        this.modelsEnumClass = modelsEnumClass;
        this.config = config;
    }

    @Override
    public void run() {
        // only ApiException2 is caught and logged; under a java.util.Timer any exception that left
        // run would end the timer's thread and with it every later refresh.
        try {
            ModelUrlLoader.loadModelUrls(modelsEnumClass, config);
        } catch (ApiException2 ex) {
            log.error("refresh the model urls failed.", ex);
        }
    }
}
