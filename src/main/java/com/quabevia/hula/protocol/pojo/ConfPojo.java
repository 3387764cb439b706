/*
 * Configuration reply model: a Data block of contact, link, prefix and SIP settings, lists of
 * Goods and FlowGoods, and two blocks that share the DialTest shape.
 */
package com.quabevia.hula.protocol.pojo;

import java.util.ArrayList;

public class ConfPojo extends BasePojo {

	public Data data;

	public ArrayList<Goods> goods;

	public ArrayList<FlowGoods> flow_goods;

	public DialTest dial_test;

	/**
	 * dial_msg reuses the DialTest shape, so it also carries url, interval and timeout.
	 */
	public DialTest dial_msg;

	public static class DialTest {
		public String url;
		/**
		 * interval and timeout arrive as strings, so they must be parsed before being used as
		 * numbers.
		 */
		public String interval;
		public String timeout;
	}

	public static class FlowGoods {
		public String goodsid;
		public String name;
		public String isp;
		public String des;
		public double price;
		public String paytype;
	}

	public static class Goods {
		/**
		 * Goods prices are whole longs here, while FlowGoods uses a double price.
		 */
		public long goodsid;
		public long price;
		public String name;
		public String des;
	}

	public static class Data {
		public String direct_dial;

		public String cs_phone;

		public String cs_qq;

		public String web_store;

		public String www;

		public String wap;

		public String invite_url;

		public String copyright;

		public String company;

		public String sms_invite;

		public String explain_url;

		public String msg;

		public String show_prefix;

		public String hide_prefix;

		public String p2p_prefix;

		public String wifitoggle;

		public String sip_proxy;

		public String sip_proxy_bk;

		public String sip_protocol;

		public String sip_realm;

		public int sip_exiire;

		public int sip_port;

	}
}
