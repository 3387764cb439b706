/*
 * Message reply holding a list of title and msg pairs.
 */
package com.quabevia.hula.protocol.pojo;

import java.util.ArrayList;

public class MsgPojo extends BasePojo {

	public ArrayList<Data> data;

	public static class Data {
		public String title;
		public String msg;
	}

}
