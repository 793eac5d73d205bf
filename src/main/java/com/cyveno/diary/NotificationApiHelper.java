/*
 * Static wrappers that keep version-specific platform calls behind @RequiresApi, so callers must
 * check the SDK level before using them: channel creation needs API 26 and stopForeground with
 * flags needs API 24.
 */
package com.cyveno.diary;

import android.app.NotificationChannel;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.cyveno.diary.reminders.ReminderSetService;
import com.cyveno.diary.sync.SyncService;

public final class NotificationApiHelper {
    // Android version >= O
    @RequiresApi(api = Build.VERSION_CODES.O)
    public static NotificationChannel createNotificationChannel(String channelId, CharSequence name,
                                                                int importance) {
        return new NotificationChannel(channelId, name, importance);
    }

    // Android version >= N

    @RequiresApi(Build.VERSION_CODES.N)
    public static void stopForeground(SyncService service, int flags) {
        // The flags go straight to Service.stopForeground(int), which decides whether the
        // notification is removed or detached.
        service.stopForeground(flags);
    }

    @RequiresApi(Build.VERSION_CODES.N)
    public static void stopForeground(ReminderSetService service, int flags) {
        service.stopForeground(flags);
    }
}
