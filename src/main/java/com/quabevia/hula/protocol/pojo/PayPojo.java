/*
 * Payment reply model: order ids and result fields, a nested PayData block of app, nonce,
 * transaction and signature fields, and the payDataJson, acctId, privateKey and sellerId strings.
 */
package com.quabevia.hula.protocol.pojo;

public class PayPojo extends BasePojo {

	public String pay_res;

	public String callback;

	public String orderid;

	public String yx_orderid;

	public PayData pay_data;

	public String payDataJson;

	public String acctId;

	public String privateKey;

	public String sellerId;

	public static class PayData {
		public String appid;

		public String mch_id;

		public String nonce_str;

		public String prepay_id;

		public String result_code;
		public String respCode;

		public String tn;

		public String charset;

		public String transType;

		public String version;

		public String signature;

		public String signMethod;

		public String trade_type;

		public String sign;
	}
}
