/*
 * Handles the ordered survey broadcast. It first records the survey as taken, then posts a
 * notification whose tap opens SurveyActivity on the survey url. It reads the extras name, url,
 * alarmID and surveyID, which are the ones SurveyReceiver copies into the ordered broadcast.
 */
package com.google.android.zagat.receivers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.google.android.zagat.activites.SurveyActivity;
import com.google.android.zagat.content.SurveyManager;
import com.google.zagat.R;

public class OrderedSurveyReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String name = intent.getStringExtra("name");
		String url = intent.getStringExtra("url");
		// alarmID falls back to 0 when absent. It becomes the PendingIntent request code, so
		// different alarm IDs produce separate pending intents.
		int alarmID = intent.getIntExtra("alarmID", 0);
		String surveyID = intent.getStringExtra("surveyID");
		
		//Mark the survey as taken
		SurveyManager.getSharedInstance().addSurveyTaken(surveyID);
		
		Intent openSurvey = new Intent(context, SurveyActivity.class);
		openSurvey.setData(Uri.parse(url));
		// FLAG_ONE_SHOT lets this pending intent be sent only once.
		PendingIntent surveyPendingIntent = PendingIntent.getActivity(context, alarmID, openSurvey, PendingIntent.FLAG_ONE_SHOT);
		
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(
		        context);
		notificationBuilder.setContentTitle("Zagat Survey - Vote Now")
		        .setContentText(name).setContentIntent(surveyPendingIntent)
		        .setSmallIcon(R.drawable.launcher_icon);
		
		
		// Auto-cancel removes the notification once the user taps it.
		notificationBuilder.setAutoCancel(true);

        Notification notification = notificationBuilder.build();

		//Show Notification
		NotificationManager notificationManager =
		    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification id is always 1, so each new survey notification replaces the one shown
		// before it.
		notificationManager.notify(1, notification);		
	}

}
