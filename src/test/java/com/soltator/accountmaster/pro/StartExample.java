/*
 * Has no assertions, so it fails only when a step throws. Home is built from the intent the splash
 * activity starts and is made visible before its decor view's width and height size the bitmap.
 * Rows are printed by walking each row's view tree for visible text.
 */
package com.soltator.accountmaster.pro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.soltator.accountmaster.pro.ui.MainActivity;
import com.soltator.accountmaster.pro.ui.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: the device's apps are installed, the launcher screen opens home, and home's lists are
 * printed and drawn to target/home.png. Run with: mvn -B -q test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void start() throws Exception {
        DeviceApps.installDefaults();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent home = shadowOf(splash).getNextStartedActivity();
        Activity main = Robolectric.buildActivity(MainActivity.class, home).setup().visible().get();
        RecyclerView system = main.findViewById(R.id.rv_system);
        // The system list fills after setup, so the test idles until it has a row before printing.
        DeviceApps.idleUntil(() -> system.getChildCount() > 0);
        System.out.println("Home screen (" + RuntimeEnvironment.getApplication().getString(R.string.app_name) + ")");
        print("Launchpad", main.findViewById(R.id.home_launcher));
        print("System apps", system);

        View root = main.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // A relative path, resolved from the working directory; FileOutputStream throws if the
        // target directory doesn't exist.
        File png = new File("target/home.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png.getAbsolutePath());
    }

    private static void print(String title, RecyclerView list) {
        System.out.println(title + ": " + (list.getChildCount() == 0 ? "(empty)" : ""));
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each row prints as "  -" followed by " text |" for each visible TextView, such as "
            // - A | B |".
            StringBuilder row = new StringBuilder("  -");
            collectTexts(list.getChildAt(i), row);
            System.out.println(row);
        }
    }

    private static void collectTexts(View view, StringBuilder out) {
        // Only the TextView's own visibility is checked, so text inside a hidden parent still
        // prints; views that are neither TextView nor ViewGroup add nothing.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.append(' ').append(((TextView) view).getText()).append(" |");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
