package com.lorretor.android.datahandler;

import android.content.ContentValues;
import android.database.Cursor;
import android.location.Location;

import com.lorretor.android.util.FZLog;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Fills subclass fields by reflection from a database row, JSON or XML. A key matches a field by
 * its name, or through an alias in mapToKeys.
 */
public class DataObject {

	/********************************************************************************************************************************
	 * CONSTRUCTORS
	 *******************************************************************************************************************************/

	public DataObject() {

	}

	protected int _id=0;

	/**
	 * getTablename reads this field. A static field with the same name in a subclass hides it, but
	 * does not change what getTablename returns.
	 */
	public static String tablename = "";
	public static String queryid = "_id";
	/**
	 * Names written by getContentValues. By default only "_id" is written.
	 */
	protected String[] fieldsRay = new String[]{"_id"};

	/**
	 * Maps names to Field objects, including inherited fields and aliases. Null means it is
	 * rebuilt on the next lookup.
	 */
	private transient HashMap<String, Field> fieldsMap;

	/**
	 * Aliases work in both directions. An entry from field name to source key is added to
	 * fieldsMap when the map is built. An entry from source key to field name is resolved on each
	 * lookup.
	 */
	public transient HashMap<String, String> mapToKeys = new HashMap<String, String>();

	/**
	 * The cursor constructor is used when reading items from the database
	 * 
	 * @param r The Cursor object passed to this class, representing one row from the database
	 */
	public DataObject(Cursor r) {

		// Columns holding null are skipped. "&QUOTE;" is turned back into an apostrophe, undoing
		// getContentValues: "O&QUOTE;Neil" becomes "O'Neil". Subclass field initializers run after
		// this constructor returns, so a field with an explicit initializer gets that value back.
		for (int i = 0; i < r.getColumnNames().length; i++) {

			if (r.getString(i) != null) {
				setFields(r.getColumnName(i).replace("&QUOTE;", "'").trim(), r.getString(i).replace("&QUOTE;", "'"));
			}
		}

	}

	/**
	 * Passes the array to processJson(JSONArray), which does nothing unless a subclass overrides it.
	 *
	 * @param jsonArray
	 */
	public DataObject(JSONArray jsonArray) {
		processJson(jsonArray);
	}

	public DataObject(JSONObject json) {
		processJson(json, "");
	}

	/**
	 * Builds the object from the child nodes of an XML element
	 * @param item The Node object passed to this class, representing a marked XML tag
	 */
	public DataObject(Node item) {
		newProcessNode(item);
	}

	/********************************************************************************************************************************
	 * CONSTRUCTORS
	 *******************************************************************************************************************************/

	/**
	 * This is used when parsing JSON and harvesting data in individual DataObject constructors
	 * 
	 * Use this to add new nodes or attributes into the data, so it is accessible with the normal get commands
	 * 
	 * @param key The key to access the data.  This should be the name of a data member already in the class.
	 * @param value The value for the data member.  This will be converted into the appropriate type automatically.
	 */
	public void add(String key, String value) {

		setFields(key.trim(), value);

	}

	/********************************************************************************************************************************
	 * EXTERNAL METHODS
	 *******************************************************************************************************************************/

	/**
	 * This method is only used when pulling data from JSON
	 * 
	 * JSON arrays should be parsed in DataObject subclasses.  This method is a placeholder.
	 * 
	 * @param object  JSONArray object to be parsed
	 */
	public void processJson(JSONArray object) {

	}

