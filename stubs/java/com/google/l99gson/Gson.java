/* Stand-in for the renamed Gson (com.google.l99gson) the project was built with, written for this
 * project: hands on to the Gson library on the classpath (com.google.gson.Gson). */
package com.google.l99gson;

public final class Gson {

    private final com.google.gson.Gson delegate = new com.google.gson.Gson();

    /**
     * Parses json into an object of the given class. Throws com.google.gson.JsonSyntaxException
     * when json is not valid for that class.
     */
    public <T> T fromJson(String json, Class<T> classOfT) {
        return delegate.fromJson(json, classOfT);
    }
}
