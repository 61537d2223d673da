// Stand-in for androidx.core's NotificationManagerCompat (served only as an AAR): the members the
// SDK calls, over the platform NotificationManager.
package androidx.core.app;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import java.util.Collections;
import java.util.List;

public final class NotificationManagerCompat {
    private final NotificationManager manager;

    private NotificationManagerCompat(Context context) {
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static NotificationManagerCompat from(Context context) {
        return new NotificationManagerCompat(context);
    }

    public boolean areNotificationsEnabled() {
        // The platform call exists only from API 24, whereas androidx also answers on older
        // versions.
        return manager.areNotificationsEnabled();
    }

    public List<NotificationChannel> getNotificationChannels() {
        if (Build.VERSION.SDK_INT >= 26) {
            return manager.getNotificationChannels();
        }
        return Collections.emptyList();
    }
}
