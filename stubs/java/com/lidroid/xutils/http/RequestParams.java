/* Stand-in for xUtils' RequestParams (com.lidroid.xutils), written for this project: the form
 * fields HttpUtils.send posts. */
package com.lidroid.xutils.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {

    private final List<String[]> bodyParams = new ArrayList<String[]>();

    /** Adds a form field; a name may be added more than once. A null value is sent as the bare name. */
    public void addBodyParameter(String name, String value) {
        bodyParams.add(new String[] { name, value });
    }

    /** The fields as application/x-www-form-urlencoded text in UTF-8, in the order added. */
    public String toFormString() {
        StringBuilder sb = new StringBuilder();
        try {
            for (String[] pair : bodyParams) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(pair[0] == null ? "" : pair[0], "UTF-8"));
                if (pair[1] != null) {
                    sb.append('=').append(URLEncoder.encode(pair[1], "UTF-8"));
                }
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
