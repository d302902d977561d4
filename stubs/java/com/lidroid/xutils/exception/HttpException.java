/* Stand-in for xUtils' HttpException (com.lidroid.xutils), written for this project: the error
 * passed to RequestCallBack.onFailure. Its cause is the I/O error for a failed connection; for an
 * error status the exception code is the HTTP status. */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

    private final int exceptionCode;

    /** A failure with no HTTP status, e.g. a refused connection or a timeout. */
    public HttpException(String message, Throwable cause) {
        super(message, cause);
        this.exceptionCode = 0;
    }

    /** The server answered with an error status. */
    public HttpException(int exceptionCode, String message) {
        super(message);
        this.exceptionCode = exceptionCode;
    }

    /** The HTTP status of an error reply, 0 when there was no reply. */
    public int getExceptionCode() {
        return exceptionCode;
    }
}
