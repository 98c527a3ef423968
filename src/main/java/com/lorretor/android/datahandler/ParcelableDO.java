/*
 * Moves the fields of a DataObject subclass into and out of an Android Parcel by reflection.
 * writeToParcel walks the fields returned by getAllFields and copies each supported type into a
 * Bundle under the field's name. The Parcel constructor, reached through CREATOR, walks the same
 * field list and reads back one Bundle per field, so the writer and the reader must see the same
 * fields in the same order. Maps and lists go through helper methods that choose their own Bundle
 * keys.
 */
package com.lorretor.android.datahandler;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.lorretor.android.util.FZLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Node;

public class ParcelableDO extends DataObject implements Parcelable
{
	public ParcelableDO()
	{
		super();
	}
	public ParcelableDO(Node item) 
	{
		super(item);
	}
	public ParcelableDO(Cursor r) 
	{
		super(r);		
	}
	public ParcelableDO(JSONObject json) 
	{
		super(json);
	}
	public ParcelableDO(JSONArray jsonArray) {
		super(jsonArray);
	}
	
	/**
	 * 
	 *  The generator
	 * 
	 * */
	@SuppressWarnings("rawtypes")
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator()
    {
		// This always builds a plain ParcelableDO, so getClass() in the reading constructor
		// returns ParcelableDO rather than the class that wrote the Parcel.
		public DataObject createFromParcel(Parcel in)
		{
            return new ParcelableDO(in);
        }
 
        public DataObject[] newArray(int size)
        {
            return new DataObject[size];
        }
    };
    
	/**
	 *  writeToParcel
	 *  @param out 
	 *  @param flags
	 */
	public void writeToParcel(Parcel out, int flags) 
	{		
		List<Field> classFields = new ArrayList<Field>();

		classFields = getAllFields(classFields, getClass());
		// The Bundle is shared across the loop and never reset, so the k-th Bundle written holds
		// the first k supported fields.
		Bundle bndl = new Bundle();

        for (Field f : classFields) 
        {
        	// This is needed so that private fields can be read through get and getInt.
        	f.setAccessible(true);

        	try
        	{
        		// This check comes first, so any DataObject-typed field is stored as a Parcelable.
        		// Type names are matched exactly apart from case, so a field declared as List or
        		// Map reaches the final logging branch.
        		if(isClassChild(f.getType(),"com.lorretor.android.datahandler.DataObject"))
        		{
        			// If the field holds a DataObject that is not a ParcelableDO, this cast
        			// throws, and the catch below prints the error.
        			ParcelableDO pdo = (ParcelableDO) f.get(this);
        			bndl.putParcelable(f.getName(), pdo);
        		}
        		else if( f.getType().getName().equalsIgnoreCase("java.util.arraylist"))
        		{
        			@SuppressWarnings("rawtypes")
					ArrayList list = (ArrayList) f.get(this);
        			arrayListIn(bndl, f.getName(), list);
        		}
        		else if(f.getType().getName().equalsIgnoreCase("java.util.HashMap"))
        		{
        			@SuppressWarnings("rawtypes")
					HashMap map = (HashMap) f.get(this);
        			hashMapIn(bndl,f.getName(),map);
        		}
        		else if(f.getType().getName().equalsIgnoreCase("java.lang.String"))
        		{
        			bndl.putString(f.getName(), (String)f.get(this));
        		}
        		else if(f.getType().getName().equalsIgnoreCase("int"))
        		{
        			bndl.putInt(f.getName(), f.getInt(this));
        		}
        		else if(f.getType().getName().equalsIgnoreCase("boolean"))
        		{
        			bndl.putBoolean(f.getName(), f.getBoolean(this));
        		}
        		else if(f.getType().getName().equalsIgnoreCase("float"))
        		{
        			bndl.putFloat(f.getName(), f.getFloat(this));
        		}
        		else if(f.getType().getName().equalsIgnoreCase("double"))
        		{
        			bndl.putDouble(f.getName(), f.getDouble(this));
        		}
        		else if(f.getType().getName().equalsIgnoreCase("long"))
        		{
        			bndl.putLong(f.getName(), f.getLong(this));
        		}
        		else if(f.getType().getName().equalsIgnoreCase("java.util.date"))
        		{
        			// A null Date throws here, and that field is left out of the Bundle.
        			Date date = (Date) f.get(this);
        			bndl.putLong(f.getName(), date.getTime());
        		}
        		else if(f.getType().getName().equalsIgnoreCase("[Ljava.lang.String;"))
        		{
                    String[] array = (String[]) f.get(this);
        			bndl.putStringArray(f.getName(), array);
        		}
        		else
        		{
        			FZLog.v("FuzzRaD", "writeToParcel: Unknown data type - "+f.getType());
        		}
        	}
        	catch(Throwable throwable)
        	{
        		// A failure on one field is printed, and the loop carries on with the next field.
        		throwable.printStackTrace();
        	}
        	
            // A Bundle is written once per field because the reader calls readBundle once per
            // field. With three fields, three Bundles are written, holding one, two and three
            // entries.
            out.writeBundle(bndl);
        }
	}
	
