package esign.utils.asserts;

import esign.utils.exception.ApiException2;

public class Assert {

    /** throws the exception when the object is null. */
    public static void check(Object obj, ApiException2 ex) throws ApiException2 {
        if (obj == null) {
            throw ex;
        }
    }

    /** throws the exception when the condition is false. */
    public static void check(boolean condition, ApiException2 ex) throws ApiException2 {
        if (!condition) {
            throw ex;
        }
    }
}
