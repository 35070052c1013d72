/*
 * Runs in one of two modes, fixed in onCreate from whether a gesture is stored. In either mode,
 * each of the nine dots appends its number and disables itself when tapped. Confirm then either
 * compares the taps with the stored gesture (unlock) or saves them once there are at least
 * MIN_DOTS (create). clearPattern resets both the text and the dots, and it runs at start, after a
 * wrong unlock and on the clear button.
 */
package com.soltator.accountmaster.pro.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.soltator.accountmaster.pro.R;

import app.virtual.PrefsHelper;
import app.virtual.ToastUtils;

/**
 * The gesture is the order in which the nine dots are tapped, e.g. "1478". With none saved this
 * screen makes one (at least 4 dots); otherwise it is the lock, passed only by the saved gesture.
 */
public class CreateGestureActivity extends AppCompatActivity {
    private static final int MIN_DOTS = 4;

    private final StringBuilder pattern = new StringBuilder();
    private ViewGroup grid;
    private TextView status;
    private boolean locked;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_gesture);
        // Read once, so the mode stays the same for the whole life of this screen.
        locked = PrefsHelper.isGestureCreated();
        ((TextView) findViewById(R.id.gesture_title)).setText(locked ? R.string.screen_gesture_unlock_title : R.string.screen_gesture_create_title);
        status = findViewById(R.id.gesture_status);
        grid = findViewById(R.id.gesture_grid);
        // Dot numbers come from child order: the first child is "1" and the ninth is "9".
        // Reordering the grid's children in the layout changes what every stored gesture means.
        for (int i = 0; i < grid.getChildCount(); i++) {
            String dot = String.valueOf(i + 1);
            grid.getChildAt(i).setOnClickListener(v -> onDotClick(v, dot));
        }
        findViewById(R.id.gesture_clear).setOnClickListener(v -> clearPattern());
        findViewById(R.id.gesture_confirm).setOnClickListener(v -> onConfirm());
        clearPattern();
    }

    private void onDotClick(View dot, String number) {
        // Disabling makes each dot count at most once per attempt, so a sequence such as "11"
        // cannot be entered.
        dot.setEnabled(false);
        pattern.append(number);
        status.setText(getString(R.string.screen_gesture_dots, pattern.length()));
    }

    private void clearPattern() {
        pattern.setLength(0);
        for (int i = 0; i < grid.getChildCount(); i++) {
            grid.getChildAt(i).setEnabled(true);
        }
        status.setText(getString(R.string.screen_gesture_dots, 0));
    }

    private void onConfirm() {
        if (locked) {
            // This is an exact string match, so the right dots in another order, such as "1874"
            // against a saved "1478", fail.
            if (pattern.toString().equals(PrefsHelper.getGesture())) {
                // The flag is cleared before finish, so it is already false when the screen
                // beneath resumes.
                MainActivity.showLockScreen = false;
                finish();
            } else {
                ToastUtils.show(R.string.screen_gesture_wrong);
                clearPattern();
            }
        } else if (pattern.length() < MIN_DOTS) {
            ToastUtils.show(R.string.screen_gesture_too_short);
        } else {
            PrefsHelper.setGesture(pattern.toString());
            ToastUtils.show(R.string.screen_gesture_saved);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back never passes the lock: it leaves the app with the lock still in front.
        if (locked) {
            moveTaskToBack(true);
        } else {
            super.onBackPressed();
        }
    }
}
