/*
 * Builds and posts the app's single status notification from the static start method; the Service
 * itself offers no binding. start returns early while the notification preference is off.
 * Otherwise it creates the low-importance channel on Android 8 and later and posts under
 * NOTIFICATION_ID, so each call replaces the shown notification instead of adding another.
 * SettingActivity cancels it by the same id.
 */
package com.soltator.accountmaster.pro.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.soltator.accountmaster.pro.R;
import com.soltator.accountmaster.pro.ui.MainActivity;

import app.virtual.AppDataStore;
import app.virtual.PrefsHelper;

/**
 * Posts the one status notification about the clones. Its tap opens home with notification_type 2.
 */
public class NotificationService extends Service {
    public static final int NOTIFICATION_ID = 1001;
    private static final String CHANNEL_ID = "clone_status";

    public static void start(Context context) {
        if (!PrefsHelper.isNotificationEnabled()) {
            return;
        }
        // Channels exist only from API 26. Creating one again on every call does no harm, because
        // an existing channel with this id is kept.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.screen_notification_channel), NotificationManager.IMPORTANCE_LOW);
            context.getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("notification_type", 2);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Using NOTIFICATION_ID as the request code together with FLAG_UPDATE_CURRENT makes
        // repeated calls reuse one PendingIntent and refresh its extras. FLAG_IMMUTABLE is
        // required when targeting Android 12 and later.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, NOTIFICATION_ID, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // The count both picks the plural form and fills in the number, so 1 yields the singular
        // title and 3 the plural one.
        int count = AppDataStore.getCloneCount();
        // setOnlyAlertOnce keeps later replacements under the same id silent.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(context.getResources().getQuantityString(R.plurals.screen_notification_clones, count, count))
                .setContentText(context.getString(R.string.screen_notification_text))
                .setContentIntent(pendingIntent)
                .setOnlyAlertOnce(true);
        NotificationManagerCompat.from(context).notify(NOTIFICATION_ID, builder.build());
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is never bound; it serves only as the holder of start.
        return null;
    }
}
