/*
 * Reuses the shared dialog_confirm layout as a one-button prompt. build fills the title and text
 * from string resources, hides the left button and sets up the right one as Allow. The listener
 * field is read at tap time, so setConfirmListener may come before or after build. With no
 * listener set, Allow only dismisses the dialog.
 */
package app.virtual;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.soltator.accountmaster.pro.R;

/**
 * Explains that the app about to open needs permissions; Allow closes it and calls the listener,
 * which asks for them.
 */
public class PermissionPickerDialog extends Dialog {

    public interface ConfirmListener {
        void onConfirm(PermissionPickerDialog dialog, View view);
    }

    private ConfirmListener confirmListener;

    public PermissionPickerDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public PermissionPickerDialog setConfirmListener(ConfirmListener listener) {
        this.confirmListener = listener;
        return this;
    }

    public PermissionPickerDialog build() {
        setContentView(R.layout.dialog_confirm);
        ((TextView) findViewById(R.id.dialog_title)).setText(R.string.dialog_permission_title);
        ((TextView) findViewById(R.id.dialog_content)).setText(R.string.dialog_permission_content);
        // GONE, not INVISIBLE, so the hidden button takes no space and Allow stands alone.
        findViewById(R.id.dialog_left).setVisibility(View.GONE);
        TextView allow = findViewById(R.id.dialog_right);
        allow.setText(R.string.dialog_permission_allow);
        allow.setOnClickListener(view -> {
            dismiss();
            if (confirmListener != null)
                confirmListener.onConfirm(this, view);
        });
        return this;
    }
}
