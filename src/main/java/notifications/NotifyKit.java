package notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.widget.RemoteViews;

/**
 * Builds an android.app.Notification on any API level.
 */
public class NotifyKit {

    /**
     * The decorated custom-view style: the platform frames the custom content on API 24+.
     */
    public static class Style {
    }

    @SuppressWarnings("deprecation")
    public static class Builder {
        private final Notification.Builder builder;

        public Builder(Context context, String channelId) {
            builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? new Notification.Builder(context, channelId)
                    : new Notification.Builder(context);
        }

        public Builder setStyle(Style style) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                builder.setStyle(new Notification.DecoratedCustomViewStyle());
            return this;
        }

        public Builder setContentTitle(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        public Builder setContentText(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        public Builder setSmallIcon(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        public Builder setCategory(String category) {
            builder.setCategory(category);
            return this;
        }

        public Builder setContentIntent(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        public Builder setContent(RemoteViews views) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                builder.setCustomContentView(views);
            else
                builder.setContent(views);
            return this;
        }

        public Notification build() {
            return builder.build();
        }
    }
}
