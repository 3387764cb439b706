/*
 * Names of the app's storage root and its subdirectories, used as folder names and directory type
 * keys.
 */
package com.quabevia.hula.app;

public class YXDirType {
    public static final String root = "zx";
    public static final String cache = "cache";
    public static final String image = "image";
    public static final String image_thumb = "thumb";
    public static final String log = "log";
    public static final String crash = "crash";
}
