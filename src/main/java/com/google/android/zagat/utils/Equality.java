package com.google.android.zagat.utils;

/**
 * The Class Equality.
 */
public abstract class Equality {
	
	/** The params. */
	Object[] params;
	
	/**
	 * Instantiates a new equality.
	 */
	public Equality() {
		
	}
	
	/**
	 * Instantiates a new equality.
	 * 
	 * @param params the params
	 */
	public Equality(Object ...params) {
		// The varargs array is stored as passed, not copied. An array passed directly stays shared
		// with the caller.
		this.params = params;
	}
	
	/**
	 * Gets the params.
	 * 
	 * @return the params
	 */
	public Object[] getParams() {
		return params;
	}
	
	/**
	 * Sets the params.
	 * 
	 * @param params the params
	 * @return the equality
	 */
	public Equality setParams(Object...params) {
		this.params = params;
		// Returns this so calls can be chained.
		return this;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public abstract boolean equals(Object o);
}
