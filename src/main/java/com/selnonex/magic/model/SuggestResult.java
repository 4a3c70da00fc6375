/*
 * Response carrying suggestion strings in result. toString prints that list inside a fixed label.
 */
package com.selnonex.magic.model;

import java.util.List;

// 搜索建议
public class SuggestResult extends BaseJsonInfo {
    private List<String> result;

    public List<String> getResult() {
        return result;
    }

    @Override
    public String toString() {
        return "SuggestResult [result=" + result + "]";
    }
}
