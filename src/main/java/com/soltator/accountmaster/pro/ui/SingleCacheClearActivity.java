/*
 * start launches the screen. onCreate then hands deleteContents to BackgroundTaskRunner, and the
 * done callback posts ClearCacheEvent and then finishes. The cache folder itself is kept; only
 * what it contains is deleted.
 */
package com.soltator.accountmaster.pro.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.soltator.accountmaster.pro.R;
import com.soltator.accountmaster.pro.model.ClearCacheEvent;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

import app.virtual.BackgroundTaskRunner;

/**
 * Empties the app's cache folder in the background, posts ClearCacheEvent and closes.
 */
public class SingleCacheClearActivity extends AppCompatActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, SingleCacheClearActivity.class));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_cache_clear);
        // The folder is taken on the main thread before the task is handed off.
        File cacheDir = getCacheDir();
        BackgroundTaskRunner.defer().when(() -> deleteContents(cacheDir)).done(result -> {
            EventBus.getDefault().post(new ClearCacheEvent());
            finish();
        });
    }

    /**
     * Works depth-first, emptying a folder before deleting it, because File.delete cannot remove a
     * folder that is not empty. A file that cannot be deleted is left in place and the loop goes
     * on.
     */
    private static void deleteContents(File dir) {
        File[] files = dir.listFiles();
        // listFiles returns null when the path is not a folder or cannot be read.
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                deleteContents(file);
            }
            file.delete();
        }
    }
}
