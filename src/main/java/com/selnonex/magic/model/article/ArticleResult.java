/*
 * Gson response model that adds one exposed field, the Article from the article-content request,
 * to the BaseJsonInfo fields.
 */
package com.selnonex.magic.model.article;

import com.google.gson.annotations.Expose;
import com.selnonex.magic.model.BaseJsonInfo;

public class ArticleResult extends BaseJsonInfo {
    @Expose
    private Article result;

    public Article getResult() {
        return result;
    }

    public void setResult(Article result) {
        this.result = result;
    }
}
