/*
 * Singleton that reloads model URLs for an enum of ModelProvider constants on every refresh call.
 * On the first call it also starts one daemon Timer that reruns ModelsRefresher at the configured
 * interval.
 */
package esign.utils.modeladapter.adapter;

import esign.utils.exception.ApiException2;
import esign.utils.modeladapter.impl.ModelUrlLoader;
import esign.utils.modeladapter.impl.ModelsRefresher;
import esign.utils.modeladapter.model.ModelProvider;

import java.util.Timer;

import org.apache.http.annotation.ThreadSafe;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ThreadSafe
public enum ModelsInitializer {

    INSTANCE;

    private static final Logger       LOGGER      = LoggerFactory.getLogger(ModelsInitializer.class);

    /**
     * Volatile, so the unsynchronized check in refresh sees a timer assigned inside the
     * synchronized block.
     */
    private static volatile Timer     updateTimer = null;

    public <T extends Enum<T> & ModelProvider> void refresh(Class<T> modelsEnumClass,
                                                                ModelsConfig config)
                                                                        throws ApiException2 {
        LOGGER.info("refresh the models. url:{}", config.getUrl());
        LOGGER.info("refresh the models. interval:{}", config.getRefreshInterval());

        // 加载接口url
        ModelUrlLoader.loadModelUrls(modelsEnumClass, config);

        // Later calls only reload URLs; the scheduled task keeps the enum class and config of the
        // first call.
        if (updateTimer != null) {
            return;
        }

        synchronized (this) {
            if (updateTimer != null) {
                return;
            }

            // A daemon timer thread does not keep the JVM running.
            updateTimer = new Timer(true);
            // 按刷新间隔定期更新
            updateTimer.schedule(new ModelsRefresher(modelsEnumClass, config),
                config.getRefreshInterval(), config.getRefreshInterval());
        }
    }
}
