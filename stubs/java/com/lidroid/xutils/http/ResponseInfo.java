/* Stand-in for xUtils' ResponseInfo (com.lidroid.xutils), written for this project: the reply
 * handed to RequestCallBack.onSuccess; callers read only the body in `result`. */
package com.lidroid.xutils.http;

public final class ResponseInfo<T> {

    /** The response body. */
    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
