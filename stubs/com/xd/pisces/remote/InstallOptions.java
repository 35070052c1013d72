package com.xd.pisces.remote;

/**
 * Stand-in for the app-virtualization engine's install options. The plain engine stand-in
 * installs only by copying the device's package data, so only useSourceLocationApk is kept.
 */
public class InstallOptions {
    public boolean useSourceLocationApk;

    public enum UpdateStrategy {
        FORCE_UPDATE
    }

    public static InstallOptions makeOptions(boolean useSourceLocationApk, boolean notify, UpdateStrategy updateStrategy) {
        InstallOptions options = new InstallOptions();
        options.useSourceLocationApk = useSourceLocationApk;
        return options;
    }
}
