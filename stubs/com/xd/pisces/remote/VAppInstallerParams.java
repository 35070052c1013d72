package com.xd.pisces.remote;

/**
 * Stand-in for the app-virtualization engine's install parameters. The plain engine stand-in
 * (VirtualCore) takes no options from it: an install always copies the device's package data.
 */
public class VAppInstallerParams {
}