	/**
	 * This is used internally to parse new or updated data in JSON.  You should never need to use this method.
	 * 
	 * Keys without a matching field are treated as nested objects, whose keys are appended to the parent key.
	 * 
	 * @param object JSONObject to parse into the object
	 * @param masterKey String
	 */
	public void processJson(JSONObject object, String masterKey) {

		Iterator<String> keys = object.keys();

		String key;
		JSONObject tempObject;

		while(keys.hasNext()) {

			key = keys.next();

			try {
				// A key with no field is read as a nested object, and its keys are joined to the
				// parent key. For example, {"a":{"b":1}} sets the field "ab". A value that is not
				// a JSONObject fails the cast and is skipped.
				if (fieldExists(masterKey + key)) {
					setFields(masterKey + key, object.get(key));
				}
				else {
					tempObject = (JSONObject) object.get(key);
					processJson(tempObject, masterKey + key);
				}
			} catch (Throwable t) {
			}
		}

		// The cache is dropped after parsing, so it is built again on the next lookup.
		fieldsMap = null;

	}

	/**
	 * OVERRIDE THIS METHOD TO PARSE NEW ARRAY FIELDS IN JSON DATA
	 * 
	 * This is only needed if the data has been updated and has new array types that need to be converted into Java types
	 * 
	 * If you're just accessing JSON data as strings, you don't need to override this method, just use processJson()
	 * 
	 * @param key The name/key of the field being added to the parent object
	 * @param array The data to be parsed into the new field
	 * @return Returns an object of the newly created data type
	 */
	protected Object parseArrayList(String key, JSONArray array) {

		FZLog.d("Fuzz", "!!!WARNING!!! parseArrayList not Overriden in Subclass!1");
		return null;
	}

	/**
	 * Builds a list of the field's type, using the field's generic parameter as the element type.
	 */
	protected Object parseArrayList(Field fld, JSONArray array) throws Throwable {

		// The field must be declared with a type argument, such as ArrayList<Item>. A raw type
		// fails this cast, and getValue then falls back to the key-based overload.
		ParameterizedType type = (ParameterizedType) fld.getGenericType();

		Class clazz = (Class) type.getActualTypeArguments()[0];

		return parse(array, fld.getType(), clazz);
	}

	public List<?> parse(JSONArray array, Class listClazz, Class clazz) throws Throwable {

		// listClazz must be a concrete class with a no-argument constructor. An interface type
		// throws here.
		List list = (List) listClazz.newInstance();

		Object object;

		HashMap<String, Field> tempMap = null;

		for (int i = 0; i < array.length(); i++) {
			// getValue clears each element's map, so getFieldsMap rebuilds it. The next element of
			// the same class starts parsing with that map.
			object = getValue(null, clazz, array.get(i), tempMap);
			// reuse the field map of the previous element for the next one
			if (object instanceof DataObject) {
				tempMap = ((DataObject)object).getFieldsMap();
				((DataObject)object).setFieldsMap(null);
			}
			list.add(object);
		}

		return list;
	}

	/********************************************************************************************************************************
	 * EXTERNAL METHODS
	 *******************************************************************************************************************************/

	/**
	 * This method is only used when receiving XML-formatted data
	 * 
	 * This method is INTERNAL ONLY, do not call
	 * 
	 * This only handles the current node.  Children nodes use the tag name as the key, not the key attribute.
	 * 
	 * @param item Node object passed to this class, representing a marked XML tag
	 */
	public void processNode(Node item) {

		NodeList children = item.getChildNodes();

		Node n;
		String value;

		for (int i = 0; i < children.getLength(); i++) {

			n = children.item(i);
			// Only children whose first child is text or CDATA are set. Children that hold
			// elements are skipped.
			if (n != null && n.hasChildNodes() && (n.getFirstChild().getNodeType() == Node.TEXT_NODE || n.getFirstChild().getNodeType() == Node.CDATA_SECTION_NODE)) {

				value = "";

				// text and CDATA children are concatenated into one value
				for (int j = 0; j < n.getChildNodes().getLength(); j++)
				{
					if (n.getChildNodes().item(j).getNodeType() == Node.CDATA_SECTION_NODE) {

						CDATASection ca = (CDATASection) n.getChildNodes().item(j);
						value = value + ca.getNodeValue();
					}
					else {
						value = value + n.getChildNodes().item(j).getNodeValue();
					}
				}

				setFields(n.getNodeName(), value);
			}
		}

	}

