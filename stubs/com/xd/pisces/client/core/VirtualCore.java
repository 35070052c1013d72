package com.xd.pisces.client.core;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.RemoteException;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.xd.pisces.remote.InstalledAppInfo;
import com.xd.pisces.remote.VAppInstallerParams;
import com.xd.pisces.remote.VAppInstallerResult;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Plain stand-in for a whole app-virtualization engine; it virtualizes nothing. It records which
 * packages are "installed" for which virtual users (SharedPreferences "pisces_engine", so the
 * record survives a restart), reads all package data from the device's PackageManager (a package
 * must be on the device to be installed), makes one data folder per clone under
 * files/pisces/&lt;userId&gt;/&lt;package&gt; (emptied by clearPackageAsUser, removed on
 * uninstall), and launches a clone by starting the device's own launch activity, then tells the
 * intent's UiCallback whether that start succeeded.
 */
public class VirtualCore {

    private static final VirtualCore INSTANCE = new VirtualCore();
    private static final String EXTRA_USER_ID = "_VA_|_user_id_";
    private static final String EXTRA_UI_CALLBACK = "_VA_|_ui_callback_";

    private final Map<String, UiCallback> uiCallbacks = new ConcurrentHashMap<>();
    private volatile Context context;

    public interface UiCallback {
        void onAppOpened(String packageName, int userId) throws RemoteException;

        void onOpenFailed(String packageName, int userId) throws RemoteException;
    }

    public interface OnEmitShortcutListener {
        String getName(String name);

        Bitmap getIcon(Bitmap icon);
    }

    public static VirtualCore get() {
        return INSTANCE;
    }

    /** The engine itself. */
    public static VirtualCore h() {
        return INSTANCE;
    }

    public static void startup(Context context) {
        INSTANCE.context = context.getApplicationContext();
        INSTANCE.uiCallbacks.clear();
    }

    public static PackageManager getPm() {
        return INSTANCE.getPackageManager();
    }

    /** Whether startup has run. */
    public boolean X() {
        return context != null;
    }

    public PackageManager getPackageManager() {
        return context.getPackageManager();
    }

    /** Adds the package for user 0; uri is "package:NAME". */
    public VAppInstallerResult installPackage(Uri uri, VAppInstallerParams params) {
        String packageName = uri.getSchemeSpecificPart();
        return new VAppInstallerResult(isOnDevice(packageName) && addUser(packageName, 0) ? 0 : -1);
    }

    /** Adds a user to a package the engine already has. */
    public boolean installPackageAsUser(int userId, String packageName) {
        return isAppInstalled(packageName) && isOnDevice(packageName) && addUser(packageName, userId);
    }

    public synchronized boolean uninstallPackageAsUser(String packageName, int userId) {
        TreeSet<Integer> users = readUsers(packageName);
        if (!users.remove(userId)) {
            return false;
        }
        deleteRecursively(dataDir(packageName, userId));
        SharedPreferences.Editor editor = prefs().edit();
        if (users.isEmpty()) {
            editor.remove(packageName);
        } else {
            editor.putString(packageName, join(users));
        }
        return editor.commit();
    }

