/*
 * Conference reply: an event string and a member list, each member with member, join and metu
 * strings.
 */
package com.quabevia.hula.protocol.pojo;

import java.util.ArrayList;

public class ConferencePojo extends BasePojo {

	public String event;
	public ArrayList<Member> member;

	public static class Member {
		public String member;
		public String join;
		public String metu;
	}
}
