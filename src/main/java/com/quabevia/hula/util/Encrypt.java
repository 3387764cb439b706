/*
 * getMD5Str and rc4toHex both end in toHex. decry_RC4 parses hex back into bytes and runs the same
 * rc4 routine, which works because RC4 with one key is its own inverse. Each public method returns
 * an empty string instead of throwing for null or malformed input.
 */
package com.quabevia.hula.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * The encodings of the server protocol and the stored password: RC4 over UTF-8 bytes written as
 * lower-case hex, and MD5 as 32 lower-case hex digits.
 */
public class Encrypt {

    public static String getMD5Str(String str) {
        if (str == null) {
            return "";
        }
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            return toHex(md.digest(str.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return "";
        }
    }

    public static String rc4toHex(String data, String key) {
        if (data == null) {
            return "";
        }
        return toHex(rc4(data.getBytes(StandardCharsets.UTF_8), key));
    }

    public static String decry_RC4(String hex, String key) {
        // Every byte needs two hex digits, so an odd length cannot be valid; "abc" returns ""
        // here.
        if (hex == null || hex.length() % 2 != 0) {
            return "";
        }
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            // Character.digit accepts both upper- and lower-case hex and gives -1 for anything
            // else, which is checked just below.
            int hi = Character.digit(hex.charAt(2 * i), 16);
            int lo = Character.digit(hex.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) {
                return "";
            }
            // For example, "a3" gives hi 10 and lo 3, which makes byte 0xA3.
            data[i] = (byte) ((hi << 4) | lo);
        }
        return new String(rc4(data, key), StandardCharsets.UTF_8);
    }

    private static byte[] rc4(byte[] data, String key) {
        // With a null or empty key, the bytes pass through unchanged, so rc4toHex("hi", null)
        // gives "6869".
        byte[] k = key == null ? new byte[0] : key.getBytes(StandardCharsets.UTF_8);
        if (k.length == 0) {
            return data.clone();
        }
        int[] s = new int[256];
        for (int i = 0; i < 256; i++) {
            s[i] = i;
        }
        // Key scheduling: the key bytes, repeated as often as needed, drive 256 swaps of the
        // identity permutation.
        for (int i = 0, j = 0; i < 256; i++) {
            j = (j + s[i] + (k[i % k.length] & 0xff)) & 0xff;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
        }
        byte[] out = new byte[data.length];
        // Each output byte is the input XORed with the next keystream byte, so running the result
        // again with the same key restores the input.
        for (int n = 0, i = 0, j = 0; n < data.length; n++) {
            i = (i + 1) & 0xff;
            j = (j + s[i]) & 0xff;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
            out[n] = (byte) (data[n] ^ s[(s[i] + s[j]) & 0xff]);
        }
        return out;
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // The & 0xf on the high nibble drops the sign extension of negative bytes; 0xA3 gives
            // 'a' and then '3'.
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }
}
