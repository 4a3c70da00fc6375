/*
 * Response that adds one page of a category's articles, as a Result, to the base response fields.
 */
package com.selnonex.magic.model;

import com.selnonex.magic.model.search.Result;

/**
 * artlist 的返回: 一个分类的一页文章.
 */
public class CategoryResult extends BaseJsonInfo {
    private Result result;

    public Result getResult() {
        return result;
    }
}
