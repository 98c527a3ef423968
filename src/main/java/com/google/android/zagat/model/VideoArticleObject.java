package com.google.android.zagat.model;

import org.json.JSONObject;

/**
 * Built by TaggableObject.parseList for entries whose obj_type is "video".
 */
public class VideoArticleObject extends ArticleObject {

	String video_duration;
	String video_id;

	/**
	 * Instantiates a new VideoArticleObject by passing in the type and id of the
	 * VideoArticleObject
	 * 
	 * @param _id
	 *            String id of the video article object
	 * @param _type
	 *            String type of the object
	 */
	public VideoArticleObject(String _id, String _type) {
		super(_id, _type);
	}

	/**
	 * Instantiates a new VideoArticleObject by passing in the JSONObject model
	 * 
	 * @param jsonObject
	 *            JSONObject object to be mapped into the VideoArticleObject
	 *            class
	 */
	public VideoArticleObject(JSONObject jsonObject) {
		super(jsonObject);
	}

	/**
	 * Instantiates a new VideoArticleObject
	 */
	public VideoArticleObject() {
	}

	/**
	 * Always returns "00:00" whatever video_duration holds; getDuration returns the stored value.
	 */
	public String getLength() {
		return "00:00";
	}

	public String getVideo() {
		return video_id;
	}

	public String getDuration() {
		return video_duration;
	}
}
