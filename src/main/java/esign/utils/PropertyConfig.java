/*
 * Loads a classpath properties file once, at construction, and serves lookups from it; a failed
 * read becomes a SYSTEM_ERROR ApiException2.
 */
package esign.utils;

import esign.utils.exception.ApiException2;
import esign.utils.exception.ErrorCode;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/** a properties file on the classpath; a missing one has no properties. */
public class PropertyConfig {

    private final Properties properties = new Properties();

    public PropertyConfig(String resource) throws ApiException2 {
        InputStream in = PropertyConfig.class.getClassLoader().getResourceAsStream(resource);
        if (in == null) {
            // A missing resource is not an error: every getProperty call then returns null.
            return;
        }
        try {
            properties.load(in);
            in.close();
        } catch (IOException ex) {
            throw ErrorCode.SYSTEM_ERROR.wrap(ex);
        }
    }

    /**
     * Returns null for a key the file does not define.
     */
    public String getProperty(String key) {
        return properties.getProperty(key);
    }
}
