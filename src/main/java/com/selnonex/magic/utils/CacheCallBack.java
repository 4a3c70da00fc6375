/*
 * Declares an interface with no methods, so implementing it requires nothing.
 */
package com.selnonex.magic.utils;

public interface CacheCallBack {
}
