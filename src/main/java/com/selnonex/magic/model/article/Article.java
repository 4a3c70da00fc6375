/*
 * One article, read from JSON and written back to JSON through one shared Gson. getArticle builds
 * an instance from a JSON string and toJson turns it back into text with the same fields. An
 * article can therefore be kept as a string and restored later, including its related articles.
 */
package com.selnonex.magic.model.article;

import com.google.gson.Gson;

import java.util.List;

/**
 * 一篇文章; cpath 是请求时的路径, link 是相关文章的路径, spath 是分享链接.
 */
public class Article {
    /**
     * One instance serves both directions, so no Gson is created for each call.
     */
    private static final Gson GSON = new Gson();

    private String id;
    private String title;
    private String summary;
    private String author;
    private String content;
    private String link;
    private String cpath;
    private String spath;
    private int count;
    private List<String> categories;
    /**
     * Nested articles of the same shape, serialised together with this one.
     */
    private Article[] relatedArticles;

    public static Article getArticle(String json) {
        return GSON.fromJson(json, Article.class);
    }

    public String toJson() {
        return GSON.toJson(this);
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public String getAuthor() {
        return author;
    }

    public String getContent() {
        return content;
    }

    public String getLink() {
        return link;
    }

    public String getCpath() {
        return cpath;
    }

    public String getSpath() {
        return spath;
    }

    public int getCount() {
        return count;
    }

    public List<String> getCategories() {
        return categories;
    }

    public Article[] getRelatedArticles() {
        return relatedArticles;
    }
}
