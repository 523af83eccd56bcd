/*
 * Each alarm carries extras for the notification: the activity class to open, title, content, icon
 * and due time. The queue of pending notifications lives in local_notification.xml. "n" holds the
 * count, and entries "n0" to "n(count-1)" each hold "dueTime\tcontent", ordered latest first so
 * the earliest is the highest index. Only one alarm is armed at a time, and each firing re-arms it
 * for the next earliest entry.
 */
package com.velverel.lib;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

/**
 * Receives the alarm that VelverelActivity.postNotification sets. It shows the due notification,
 * drops that entry (the earliest, last in the list kept latest first) and sets the same alarm for
 * the entry that is now earliest.
 */
public class LocalNotificationReceiver extends BroadcastReceiver {
	private static final String CHANNEL_ID = "local_notification";

	@Override
	public void onReceive(Context context, Intent intent) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		// Notification channels exist only from Android O. There, the channel must be created
		// before a builder can use its id, and re-creating it with the same id is harmless.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					intent.getStringExtra("title"), NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		Intent open = new Intent();
		// The tap target is named by the "class" extra, so the receiver does not depend on any
		// particular activity type.
		open.setClassName(context, intent.getStringExtra("class"));
		open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// With no "when" extra, the notification is stamped with the current time.
		long when = intent.getLongExtra("when", System.currentTimeMillis());
		builder.setSmallIcon(intent.getIntExtra("icon", 0))
				.setContentTitle(intent.getStringExtra("title"))
				.setContentText(intent.getStringExtra("content"))
				.setWhen(when)
				.setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_UPDATE_CURRENT));
		// The due time cut down to an int serves as the notification id, so notifications due at
		// different times get separate entries.
		manager.notify((int) when, builder.build());

		SharedPreferences pref = context.getSharedPreferences("local_notification.xml", Context.MODE_PRIVATE);
		int notifyNum = pref.getInt("n", 0);
		// An empty or missing queue leaves nothing to remove or re-arm.
		if (notifyNum <= 0) return;
		// Drops the entry that just fired, the highest index, and shrinks the count in one commit.
		// Example: with count 2, "n1" is removed and the count becomes 1.
		pref.edit().remove("n" + (notifyNum - 1)).putInt("n", notifyNum - 1).commit();
		// That was the last entry, so no further alarm is needed.
		if (notifyNum == 1) return;

		// The limit of 2 splits only at the first tab, so content containing tabs stays whole. For
		// example, "90000\ta\tb" gives "90000" and "a\tb".
		String[] next = pref.getString("n" + (notifyNum - 2), "").split("\t", 2);
		if (next.length < 2) return;
		long nextWhen = Long.parseLong(next[0]);
		// The copy keeps this receiver, the action, the class, title and icon.
		Intent alarm = new Intent(intent);
		alarm.putExtra("content", next[1]);
		alarm.putExtra("when", nextWhen);
		// Request code 0 with FLAG_UPDATE_CURRENT matches the alarm's earlier PendingIntent and
		// replaces its extras. Cancelling and then setting leaves exactly one alarm armed.
		PendingIntent p = PendingIntent.getBroadcast(context, 0, alarm, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.cancel(p);
		am.set(AlarmManager.RTC_WAKEUP, nextWhen, p);
	}
}
