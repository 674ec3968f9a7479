package com.drarato.compass;

/**
 * Build constants that the Android Gradle plugin would generate; the Maven build keeps them here.
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.drarato.compass";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.0";
}
