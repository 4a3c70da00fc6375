/*
 * Search response: a page of hits in result and a list of related search words, both read through
 * getters.
 */
package com.selnonex.magic.model.search;

import com.selnonex.magic.model.BaseJsonInfo;

import java.util.List;

/**
 * sealist 的返回: 一页结果和相关搜索词.
 */
public class SearchResult extends BaseJsonInfo {
    private Result result;
    private List<String> related;

    public Result getResult() {
        return result;
    }

    public List<String> getRelated() {
        return related;
    }
}