	/**
	 * This method is only used when receiving XML-formatted data
	 * 
	 * This method is INTERNAL ONLY, do not call
	 * 
	 * Each child node is matched to a field by its tag name.  DataObject, ArrayList and HashMap fields get special handling,
	 * all others are set from the node's text value.
	 * 
	 * @param item The Node object passed to this class, representing a marked XML tag
	 */
	public void newProcessNode(Node item) {

		NodeList children = item.getChildNodes();
		Node element;

		for (int i = 0; i < children.getLength(); i++) {

			element = children.item(i);
			if (element != null) {
				// Whitespace between tags appears as "#text" nodes. These normally match no field,
				// so they are logged and skipped.
				if (fieldExists(element.getNodeName())) {

					Field fld = getField(element.getNodeName());
					fld.setAccessible(true);

					//if node is declared object, new node object
					//populate new node object
					//set node object into correct data holder

					if (isClassChild(fld.getType(), "com.lorretor.android.datahandler.DataObject")) {
						try {
							// The field type needs a no-argument constructor. On failure the field
							// keeps its current value.
							DataObject ndo = (DataObject) fld.getType().newInstance();
							ndo.newProcessNode(element);
							fld.set(this, ndo);
						} catch (Throwable t) {
						}
					}
					//if node is declared array list, parse array list
					else if (fld.getType().getName().equalsIgnoreCase("java.util.ArrayList")) {
						try {
						parseArrayList(fld, element);
						} catch (Exception e) {
							parseArrayList(fld.getName(), element);
						}
					}
					//if node is declared hashmap, parse hashmap
					else if (fld.getType().getName().equalsIgnoreCase("java.util.HashMap")) {
						// Map keys are child tag names, including "#text" for whitespace. Values
						// come from getNodeValue, which gives "" for children that hold elements.
						// An empty tag still sets an empty map.
						HashMap map = new HashMap();

						if (element.hasChildNodes()) {
							NodeList mapChildren = element.getChildNodes();
							Node mapChild;
							String value;
							String key;
							for (int j=0; j<mapChildren.getLength(); j++) {
								mapChild = mapChildren.item(j);
								key = mapChild.getNodeName();
					            value = getNodeValue(mapChild);
								map.put(key, value);
							}
							try {
								fld.set(this, map);
							} catch (Throwable t) {
							}
						}
						try {
							fld.set(this, map);
						} catch (Throwable t) {
						}
					}
					else {
						//else its just a regular node
						//set the data member corresponding to the element
						setFields(element.getNodeName(), getNodeValue(element) );
					}
				}
				else {
					//else, its a node that does not have a field associated with it
					//just log it and move on
					FZLog.v("Fuzz", "Field Does Not Exist.  Skipping Node: " + element.getNodeName() );
				}
			}
		}

		fieldsMap = null;
	}

	/**
	 * This method is only used when receiving XML-formatted data
	 * 
	 * This method is INTERNAL ONLY, do not call
	 * 
	 * @param n The Node object to retrieve the value for
	 * @return The concatenated text and CDATA content of the node, or an empty string
	 */
	protected String getNodeValue(Node n) {

		String value = "";

		// Text and CDATA pieces are joined in order, so <a>x<![CDATA[y]]></a> gives "xy".
		if (n.hasChildNodes() && (n.getFirstChild().getNodeType() == Node.TEXT_NODE || n.getFirstChild().getNodeType() == Node.CDATA_SECTION_NODE)) {

			for (int j=0; j<n.getChildNodes().getLength(); j++)
			{
				if (n.getChildNodes().item(j).getNodeType() == Node.CDATA_SECTION_NODE) {

					CDATASection ca = (CDATASection)n.getChildNodes().item(j);
					value = value + ca.getNodeValue();
				}
				else {
					value = value + n.getChildNodes().item(j).getNodeValue();
				}
			}
		}
		return value;
	}

