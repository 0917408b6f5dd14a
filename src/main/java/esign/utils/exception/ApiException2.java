/*
 * A subclass of ApiException that adds no state, built from a numeric code and a message.
 */
package esign.utils.exception;

public class ApiException2 extends ApiException {

    private static final long serialVersionUID = 1L;

    public ApiException2(int code, String message) {
        super(code, message);
    }
}
