/*
 * Registers a receiver in onCreate and removes it in onDestroy. Any broadcast with the launch
 * status action finishes the screen, whatever its extras.
 */
package com.soltator.accountmaster.pro.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.soltator.accountmaster.pro.R;

/**
 * Shown while a clone starts; closes when the launch status broadcast arrives.
 */
public class StartAnimActivity extends AppCompatActivity {

    private final BroadcastReceiver launchReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_anim);
        IntentFilter filter = new IntentFilter("_VA_|action_status_app_launch");
        // The flag argument exists from Android 13. RECEIVER_NOT_EXPORTED keeps other apps from
        // sending this action to the receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(launchReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(launchReceiver, filter);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This pairs with the registration in onCreate; a receiver left registered would keep the
        // finished activity alive.
        unregisterReceiver(launchReceiver);
    }
}