	/**
	 * OVERRIDE THIS METHOD TO PARSE NEW ARRAY FIELDS IN XML DATA
	 * 
	 * This is only needed if the data is changed and contains new array types that need to be converted into Java types
	 * 
	 * @param f The field being added to the parent object
	 * @param n The Node to be parsed into the new field
	 */
	protected void parseArrayList(Field f, Node n) {

		FZLog.d("Fuzz", "!!!WARNING!!! parseArrayList not Overriden in Subclass!1");
	}

	/**
	 * OVERRIDE THIS METHOD TO PARSE NEW ARRAY FIELDS IN XML DATA
	 * 
	 * This is only needed if the data has been updated and has new array types that need to be converted into Java types
	 * 
	 * If you're just accessing XML data as strings, you don't need to override this method, just use processNode()
	 * 
	 * @param key The name/key of the field being added to the parent object
	 * @param n The Node to be parsed into the new field
	 */
	protected void parseArrayList(String key, Node n) {

		FZLog.d("Fuzz", "!!!WARNING!!! parseArrayList not Overriden in Subclass!1");
	}

	/********************************************************************************************************************************
	 * METHODS FOR INTERNAL USE ONLY
	 *******************************************************************************************************************************/	

	/**
	 * This method is only used when receiving JSON-formatted data
	 * 
	 * This method is INTERNAL ONLY, do not call
	 * 
	 * This method converts a value into the given data type
	 * 
	 * If the type is not handled in this function or its subclass, null is returned
	 * 
	 * @param fld The field being set, used for list types
	 * @param clazz The type to convert into
	 * @param object The object retrieved from the JSON source
	 * @param inMap A field map to reuse for new DataObject instances, or null
	 * @return The converted value
	 */
	public Object getValue(Field fld, Class clazz, Object object, HashMap<String, Field> inMap) {
		// Numbers and booleans are turned into strings first, then parsed into the target type.
		// Any failure returns null. On a primitive field, setFields then rejects that null and the
		// field keeps its value.
		Object o = null;
		try {
			String value = null;
			JSONArray array = null;

			if (object instanceof String) {
				value = (String) object;
			}
			else if (object instanceof Number) {
				value = object.toString();
			}
			else if (object instanceof Boolean) {
				value = object.toString();
			}
			else if (object instanceof JSONArray) {
				array = (JSONArray) object;
			}

			DataObject ndo;
			// DataObject types need a no-argument constructor. A JSONObject value goes to the
			// object parser. Any other value goes to the array overload, which receives null when
			// the value is not a JSONArray.
			if (isClassChild(clazz, "com.lorretor.android.datahandler.DataObject")) {
				ndo = (DataObject) clazz.newInstance();
				if (inMap != null) {
					ndo.setFieldsMap(inMap);
				}

				if (object instanceof JSONObject) {
					ndo.processJson((JSONObject) object, "");
				} else {
					ndo.processJson(array);
				}
				ndo.setFieldsMap(null);
				o = ndo;
			} else if (clazz.getName().equalsIgnoreCase("java.lang.String")) {
				o = new String(value);
			}
			else if (clazz.getName().equalsIgnoreCase("int") || clazz.getName().equalsIgnoreCase("java.lang.Integer")) {
				Integer i;
				if (value != null && value.trim() != "") {
					i = new Integer(value);
				}
				else {
					i = new Integer(0);
				}
				o = i;
			}
			else if (clazz.getName().equalsIgnoreCase("boolean") || clazz.getName().equalsIgnoreCase("java.lang.Boolean")) {
				// Only "1" or "true" in any case give true; every other string gives false. A null
				// value throws and returns null.
				o = value.equalsIgnoreCase("1") ? true
						: value.equalsIgnoreCase("true") ? true
								: false;
			} 
			else if (clazz.getName().equalsIgnoreCase("float") || clazz.getName().equalsIgnoreCase("java.lang.Float")) {
				o = new Float(value);
			}
			else if (clazz.getName().equalsIgnoreCase("double") || clazz.getName().equalsIgnoreCase("java.lang.Double")) {
				o = new Double(value);
			}
			else if (clazz.getName().equalsIgnoreCase("long") || clazz.getName().equalsIgnoreCase("java.lang.Long")) {
				o = new Long(value);
			}
			else if (clazz.getName().equalsIgnoreCase("java.util.Date")) {
				// The epoch is used when there is no DateFormat or parsing fails. Unlike
				// setFields(String, String), there is no fallback to milliseconds here.
				Date dateVal = new Date(0);
				DateFormat df = getDateFormat();
				if (df != null) {
					try {
						dateVal = df.parse(value);
					} catch (ParseException e) {
					}
				}
				o = dateVal;

			}
			else if (clazz.getName().equalsIgnoreCase("java.net.URL")) {
				if (value != null && value != "") {
					// All backslashes are removed before parsing. An empty result gives no URL.
					value = value.replace("\\", "").trim();
					o = new URL(value);
				} else {
					o = null;
				}
			}
			else if (clazz.getName().equalsIgnoreCase("android.location.Location")) {
				// Expects "lat,lon", so "40.7,-74.0" gives latitude 40.7 and longitude -74.0. A
				// value with no comma throws and returns null.
				String[] split = value.split(",");
				Double lat = Double.valueOf(split[0].trim());
				Double lon = Double.valueOf(split[1].trim());

				Location location = new Location("");
				location.setLatitude(lat);
				location.setLongitude(lon);

				o = location; 
			}
			else if (clazz.getName().equalsIgnoreCase("[Ljava.lang.String;")) {
				// Needs a JSONArray. Elements are trimmed, and an element that cannot be read
				// leaves null in its slot.
				String[] ray = new String[array.length()];
				for (int i=0; i<array.length(); i++) {
					try {
						ray[i] = array.getString(i).trim();
					} catch (JSONException e) {
					}
				}
				o = ray;
			}
			else {

				// Every other type is treated as a list field. When called from parse, fld is
				// null, so an element type not handled above ends here as null.
				try {
					// Creating an instance of the field type checks that it can be built. A type
					// that cannot be built is logged and gives null.
					List list = (List) (fld.getType()).newInstance();
					try {
						o = parseArrayList(fld, array);
					} catch (Throwable e) {
						o = parseArrayList(fld.getName(), array);
					}
				} catch (Throwable t) {
					FZLog.v("FuzzRaD", "setFields: Unknown data type - " + clazz);
					o = null;
				}
			}
		} catch (Throwable t) {
		}
		return o;
	}

