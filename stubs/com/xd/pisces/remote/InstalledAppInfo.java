package com.xd.pisces.remote;

import android.content.pm.ApplicationInfo;

/**
 * Stand-in for the app-virtualization engine's record of an installed package: a snapshot of the
 * users it is installed for, taken by VirtualCore, and the device's application data for it (the
 * plain stand-in keeps no per-user copy of the package, so every user sees the same data).
 */
public class InstalledAppInfo {
    public String packageName;
    private final int[] installedUsers;
    private final ApplicationInfo applicationInfo;

    public InstalledAppInfo(String packageName, int[] installedUsers, ApplicationInfo applicationInfo) {
        this.packageName = packageName;
        this.installedUsers = installedUsers;
        this.applicationInfo = applicationInfo;
    }

    public int[] getInstalledUsers() {
        return installedUsers;
    }

    public ApplicationInfo getApplicationInfo(int userId) {
        return applicationInfo;
    }
}
