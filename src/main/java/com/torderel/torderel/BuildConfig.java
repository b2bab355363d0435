package com.torderel.torderel;

/**
 * The build constants that the app's Gradle build generates; FLAVOR is empty, as the install
 * channel comes from the APK.
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.torderel.torderel";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.0";
}
