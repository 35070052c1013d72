/*
 * Fills the shared dialog_confirm layout with trial text and binds Close on the left and Start
 * trial on the right through one helper. Set both listeners before build. bindButton captures the
 * listener value passed to it, so a setter called later does not reach a button that is already
 * built.
 */
package app.virtual;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.soltator.accountmaster.pro.R;

/**
 * Offers the free trial: Start trial or Close; each closes the dialog and calls its listener.
 */
public class TrialDialog extends Dialog {

    private View.OnClickListener trialListener;
    private View.OnClickListener closeListener;

    public TrialDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public TrialDialog setOnTrialListener(View.OnClickListener listener) {
        this.trialListener = listener;
        return this;
    }

    public TrialDialog setOnCloseListener(View.OnClickListener listener) {
        this.closeListener = listener;
        return this;
    }

    public TrialDialog build() {
        setContentView(R.layout.dialog_confirm);
        ((TextView) findViewById(R.id.dialog_title)).setText(R.string.dialog_trial_title);
        ((TextView) findViewById(R.id.dialog_content)).setText(R.string.dialog_trial_content);
        bindButton(R.id.dialog_left, R.string.dialog_close, closeListener);
        bindButton(R.id.dialog_right, R.string.dialog_trial_start, trialListener);
        return this;
    }

    /**
     * Each button dismisses the dialog before its listener runs, and a null listener makes the
     * button a plain close.
     */
    private void bindButton(int id, int textRes, View.OnClickListener listener) {
        TextView button = findViewById(id);
        button.setText(textRes);
        button.setOnClickListener(view -> {
            dismiss();
            if (listener != null)
                listener.onClick(view);
        });
    }
}
