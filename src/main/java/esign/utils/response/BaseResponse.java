/*
 * A mutable bean for a response's numeric error code and message; errCode starts at 0 and msg at
 * null.
 */
package esign.utils.response;

public class BaseResponse {

    private int    errCode;
    private String msg;

    public int getErrCode() {
        return errCode;
    }

    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