	@Override
	public int describeContents() 
	{
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	@SuppressWarnings("rawtypes")
	protected ParcelableDO(Parcel in) 
	{		
		List<Field> classFields = new ArrayList<Field>();

		classFields = getAllFields(classFields, this.getClass());
		FZLog.d("Fuzz", "!!!!!!!!!!!!!!!!!!!! NEW ParcelableDO !!!!!!!!!!!!!!!!!!!!!");
		
		for (Field f : classFields) 
		{
			// One Bundle is consumed per field, in step with the writer's per-field writes, so the
			// field order must match the order used when writing.
			Bundle obndl = in.readBundle();	
			// This lets nested ParcelableDO values and list elements be unparceled with the class
			// loader that loaded DataObject.
			obndl.setClassLoader(DataObject.class.getClassLoader());
			f.setAccessible(true);					
			
			try
			{
				if(isClassChild(f.getType(),"com.lorretor.android.datahandler.DataObject"))
	        	{					
	        		// The Parcelable is assigned without a type check. If it does not fit the
	        		// field, set throws and the catch prints the error.
	        		f.set(this, obndl.getParcelable(f.getName()));
	        	}
	        	else if( f.getType().getName().equalsIgnoreCase("java.util.arraylist"))
	        	{	        		
	        		arrayListOut(obndl, f);
	        	}
				else if( f.getType().getName().equalsIgnoreCase("java.util.HashMap"))
	        	{	        		
	        		hashMapOut(obndl, f);
	        	}
	        	else if(f.getType().getName().equalsIgnoreCase("java.lang.String"))
	        	{	        		
	        		f.set(this, obndl.getString(f.getName()));            		
	        	}
	        	else if(f.getType().getName().equalsIgnoreCase("int"))          
	        	{
	        		f.setInt(this, obndl.getInt(f.getName()));
	        	}
	        	else if(f.getType().getName().equalsIgnoreCase("boolean"))          
	        	{	        		
	        		f.setBoolean(this, obndl.getBoolean(f.getName()));
	        	}
	        	else if(f.getType().getName().equalsIgnoreCase("float"))          
	        	{
	        		f.setFloat(this, obndl.getFloat(f.getName()));
	        	}
	        	else if(f.getType().getName().equalsIgnoreCase("double"))          
	        	{
	        		f.setDouble(this, obndl.getDouble(f.getName()));
	        	}
	        	else if(f.getType().getName().equalsIgnoreCase("long"))          
	        	{
	        		f.setLong(this, obndl.getLong(f.getName()));
	        	}
	        	else if(f.getType().getName().equalsIgnoreCase("java.util.date"))
	        	{ 
	        		// This is the long written from getTime. A missing key gives 0, which becomes
	        		// the epoch.
	        		Date date = new Date(obndl.getLong(f.getName()));
	        		f.set(this, date);	        		
	        	}
	        	else if(f.getType().getName().equalsIgnoreCase("[Ljava.lang.String;"))          
	        	{	        		
	                String array[] = obndl.getStringArray(f.getName());
	                f.set(this, array);
	        	}
	        	else
	        	{
	        		FZLog.v("FuzzRaD", "writeToParcel: Unknown data type - "+f.getType());
	        	} 
			}
			catch(Throwable throwable)
        	{
        		throwable.printStackTrace();
        	}	   
        }
	}
	
	/**
	 *  hashMapIn
	 *  @param b bundle 
	 *  @param n name
	 *  @param hm hash map
	 */
	@SuppressWarnings("rawtypes")
	protected void hashMapIn(Bundle b,String n,HashMap hm)
	{
		// For a field named tags, the arrays are stored under tagsKey and tagsValues.
		String keyName = n+"Key";
		String valueName = n+"Values";		
		// An empty map writes two empty arrays. A null map throws here, and the exception is
		// caught in writeToParcel.
		String[] keys = new String[hm.size()];
		String[] values = new String[hm.size()];
		
		Integer i = 0;
		Iterator it = hm.keySet().iterator();
		
		while(it.hasNext())
		{
			// Keys and values must be Strings, or a ClassCastException reaches writeToParcel's
			// catch. Index i keeps each key at the same position as its value.
			String key = (String) it.next();
			keys[i] = key;
			values[i] = (String) hm.get(key);
			i++;
		}
		
		b.putStringArray(keyName, keys);
		b.putStringArray(valueName, values);
	}
	
	/**
	 * hashMapOut
	 * @param b data
	 * @param f field
	 * @throws IllegalArgumentException
	 * @throws IllegalAccessException
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected void hashMapOut(Bundle b,Field f) throws IllegalArgumentException, IllegalAccessException
	{
		String keyName = f.getName()+"Key";
		String valueName = f.getName()+"Values";
		String[] keys = b.getStringArray(keyName);
		String[] values = b.getStringArray(valueName);
		HashMap map = new HashMap();
		
		// Pairs are rebuilt by index. If either array is absent, this throws, and the Parcel
		// constructor catches the exception.
		for(int i=0;i<keys.length;i++)
		{
			map.put(keys[i],values[i]);
		}
		
		f.set(this, map);
	}
	
	/**
	 * arrayListIn
	 * @param b bundle
	 * @param n name
	 * @param al arraylist
	 */
	@SuppressWarnings("rawtypes")
	protected void arrayListIn(Bundle b,String n,ArrayList al)
	{
		// The list is stored as it is. Its elements are flattened only when the Bundle is written,
		// so each element must be Parcelable at that point.
		b.putParcelableArrayList(n, al);
	}

	/**
	 * arrayListOut
	 * @param b bundle
	 * @param f field
	 * @throws IllegalArgumentException
	 * @throws IllegalAccessException
	 */
	@SuppressWarnings("unchecked")
	protected void arrayListOut(Bundle b,Field f) throws IllegalArgumentException, IllegalAccessException
	{
		// The field receives the list stored under its name, or null if there is none.
		f.set(this, b.getParcelableArrayList(f.getName()));
	}
}
