/*
 * Account reply; balance and the date fields are strings, and only left_day is an int.
 */
package com.quabevia.hula.protocol.pojo;

public class MoneyPojo extends BasePojo {
	public String balance;

	public String uid;

	public String exp_time;

	public String valid_date;

	public String calltime;

	public int left_day;

}
