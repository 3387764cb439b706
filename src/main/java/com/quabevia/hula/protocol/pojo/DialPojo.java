/*
 * Dial reply that adds only the callid to the shared status fields.
 */
package com.quabevia.hula.protocol.pojo;

public class DialPojo extends BasePojo {
	public String callid;
}
