/*
 * Maps two numeric codes to fixed messages in a table filled at class load; get returns null for
 * any other code.
 */
package esign.util.constant;

import java.util.HashMap;
import java.util.Map;

public class ErrorMessages {

    private static final Map<Integer, String> MESSAGES = new HashMap<Integer, String>();

    static {
        MESSAGES.put(3025, "notify url check failed");
        MESSAGES.put(3029, "no notify url check address is configured");
    }

    public static String get(int code) {
        return MESSAGES.get(code);
    }
}
