/*
 * Wraps the activity_app_detail layout in one object that holds its FrameLayout root and typed
 * references to seventeen child views, so callers reach them as fields. Either inflate overload
 * builds the view tree and hands it to bind. bind looks up each required id in a fixed order and
 * either returns a fully populated instance or stops at the first absent id and throws. Every
 * field is final and set only in the private constructor, so bind is the only way to obtain an
 * instance.
 */
package com.soltator.accountmaster.pro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.soltator.accountmaster.pro.R;

/**
 * View binding of R.layout.activity_app_detail, written as the view binding compiler generates it.
 */
public final class ActivityAppDetailBinding implements ViewBinding {
    /**
     * Returned by getRoot; this is the view an activity passes to setContentView.
     */
    @NonNull
    private final FrameLayout rootView;

    /**
     * Every public field below is non-null once the object exists, because bind refuses to
     * construct it when any lookup returns null.
     */
    @NonNull
    public final ImageButton ibBack;

    @NonNull
    public final ImageView appIcon;

    @NonNull
    public final TextView tvUnreadCount;

    @NonNull
    public final TextView appOriginalName;

    @NonNull
    public final TextView appName;

    @NonNull
    public final TextView appAccount;

    @NonNull
    public final TextView appVersion;

    @NonNull
    public final Button btnOpen;

    @NonNull
    public final CheckBox appSkipDetailCheckbox;

    @NonNull
    public final TextView appRename;

    @NonNull
    public final TextView appShortcut;

    @NonNull
    public final TextView tvClearData;

    @NonNull
    public final TextView appRemove;

    @NonNull
    public final FrameLayout flAdLayout;

    @NonNull
    public final FrameLayout flAdContainer;

    @NonNull
    public final LinearLayout loadingClearData;

    @NonNull
    public final LinearLayout loadingRemove;

    /**
     * Private, so no instance can exist without passing the null checks in bind; the arguments
     * must arrive in the same order as the fields.
     */
    private ActivityAppDetailBinding(@NonNull FrameLayout rootView,
            @NonNull ImageButton ibBack,
            @NonNull ImageView appIcon,
            @NonNull TextView tvUnreadCount,
            @NonNull TextView appOriginalName,
            @NonNull TextView appName,
            @NonNull TextView appAccount,
            @NonNull TextView appVersion,
            @NonNull Button btnOpen,
            @NonNull CheckBox appSkipDetailCheckbox,
            @NonNull TextView appRename,
            @NonNull TextView appShortcut,
            @NonNull TextView tvClearData,
            @NonNull TextView appRemove,
            @NonNull FrameLayout flAdLayout,
            @NonNull FrameLayout flAdContainer,
            @NonNull LinearLayout loadingClearData,
            @NonNull LinearLayout loadingRemove) {
        this.rootView = rootView;
        this.ibBack = ibBack;
        this.appIcon = appIcon;
        this.tvUnreadCount = tvUnreadCount;
        this.appOriginalName = appOriginalName;
        this.appName = appName;
        this.appAccount = appAccount;
        this.appVersion = appVersion;
        this.btnOpen = btnOpen;
        this.appSkipDetailCheckbox = appSkipDetailCheckbox;
        this.appRename = appRename;
        this.appShortcut = appShortcut;
        this.tvClearData = tvClearData;
        this.appRemove = appRemove;
        this.flAdLayout = flAdLayout;
        this.flAdContainer = flAdContainer;
        this.loadingClearData = loadingClearData;
        this.loadingRemove = loadingRemove;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent, so the root gets no layout params from a container; this suits an
     * activity's content view.
     */
    @NonNull
    public static ActivityAppDetailBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityAppDetailBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToParent is forced to false so that only the caller's flag below decides
        // attachment; parent still supplies layout params when it is given.
        View root = inflater.inflate(R.layout.activity_app_detail, parent, false);
        // When attachToParent is true, parent must be non-null, otherwise addView throws a
        // NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        // bind checks the fresh tree, so a layout that lacks any required id fails here rather
        // than later at first use.
        return bind(root);
    }

