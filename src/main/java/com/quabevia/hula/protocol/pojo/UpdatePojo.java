/*
 * Update reply; Data holds down_url, forced_flag, version and tips, all as strings.
 */
package com.quabevia.hula.protocol.pojo;

public class UpdatePojo extends BasePojo {
	public Data data;

	public static class Data {
		public String down_url;

		public String forced_flag;

		public String version;

		public String tips;
	}

}
