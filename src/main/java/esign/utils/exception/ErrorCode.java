/*
 * Enumerates numbered error kinds, each with a message template, and builds ApiException2
 * instances by formatting caller parameters into that template. All five public factory methods
 * funnel into build: create and newException pass no parameters, withParam and toException pass
 * varargs, and wrap passes a single cause.
 */
package esign.utils.exception;

/** error codes; the params are formatted into the message, a Throwable param becomes the cause. */
public enum ErrorCode {

    SYSTEM_ERROR(1000, "system error: %s"),
    SIGNATURE_MISSING(1001, "the response carries no signature"),
    SIGNATURE_MISMATCH(1002, "the response signature does not match"),
    CONFIG_MISSING(1003, "config missing: %s"),
    REMOTE_ERROR(1004, "remote error. code: %s, msg: %s"),
    OPEN_API_FAILED(1005, "open api failed. code: %s, msg: %s"),
    EMPTY_URL_LIST(1006, "the url list from open api is empty"),
    EMPTY_RPC_URL_LIST(1007, "the url list from the url rpc is empty"),
    MODEL_URL_MISSING(1008, "the model has no url: %s"),
    MODEL_CREATE_FAILED(1009, "create model failed: %s"),
    PARAM_MISSING(1010, "param missing: %s"),
    PARAM_INVALID(1011, "param invalid: %s");

    private final int    code;
    private final String message;

    private ErrorCode(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public ApiException2 create() {
        return build();
    }

    public ApiException2 newException() {
        return build();
    }

    public ApiException2 withParam(Object... params) {
        return build(params);
    }

    public ApiException2 toException(Object... params) {
        return build(params);
    }

    public ApiException2 wrap(Throwable cause) {
        return build(cause);
    }

    /**
     * A template with %s needs a parameter for each, or String.format throws
     * MissingFormatArgumentException. Extra arguments are ignored, so SYSTEM_ERROR.wrap(new
     * IOException("x")) gives "system error: java.io.IOException: x" with that exception as the
     * cause.
     */
    private ApiException2 build(Object... params) {
        ApiException2 ex = new ApiException2(code, String.format(message, params));
        for (Object param : params) {
            if (param instanceof Throwable) {
                ex.initCause((Throwable) param);
            }
        }
        return ex;
    }
}
