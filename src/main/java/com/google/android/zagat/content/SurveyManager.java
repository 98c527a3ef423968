package com.google.android.zagat.content;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.zagat.app.ZagatApplication;
import com.google.android.zagat.model.CityObject;
import com.google.android.zagat.model.ZagatSurvey;
import com.google.android.zagat.receivers.SurveyReceiver;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Singleton that keeps the ids of surveys already taken (newest first) and the surveys that have
 * an alarm set. Both lists are stored in the private file "SurveyManagerArrayList" and reloaded
 * when the instance is created.
 */
public class SurveyManager
{
	private static SurveyManager fetcher = null;
	public ArrayList<String> surveyIDs;	
	public ArrayList<ZagatSurvey> surveysScheduled;
	private static final int SECONDS_IN_HOUR = 3600;
	private static final int SECONDS_IN_DAY = 86400;
	
	/**
	 * Creates the instance on the first call; the constructor loads the saved lists.
	 */
	public static SurveyManager getSharedInstance()
	{
		if( fetcher == null )
		{
			fetcher = new SurveyManager();
		}
		return fetcher;
	}
	
	/**
	 * The next getSharedInstance call builds a new instance, which reads the lists back from the
	 * file.
	 */
	public static void destroyInstance()
	{
		fetcher = null;
	}
	
	/**
	 * Writes surveyIDs and then surveysScheduled. getSurveysTaken reads them back in that order, so
	 * the two orders must match. Any error is printed and otherwise ignored.
	 */
	public void saveSurveys()
	{
		try
		{
			FileOutputStream out = ZagatApplication.getApplication().openFileOutput("SurveyManagerArrayList", Context.MODE_PRIVATE);			
			ObjectOutputStream objectOut = new ObjectOutputStream(out);
			objectOut.writeObject(surveyIDs);
			objectOut.writeObject(surveysScheduled);
			objectOut.close();
		}
		catch(Throwable t)
		{
			t.printStackTrace();
		}
		
	}
	
	/**
	 * Loads only while surveyIDs is null. Any read failure, such as a missing file or a failed
	 * cast, leaves both lists empty. Returns a shallow copy, so callers cannot change the stored
	 * list.
	 */
	public ArrayList<String> getSurveysTaken()
	{
		if( surveyIDs == null )
		{
			try
			{
				FileInputStream in = ZagatApplication.getApplication().openFileInput("SurveyManagerArrayList");			
				ObjectInputStream objectIn = new ObjectInputStream(in);
				surveyIDs = (ArrayList<String>) objectIn.readObject();
				surveysScheduled = (ArrayList<ZagatSurvey>) objectIn.readObject();
			}
			catch(Throwable e)
			{
				surveyIDs = new ArrayList<String>();
				surveysScheduled = new ArrayList<ZagatSurvey>();
			}
		}
		return (ArrayList<String>) surveyIDs.clone();
	}
	
	public SurveyManager()
	{
		getSurveysTaken();
	}
	
	public void clearHistory()
	{
		unscheduleSurveys();
		surveyIDs = new ArrayList<String>();
		surveysScheduled = new ArrayList<ZagatSurvey>();
		saveSurveys();
	}
	
	/**
	 * Removes every earlier copy before inserting at the front, so each id appears once, newest
	 * first.
	 */
	public void addSurveyTaken(String surveyID)
	{
		while( surveyIDs.remove(surveyID) ) {}
		surveyIDs.add(0, surveyID);
		saveSurveys();
	}
	
