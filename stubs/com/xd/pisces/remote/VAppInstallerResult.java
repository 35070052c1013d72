package com.xd.pisces.remote;

/**
 * Stand-in for the app-virtualization engine's install result, as returned by
 * VirtualCore.installPackage: status 0 when the package was installed, -1 when it is not on the
 * device.
 */
public class VAppInstallerResult {
    public int status;

    public VAppInstallerResult(int status) {
        this.status = status;
    }
}
