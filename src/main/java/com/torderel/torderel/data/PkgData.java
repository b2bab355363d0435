package com.torderel.torderel.data;

/**
 * An installed app, as OnePressModule lists it.
 */
public class PkgData {

    /**
     * The visible label; callers expect the keys appName and packageName.
     */
    public String appName;

    public String packageName;

    public PkgData(String appName, String packageName) {
        this.appName = appName;
        this.packageName = packageName;
    }
}
