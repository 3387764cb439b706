package com.quabevia.hula.util;

public class PinYinUtil {

    /**
     * Section letter of a contact: the first letter upper-cased, or '#' for anything else
     * (null, empty, digits, symbols).
     */
    public static char getAlpha(String letter) {
        if (letter == null || letter.length() == 0) {
            return Constant.CH_JIN;
        }
        char c = Character.toUpperCase(letter.charAt(0));
        if (c >= 'A' && c <= 'Z') {
            return c;
        }
        return Constant.CH_JIN;
    }
}
