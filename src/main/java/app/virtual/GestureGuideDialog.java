/*
 * Shows the gesture lock guide in the shared dialog_confirm layout with fixed texts and two
 * buttons. The setters store the listeners, and build() fills the views and wires the clicks. Both
 * buttons dismiss first and then call their listener if one is present.
 */
package app.virtual;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.soltator.accountmaster.pro.R;

/**
 * Tells the user about the gesture lock. OK closes it and calls the confirm listener; Not now
 * closes it and calls the cancel listener.
 */
public class GestureGuideDialog extends Dialog {

    public interface OnConfirmListener {
        void onConfirm(GestureGuideDialog dialog, View view);
    }

    private OnConfirmListener confirmListener;
    private Runnable cancelListener;

    public GestureGuideDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public GestureGuideDialog setOnConfirmListener(OnConfirmListener listener) {
        this.confirmListener = listener;
        return this;
    }

    /**
     * Overloads Dialog's own cancel listener with a different type, so it runs only for Not now,
     * not when the dialog is cancelled by back or an outside touch.
     */
    public GestureGuideDialog setOnCancelListener(Runnable listener) {
        this.cancelListener = listener;
        return this;
    }

    public GestureGuideDialog build() {
        setContentView(R.layout.dialog_confirm);
        ((TextView) findViewById(R.id.dialog_title)).setText(R.string.dialog_gesture_title);
        ((TextView) findViewById(R.id.dialog_content)).setText(R.string.dialog_gesture_content);
        TextView notNow = findViewById(R.id.dialog_left);
        notNow.setText(R.string.dialog_not_now);
        // The click reads the field at click time, so a listener set after build() still takes
        // effect.
        notNow.setOnClickListener(view -> {
            dismiss();
            if (cancelListener != null)
                cancelListener.run();
        });
        TextView ok = findViewById(R.id.dialog_right);
        ok.setText(R.string.dialog_ok);
        ok.setOnClickListener(view -> {
            dismiss();
            if (confirmListener != null)
                confirmListener.onConfirm(this, view);
        });
        return this;
    }
}
