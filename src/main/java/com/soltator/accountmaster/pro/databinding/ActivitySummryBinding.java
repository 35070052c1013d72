/*
 * Gives typed access to the activity_summry layout: a LinearLayout root, the summary_recycler_view
 * list, an empty-state image and text, and two ad frames. Both inflate overloads lead to bind.
 * bind resolves the five ids in order and returns an immutable instance only when all are found;
 * the first absent id aborts with an exception that names it.
 */
package com.soltator.accountmaster.pro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.soltator.accountmaster.pro.R;

/**
 * View binding of R.layout.activity_summry, written as the view binding compiler generates it.
 */
public final class ActivitySummryBinding implements ViewBinding {
    /**
     * Returned from getRoot for use as an activity's content view.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final RecyclerView summaryRecyclerView;

    @NonNull
    public final ImageView summaryEmptyImage;

    @NonNull
    public final TextView summaryEmptyText;

    @NonNull
    public final FrameLayout adLayout;

    @NonNull
    public final FrameLayout adContainer;

    /**
     * Private; each argument is the non-null result of a lookup in bind, passed in field order.
     */
    private ActivitySummryBinding(@NonNull LinearLayout rootView,
            @NonNull RecyclerView summaryRecyclerView,
            @NonNull ImageView summaryEmptyImage,
            @NonNull TextView summaryEmptyText,
            @NonNull FrameLayout adLayout,
            @NonNull FrameLayout adContainer) {
        this.rootView = rootView;
        this.summaryRecyclerView = summaryRecyclerView;
        this.summaryEmptyImage = summaryEmptyImage;
        this.summaryEmptyText = summaryEmptyText;
        this.adLayout = adLayout;
        this.adContainer = adContainer;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivitySummryBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent the root gets no layout params from a container, which suits
        // setContentView.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivitySummryBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated unattached so that only the flag below controls attachment; parent only
        // provides layout params.
        View root = inflater.inflate(R.layout.activity_summry, parent, false);
        // A true flag with a null parent throws from addView.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Throws a NullPointerException naming the first view the layout lacks.
     */
    @NonNull
    public static ActivitySummryBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // Checked first, so a layout that lacks both the list and the empty-state views
            // reports summary_recycler_view.
            id = R.id.summary_recycler_view;
            RecyclerView summaryRecyclerView = rootView.findViewById(id);
            if (summaryRecyclerView == null) {
                break missingId;
            }

            // findViewById casts to the declared ImageView type, so a different view type with
            // this id throws ClassCastException.
            id = R.id.summary_empty_image;
            ImageView summaryEmptyImage = rootView.findViewById(id);
            if (summaryEmptyImage == null) {
                break missingId;
            }

            id = R.id.summary_empty_text;
            TextView summaryEmptyText = rootView.findViewById(id);
            if (summaryEmptyText == null) {
                break missingId;
            }

            id = R.id.ad_layout;
            FrameLayout adLayout = rootView.findViewById(id);
            if (adLayout == null) {
                break missingId;
            }

            id = R.id.ad_container;
            FrameLayout adContainer = rootView.findViewById(id);
            if (adContainer == null) {
                break missingId;
            }

            // Requires the layout's root element to be a LinearLayout.
            return new ActivitySummryBinding((LinearLayout) rootView,
                    summaryRecyclerView,
                    summaryEmptyImage,
                    summaryEmptyText,
                    adLayout,
                    adContainer);
        }
        // id still holds the value set just before the failing lookup, so the name resolved here
        // is that of the missing view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