	/**
	 * Lists every field of the object with its value.
	 */
	@Override
	public String toString() {

		List<Field> classFields = new ArrayList<Field>();
		classFields = getAllFields(classFields, this.getClass());
		String ret = "";
		for(Field s : classFields) { 
			try {
				s.setAccessible(true);
				// A null field value throws on toString and prints as "NON EXISTENT!".
				ret+="Key: " + s.getName() + " Value: " + s.get(this).toString() + "\n";
			} catch (Throwable t) {
				ret+="Key: " + s.getName() + " Value: NON EXISTENT! \n";
			}
		}
		return ret;
	}

	/**
	 * Get DateFormat Object
	 * 
	 * Override this method to return the DateFormat used to parse java.util.Date fields.
	 * 
	 * Without an override this returns null and such fields are set to the epoch.
	 * 
	 * @return A DateFormat object to parse the given date format
	 */
	protected DateFormat getDateFormat() {

		FZLog.d("Fuzz", "!!!WARNING!!! getDateFormat not Overriden in Subclass!");
		// With null, Date fields are set to the epoch.
		return null;
	}

	/********************************************************************************************************************************
	 * METHODS FOR INTERNAL USE ONLY
	 *******************************************************************************************************************************/	

	/********************************************************************************************************************************
	 * FIELD MANIPULATION METHODS
	 *******************************************************************************************************************************/	

