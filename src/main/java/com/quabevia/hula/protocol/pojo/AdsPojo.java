/*
 * JSON reply model for ads: an etag plus lists of Ads entries grouped under string keys in the ads
 * map.
 */
package com.quabevia.hula.protocol.pojo;

import java.util.ArrayList;
import java.util.HashMap;

public class AdsPojo extends BasePojo {
	public String etag;
	public HashMap<String, ArrayList<Ads>> ads;

	public static class Ads {
		public long id;
		public String name;
		public String img;
		public String url;
		public String des;
	}
}
