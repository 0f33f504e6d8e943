// Stand-in for the maker's utility library (eaglecs.lib): WebserviceMess, a request/result message.
package eaglecs.lib.common;

/**
 * A request or result passed between screens and background work: an id, an error code and data.
 */
public class WebserviceMess {
    private int messId;
    private int errorCode;
    private Object data;

    public int getMessId() {
        return messId;
    }

    public void setMessId(int messId) {
        this.messId = messId;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
