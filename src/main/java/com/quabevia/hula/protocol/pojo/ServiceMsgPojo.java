/*
 * Service message reply: a list of typed entries and the lasttime string.
 */
package com.quabevia.hula.protocol.pojo;

import java.util.ArrayList;

public class ServiceMsgPojo extends BasePojo {
	public ArrayList<Data> service_msg;

	public String lasttime;

	public static class Data {
		public String type;
	}
}
