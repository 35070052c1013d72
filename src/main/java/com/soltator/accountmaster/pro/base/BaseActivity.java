package com.soltator.accountmaster.pro.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.viewbinding.ViewBinding;

/**
 * Inflates the screen's view binding, sets it as the content and then calls initViews.
 */
public abstract class BaseActivity<B extends ViewBinding> extends AppCompatActivity {

    protected B binding;

    public abstract B createBinding(LayoutInflater inflater);

    /**
     * Runs at the end of onCreate, once binding is the content view.
     */
    public void initViews() {
    }

    /**
     * binding is created before setContentView, and initViews runs last so subclasses can use
     * binding's views there.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = createBinding(getLayoutInflater());
        setContentView(binding.getRoot());
        initViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Runs on every pause, after the framework's own onPause.
        resetAddFlags();
    }

    public void checkPendingAction() {
    }

    public void resetAddFlags() {
    }

    /**
     * True between onResume and onPause.
     */
    public boolean isForeground() {
        return getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED);
    }

    public Activity getActivity() {
        return this;
    }

    public Context getContext() {
        return this;
    }

    /**
     * Uses the simple name only, so activities with the same name in different packages share a
     * tag.
     */
    public String getTag() {
        return getClass().getSimpleName();
    }
}
