/*
 * Response whose result is a plain list of hot search words.
 */
package com.selnonex.magic.model;

import java.util.List;

/*热词json*/
public class HotSearch extends BaseJsonInfo {
    private List<String> result;

    public List<String> getResult() {
        return result;
    }
}
