/*
 * A ZagatObject that supports clone: the copy comes from super.clone, and null is returned if that
 * throws CloneNotSupportedException.
 */
package com.google.android.zagat.model;

import org.json.JSONObject;

public class VerticalObject extends ZagatObject implements Cloneable {

	public VerticalObject(JSONObject jsonObject) {
		super(jsonObject);
	}
	
	public VerticalObject(){
		super();
	}

	@Override
	public Object clone() {
		VerticalObject object = null;
		
		try {
			object = (VerticalObject)super.clone();
		}catch(CloneNotSupportedException e) {
			e.printStackTrace();
		}
		
		return object;
	}
}
