package com.soltator.accountmaster.pro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.shadows.ShadowPackageManager;

import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.virtual.NativeAdManager;

/**
 * The device's part under Robolectric: apps installed on the shadow package manager, waiting for
 * work that the app hands to background threads, reading a screen's or a dialog's text, and the
 * native ads' listener.
 */
public final class DeviceApps {
    private DeviceApps() {
    }

    /** Installs a launchable app; a system app gets FLAG_SYSTEM. */
    public static void install(String pkg, String label, boolean system, String... permissions) {
        ApplicationInfo ai = new ApplicationInfo();
        ai.packageName = pkg;
        ai.nonLocalizedLabel = label;
        // Only system apps get a flag; user apps get 0.
        ai.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        ai.targetSdkVersion = 34;
        // System apps carry an armeabi-v7a library, and user apps an arm64-v8a one.
        ai.sourceDir = ai.publicSourceDir = apk(pkg, system ? "armeabi-v7a" : "arm64-v8a");
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.versionName = "1.0";
        pi.applicationInfo = ai;
        // No permissions gives null rather than an empty array.
        pi.requestedPermissions = permissions.length > 0 ? permissions : null;
        ShadowPackageManager spm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        spm.installPackage(pi);
        ComponentName main = new ComponentName(pkg, pkg + ".MainActivity");
        // A MAIN/LAUNCHER filter on pkg.MainActivity makes the app launchable.
        spm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        spm.addIntentFilterForActivity(main, filter);
    }

    /** Writes a small APK file with one native library under lib/ABI/. */
    public static String apk(String pkg, String abi) {
        try {
            // The file is named after the package in the cache folder, so installing the same
            // package again overwrites it.
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), pkg + ".apk");
            try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
                // Both entries are written without any content.
                zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
                zip.putNextEntry(new ZipEntry("lib/" + abi + "/libmain.so"));
            }
            return file.getPath();
        } catch (IOException e) {
            // An IO failure becomes unchecked, so callers need no throws clause.
            throw new IllegalStateException(e);
        }
    }

    /** The apps of the start example and the tests: three user apps and one system app. */
    public static void installDefaults() {
        install("com.example.chat", "Chat", false, "android.permission.CAMERA", "android.permission.SEND_SMS");
        install("com.example.mail", "Mail", false);
        install("com.example.notes", "Notes", false);
        install("com.android.dialer", "Phone", true);
    }

    /** Runs the main looper until the condition holds, giving background threads time. */
    public static void idleUntil(BooleanSupplier done) {
        // This runs at most 200 rounds, about 4 s of real sleep and 10 s of looper time. It
        // returns without failing if the condition never holds.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // This runs whatever is still queued after the last round.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The listener that NativeAdManager calls when a native ad arrives. */
    public static Object adListener() {
        try {
            // The private field is read by the name "listener", so renaming that field breaks
            // this.
            Field f = NativeAdManager.class.getDeclaredField("listener");
            f.setAccessible(true);
            return f.get(NativeAdManager.getInstance());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The text of the TextView with that id in an activity or a dialog. */
    public static String text(Object o, int id) {
        // Anything that is not an Activity is cast to Dialog. A view that is not a TextView throws
        // ClassCastException.
        View v = o instanceof Activity ? ((Activity) o).findViewById(id) : ((Dialog) o).findViewById(id);
        return ((TextView) v).getText().toString();
    }
}
