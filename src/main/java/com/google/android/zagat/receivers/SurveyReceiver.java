/*
 * Relays an incoming survey alarm as an ordered broadcast with the action
 * com.google.zagat.OrderedSurveyNotification. It copies the name, url, surveyID and alarmID extras
 * unchanged so OrderedSurveyReceiver can handle them.
 */
package com.google.android.zagat.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SurveyReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String name = intent.getStringExtra("name");
		String url = intent.getStringExtra("url");
		int alarmID = intent.getIntExtra("alarmID", 0);
		String surveyID = intent.getStringExtra("surveyID");
		
		//Start an ordered broadcast
		Intent orderedIntent = new Intent("com.google.zagat.OrderedSurveyNotification");
		orderedIntent.putExtra("name", name);
		orderedIntent.putExtra("url", url);
		orderedIntent.putExtra("surveyID", surveyID);
		orderedIntent.putExtra("alarmID", alarmID);
		// With a null permission, any receiver registered for the action can receive it. Ordered
		// delivery hands it to receivers one at a time by priority.
		context.sendOrderedBroadcast(orderedIntent, null);
	}

}
