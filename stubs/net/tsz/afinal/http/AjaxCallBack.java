/* Stand-in for the afinal library's AjaxCallBack: the callbacks of an asynchronous FinalHttp
 * request, all delivered on the main thread. Every method does nothing by default. */
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {

    /** Before the request is sent. */
    public void onStart() {
    }

    /** The response body of a request answered with a status below 300. */
    public void onSuccess(T t) {
    }

    /**
     * The request failed: errorNo is the HTTP status (300 or more) with its reason phrase as
     * strMsg, or 0 when no response arrived, with the exception's message as strMsg.
     */
    public void onFailure(Throwable t, int errorNo, String strMsg) {
    }
}
