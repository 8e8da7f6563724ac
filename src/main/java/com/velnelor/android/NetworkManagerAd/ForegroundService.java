/*
 * Runs as a foreground service by posting an ongoing notification when created and taking it down
 * when destroyed, and it refuses binding by returning null from onBind. getNotification builds the
 * notification that onCreate hands to the overridden startForeground, which uses a fixed id from
 * NotificationActivity.
 */
package com.velnelor.android.NetworkManagerAd;

import VelneLor.NetworkManagerAd.R;
import VelneLor.android.AbsForegroundService;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

public class ForegroundService extends AbsForegroundService {
	
	@Override
	protected Notification getNotification(int resourceIcon) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
		String title = getString(R.string.app_name);
		builder.setContentTitle(title);
		builder.setContentText(title);
		builder.setSmallIcon(resourceIcon);
		Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
		builder.setLargeIcon(icon);
		// A when of 0, ongoing and no auto-cancel keep the notification in place and not
		// dismissable by the user.
		builder.setWhen(0);
		builder.setOngoing(true);
		builder.setAutoCancel(false);

		Intent intent = new Intent();
		intent.setClass(this, Main.class);
		// Tapping the notification opens Main.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
		builder.setContentIntent(pendingIntent);

		Notification notification = builder.build();
		return notification;
	}
		
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();

		Notification notification = getNotification(R.drawable.notification);
		startForeground(notification);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		stopForeground();
	}
	
	@Override
	protected void startForeground(Notification notification) {
		startForeground(NotificationActivity.m_idNotification_Foreground, notification);
	}

}
