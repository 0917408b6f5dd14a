/*
 * Computes a machine id as the MD5 hex of the local host name, hashing "localhost" instead when
 * the name can't be resolved.
 */
package esign.utils.httpclient;

import esign.utils.Md5Utils;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfigDefaults {

    private static final Logger LOGGER   = LoggerFactory.getLogger(ConfigDefaults.class);

    /**
     * Initialized eagerly at class load, so the host lookup runs once per class loader and every
     * call returns the same value.
     */
    private static final String EQUIP_ID = computeEquipId();

    /** this machine's id, from its host name. */
    public static String getDefaultEquipId() {
        return EQUIP_ID;
    }

    private static String computeEquipId() {
        String host = "localhost";
        try {
            host = InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException ex) {
            LOGGER.warn("local host name unknown, equip id falls back to localhost.", ex);
        }
        return Md5Utils.md5(host);
    }
}
