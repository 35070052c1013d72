/*
 * Shows short toasts on the application context, so they outlive the calling screen. Call these
 * from a thread with a Looper.
 */
package app.virtual;

import android.widget.Toast;

import com.soltator.accountmaster.pro.FaceApp;

public class ToastUtils {

    public static void show(String text) {
        Toast.makeText(FaceApp.getApp(), text, Toast.LENGTH_SHORT).show();
    }

    public static void show(int textRes) {
        Toast.makeText(FaceApp.getApp(), textRes, Toast.LENGTH_SHORT).show();
    }
}