	public void scheduleSurveyForCity(CityObject inCity)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ZagatApplication.getApplication());		
		// Should we really schedule these?
		boolean scheduleSurveyNotifications = prefs.getBoolean("surveyNotificationsEnabled", true);
		if( !scheduleSurveyNotifications )
		{
			SurveyManager.getSharedInstance().unscheduleSurveys();
		}
		else
		{
			// Alarm ids come from a counter kept in preferences. It advances only when an alarm is
			// actually set, so unscheduleSurveys can cancel ids 0 to count-1.
			int alarmID = prefs.getInt("alarmCount", 0);

			ArrayList<ZagatSurvey> surveys = inCity.getSurveys();
			for(ZagatSurvey survey : surveys )
			{
				if( ! (SurveyManager.getSharedInstance().surveyScheduled(survey) ) )
				{
					if( SurveyManager.getSharedInstance().scheduleSurvey(survey, alarmID) )
						alarmID++;
				}
			}
			
			// Now save our alarm count.
			SharedPreferences.Editor edit = prefs.edit();
			edit.putInt("alarmCount", alarmID);
			edit.commit();
		}
	}
	
	/**
	 * Returns true only when an alarm was set. It returns false if the survey is already
	 * scheduled, inactive, ended, already taken, or has an unparsable date.
	 */
	public boolean scheduleSurvey( ZagatSurvey survey, final int alarmID )
	{
		boolean isSurveyScheduled = false;
		if( this.surveyScheduled(survey) == false )
		{
			try
			{
				if( survey.active.equalsIgnoreCase("true") )
				{
					//Intent info
					String name = survey.name;
					
					//Dates to parse
					SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssz");
					Date startDate = dateFormat.parse(survey.start_date);
					Date endDate = dateFormat.parse(survey.end_date);
					
					//Calendars to compare dates with
					Calendar nowCal = Calendar.getInstance();
					Calendar startCal = Calendar.getInstance();
					startCal.setTime(startDate);
					startCal.setTimeZone(nowCal.getTimeZone());
					startDate = startCal.getTime();
					
					Calendar endCal = Calendar.getInstance();
					endCal.setTime(endDate);
					endCal.setTimeZone(nowCal.getTimeZone());
					endDate = endCal.getTime();
					
					//Longs for timeInMillis
					Date now = new Date();
					long nowMills = now.getTime();
					long startMills = startDate.getTime();
					long endMills = endDate.getTime();
					
					long inTime = 0;
					// Survey already running: start from now; not started yet: start from its start date.
					if( nowMills > startMills && nowMills < endMills )
					{
						inTime = nowMills;
					}
					else if( nowMills < endMills )
					{
						inTime = startMills;
					}
					else
					{
						return false;
					}
					
					// Absolute wall-clock time in epoch milliseconds, somewhere between inTime and
					// endMills.
					long millis = getTime(inTime, endMills);
					
					//Ensure that we haven't taken this survey already & alarm exists
					if(!surveyIDs.contains(survey.id) && millis!=0)
					{
						//Create an Intent to launch the broadcast receiver that sends the notification.
						
						Intent intent = new Intent(ZagatApplication.getApplication(), SurveyReceiver.class);
						intent.putExtra("name", name);
						intent.putExtra("url", survey.url);
						intent.putExtra("surveyID", survey.id);						
						intent.putExtra("alarmID", alarmID);
						
						//Create an Intent to broadcast to any listeners.
						PendingIntent alarmSender = PendingIntent.getBroadcast(ZagatApplication.getApplication(), alarmID, intent, PendingIntent.FLAG_CANCEL_CURRENT);
						AlarmManager am = (AlarmManager)ZagatApplication.getApplication().getSystemService(Context.ALARM_SERVICE);
						// RTC does not wake the device; the alarm is delivered the next time the
						// device is awake.
						am.set(AlarmManager.RTC, millis, alarmSender);
						//Alarm is now set
						
						survey.setAlarmID(alarmID);
						surveysScheduled.add(survey);
						saveSurveys();
						return true;
					}
				}
			}
			catch( Throwable t )
			{
				t.printStackTrace();
			}
		}
		return isSurveyScheduled;	
	}
	
	/**
	 * A bare Intent for SurveyReceiver with the same request code matches each set alarm, because
	 * extras are ignored when matching. surveysScheduled is emptied too, so the surveys are
	 * scheduled again once notifications are back on.
	 */
	public void unscheduleSurveys()
	{				
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ZagatApplication.getApplication());
		int alarmCount = prefs.getInt("alarmCount", 0);
		
		for( int i = 0; i < alarmCount; i++ )
		{
			PendingIntent alarmSender = PendingIntent.getBroadcast(ZagatApplication.getApplication(), i,
		    		new Intent(ZagatApplication.getApplication(), SurveyReceiver.class), PendingIntent.FLAG_CANCEL_CURRENT);
		    AlarmManager am = (AlarmManager)ZagatApplication.getApplication().getSystemService(Context.ALARM_SERVICE);
		    am.cancel(alarmSender);
		}
		
		// Reset the alarm count back to 0.
		SharedPreferences.Editor edit = prefs.edit();
		edit.putInt("alarmCount", 0);
		edit.commit();
		surveysScheduled.clear();
		saveSurveys();
	}
	
	/**
	 * Picks a notification time in epoch milliseconds, with random jitter, leaning toward the
	 * hours between 11:00 and 16:00.
	 */
	public long getTime(long inStartTime, long inEndTime)
	{
		Calendar tmpTargetDate = Calendar.getInstance();
		tmpTargetDate.setTimeInMillis(inStartTime);
		
		Date startTime = new Date(inStartTime);
		Date endTime = new Date(inEndTime);
		
		Calendar tmpStartDateComponents = Calendar.getInstance();
		tmpStartDateComponents.setTime(startTime);
		
		Calendar tmpEndDateComponents = Calendar.getInstance();
		tmpEndDateComponents.setTime(endTime);
		
		//4pm cutoff (1600h) on the end date, with seconds and minutes set to 0
		Calendar tmp1600hDate = Calendar.getInstance();
		tmp1600hDate.setTime(endTime);
		tmp1600hDate.set(Calendar.HOUR_OF_DAY, 16);
		tmp1600hDate.set(Calendar.SECOND,0);
		tmp1600hDate.set(Calendar.MINUTE,0);
		
		//Difference between start & end times
		long tmpSecondsUntilEndDate = (inEndTime - inStartTime)/1000;
		long tmpHoursUntilEndDate = tmpSecondsUntilEndDate/SECONDS_IN_HOUR;
		long tmpDaysUntilEndDate = tmpSecondsUntilEndDate/SECONDS_IN_DAY;
		
		//Time to send the push notification
		if (tmpDaysUntilEndDate > 1)
		{
			// Random whole number of days in [0, days/2 + 1). For example, a 6-day window gives 0
			// to 3 days.
			long tmpTargetNumberOfDaysToAdd = (long) (Math.random()*(tmpDaysUntilEndDate/2.0f+1));
			int elevenMinusStartDateHours = 11 - tmpStartDateComponents.get(Calendar.HOUR_OF_DAY);
			// Examples: a 9:00 start gives 2 hours; a 14:00 start gives 24 - 14 + 11 = 21 hours.
			int tmpHoursUntilNext1100h = (elevenMinusStartDateHours<0) ? (24 - tmpStartDateComponents.get(Calendar.HOUR_OF_DAY) + 11) : elevenMinusStartDateHours;
			// Adds a random 0 to 4 extra hours.
			int tmpTargetHoursToAdd = tmpHoursUntilNext1100h + (int)(Math.random()*5);
			
			int targetSecondsToAdd = 0;
			if (tmpTargetNumberOfDaysToAdd == 0 && tmpStartDateComponents.get(Calendar.HOUR_OF_DAY)>16)
			{
				//if next 1100h is same day but after 4pm, then count next 1100h as tomorrow...
				targetSecondsToAdd = targetSecondsToAdd + SECONDS_IN_DAY;
				targetSecondsToAdd = targetSecondsToAdd + tmpTargetHoursToAdd*SECONDS_IN_HOUR;
			}
			else
			{
				//send push notification in between [startTime, endTime]
				targetSecondsToAdd = (int)(targetSecondsToAdd + SECONDS_IN_DAY*tmpTargetNumberOfDaysToAdd);
				targetSecondsToAdd = targetSecondsToAdd + tmpTargetHoursToAdd*SECONDS_IN_HOUR;
			}
			
			//Add seconds
			tmpTargetDate.add(Calendar.SECOND, targetSecondsToAdd);
		}
		else if (tmpHoursUntilEndDate > 2)
		{
			//if end time is before 4pm (1600h)
			int tmpTargetSecondsToAdd;
			int tmpTargetLowerBound;
			int tmpTargetUpperBound;
			int tmpSecondsUntil1600h;
			
			if(tmpEndDateComponents.get(Calendar.HOUR_OF_DAY)<=16)
			{
				// Example: an 8-hour window ending at 15:00 gives a lower bound of 7200 s and a
				// width of 21600 s. The target is then in [7200, 28800) seconds after the start.
				tmpTargetLowerBound = (int)(.25f*tmpSecondsUntilEndDate);
				if (tmpEndDateComponents.get(Calendar.HOUR_OF_DAY)<11)
				{
					//add hours until next 1100h
					tmpTargetLowerBound = tmpTargetLowerBound + (11 - tmpEndDateComponents.get(Calendar.HOUR_OF_DAY))*SECONDS_IN_HOUR;
				}
				// Width of the remaining range, so lower + random * width stays below the end
				// time.
				tmpTargetUpperBound = (int)tmpSecondsUntilEndDate - tmpTargetLowerBound;
				
				tmpTargetSecondsToAdd = tmpTargetLowerBound + (int)(Math.random()*tmpTargetUpperBound);
				//Add seconds
				tmpTargetDate.add(Calendar.SECOND, tmpTargetSecondsToAdd);
			}
			//where 1600h exists somewhere in middle of the range
			else
			{
				// Seconds from the start to 16:00:00 on the end date.
				tmpSecondsUntil1600h = (int)((tmp1600hDate.getTimeInMillis() - tmpStartDateComponents.getTimeInMillis()) / 1000);
				//if start time is before 11am (1100h)
				if(tmpStartDateComponents.get(Calendar.HOUR_OF_DAY)<=11)
				{
					tmpTargetLowerBound = (int)(.25f * tmpSecondsUntil1600h);
					tmpTargetLowerBound = tmpTargetLowerBound + (11 - tmpStartDateComponents.get(Calendar.HOUR_OF_DAY))*SECONDS_IN_HOUR;
					tmpTargetUpperBound = tmpSecondsUntil1600h - tmpTargetLowerBound;
	 
					tmpTargetSecondsToAdd = tmpTargetLowerBound + ((int)(Math.random()*tmpTargetUpperBound));
					//Add seconds
					tmpTargetDate.add(Calendar.SECOND, tmpTargetSecondsToAdd);
				}
				//11am (1100h) < start < 4pm (1600h)
				else if(tmpStartDateComponents.get(Calendar.HOUR_OF_DAY)<=16)
				{
					tmpTargetSecondsToAdd = tmpSecondsUntil1600h/2;
					//Add seconds
					tmpTargetDate.add(Calendar.SECOND, tmpTargetSecondsToAdd);
				}
				else
				{
					tmpTargetSecondsToAdd = (int) (tmpSecondsUntilEndDate/2);
					//Add seconds
					tmpTargetDate.add(Calendar.SECOND, tmpTargetSecondsToAdd);
				}
			}
		}
		//There are only a couple of extra hours to take the survey
		else if(tmpHoursUntilEndDate<=2)
		{
			//Set target half way between now and endTime
			int tmpTargetSecondsToAdd = (int) tmpSecondsUntilEndDate/2;
			tmpTargetDate.add(Calendar.SECOND, tmpTargetSecondsToAdd);
		}
		return tmpTargetDate.getTimeInMillis();
	}	
	
	/**
	 * Ids are compared ignoring case.
	 */
	public boolean surveyScheduled( ZagatSurvey survey )
	{
		for( ZagatSurvey testSurvey : this.surveysScheduled )
		{
			if( survey.id.equalsIgnoreCase(testSurvey.id) )
			{
				return true;				
			}
		}
		return false;
	}
}
