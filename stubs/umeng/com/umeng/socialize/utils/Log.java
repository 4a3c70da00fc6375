// Stand-in for the Umeng SDK class of this name: LOG switches the share stand-in's logging.
package com.umeng.socialize.utils;

public class Log {
    public static boolean LOG = false;
}
