package com.dorbetia.app;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.dorbetia.app";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final int VERSION_CODE = 7;
    public static final String VERSION_NAME = "1.3.3";
    /** ISO-8601 UTC. */
    public static final String BUILD_TIME_ISO = "2026-10-22T00:27:16Z";
}
