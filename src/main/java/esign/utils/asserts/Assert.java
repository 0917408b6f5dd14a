/*
 * Throws the caller's prebuilt ApiException2 when a value is null or a condition is false,
 * otherwise returns silently.
 */
package esign.utils.asserts;

import esign.utils.exception.ApiException2;

public class Assert {

    public static void check(Object obj, ApiException2 ex) throws ApiException2 {
        if (obj == null) {
            throw ex;
        }
    }

    public static void check(boolean condition, ApiException2 ex) throws ApiException2 {
        if (!condition) {
            throw ex;
        }
    }
}
