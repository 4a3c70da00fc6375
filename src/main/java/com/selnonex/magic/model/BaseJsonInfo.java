package com.selnonex.magic.model;

/**
 * 所有接口返回的json类继承此类
 *
 */
public class BaseJsonInfo {
}
