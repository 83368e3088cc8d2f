package cn.obribex.jsdljyrrs.beans;

/**
 * Reply to an empty-run or deadhead report: success tells whether the server recorded it, msg
 * carries the server's text, or the error text when the request itself failed.
 */
public class EmptyingCallBackbean {

    private boolean success;

    private String msg;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
