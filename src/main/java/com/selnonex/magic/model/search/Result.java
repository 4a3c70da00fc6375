/*
 * One page of list results, exposed through getters only. start plus rows gives the offset after
 * this page: start 20 with rows 10 means the following items begin at 30.
 */
package com.selnonex.magic.model.search;

import java.util.List;

/**
 * 一页结果: start 是第一条的偏移, rows 是本页条数, totalCount 是总条数.
 */
public class Result {
    private long totalCount;
    private long start;
    private int rows;
    private List<Result_> results;

    public long getTotalCount() {
        return totalCount;
    }

    public long getStart() {
        return start;
    }

    public int getRows() {
        return rows;
    }

    public List<Result_> getResults() {
        return results;
    }
}