    /**
     * Throws a NullPointerException naming the first view the layout lacks.
     */
    @NonNull
    public static ActivityAppDetailBinding bind(@NonNull View rootView) {
        // Holds the id being checked; after a break it still names the view that was missing,
        // which is what the error message reports.
        int id;
        // The labelled block lets each failed lookup jump straight to the error code below; normal
        // flow leaves the block only through the return.
        missingId: {
            // Lookups run in this order, so if both ib_back and app_icon were absent the error
            // would name ib_back.
            id = R.id.ib_back;
            // findViewById casts to the declared type, so a view with this id but of another type
            // throws ClassCastException instead of being reported as missing.
            ImageButton ibBack = rootView.findViewById(id);
            if (ibBack == null) {
                break missingId;
            }

            id = R.id.app_icon;
            ImageView appIcon = rootView.findViewById(id);
            if (appIcon == null) {
                break missingId;
            }

            id = R.id.tv_unread_count;
            TextView tvUnreadCount = rootView.findViewById(id);
            if (tvUnreadCount == null) {
                break missingId;
            }

            id = R.id.app_original_name;
            TextView appOriginalName = rootView.findViewById(id);
            if (appOriginalName == null) {
                break missingId;
            }

            id = R.id.app_name;
            TextView appName = rootView.findViewById(id);
            if (appName == null) {
                break missingId;
            }

            id = R.id.app_account;
            TextView appAccount = rootView.findViewById(id);
            if (appAccount == null) {
                break missingId;
            }

            id = R.id.app_version;
            TextView appVersion = rootView.findViewById(id);
            if (appVersion == null) {
                break missingId;
            }

            id = R.id.btn_open;
            Button btnOpen = rootView.findViewById(id);
            if (btnOpen == null) {
                break missingId;
            }

            id = R.id.app_skip_detail_checkbox;
            CheckBox appSkipDetailCheckbox = rootView.findViewById(id);
            if (appSkipDetailCheckbox == null) {
                break missingId;
            }

            id = R.id.app_rename;
            TextView appRename = rootView.findViewById(id);
            if (appRename == null) {
                break missingId;
            }

            id = R.id.app_shortcut;
            TextView appShortcut = rootView.findViewById(id);
            if (appShortcut == null) {
                break missingId;
            }

            id = R.id.tv_clear_data;
            TextView tvClearData = rootView.findViewById(id);
            if (tvClearData == null) {
                break missingId;
            }

            id = R.id.app_remove;
            TextView appRemove = rootView.findViewById(id);
            if (appRemove == null) {
                break missingId;
            }

            id = R.id.fl_ad_layout;
            FrameLayout flAdLayout = rootView.findViewById(id);
            if (flAdLayout == null) {
                break missingId;
            }

            id = R.id.fl_ad_container;
            FrameLayout flAdContainer = rootView.findViewById(id);
            if (flAdContainer == null) {
                break missingId;
            }

            id = R.id.loading_clear_data;
            LinearLayout loadingClearData = rootView.findViewById(id);
            if (loadingClearData == null) {
                break missingId;
            }

            id = R.id.loading_remove;
            LinearLayout loadingRemove = rootView.findViewById(id);
            if (loadingRemove == null) {
                break missingId;
            }

            // The cast requires the layout's root element to be a FrameLayout; any other root type
            // throws ClassCastException.
            return new ActivityAppDetailBinding((FrameLayout) rootView,
                    ibBack,
                    appIcon,
                    tvUnreadCount,
                    appOriginalName,
                    appName,
                    appAccount,
                    appVersion,
                    btnOpen,
                    appSkipDetailCheckbox,
                    appRename,
                    appShortcut,
                    tvClearData,
                    appRemove,
                    flAdLayout,
                    flAdContainer,
                    loadingClearData,
                    loadingRemove);
        }
        // Turns the numeric id into its full resource name, so the message names the missing
        // layout id, for example one ending in id/tv_clear_data when that view is absent.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
