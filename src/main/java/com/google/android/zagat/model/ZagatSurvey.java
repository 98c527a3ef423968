package com.google.android.zagat.model;

import com.lorretor.android.datahandler.SerializableDO;

import org.json.JSONObject;

/**
 * {@link SerializableDO} to store basic information on a Zagat Survey
 */
public class ZagatSurvey extends SerializableDO {
	/**
	 * Changing this breaks Java deserialization of instances written with the old value.
	 */
	private static final long serialVersionUID = -7683709822483898942L;
	public String name;
	public String id;
	public String url;
	public String active;
	public String start_date;
	public String end_date;
	/**
	 * No builder setter exists for this. It stays 0 until setAlarmID is called.
	 */
	public int alarmID;
	
	public ZagatSurvey() {
		super();
	}
	
	public ZagatSurvey(JSONObject json) {
		super(json);
	}
	
	/**
	 * Sets the alarm id for this survey
	 * @param inId
	 */
	public void setAlarmID(int inId){
		alarmID = inId;
	}
	
	/**
	 * Returns the alarm id for this survey
	 * @return the alarm id
	 */
	public int getAlarmID(){
		return alarmID;
	}
	
	/**
	 * Creates a builder for a ZagatSurvey object
	 * @return	the builder to create a ZagatSurvey
	 */
	public static ZagatSurveyBuilder getBuilder(){
		return new ZagatSurveyBuilder();
	}
	
	/**
	 * Builder object to create a ZagatSurvey
	 */
	public static class ZagatSurveyBuilder{
		ZagatSurvey survey;
		
		public ZagatSurveyBuilder(){
			survey = new ZagatSurvey();
		}
		
		public ZagatSurveyBuilder setName(String inName){
			survey.name = inName;
			return this;
		}
		
		public ZagatSurveyBuilder setSurveyID(String inID){
			survey.id = inID;
			return this;
		}
		
		public ZagatSurveyBuilder setURL(String inURL){
			survey.url = inURL;
			return this;
		}
		
		public ZagatSurveyBuilder setActive(String inActive){
			survey.active = inActive;
			return this;
		}
		
		public ZagatSurveyBuilder setStartDate(String inDate){
			survey.start_date = inDate;
			return this;
		}
		
		public ZagatSurveyBuilder setEndDate(String inDate){
			survey.end_date = inDate;
			return this;
		}
		
		public ZagatSurvey getSurvey(){
			return survey;
		}
	}
}
