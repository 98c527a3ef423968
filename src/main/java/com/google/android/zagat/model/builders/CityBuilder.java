/*
 * Builds a CityObject fluently: getBuilder creates one empty city, setName stores its title, and
 * build returns that same instance.
 */
package com.google.android.zagat.model.builders;

import com.google.android.zagat.model.CityObject;

public class CityBuilder {

	CityObject mCity;
	
	public CityObject build(){
		return mCity;
	}
	
	public static CityBuilder getBuilder(){
		return new CityBuilder();
	}
	
	private CityBuilder(){
		mCity = new CityObject();
	}
	
	public CityBuilder setName(String name){
		mCity.setTitle(name);
		return this;
	}
}
