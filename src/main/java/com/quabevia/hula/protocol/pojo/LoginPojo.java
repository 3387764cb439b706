/*
 * Login reply that adds phone, uid and vcode to the status fields.
 */
package com.quabevia.hula.protocol.pojo;

public class LoginPojo extends BasePojo {
	public String phone;

	public String uid;

	public String vcode;
}
