package app.virtual;

import com.soltator.accountmaster.pro.FaceApp;

import java.io.File;

/**
 * Folders the app keeps under its files directory.
 */
public class StoragePaths {

    private static final StoragePaths INSTANCE = new StoragePaths();

    public static StoragePaths get() {
        return INSTANCE;
    }

    /** files/apk, created when missing. */
    public String getApkDir() {
        // mkdirs returns false when the folder already exists, so its result is not used.
        File dir = new File(FaceApp.getApp().getFilesDir(), "apk");
        dir.mkdirs();
        return dir.getPath();
    }
}
