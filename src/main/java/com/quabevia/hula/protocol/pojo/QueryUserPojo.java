/*
 * User query reply: the matching UserInfo entries plus the img_server string.
 */
package com.quabevia.hula.protocol.pojo;

import java.util.ArrayList;

public class QueryUserPojo extends BasePojo {
	public ArrayList<UserInfo> user;

	public String img_server;
}
