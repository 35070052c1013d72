/*
 * Builds a two-button confirmation dialog. The setters only store the title, message, button
 * labels and listeners, and build() inflates the shared dialog_confirm layout and copies them into
 * its views. So the setters must be called before build(), and a change made afterwards shows only
 * if build() is called again. Every setter returns the dialog so calls chain.
 */
package app.virtual;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.soltator.accountmaster.pro.R;

/**
 * A title, a message and two buttons. Every button closes the dialog, then calls its listener if
 * one is set.
 */
public class ConfirmDialog extends Dialog {

    public interface OnClickListener {
        void onClick(ConfirmDialog dialog, View view);
    }

    private String title;
    private String content;
    private String leftText;
    private String rightText;
    private OnClickListener leftListener;
    private OnClickListener rightListener;

    public ConfirmDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public ConfirmDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public ConfirmDialog setTitleRes(int resId) {
        return setTitle(getContext().getString(resId));
    }

    public ConfirmDialog setContent(String content) {
        this.content = content;
        return this;
    }

    public ConfirmDialog setContentRes(int resId) {
        return setContent(getContext().getString(resId));
    }

    public ConfirmDialog setLeftText(String leftText) {
        this.leftText = leftText;
        return this;
    }

    public ConfirmDialog setLeftTextRes(int resId) {
        return setLeftText(getContext().getString(resId));
    }

    public ConfirmDialog setRightText(String rightText) {
        this.rightText = rightText;
        return this;
    }

    public ConfirmDialog setRightTextRes(int resId) {
        return setRightText(getContext().getString(resId));
    }

    public ConfirmDialog setOnLeftClickListener(OnClickListener listener) {
        this.leftListener = listener;
        return this;
    }

    public ConfirmDialog setOnRightClickListener(OnClickListener listener) {
        this.rightListener = listener;
        return this;
    }

    /**
     * Needs the setters first; a null title, message or label shows as empty text.
     */
    public ConfirmDialog build() {
        setContentView(R.layout.dialog_confirm);
        ((TextView) findViewById(R.id.dialog_title)).setText(title);
        ((TextView) findViewById(R.id.dialog_content)).setText(content);
        bindButton(R.id.dialog_left, leftText, leftListener);
        bindButton(R.id.dialog_right, rightText, rightListener);
        return this;
    }

    /**
     * The listener is passed in as it stands when build() runs, so one set afterwards is not used
     * until build() is called again.
     */
    private void bindButton(int id, String text, OnClickListener listener) {
        TextView button = findViewById(id);
        button.setText(text);
        button.setOnClickListener(view -> {
            // Dismissing first closes the dialog even when no listener is set, and any listener
            // runs with the dialog already dismissed.
            dismiss();
            if (listener != null)
                listener.onClick(this, view);
        });
    }
}
