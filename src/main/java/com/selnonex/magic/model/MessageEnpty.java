/*
 * Holds a single result string and does not extend BaseJsonInfo.
 */
package com.selnonex.magic.model;

public class MessageEnpty {
	public String result;
}
