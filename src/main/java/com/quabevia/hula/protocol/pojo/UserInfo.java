/*
 * Serializable user record (uid, nickname, phone, pwd, pic) held in the FindPojo and QueryUserPojo
 * lists.
 */
package com.quabevia.hula.protocol.pojo;

import java.io.Serializable;

/**
 * 用户信息
 */
public class UserInfo implements Serializable{
	private static final long serialVersionUID = 1L;

	public String uid;

	public String nickname;

	public String phone;

	public String pwd;

	public String pic;
}
