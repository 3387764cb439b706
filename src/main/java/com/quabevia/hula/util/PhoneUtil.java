/*
 * Normalizes and classifies phone numbers. filterNumber is the shared first step: it strips
 * country code, dial prefixes and separators, and returns digits only or null. getAreaNumber,
 * getMobile7 and getDevicePhone build on its output with pattern checks. The other methods insert
 * display spaces, test against mobile and landline patterns, or look the number up in stored
 * carrier strings.
 */
package com.quabevia.hula.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.quabevia.framework.app.AppConfigure;
import com.quabevia.hula.app.OtherConfApp;

public class PhoneUtil {

    /**
     * null becomes an empty string, and three or fewer characters are returned unchanged.
     * 01012345678 gives 010 12345678, and a number starting 0571 gets a space after four
     * characters. 13812345678 gives 138 1234 5678, because the second insert at index 8 counts the
     * first space.
     */
    public static String phoneSubsection(String phone){
        if (phone==null){
            phone="";
        }else {
            StringBuilder sb=new StringBuilder(phone);
            int length=phone.length();
            if (length>3){
                if (phone.substring(0,2).matches("^0[1,2]$")){//0开头的两位号码
                    phone=sb.insert(3," ").toString();
                }else  if (phone.substring(0,2).matches("^0[3-9]$")){//0开头的三位号码
                    phone=sb.insert(4," ").toString();
                }else  if (phone.substring(0,2).matches("^1[3-8]$")) {//手机号
                    if (length>7){
                        phone=sb.insert(3," ").insert(8," ").toString();
                    }else {
                        phone=sb.insert(3," ").toString();
                    }
                }
            }
        }
        return phone;
    }

    public static boolean checkPhone(String phone){
        // Accepts 10089, an 11-digit mobile, a 10 to 12 digit number with area code, or a 7 to 8
        // digit local number starting with 2 to 9.
        return "10089".equals(phone)||isMobilePhone(phone)||isLocalPhone(phone)||phone.matches("[2-9]\\d{6,7}");
    }
    public static boolean isMobilePhone(String phone){
        // 11 digits: a 1, then 3, 4, 5, 7 or 8, then nine more digits.
        return "10089".equals(phone)||!TextUtils.isEmpty(phone)&&phone.matches("^1[34578]\\d{9}$");
    }

    public static boolean isLocalPhone(String phone){
        // A 0, then 1 to 9, then 8 to 10 more digits, for 10 to 12 digits in all.
        return "10089".equals(phone)||!TextUtils.isEmpty(phone)&&(phone.matches("^0[1-9]\\d{8,10}"));
    }

    /**
     * Steps run in order. A leading 86 is dropped only when the string holds more than 10 digits,
     * so 8613812345678 becomes 13812345678 while 86123456 stays. Then 12593 or 17951 prefixes,
     * +86, tel:, dashes, spaces and percent codes are removed.
     */
    public static String filterNumber(String s) {
        if (s != null) {
            // 86 是国家码时其后至少还有9位数字,本地号码也可能以86开头
            if (s.startsWith("86") && s.replaceAll("\\D", "").length() > 10)
                s = s.substring(2);
            if (s.startsWith("12593"))
                s = s.substring(5);
            if (s.startsWith("17951"))
                s = s.substring(5);
            s = s.replace("+86", "");
            s = s.replace("tel:", "");
            s = s.replaceAll("-", "");
            s = s.replaceAll(" ", "");
            // %20 is removed before a bare %, so it does not leave a stray 20.
            s = s.replaceAll("%20", "");
            s = s.replaceAll("%", "");
            String regex0="^01[34578]\\d+";
            // A 0 in front of a mobile prefix is dropped: 013812345678 becomes 13812345678.
            if (s.matches(regex0))
                s = s.substring(1);
            String regex = "\\d+";
            // Anything other than one or more digits returns null, including an empty result.
            if (!s.matches(regex))
                s = null;
        } else {
            s = null;
        }
        return s;
    }

