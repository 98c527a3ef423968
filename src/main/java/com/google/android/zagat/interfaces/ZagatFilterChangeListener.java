/*
 * Callback that reports which setting changed, tagged by a ValueType constant, with its new value
 * passed as an untyped Object.
 */
package com.google.android.zagat.interfaces;

public interface ZagatFilterChangeListener {
	public enum ValueType
	{
		OPEN_NOW,
		ONLINE_AVAILABLE,
		FOOD,
		DECOR,
		SERVICE,
		COST,
		CUISINE,
		APPEAL,
		FACILITIES,
		ATMOSPHERE,
		QUALITY,
		COST_CODE,
		FEATURES,
		NEIGHBORHOODS,
		TYPES	
	};
	public void valChange(ValueType valueType, Object val);
}
