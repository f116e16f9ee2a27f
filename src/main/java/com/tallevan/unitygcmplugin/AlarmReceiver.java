package com.tallevan.unitygcmplugin;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.util.Calendar;

/**
 * Posts a notification for each alarm and then re-arms itself.
 */
public class AlarmReceiver extends BroadcastReceiver {

	public static void startAlarm(Context context, String name, String title, String label, int secondsFromNow){
		Log.i("Unity", "pianoflight: JAVA GCM Plugin startAlarm..." + Calendar.getInstance().getTime().toString());
		Calendar cal = Calendar.getInstance();
		// For example, secondsFromNow 3600 fires one hour after this call.
		cal.add(Calendar.SECOND, secondsFromNow);
		long alarmTime = cal.getTimeInMillis();
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent alarmIntent = new Intent(context, AlarmReceiver.class);
		alarmIntent.putExtra("name", name);
		alarmIntent.putExtra("title", title);
		alarmIntent.putExtra("label", label);
		alarmIntent.putExtra("seconds", secondsFromNow);
		// Request code 0 and the same component make every call share one PendingIntent, so a new
		// call replaces any pending alarm and FLAG_UPDATE_CURRENT swaps in the new extras.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
	}


	public static void cancelAlarm(Context context){

		Intent intent = new Intent(context, AlarmReceiver.class);
		// Extras are ignored when PendingIntents are matched, so this finds the one startAlarm
		// created.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);


	}
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("Unity","pianoflight: JAVA GCM Plugin Alarm Recieved!");

		// Retrieve the values stored with the alarm
		Bundle bun = intent.getExtras();

		//Picks up the UPP Activity for the Notification.
		Class<?> cls;
		try {
			cls = context.getClassLoader().loadClass("com.unity3d.player.UnityPlayerProxyActivity");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			// Without this activity no notification is shown and the alarm is not re-armed, which
			// ends the cycle.
			return;
		}       
		// Build the notification and issues it with notification manager.
		int notificationID = (int)(Math.random()*10000.0)+1;

		PendingIntent pendingIntent = PendingIntent.getActivity(context,
				notificationID, new Intent(context, cls), 0);
		NotificationCompat.Builder b = new NotificationCompat.Builder(context.getApplicationContext());        
		b.setContentIntent(pendingIntent);
		b.setContentText((String)bun.get("label"));
		b.setContentTitle((String)bun.get("title"));
		b.setWhen(System.currentTimeMillis());
		b.setAutoCancel(true);

		//Load the icon! 'app_icon' is the name of the drawable to load.
		Resources res = context.getResources();
		String packageName = context.getPackageName();        
		b.setSmallIcon(res.getIdentifier(
				"app_icon", "drawable", packageName));

		b.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS
				| Notification.DEFAULT_SOUND);

		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);


		// We build the notification with a random ID so that we can have multiple notifications at once.
		manager.notify(notificationID, b.build());

		//Cancels the alarm and then re-sets it with the same values, starting from now.
		cancelAlarm(context);
		// Timing restarts at delivery, so each alarm follows the previous one by the stored
		// interval.
		startAlarm(context, 
				(String)bun.get("name"), 
				(String)bun.get("title"), 
				(String)bun.get("label"), 
				(Integer)bun.get("seconds"));
	}

}
