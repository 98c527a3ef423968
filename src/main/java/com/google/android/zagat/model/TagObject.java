/*
 * A ZagatObject subtype with no state or behaviour of its own.
 */
package com.google.android.zagat.model;

import org.json.JSONObject;

public class TagObject extends ZagatObject {
	public TagObject(JSONObject jsonObject) {
		super(jsonObject);
		
	}
	public TagObject() {
		super();
	}
}
