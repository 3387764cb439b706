package com.quabevia.hula.protocol.pojo;

/**
 * 跳转选项
 */
public class SkipPojo {

	/**
	 * class类名
	 */
	public String classname;

	/**
	 * 是否跳转
	 */
	public String flag;
}
