package app.virtual;

import android.app.Dialog;
import android.content.Context;

import com.soltator.accountmaster.pro.FaceApp;
import com.soltator.accountmaster.pro.R;

/**
 * A full-screen splash shown over home while it opens.
 */
public class SplashDialog extends Dialog {

    public SplashDialog(Context context) {
        // A black full-screen theme with no title bar, so the splash covers home entirely.
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    public void init() {
        setContentView(R.layout.dialog_splash);
    }

    /** An interstitial may follow the splash when its switch is on and the user is not VIP. */
    public boolean shouldShowAd() {
        // The ad needs both the switch on and a non-VIP user.
        return FeatureSwitchChecker.isEnabled("interstitial_enter") && !FaceApp.getInstance().isVip();
    }

    /** Dismisses if showing; the window may already be gone when the activity closed. */
    public void dismissSafely() {
        try {
            // Checking isShowing makes a second call do nothing.
            if (isShowing())
                dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
