package com.umeng.socialize;

/**
 * Stand-in: part of a small working replacement of the share SDK (com.umeng.socialize), which the
 * registry doesn't serve. DEBUG makes the share board log what it does.
 */
public class Config {
    public static boolean DEBUG = false;
}
