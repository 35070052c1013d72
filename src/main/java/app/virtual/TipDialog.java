/*
 * Fills the shared dialog_confirm layout with the stored title and content and adds Cancel and OK
 * buttons. The setters only store values and build reads them once, so they must be called before
 * build.
 */
package app.virtual;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.soltator.accountmaster.pro.R;

/**
 * A tip with Cancel and OK; OK closes the dialog and calls the confirm listener.
 */
public class TipDialog extends Dialog {

    private String title;
    private String content;
    private View.OnClickListener confirmListener;

    public TipDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * This overloads Dialog.setTitle(CharSequence) rather than overriding it. A String argument
     * picks this method, which stores the text for the layout and leaves the window title
     * unchanged.
     */
    public TipDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public TipDialog setContent(String content) {
        this.content = content;
        return this;
    }

    public TipDialog setOnConfirmListener(View.OnClickListener listener) {
        this.confirmListener = listener;
        return this;
    }

    public TipDialog build() {
        setContentView(R.layout.dialog_confirm);
        ((TextView) findViewById(R.id.dialog_title)).setText(title);
        ((TextView) findViewById(R.id.dialog_content)).setText(content);
        TextView cancel = findViewById(R.id.dialog_left);
        cancel.setText(R.string.dialog_cancel);
        cancel.setOnClickListener(view -> dismiss());
        TextView ok = findViewById(R.id.dialog_right);
        ok.setText(R.string.dialog_ok);
        // The dialog is dismissed first, and the confirm listener field is read at tap time.
        ok.setOnClickListener(view -> {
            dismiss();
            if (confirmListener != null)
                confirmListener.onClick(view);
        });
        return this;
    }
}
