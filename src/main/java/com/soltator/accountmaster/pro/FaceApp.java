package com.soltator.accountmaster.pro;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.soltator.accountmaster.pro.model.AppOpenCount;
import com.xd.pisces.client.core.VirtualCore;

import java.util.ArrayList;
import java.util.List;

import jonathanfinerty.once.Once;

import org.litepal.LitePal;

import app.virtual.AppIconUtils;
import app.virtual.BillingManager;

/**
 * The application: starts Once, LitePal, the engine and billing, holds the VIP state that
 * BillingManager records, and counts the apps opened in this process.
 */
public class FaceApp extends Application {

    public static boolean addHandled;

    private static FaceApp app;
    private static Activity mainActivity;
    /**
     * Kept for the whole process and not synchronized, so all calls must come from one thread.
     */
    private static final List<AppOpenCount> appOpenCounts = new ArrayList<>();

    /**
     * volatile, so a write from one thread is seen by reads on any other.
     */
    private volatile boolean vip;
    private volatile boolean lifetimeVip;

    /**
     * Null until onCreate has run.
     */
    public static FaceApp getApp() {
        return app;
    }

    public static FaceApp getInstance() {
        return app;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the libraries start, so code run during the following steps can already reach
        // getApp.
        app = this;
        Once.initialise(this);
        LitePal.initialize(this);
        VirtualCore.startup(this);
        // Creating the manager starts the billing connection and its purchase query.
        BillingManager.getInstance();
    }

    public boolean isVip() {
        return vip;
    }

    public boolean isLifetimeVip() {
        return lifetimeVip;
    }

    /**
     * Called only by BillingManager with what the purchases it queried allow.
     */
    public void setVip(boolean vip, boolean lifetimeVip) {
        this.vip = vip;
        this.lifetimeVip = lifetimeVip;
    }

    public BillingManager getBillingHelper() {
        return BillingManager.getInstance();
    }

    /**
     * Counts one open of the package. Its first open adds a row with the name and icon the
     * device's package manager gives, or the package name and no icon when it has none.
     */
    public static void setLaunchingPackage(String pkg) {
        // Matched by package name. Every open after the first only adds one to its row.
        for (AppOpenCount count : appOpenCounts) {
            if (count.getPkgName().equals(pkg)) {
                count.increment();
                return;
            }
        }
        // These are the fallbacks kept when the device's package manager does not know the
        // package.
        String name = pkg;
        byte[] icon = null;
        PackageManager pm = app.getPackageManager();
        try {
            ApplicationInfo info = pm.getApplicationInfo(pkg, 0);
            name = info.loadLabel(pm).toString();
            icon = AppIconUtils.drawableToBytes(info.loadIcon(pm));
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        AppOpenCount count = new AppOpenCount(pkg, name, icon);
        count.increment();
        appOpenCounts.add(count);
    }

    /**
     * Returns the live list, not a copy, so later opens show up in it.
     */
    public static List<AppOpenCount> getAppOpenCounts() {
        return appOpenCounts;
    }

    public static void setMainActivity(Activity activity) {
        mainActivity = activity;
    }
}
