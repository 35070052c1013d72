/*
 * Shows and changes the notification preference. Each toggle stores the new value before acting,
 * because NotificationService.start returns early while the preference is off. Turning the switch
 * off cancels the notification by the shared NOTIFICATION_ID.
 */
package com.soltator.accountmaster.pro.ui;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.NotificationManagerCompat;

import com.soltator.accountmaster.pro.R;
import com.soltator.accountmaster.pro.service.NotificationService;

import app.virtual.AppUtils;
import app.virtual.PrefsHelper;

/**
 * The notification switch. With "open_notification" it also opens the app's system settings, where
 * notifications are allowed.
 */
public class SettingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        SwitchCompat notificationSwitch = findViewById(R.id.setting_notification_switch);
        // The switch is checked before the listener is attached, so setting its initial state does
        // not post or cancel anything.
        notificationSwitch.setChecked(PrefsHelper.isNotificationEnabled());
        notificationSwitch.setOnCheckedChangeListener((view, checked) -> {
            PrefsHelper.setNotificationEnabled(checked);
            if (checked) {
                NotificationService.start(this);
            } else {
                NotificationManagerCompat.from(this).cancel(NotificationService.NOTIFICATION_ID);
            }
        });
        findViewById(R.id.setting_back).setOnClickListener(v -> finish());
        // The system settings open on top of this screen, so returning from them lands here.
        if (getIntent().getBooleanExtra("open_notification", false)) {
            AppUtils.openAppSettings(this, getPackageName());
        }
    }
}
