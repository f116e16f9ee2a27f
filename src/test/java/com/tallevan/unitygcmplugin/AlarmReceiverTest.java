/*
 * Tests AlarmReceiver's scheduling and firing under Robolectric, using the shadow alarm and
 * notification managers to check each side effect. Starting a new alarm must replace the earlier
 * one, and cancelling must leave none. A fired alarm must post one notification and schedule the
 * next alarm. If the game's activity can't be loaded, nothing is posted or rescheduled. The
 * manifest must declare and grant the app's C2D permission.
 */
package com.tallevan.unitygcmplugin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.PackageManager;

import com.zenrarex.pianoflightGP.Manifest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {

	Context context = RuntimeEnvironment.getApplication();
	ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
	ShadowNotificationManager posted = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));

	/**
	 * Asserts exactly one alarm is pending, then returns the intent it will deliver so callers can
	 * check its extras.
	 */
	Intent onlyAlarm(int seconds) {
		assertEquals(1, alarms.getScheduledAlarms().size());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		// The third argument is a one-second tolerance for time passing during the test. For 3600
		// seconds, the trigger time must be about now plus 3,600,000 ms; the 1000L keeps the
		// product in long arithmetic.
		assertEquals(System.currentTimeMillis() + seconds * 1000L, alarm.getTriggerAtMs(), 1000);
		Intent intent = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(AlarmReceiver.class, shadowOf(intent).getIntentClass());
		assertEquals(seconds, intent.getIntExtra("seconds", 0));
		return intent;
	}

	@Test
	public void startReplacesTheAlarmAndCancelRemovesIt() {
		// This 60-second alarm must be replaced, because onlyAlarm below accepts only one alarm,
		// at 3600 seconds.
		AlarmReceiver.startAlarm(context, "", "", "", 60);
		AlarmReceiver.startAlarm(context, "b", "Title", "Label", 3600);
		Intent intent = onlyAlarm(3600);
		assertEquals("b Title Label", intent.getStringExtra("name") + " " + intent.getStringExtra("title") + " " + intent.getStringExtra("label"));
		AlarmReceiver.cancelAlarm(context);
		assertNull(alarms.peekNextScheduledAlarm());
	}

	@Test
	public void firedAlarmPostsTheNotificationAndRearms() {
		AlarmReceiver.startAlarm(context, "n", "Title", "Label", 60);
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		// Runs work queued on the main looper, so the broadcast sent by the fired alarm is handled
		// before the checks.
		ShadowLooper.idleMainLooper();
		assertEquals(1, posted.size());
		Notification n = posted.getAllNotifications().get(0);
		assertEquals("Title Label", n.extras.getString(Notification.EXTRA_TITLE) + " " + n.extras.getString(Notification.EXTRA_TEXT));
		assertEquals("app_icon", context.getResources().getResourceEntryName(n.getSmallIcon().getResId()));
		// The auto-cancel bit must be set, so tapping the notification dismisses it.
		assertNotEquals(0, n.flags & Notification.FLAG_AUTO_CANCEL);
		assertEquals("com.unity3d.player.UnityPlayerProxyActivity", shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		// Rearming keeps the same 60-second interval and the same extras.
		assertEquals("Label", onlyAlarm(60).getStringExtra("label"));
	}

	@Test
	public void withoutTheGameActivityNothingIsPostedOrRearmed() {
		new AlarmReceiver().onReceive(new ContextWrapper(context) {
			@Override
			public ClassLoader getClassLoader() {
				// A ClassLoader with a null parent delegates only to the bootstrap loader, so the
				// app's classes can't be found through this context.
				return new ClassLoader(null) {};
			}
		}, new Intent().putExtra("seconds", 60));
		assertEquals(0, posted.size());
		assertNull(alarms.peekNextScheduledAlarm());
	}

	@Test
	public void theManifestDeclaresAndGrantsTheC2dPermission() throws Exception {
		PackageManager pm = context.getPackageManager();
		String app = context.getPackageName();
		// The permission must be declared by this app's own package and granted to it.
		assertEquals(app, pm.getPermissionInfo(Manifest.permission.C2D_MESSAGE, 0).packageName);
		assertEquals(PackageManager.PERMISSION_GRANTED, pm.checkPermission(Manifest.permission.C2D_MESSAGE, app));
	}
}
