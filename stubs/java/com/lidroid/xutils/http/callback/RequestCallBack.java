/* Stand-in for xUtils' RequestCallBack (com.lidroid.xutils), written for this project: the
 * callbacks HttpUtils.send reports to, all called on the main thread. */
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/**
 * The xUtils class also has onLoading for progress, which this stub lacks.
 */
public abstract class RequestCallBack<T> {

    /** Called before the request goes out. */
    public void onStart() {
    }

    /** Called with the response when the server answered with a 2xx status. */
    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    /**
     * Called when the request could not be made or the server answered with an error status;
     * msg is the error's message.
     */
    public abstract void onFailure(HttpException error, String msg);
}
