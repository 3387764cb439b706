/*
 * Loads the native library zxt when the class initializes and exposes three static string getters
 * implemented in that library.
 */
package com.quabevia.hula.util;

public class NativeHelper {

    static{
        try {
            System.loadLibrary("zxt");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    static public native String getStr0();
    static public native String getStr1();
    static public native String getStr2();
}
