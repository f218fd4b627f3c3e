package com.prirevik.ur.browser;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String APPLICATION_ID = "com.prirevik.ur.browser";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "main";
    public static final int VERSION_CODE = 4;
    public static final String VERSION_NAME = "0.2.1727.3";
}
