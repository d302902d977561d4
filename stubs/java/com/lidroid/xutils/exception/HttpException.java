/* Stand-in for xUtils' HttpException (com.lidroid.xutils), written for this project: the error
 * passed to RequestCallBack.onFailure. Its cause is the I/O error for a failed connection. */
package com.lidroid.xutils.exception;

/**
 * This stub carries no status code; the xUtils class also offers getExceptionCode().
 */
public class HttpException extends Exception {

    /** A failure with no HTTP status, e.g. a refused connection or a timeout. */
    public HttpException(String message, Throwable cause) {
        super(message, cause);
    }

    /** The server answered with an error status. */
    public HttpException(String message) {
        super(message);
    }
}
