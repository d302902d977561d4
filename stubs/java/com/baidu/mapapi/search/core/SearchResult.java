/* Stand-in for Baidu's map search SDK SearchResult (com.baidu.mapapi.search.core), written for this
 * project: the outcome shared by search results. */
package com.baidu.mapapi.search.core;

public class SearchResult {

    public enum ERRORNO {
        NO_ERROR, RESULT_NOT_FOUND
    }

    public ERRORNO error = ERRORNO.NO_ERROR;
}
