/*
 * Analytics event data with an id, optional string attributes, and begin and end times; toMap
 * turns the four attributes into a string map.
 */
package com.quabevia.hula.data;

import java.util.HashMap;

public class UmengEvent {

	public String eventId;
	public String type;
	public String duration;
	public String result;
	public String other;

	public long beginTime;
	public long endTime;

	/**
	 * Only non-null attributes become entries, keyed by their field names. eventId, beginTime and
	 * endTime are never included, so with all four attributes null the map is empty.
	 */
	public HashMap<String, String> toMap() {
		HashMap<String, String> map = new HashMap<String, String>();
		if (type != null) {
			map.put("type", type);
		}
		if (duration != null) {
			map.put("duration", duration);
		}
		if (result != null) {
			map.put("result", result);
		}
		if (other != null) {
			map.put("other", other);
		}
		return map;
	}

}