    /** Null unless the package is installed for some user and still on the device. */
    public InstalledAppInfo getInstalledAppInfo(String packageName, int flags) {
        int[] users = getPackageInstalledUsers(packageName);
        if (users.length == 0) {
            return null;
        }
        try {
            ApplicationInfo info = getPackageManager().getApplicationInfo(packageName, 0);
            return new InstalledAppInfo(packageName, users, info);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public List<InstalledAppInfo> getInstalledApps(int flags) {
        List<InstalledAppInfo> apps = new ArrayList<>();
        for (String packageName : prefs().getAll().keySet()) {
            InstalledAppInfo info = getInstalledAppInfo(packageName, flags);
            if (info != null) {
                apps.add(info);
            }
        }
        return apps;
    }

    public int getInstalledAppCount() {
        return getInstalledApps(0).size();
    }

    /** Ascending user ids, empty when not installed. */
    public int[] getPackageInstalledUsers(String packageName) {
        return readUsers(packageName).stream().mapToInt(Integer::intValue).toArray();
    }

    public boolean isAppInstalled(String packageName) {
        return !readUsers(packageName).isEmpty();
    }

    public boolean isAppInstalledAsUser(int userId, String packageName) {
        return readUsers(packageName).contains(userId);
    }

    /** The device's launch intent for the package, when it is installed for that user. */
    public Intent getLaunchIntent(String packageName, int userId) {
        if (!isAppInstalledAsUser(userId, packageName)) {
            return null;
        }
        Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            intent.putExtra(EXTRA_USER_ID, userId);
        }
        return intent;
    }

    public void setUiCallback(Intent intent, UiCallback callback) {
        String key = UUID.randomUUID().toString();
        intent.putExtra(EXTRA_UI_CALLBACK, key);
        uiCallbacks.put(key, callback);
    }

    /**
     * Starts the device's activity named by a launch intent for the user, then calls the intent's
     * UiCallback: onAppOpened when the start succeeded, onOpenFailed when the package is not
     * installed for that user or the start failed. Returns whether it started.
     */
    public boolean startActivity(Intent intent, int userId) {
        String packageName = intent.getComponent() != null ? intent.getComponent().getPackageName() : intent.getPackage();
        String key = intent.getStringExtra(EXTRA_UI_CALLBACK);
        UiCallback callback = key == null ? null : uiCallbacks.get(key);
        boolean started = false;
        if (isAppInstalledAsUser(userId, packageName)) {
            try {
                context.startActivity(new Intent(intent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                started = true;
            } catch (RuntimeException e) {
                // ActivityNotFoundException, SecurityException: reported as a failed open below
            }
        }
        if (callback != null) {
            try {
                if (started) {
                    callback.onAppOpened(packageName, userId);
                } else {
                    callback.onOpenFailed(packageName, userId);
                }
            } catch (RemoteException ignored) {
            }
        }
        return started;
    }

    /** Empties every clone's data folder of the package. */
    public boolean clearPackage(String packageName) {
        boolean cleared = true;
        for (int userId : getPackageInstalledUsers(packageName)) {
            cleared &= clearPackageAsUser(packageName, userId);
        }
        return cleared;
    }

    /** Empties the clone's data folder. */
    public boolean clearPackageAsUser(String packageName, int userId) {
        if (!isAppInstalledAsUser(userId, packageName)) {
            return false;
        }
        File dir = dataDir(packageName, userId);
        deleteRecursively(dir);
        return dir.mkdirs();
    }

    /**
     * Asks the launcher to pin a shortcut to the clone's launch intent, named and drawn by the
     * listener from the device's label and icon. False when the clone has no launch intent or the
     * launcher refuses.
     */
    public boolean createShortcut(int userId, String packageName, OnEmitShortcutListener listener) {
        Intent intent = getLaunchIntent(packageName, userId);
        if (intent == null) {
            return false;
        }
        PackageManager pm = getPackageManager();
        ApplicationInfo info;
        try {
            info = pm.getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        String name = listener.getName(info.loadLabel(pm).toString());
        Bitmap icon = listener.getIcon(toBitmap(info.loadIcon(pm)));
        ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(context, packageName + "@" + userId)
                .setShortLabel(name)
                .setIcon(IconCompat.createWithBitmap(icon))
                .setIntent(intent)
                .build();
        return ShortcutManagerCompat.requestPinShortcut(context, shortcut, null);
    }

    private synchronized boolean addUser(String packageName, int userId) {
        TreeSet<Integer> users = readUsers(packageName);
        users.add(userId);
        dataDir(packageName, userId).mkdirs();
        return prefs().edit().putString(packageName, join(users)).commit();
    }

    private boolean isOnDevice(String packageName) {
        try {
            getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private TreeSet<Integer> readUsers(String packageName) {
        TreeSet<Integer> users = new TreeSet<>();
        String stored = prefs().getString(packageName, "");
        for (String user : stored.split(",")) {
            if (!user.isEmpty()) {
                users.add(Integer.parseInt(user));
            }
        }
        return users;
    }

    private static String join(TreeSet<Integer> users) {
        StringBuilder builder = new StringBuilder();
        for (int user : users) {
            builder.append(builder.length() == 0 ? "" : ",").append(user);
        }
        return builder.toString();
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("pisces_engine", Context.MODE_PRIVATE);
    }

    private File dataDir(String packageName, int userId) {
        return new File(context.getFilesDir(), "pisces" + File.separator + userId + File.separator + packageName);
    }

    private static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    private static Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
}
