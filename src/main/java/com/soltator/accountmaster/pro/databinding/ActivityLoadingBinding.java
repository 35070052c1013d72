/*
 * Wraps the activity_loading layout, which exposes only its LinearLayout root and no child views,
 * so bind has nothing to look up beyond the root itself.
 */
package com.soltator.accountmaster.pro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.soltator.accountmaster.pro.R;

/**
 * View binding of R.layout.activity_loading, written as the view binding compiler generates it.
 */
public final class ActivityLoadingBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    private ActivityLoadingBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityLoadingBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityLoadingBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_loading, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityLoadingBinding bind(@NonNull View rootView) {
        // With no child lookups to fail first, this explicit check is the only guard against a
        // null root reaching the cast below.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        // The cast requires the layout's root element to be a LinearLayout; any other root type
        // throws ClassCastException.
        return new ActivityLoadingBinding((LinearLayout) rootView);
    }
}
