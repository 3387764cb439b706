package com.quabevia.hula.data;

/**
 * 账户类
 */
public class AccountInfo {

}
