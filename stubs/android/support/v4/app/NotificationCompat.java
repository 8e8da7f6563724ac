/*
 * Stand-in for the Android Support Library's NotificationCompat: support-v4 r7's Builder has no
 * build(). Only the members the app calls, done through the platform Notification.Builder.
 */
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;

public class NotificationCompat {
    public static class Builder {
        final Notification.Builder m_builder;

        /**
         * Unlike the support library's builder, which also works on platforms without
         * Notification.Builder, this stub wraps the platform Notification.Builder directly and so
         * needs that class to exist.
         */
        public Builder(Context context) {
            m_builder = new Notification.Builder(context);
        }

        public Builder setContentTitle(CharSequence title) {
            m_builder.setContentTitle(title);
            return this;
        }

        public Builder setContentText(CharSequence text) {
            m_builder.setContentText(text);
            return this;
        }

        public Builder setSmallIcon(int icon) {
            m_builder.setSmallIcon(icon);
            return this;
        }

        public Builder setLargeIcon(Bitmap icon) {
            m_builder.setLargeIcon(icon);
            return this;
        }

        public Builder setWhen(long when) {
            m_builder.setWhen(when);
            return this;
        }

        public Builder setOngoing(boolean ongoing) {
            m_builder.setOngoing(ongoing);
            return this;
        }

        public Builder setAutoCancel(boolean autoCancel) {
            m_builder.setAutoCancel(autoCancel);
            return this;
        }

        public Builder setContentIntent(PendingIntent intent) {
            m_builder.setContentIntent(intent);
            return this;
        }

        public Notification build() {
            return m_builder.build();
        }
    }
}
