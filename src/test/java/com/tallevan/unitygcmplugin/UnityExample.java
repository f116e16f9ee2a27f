/*
 * Plays the game's part: it schedules an alarm from system properties, then either cancels it or
 * fires it and prints the resulting notifications. It prints the pending alarm before and after,
 * so the output shows the next scheduled alarm or that none remains.
 */
package com.tallevan.unitygcmplugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

/** The start: plays the game's part, as README.md shows. */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {

	@Test
	public void run() {
		Context context = RuntimeEnvironment.getApplication();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
		// Unset name, title or label properties are passed as null, and seconds defaults to 60.
		AlarmReceiver.startAlarm(context, System.getProperty("name"), System.getProperty("title"),
				System.getProperty("label"), Integer.getInteger("seconds", 60));
		// Boolean.getBoolean is true only when the cancel property equals "true", ignoring case.
		if (Boolean.getBoolean("cancel")) {
			AlarmReceiver.cancelAlarm(context);
		} else {
			print(alarms);
			alarms.fireAlarm(alarms.peekNextScheduledAlarm());
			// Lets the alarm's broadcast be handled before the notifications are read.
			ShadowLooper.idleMainLooper();
			for (Notification n : shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
				System.out.println("Notification: " + n.extras.get(Notification.EXTRA_TITLE) + " / " + n.extras.get(Notification.EXTRA_TEXT) + ", icon " + context.getResources().getResourceEntryName(n.getSmallIcon().getResId())
						+ ", opens " + shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
			}
		}
		// After firing, this shows the next scheduled alarm; after cancelling, it should report
		// that none is pending.
		print(alarms);
	}

	static void print(ShadowAlarmManager alarms) {
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		// The trigger time is printed in the JVM's default time zone, followed by the extras the
		// alarm will deliver.
		System.out.println(alarm == null ? "No alarm is pending."
				: "Alarm pending at " + new java.util.Date(alarm.getTriggerAtMs()) + ": " + shadowOf(alarm.operation).getSavedIntent().getExtras());
	}
}
