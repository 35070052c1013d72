/*
 * Reuses the dialog_confirm layout as a one-button error report. build() makes the app name the
 * title and the message the content, followed by a blank line and the formatted details string
 * with package and version. It hides the left button and makes the right one an OK that only
 * dismisses. The setters must come before build().
 */
package app.virtual;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.soltator.accountmaster.pro.R;

/**
 * Tells that an app failed, naming the app, its package and version; OK closes it.
 */
public class ErrorDialog extends Dialog {

    private String appName;
    private String pkgName;
    private String appVersion;
    private String message;

    public ErrorDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public ErrorDialog setAppName(String appName) {
        this.appName = appName;
        return this;
    }

    public ErrorDialog setPkgName(String pkgName) {
        this.pkgName = pkgName;
        return this;
    }

    public ErrorDialog setAppVersion(String appVersion) {
        this.appVersion = appVersion;
        return this;
    }

    /**
     * A null message appears as the word null in the content.
     */
    public ErrorDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public ErrorDialog build() {
        setContentView(R.layout.dialog_confirm);
        ((TextView) findViewById(R.id.dialog_title)).setText(appName);
        ((TextView) findViewById(R.id.dialog_content)).setText(message + "\n\n"
                + getContext().getString(R.string.dialog_error_details, pkgName, appVersion));
        // GONE so the hidden button takes no layout space.
        findViewById(R.id.dialog_left).setVisibility(View.GONE);
        TextView ok = findViewById(R.id.dialog_right);
        ok.setText(R.string.dialog_ok);
        ok.setOnClickListener(view -> dismiss());
        return this;
    }
}
