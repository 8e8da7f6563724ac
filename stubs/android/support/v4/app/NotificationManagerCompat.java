/*
 * Stand-in for the Android Support Library's NotificationManagerCompat, which support-v4 r7 lacks;
 * only the members the app calls, done through the platform NotificationManager.
 */
package android.support.v4.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

public class NotificationManagerCompat {
    final NotificationManager m_manager;

    NotificationManagerCompat(Context context) {
        m_manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static NotificationManagerCompat from(Context context) {
        return new NotificationManagerCompat(context);
    }

    public void notify(int id, Notification notification) {
        m_manager.notify(id, notification);
    }
}