	/**
	 * Check if a given field exists for this class.
	 * 
	 * This is INTERNAL ONLY.  No one should ever call this directly
	 * 
	 * @param field String The name of the field to check for
	 * @return boolean A boolean value to indicate if the field exists
	 */
	public boolean fieldExists(String field) {

		checkFieldMap();
		String keyToField = mapToKeys.get(field);
		return fieldsMap.containsKey(field) || fieldsMap.containsKey(keyToField);
	}

	/**
	 * Get a field by name
	 * 
	 * This is INTERNAL ONLY.  No one should ever call this directly
	 * 
	 * @param field String The name of the field
	 * @return Field The Field object matching the name parameter
	 */
	protected Field getField(String field) {

		checkFieldMap();
		Field fld;
		if (fieldsMap.containsKey(field)) {
			fld = fieldsMap.get(field);
		}
		else {
			String keyToField = mapToKeys.get(field);
			fld = fieldsMap.get(keyToField);
		}
		return fld;
	}

	/**
	 * Fields are added from the subclass upward, and each later put replaces the earlier one. If a
	 * subclass field has the same name as a superclass field, the superclass field is the one the
	 * map keeps.
	 */
	protected void checkFieldMap() {

		//checks for null field map - if null, populate field map.  Otheriwise, do nothing.
		if (fieldsMap == null) {

			List<Field> classFields = new ArrayList<Field>();
			classFields = getAllFields(classFields, this.getClass());
			fieldsMap = new HashMap<String, Field>();

			for(Field f : classFields) { 
				// Allows private and protected fields to be read and written.
				f.setAccessible(true);
				fieldsMap.put(f.getName(), f);

				String keyToField = mapToKeys.get(f.getName());
				if (keyToField != null) {
					fieldsMap.put(keyToField, f);
				}
			}
		}
	}

	public HashMap<String, Field> getFieldsMap() {

		checkFieldMap();
		return fieldsMap;
	}

	public void setFieldsMap(HashMap<String, Field> inMap) {
		fieldsMap = inMap;
	}

	/**
	 * Compares class names ignoring case, against the class itself and each superclass. Interfaces
	 * are not checked.
	 */
	public boolean isClassChild(Class o, String name) {

		if (!o.getName().equalsIgnoreCase(name)) {

			Class subclass = o;
			Class superclass = subclass.getSuperclass();

			boolean found = false;
			while (superclass != null) {

				String className = superclass.getName();

				if (className.equalsIgnoreCase(name)) {	
					found = true;
					break;
				}
				subclass = superclass;
				superclass = subclass.getSuperclass();
			}

			if (!found) {
				return false;
			}
		}
		return true;
	}

	/**
	 * This method is only used when receiving JSON-formatted data
	 * 
	 * This method is INTERNAL ONLY, do not call
	 * 
	 * This method sets a specific field to the correct data type and value
	 * 
	 * If the field type is not handled in this function or its subclass, it will go undetected and the data field will not get set
	 * 
	 * @param field The name/key of the data field being set
	 * @param value The object retrieved from the JSON source
	 */
	public void setFields(String field, Object value) {

		// The caller's static type picks the overload. processJson passes Object values, even
		// strings, and they come here. Cursor and XML input passes String and goes to the other
		// overload. Any failure leaves the field unchanged.
		if (fieldExists(field)) {

			Field fld = getField(field);
			if (fld != null) {
				try {
					fld.setAccessible(true);
					fld.set(this, getValue(fld, fld.getType(), value, null));
				}
				catch (Throwable t) {
				}
			}
		}
		else {
			FZLog.v("FuzzRaD", "setFields: Unknown field type - " + field);
		}
	}

