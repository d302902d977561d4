/* Stand-in for xUtils' HttpRequest (com.lidroid.xutils), written for this project: only the
 * HttpMethod enum that callers pass to HttpUtils.send. */
package com.lidroid.xutils.http.client;

public class HttpRequest {

    /** Request methods HttpUtils.send understands. */
    public enum HttpMethod {
        /**
         * Only POST exists here; the xUtils enum also has GET, PUT and DELETE.
         */
        POST
    }
}
