/*
 * Search reply whose users list reuses the Serializable UserInfo model.
 */
package com.quabevia.hula.protocol.pojo;

import java.util.ArrayList;

public class FindPojo extends BasePojo {
	public ArrayList<UserInfo> users;
}