	/**
	 * This method is only used for internal checking of data types. 
	 * 
	 * This method Should never need to be called by the developer.
	 * 
	 * @param field String name of the field
	 * @return String Returns the data value as a string
	 */
	protected String getFieldValue(String field) {

		Field fld = getField(field);

		try {
			if (fld != null) {
				// Type names are compared ignoring case. Types not listed fall through to
				// toString, and a null value there returns null.
				return fld.getType().getName().equalsIgnoreCase("java.lang.string") ? (String) fld.get(this)
						: fld.getType().getName().equalsIgnoreCase("int") ? String.valueOf(fld.getInt(this))
								: fld.getType().getName().equalsIgnoreCase("boolean") ? String.valueOf(fld.getBoolean(this))
										: fld.getType().getName().equalsIgnoreCase("java.lang.Boolean") ? String.valueOf(fld.get(this))
												: fld.getType().getName().equalsIgnoreCase("float") ? String.valueOf(fld.getFloat(this))
														: fld.getType().getName().equalsIgnoreCase("double") ? String.valueOf(fld.getDouble(this))
																: fld.getType().getName().equalsIgnoreCase("long") ? String.valueOf(fld.getLong(this))
																		: 
																			fld.get(this).toString();
			}
		}
		catch (Throwable t) {
			;
		}
		return null;
	}

	/**
	 * Look up the Class hierarchy, searching for the presence of a Class name
	 * 
	 * This is INTERNAL ONLY.  Developers should never have a need to call this.
	 * 
	 * @param o Field The field whose type hierarchy should be searched
	 * @param name String The name of the Class to search for
	 * @return boolean Whether or not the parent/child relationship exists
	 */
	public boolean isClassChild(Field o, String name) {

		if (!o.getType().getName().equalsIgnoreCase(name)) {

			Class subclass = o.getType();
			Class superclass = subclass.getSuperclass();

			boolean found = false;
			while (superclass != null) {

				String className = superclass.getName();

				if (className.equalsIgnoreCase(name)) {	
					found = true;
					break;
				}
				subclass = superclass;
				superclass = subclass.getSuperclass();
			}

			if (!found) {
				return false;
			}
		}
		return true;
	}

	/**
	 * This method returns the ID of the object as defined in the SQLite database.
	 * 
	 * @see #setID(int)
	 * @return Integer The ID of the object matching the given table of the instantiating DataObject
	 */
	public int getID() {
		return _id;
	}

	/**
	 * Always returns 0.
	 * 
	 * @see #getID()
	 * @return 0
	 */
	public int get_ID() {
		return 0;
	}

	/**
	 * This method sets the ID for the DataObject as defined in the SQLite database.
	 * 
	 * @see #getID()
	 * @param num Integer The ID assigned to the object as defined in the database.
	 */
	protected void setID(int num) {
		_id = num;
	}

	/********************************************************************************************************************************
	 * FIELD MANIPULATION METHODS
	 *******************************************************************************************************************************/

