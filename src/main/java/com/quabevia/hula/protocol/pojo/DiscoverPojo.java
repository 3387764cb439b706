/*
 * Discover entry text fields plus iconId, an int resource id; it has no status fields.
 */
package com.quabevia.hula.protocol.pojo;

public class DiscoverPojo {
	public String name;

	public String icon;

	public String type;

	public String url;

	public String des;

	public String title_bar;

	// 资源id
	public int iconId;
}
