/*
 * One list entry as read from a response, exposed through getters only.
 */
package com.selnonex.magic.model.search;

import java.util.List;

/**
 * 列表中的一篇文章; updateTime 以秒计.
 */
public class Result_ {
    /**
     * Numeric id of the source article, held as a long.
     */
    private long sourceId;
    private String title;
    private String content;
    private String author;
    private String link;
    private List<String> categories;
    private int count;
    /**
     * In seconds, so it must be multiplied by 1000 before use as Java milliseconds: 1000 seconds
     * is 1,000,000 ms.
     */
    private long updateTime;

    public long getSourceId() {
        return sourceId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getAuthor() {
        return author;
    }

    public String getLink() {
        return link;
    }

    public List<String> getCategories() {
        return categories;
    }

    public int getCount() {
        return count;
    }

    public long getUpdateTime() {
        return updateTime;
    }
}
