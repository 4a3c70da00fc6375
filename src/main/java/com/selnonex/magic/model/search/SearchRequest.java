/*
 * Holds an action name and a map of string request parameters.
 */
package com.selnonex.magic.model.search;

import java.util.Map;

public class SearchRequest {

    public String action;
    public Map<String, String> request;
}
