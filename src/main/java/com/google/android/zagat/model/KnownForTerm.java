/*
 * Model object built from JSON through the ZagatObject constructor that exposes only a name
 * string.
 */
package com.google.android.zagat.model;

import org.json.JSONObject;

public class KnownForTerm extends ZagatObject {

	String name;
	
	public KnownForTerm(JSONObject jsonObject) {
		super(jsonObject);
	}

	public KnownForTerm() {
	}

	public String getName()
	{
		return name;
	}

}
