/*
 * Weekly opening hours, held as one list of strings per day from Sunday to Saturday. Each
 * constructor registers the index keys "0" to "6" in the inherited mapToKeys, so processJson can
 * turn a JSON array of per-day arrays into the matching day fields. The day getters format a list
 * as a comma-separated line or "Closed", and getToday picks the getter for the current weekday.
 */
package com.google.android.zagat.model;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class HoursOperationObject extends ZagatObject {
	ArrayList<String> sunday;
	ArrayList<String> monday;
	ArrayList<String> tuesday;
	ArrayList<String> wednesday;
	ArrayList<String> thursday;
	ArrayList<String> friday;
	ArrayList<String> saturday;
	
	public HoursOperationObject()
	{
		super();
		
		mapToKeys.put("0", "sunday");
		mapToKeys.put("1", "monday");
		mapToKeys.put("2", "tuesday");
		mapToKeys.put("3", "wednesday");
		mapToKeys.put("4", "thursday");
		mapToKeys.put("5", "friday");
		mapToKeys.put("6", "saturday");
	}
	
	public HoursOperationObject(JSONArray jsonArray) {
		super();
		
		mapToKeys.put("0", "sunday");
		mapToKeys.put("1", "monday");
		mapToKeys.put("2", "tuesday");
		mapToKeys.put("3", "wednesday");
		mapToKeys.put("4", "thursday");
		mapToKeys.put("5", "friday");
		mapToKeys.put("6", "saturday");
	}	
	
	public HoursOperationObject(JSONObject jsonObject) {
		super(jsonObject);
		
		mapToKeys.put("0", "sunday");
		mapToKeys.put("1", "monday");
		mapToKeys.put("2", "tuesday");
		mapToKeys.put("3", "wednesday");
		mapToKeys.put("4", "thursday");
		mapToKeys.put("5", "friday");
		mapToKeys.put("6", "saturday");
	}
	
	/**
	 * The parent handles the array first. Then position i is mapped to a day name, so the input
	 * must be Sunday-first and each element must itself be an array. A failure on one day is
	 * printed and skipped, and the other days are still parsed.
	 */
	@Override
	public void processJson(JSONArray jsonArray)
	{
		super.processJson(jsonArray);
		
		for(int i=0;i<jsonArray.length();i++)
		{
			try
			{
				String key = mapToKeys.get(""+i);
				setFields(key, jsonArray.getJSONArray(i));
			}
			catch(Throwable t)
			{
				t.printStackTrace();
			}
		}
	}
	
	public String getSunday()
	{
		return getStringFor(sunday);
	}
	
	public String getSaturday()
	{
		return getStringFor(saturday);	 
	}
	
	public String getFriday()
	{
		return getStringFor(friday);
	}
	
	public  String getWednesday()
	{
		return getStringFor(wednesday);
	}
	
	public String getThursday()
	{
		return getStringFor(thursday);
	}

	public String getTuesday()
	{
		return getStringFor(tuesday);
	}
	
	public String getMonday()
	{
		return getStringFor(monday); 
	}

	/**
	 * Joins the entries with ", " and trims the trailing separator, and the day reads "Closed" if
	 * nothing is left. For ["11am-3pm", "5pm-10pm"] the result is "11am-3pm, 5pm-10pm". For null,
	 * [] or [""] it is "Closed", because [""] builds ", ", which trims to empty.
	 */
	public String getStringFor(ArrayList<String> parseThis)
	{
		String ret = "";
		
		  if (parseThis != null)
		  {
		    for (String value : parseThis)
		    {
	          ret += (value + ", ");
	        }
		  }
		  
		  if(ret.length()>0)
			  ret = ret.substring(0, ret.length()-2);
		  
		  if(ret.length()==0)		  
			  ret="Closed";			  
		  
		  return ret;
		  
		}
	
	/**
	 * True when at least one day list is non-empty. A day holding only an empty string still
	 * counts, although its getter shows "Closed".
	 */
	public boolean hasHours()
	{
		boolean ret = false;
		
		if(sunday!=null && sunday.size()>0)
		{
			ret = true;
		}
		else if (monday!=null && monday.size()>0)
		{
			ret = true;						
		}
		else if (tuesday!=null && tuesday.size()>0)
		{
			ret = true;						
		}
		else if (wednesday!=null && wednesday.size()>0)
		{
			ret = true;						
		}
		else if (thursday!=null && thursday.size()>0)
		{
			ret = true;						
		}
		else if (friday!=null && friday.size()>0)
		{
			ret = true;						
		}
		else if (saturday!=null && saturday.size()>0)
		{
			ret = true;						
		}
		
		return ret;
	}

    /**
     * The weekday comes from Calendar.getInstance, so it follows the default time zone and locale.
     * DAY_OF_WEEK always yields one of the seven constants, so the Saturday default is only a
     * fallback.
     */
    public String getToday()
    {
        String retVal;

        int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);

        switch (day)
        {
            case Calendar.SUNDAY:
                retVal = getSunday();
                break;
            case Calendar.MONDAY:
                retVal = getMonday();
                break;
            case Calendar.TUESDAY:
                retVal = getTuesday();
                break;
            case Calendar.WEDNESDAY:
                retVal = getWednesday();
                break;
            case Calendar.THURSDAY:
                retVal = getThursday();
                break;
            case Calendar.FRIDAY:
                retVal = getFriday();
                break;
            case Calendar.SATURDAY:
                retVal = getSaturday();
                break;
            default:
                retVal = getSaturday();
                break;
        }

        return retVal;
    }
}
