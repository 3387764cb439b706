/*
 * Registration reply that adds only the uid to the status fields.
 */
package com.quabevia.hula.protocol.pojo;

public class RegUidPojo extends BasePojo {
	public String uid;
}
