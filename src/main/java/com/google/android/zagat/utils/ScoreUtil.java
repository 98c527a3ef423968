package com.google.android.zagat.utils;

import com.google.zagat.R;

/**
 * The Class ScoreUtil.
 */
public class ScoreUtil {
	
	/**
	 * The Enum Scores.
	 */
	public enum Scores {
		
		/** The OVERALL. */
		OVERALL, 
 /** The FOOD. */
 FOOD, 
 /** The DECOR. */
 DECOR, 
 /** The SERVICE. */
 SERVICE, 
 /** The APPEAL. */
 APPEAL, 
 /** The ATMOSPHERE. */
 ATMOSPHERE, 
 /** The QUALITY. */
 QUALITY, 
 /** The FACILITIES. */
 FACILITIES, 
 /** The DEFAULT. */
 DEFAULT

	}
	
	/**
	 * Gets the score name.
	 * 
	 * @param position the position
	 * @return the score name
	 */
	public static int getScoreName(int position){
		int name;
		// Cases 0 to 7 follow the Scores order OVERALL to FACILITIES. Any other position,
		// including DEFAULT's ordinal 8 or a negative value, maps to defaultstring. The result is
		// a string resource id, not text.
		switch(position){
			case 0:
				name = R.string.overall;
				break;
			case 1:
				name = R.string.food;
				break;
			case 2:
				name = R.string.decor;
				break;
			case 3:
				name = R.string.service;
				break;
			case 4:
				name = R.string.appeal;
				break;
			case 5:
				name = R.string.atmosphere;
				break;
			case 6:
				name = R.string.quality;
				break;
			case 7:
				name = R.string.facilities;
				break;
			default:
				name = R.string.defaultstring;
				break;
		}
		
		return name;
	}
}
