/*
 * Holds one entry's adid, icon, top_flag, url and money, without the shared status fields.
 */
package com.quabevia.hula.protocol.pojo;

public class BusinessPojo {
	public int adid;
	public String icon;
	public String top_flag;
	public String url;
	public int money;
}
