package notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Notification;
import android.content.Context;
import android.os.Build;

/**
 * The app's notifications, over the NotificationManager.
 */
public class Notifier {
    private final NotificationManager manager;

    private Notifier(NotificationManager manager) {
        this.manager = manager;
    }

    public static Notifier get(Context context) {
        return new Notifier((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    public void createChannel(ChannelSpec spec) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            return;
        NotificationChannel channel = new NotificationChannel(spec.id, spec.name, spec.importance);
        channel.setDescription(spec.description);
        channel.setShowBadge(spec.showBadge);
        channel.setSound(spec.sound, spec.audioAttributes);
        channel.enableVibration(spec.vibration);
        channel.enableLights(spec.lights);
        manager.createNotificationChannel(channel);
    }

    public boolean isEnabled() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.N || manager.areNotificationsEnabled();
    }

    public void show(int id, Notification notification) {
        manager.notify(id, notification);
    }
}
