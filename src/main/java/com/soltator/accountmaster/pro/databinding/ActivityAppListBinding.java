/*
 * Gives typed access to the activity_app_list layout: a LinearLayout root holding three child
 * views, ad_layout, ad_loading and ad_container. Both inflate overloads route through bind. bind
 * checks the three ids in that order and either builds the immutable object or throws at the first
 * one that is absent.
 */
package com.soltator.accountmaster.pro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.soltator.accountmaster.pro.R;

/**
 * View binding of R.layout.activity_app_list, written as the view binding compiler generates it.
 */
public final class ActivityAppListBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final FrameLayout adLayout;

    @NonNull
    public final TextView adLoading;

    @NonNull
    public final FrameLayout adContainer;

    /**
     * Private; bind is the only caller, so every field is non-null once an instance exists.
     */
    private ActivityAppListBinding(@NonNull LinearLayout rootView,
            @NonNull FrameLayout adLayout,
            @NonNull TextView adLoading,
            @NonNull FrameLayout adContainer) {
        this.rootView = rootView;
        this.adLayout = adLayout;
        this.adLoading = adLoading;
        this.adContainer = adContainer;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityAppListBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityAppListBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToParent is applied below instead of here, so parent only lends layout params; a
        // true flag with a null parent fails at addView.
        View root = inflater.inflate(R.layout.activity_app_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Throws a NullPointerException naming the first view the layout lacks.
     */
    @NonNull
    public static ActivityAppListBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // Order matters for the error: if both ad_layout and ad_container are missing, the
            // message names ad_layout.
            id = R.id.ad_layout;
            FrameLayout adLayout = rootView.findViewById(id);
            if (adLayout == null) {
                break missingId;
            }

            id = R.id.ad_loading;
            TextView adLoading = rootView.findViewById(id);
            if (adLoading == null) {
                break missingId;
            }

            id = R.id.ad_container;
            FrameLayout adContainer = rootView.findViewById(id);
            if (adContainer == null) {
                break missingId;
            }

            // The root element of activity_app_list must be a LinearLayout, or this cast throws
            // ClassCastException.
            return new ActivityAppListBinding((LinearLayout) rootView,
                    adLayout,
                    adLoading,
                    adContainer);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
