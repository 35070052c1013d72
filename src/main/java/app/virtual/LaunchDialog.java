/*
 * Builds a three-button dialog from the dialog_launch layout and sends each tap to one Listener.
 * Call setListener and build before show. The listener field is read at tap time, so it can be
 * replaced later. Close and detail dismiss the dialog before calling back, while retry leaves it
 * showing.
 */
package app.virtual;

import android.app.Dialog;
import android.content.Context;

import com.soltator.accountmaster.pro.R;

/**
 * Shown when an app could not be installed or opened: retry, close, or see the details.
 */
public class LaunchDialog extends Dialog {

    public interface Listener {
        void onRetry();

        void onClose();

        void onShowDetail();
    }

    private Listener listener;

    public LaunchDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public LaunchDialog setListener(Listener listener) {
        this.listener = listener;
        return this;
    }

    public LaunchDialog build() {
        setContentView(R.layout.dialog_launch);
        findViewById(R.id.dialog_retry).setOnClickListener(view -> listener.onRetry());
        findViewById(R.id.dialog_close).setOnClickListener(view -> {
            dismiss();
            listener.onClose();
        });
        findViewById(R.id.dialog_detail).setOnClickListener(view -> {
            dismiss();
            listener.onShowDetail();
        });
        return this;
    }
}