    /**
     * After filtering, a second digit of 0 to 2 gives a two-digit area code: 01012345678 gives 10.
     * Otherwise the code has three digits: 057112345678 gives 571. A bare 057 gives null.
     */
    public static String getAreaNumber(String number) {
        String phoneNumber = number;
        if (phoneNumber != null) {
            phoneNumber = filterNumber(phoneNumber);
            if (phoneNumber != null) {
                String regex = "^0[0-9]{2,3}\\d*";
                if (phoneNumber.matches(regex)) {
                    if (phoneNumber.charAt(1) <= '2') {
                        phoneNumber = phoneNumber.substring(1, 3);
                    } else if (phoneNumber.length() > 3) {
                        phoneNumber = phoneNumber.substring(1, 4);
                    } else {
                        phoneNumber = null;
                    }
                } else {
                    phoneNumber = null;
                }
            }

        }

        return phoneNumber;
    }

    public static String getMobile7(String number) {
        String phoneNumber = number;
        if (phoneNumber != null) {
            phoneNumber = filterNumber(phoneNumber);
            if (phoneNumber != null) {
                if (phoneNumber.length() >= 7) {
                    String regex = "^1[34578]\\d+";
                    String regex0 = "^01[34578]\\d+";
                    if (phoneNumber.matches(regex)) {
                        // Returns the first seven digits: +86 138-1234-5678 filters to 13812345678
                        // and gives 1381234.
                        phoneNumber = phoneNumber.substring(0, 7);
                    } else if (phoneNumber.matches(regex0)) {
                        phoneNumber = phoneNumber.substring(1, 8);
                    } else {
                        phoneNumber = null;
                    }
                } else {
                    phoneNumber = null;
                }
            }

        }

        return phoneNumber;
    }

    /**
     * Does no filtering. Only an exact 11-digit mobile passes, or 12 digits with a leading 0,
     * which is dropped.
     */
    public static String getMobile(String number) {
        String phoneNumber = number;
        if (phoneNumber != null) {
            String regex = "^1[34578]\\d{9}$";
            String regex0 = "^01[34578]\\d{9}$";
            if (phoneNumber.matches(regex)) {
                // 已是11位手机号，保持不变
            } else if (phoneNumber.matches(regex0)) {
                phoneNumber = phoneNumber.substring(1);
            } else {
                phoneNumber = null;
            }
        }

        return phoneNumber;
    }
    public static String getDevicePhone(){
        TelephonyManager tm =(TelephonyManager) AppConfigure.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
        // The line number may be null or empty, and both filter to null. Anything that is not an
        // exact mobile after filtering also gives null.
        String devicePhone =tm.getLine1Number();
        devicePhone = PhoneUtil.filterNumber(devicePhone);
        devicePhone = PhoneUtil.getMobile(devicePhone);// 设备号码,过滤86,空格,-
        if (devicePhone == null) {
            devicePhone = null;
        }
        return devicePhone;
    }

    /**
     * 判断是哪类的号段
     *
     * @param phone 号码
     * @return unknow-- 未知
     */
    public static String checkISP(String phone) {
        String CU = OtherConfApp.getCU(AppConfigure.getAppContext());
        String CT = OtherConfApp.getCT(AppConfigure.getAppContext());
        String CMCC = OtherConfApp.getCMCC(AppConfigure.getAppContext());
        // Searches for the number as a substring of each stored string, in the order cu, ct, cmcc,
        // and the first hit wins. An empty number is found at index 0 and returns cu.
        int a = CU.indexOf(phone);
        int b = CT.indexOf(phone);
        int c = CMCC.indexOf(phone);
        String detial = "unknow";
        if (a >= 0) {
            detial = "cu";
        } else if (b >= 0) {
            detial = "ct";
        } else if (c >= 0) {
            detial = "cmcc";
        }
        return detial;

    }

}