	public void setFields(String field, String value) {

		// This overload handles only the primitive and wrapper types named below, plus String,
		// Date, URL and Location. Fields of type Integer, Float, Double or Long are logged as
		// unknown here and left unset.
		if (fieldExists(field)) {

			Field fld = getField(field);

			try {
				if (fld != null) {
					fld.setAccessible(true);
					if (fld.getType().getName().equalsIgnoreCase("java.lang.string")) {
						fld.set(this, new String(value));
					}
					else if (fld.getType().getName().equalsIgnoreCase("int")) {
						Integer i;
						// A null value gives 0.
						if (value != null && value.trim() != "") {
							i = new Integer(value);
						}
						else {
							i = new Integer(0);
						}
						fld.setInt(this, i);
					}
					else if (fld.getType().getName().equalsIgnoreCase("boolean")) {
						// "1" must match exactly, while "true" matches in any case. A null value
						// throws, and the field keeps its value.
						if (value.equals("1")) {
							fld.setBoolean(this, true);
						}
						else if (value.equalsIgnoreCase("true")) {
							fld.setBoolean(this, true);
						}
						else
							fld.setBoolean(this, false);
					}
					else if (fld.getType().getName().equalsIgnoreCase("java.lang.Boolean")) {
						if (value.equals("1")) {
							fld.set(this, true);
						}
						else if (value.equalsIgnoreCase("true")) {
							fld.set(this, true);
						}
						else
							fld.set(this, false);
					}
					else if (fld.getType().getName().equalsIgnoreCase("float")) {
						fld.setFloat(this, new Float(value));
					}
					else if (fld.getType().getName().equalsIgnoreCase("double")) {
						fld.setDouble(this, new Double(value));
					}
					else if (fld.getType().getName().equalsIgnoreCase("long")) {
						fld.setLong(this, new Long(value));
					}
					else if (fld.getType().getName().equalsIgnoreCase("java.util.date")) {
						// A parse failure falls back to reading the value as milliseconds. With no
						// DateFormat, the field becomes the epoch and milliseconds are not tried.
						Date dateVal = new Date(0);
						DateFormat df = getDateFormat();
						if (df != null) {
							try {
								dateVal = df.parse(value);
							} catch (ParseException e) {
								dateVal = processDate(value);
							}
						}
						fld.set(this, dateVal);
					}
					else if (fld.getType().getName().equalsIgnoreCase("java.net.URL")) {
						// A null value leaves the field unchanged.
						if (value != null && value != "") {
							value = value.replace("\\", "").trim();
							fld.set(this, new URL(value));
						}
					}
					else if (fld.getType().getName().equalsIgnoreCase("android.location.Location")) {
						String[] split = value.split(",");
						Double lat = Double.valueOf(split[0].trim());
						Double lon = Double.valueOf(split[1].trim());

						Location location = new Location("");
						location.setLatitude(lat);
						location.setLongitude(lon);

						fld.set(this, location); 
					}
					else {
						FZLog.v("FuzzRaD", "setFields: Unknown data type - " + fld.getType());
					}	
				}
			}
			catch (Throwable t) {
			}
		}
		else {
			FZLog.v("FuzzRaD", "setFields: Unknown field type - " + field);
		}
	}

	/**
	 * Adds the declared fields of the type, then those of each superclass in turn. Static and
	 * private fields are included, and the same list is returned.
	 */
	public List<Field> getAllFields(List<Field> fields, Class<?> type) {
		for (Field field: type.getDeclaredFields()) {
			fields.add(field);
		}

		if (type.getSuperclass() != null) {
			fields = getAllFields(fields, type.getSuperclass());
		}

		return fields;
	}

	/**
	 * Fallback used when the DateFormat cannot parse a date string.
	 * <br/><br/>
	 * Parses the value as milliseconds since January 1, 1970.
	 * 
	 * @param value The Field value to be parsed into a Java Date
	 * @return A java.util.Date Object based on the given value, or the epoch if the value is not a number
	 */
	public Date processDate(String value) {

		Date date;
		try {
			// "1000" gives one second after the epoch. A value that is not a number gives the
			// epoch.
			long millis = Long.parseLong(value);
			date = new Date(millis);
		} catch (Throwable t) {
			date = new Date(0);
		}
		return date;
	}

	/**
	 * This method is used to retrieve the values of the fields listed in fieldsRay.  It is primarily used internally to provide data
	 * to the SQLite database.  Use with caution if planning to use this method in external development.
	 * 
	 * @return An Android ContentValues object populate with the given object's data
	 */
	public ContentValues getContentValues() {

		ContentValues values = new ContentValues();
		String key, value, tempString;
		for (String s : fieldsRay) {
			// A name already added with a non-null value is skipped, so a duplicate in fieldsRay
			// is written only once.
			if (values.get(s) == null) {

				// Apostrophes in names and values are stored as "&QUOTE;". DataObject(Cursor)
				// decodes them when reading.
				key = s.replace("'", "&QUOTE;");
				tempString = getFieldValue(s);
				value = (tempString != null) ? tempString.toString().replace("'", "&QUOTE;") : null;
				values.put(key, value);
			}
		}

		return values;
	}

	/**
	 * This method returns the name of the table that an object would be stored in in a SQLite database.
	 * 
	 * @return The name that the table should be stored in
	 */
	public static String getTablename() {
		return tablename;
	}

	public static String getQueryid() {
		return queryid;
	}

}
