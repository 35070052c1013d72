/*
 * The setters return the dialog so calls can be chained before it is shown. Their values are read
 * only in onCreateView, so they must be set before the view is created. They are kept only in
 * fields, so a dialog the system rebuilds after a configuration change starts with all of them
 * unset.
 */
package com.soltator.accountmaster.pro.widget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.soltator.accountmaster.pro.R;

/**
 * Asks for a text, prefilled with the content. OK hands the text to the confirm listener (which
 * closes the dialog); Cancel calls the cancel listener and closes it.
 */
public class EditDialog extends DialogFragment {

    public interface OnConfirmListener {
        /**
         * text is the input exactly as typed, without trimming; it may be empty.
         */
        void onConfirm(EditDialog dialog, String text);
    }

    public interface OnCancelListener {
        void onCancel(EditDialog dialog, View view);
    }

    private String title;
    private String content;
    private OnConfirmListener confirmListener;
    private OnCancelListener cancelListener;

    public EditDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public EditDialog setContent(String content) {
        this.content = content;
        return this;
    }

    public EditDialog setOnConfirmListener(OnConfirmListener listener) {
        this.confirmListener = listener;
        return this;
    }

    public EditDialog setOnCancelListener(OnCancelListener listener) {
        this.cancelListener = listener;
        return this;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_TITLE hides the window's own title, because the layout shows the title in
        // dialog_title.
        setStyle(STYLE_NO_TITLE, R.style.Custom_dialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_edit, container, false);
        ((TextView) root.findViewById(R.id.dialog_title)).setText(title);
        EditText input = root.findViewById(R.id.dialog_input);
        input.setText(content);
        root.findViewById(R.id.dialog_left).setOnClickListener(view -> {
            // Both listeners are optional; with none set, Cancel still closes the dialog.
            if (cancelListener != null)
                cancelListener.onCancel(this, view);
            dismiss();
        });
        // OK does not dismiss the dialog. The listener must call dismiss itself, or it can leave
        // the dialog open, for example to refuse an empty name.
        root.findViewById(R.id.dialog_right).setOnClickListener(view -> {
            if (confirmListener != null)
                confirmListener.onConfirm(this, input.getText().toString());
        });
        return root;
    }
}
