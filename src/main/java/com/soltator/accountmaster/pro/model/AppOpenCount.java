package com.soltator.accountmaster.pro.model;

/**
 * How many times an app was opened in this process; kept in memory only.
 */
public class AppOpenCount {
    /**
     * Starts at 0 and only grows, by one for each call to increment.
     */
    private final String pkgName;
    private final String appName;
    private final byte[] appIcon;
    private int count;

    public AppOpenCount(String pkgName, String appName, byte[] appIcon) {
        this.pkgName = pkgName;
        this.appName = appName;
        // The icon array is kept as given, not copied.
        this.appIcon = appIcon;
    }

    public String getPkgName() {
        return pkgName;
    }

    public String getAppName() {
        return appName;
    }

    public byte[] getAppIcon() {
        return appIcon;
    }

    public int getCount() {
        return count;
    }

    public void increment() {
        count++;
    }
}
