/*
 * Service base whose startForeground and stopForeground helpers always use the same notification
 * id, and whose stopForeground also removes the notification.
 */
package VelneLor.android;

import android.app.Notification;
import android.app.Service;

public abstract class AbsForegroundService extends Service {
    protected void startForeground(Notification notification) {
        startForeground(NOTIFICATION_ID, notification);
    }
    protected void stopForeground() {
        stopForeground(true);
    }

    protected abstract Notification getNotification(int nNumber);

    private static final int NOTIFICATION_ID = 1;
}
