/*
 * Shared reply status and message; code stays 404 when the parsed JSON omits it.
 */
package com.quabevia.hula.protocol.pojo;

public class BasePojo {
	public int code = 404;
	public String msg;
}
