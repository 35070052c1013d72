/*
 * Gives typed access to the activity_main layout: a LinearLayout root and five child views, the
 * rv_system RecyclerView plus empty_layout, the banner views and the ad container. inflate builds
 * the tree and bind resolves each id in a fixed order. bind returns an immutable instance only
 * when all five views are present, and otherwise throws for the first absent one.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.soltator.accountmaster.pro.R;

/**
 * View binding of R.layout.activity_main, written as the view binding compiler generates it.
 */
public final class ActivityMainBinding implements ViewBinding {
    /**
     * The view returned by getRoot and meant for setContentView.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final LinearLayout emptyLayout;

    @NonNull
    public final FrameLayout bannerLayout;

    @NonNull
    public final TextView bannerPlaceholder;

    @NonNull
    public final FrameLayout adContainer;

    @NonNull
    public final RecyclerView rvSystem;

    /**
     * Private, so only bind can construct an instance, and only after every lookup has passed.
     */
    private ActivityMainBinding(@NonNull LinearLayout rootView,
            @NonNull LinearLayout emptyLayout,
            @NonNull FrameLayout bannerLayout,
            @NonNull TextView bannerPlaceholder,
            @NonNull FrameLayout adContainer,
            @NonNull RecyclerView rvSystem) {
        this.rootView = rootView;
        this.emptyLayout = emptyLayout;
        this.bannerLayout = bannerLayout;
        this.bannerPlaceholder = bannerPlaceholder;
        this.adContainer = adContainer;
        this.rvSystem = rvSystem;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false here leaves attachment to the check below; parent, when not null, only
        // supplies layout params.
        View root = inflater.inflate(R.layout.activity_main, parent, false);
        // Requires a non-null parent when the flag is true, since addView is called on it
        // directly.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Throws a NullPointerException naming the first view the layout lacks.
     */
    @NonNull
    public static ActivityMainBinding bind(@NonNull View rootView) {
        int id;
        // A failed lookup breaks out of this block with id still set to the missing view's id,
        // which skips the return.
        missingId: {
            id = R.id.empty_layout;
            LinearLayout emptyLayout = rootView.findViewById(id);
            if (emptyLayout == null) {
                break missingId;
            }

            id = R.id.banner_layout;
            FrameLayout bannerLayout = rootView.findViewById(id);
            if (bannerLayout == null) {
                break missingId;
            }

            id = R.id.banner_placeholder;
            TextView bannerPlaceholder = rootView.findViewById(id);
            if (bannerPlaceholder == null) {
                break missingId;
            }

            id = R.id.ad_container;
            FrameLayout adContainer = rootView.findViewById(id);
            if (adContainer == null) {
                break missingId;
            }

            id = R.id.rv_system;
            // Typed as RecyclerView, so a view with id rv_system of any other type throws
            // ClassCastException instead of reaching the missing-id message.
            RecyclerView rvSystem = rootView.findViewById(id);
            if (rvSystem == null) {
                break missingId;
            }

            // The layout's root element must be a LinearLayout for this cast to succeed.
            return new ActivityMainBinding((LinearLayout) rootView,
                    emptyLayout,
                    bannerLayout,
                    bannerPlaceholder,
                    adContainer,
                    rvSystem);
        }
        // getResourceName turns the id into a readable name, such as one ending in id/rv_system
        // when that view is the one absent.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
