/*
 * Makes DataObject usable with Java serialization by adding Serializable, and passes the arguments
 * of each of its five constructors (none, XML node, cursor, JSON object, JSON array) straight to
 * DataObject.
 */
package com.lorretor.android.datahandler;

import android.database.Cursor;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Node;

public class SerializableDO extends DataObject implements Serializable
{
	private static final long serialVersionUID = -8738791445612073614L;

	public SerializableDO() 
	{
		super();
	}

	public SerializableDO(Node item) 
	{
		super(item);
	}

	public SerializableDO(Cursor r) 
	{
		super(r);
	}

	public SerializableDO(JSONObject json) 
	{
		super(json);
	}
	
	public SerializableDO(JSONArray jsonarray) 
	{
		super(jsonarray);
	}
}
