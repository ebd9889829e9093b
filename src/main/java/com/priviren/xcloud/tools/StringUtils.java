package com.priviren.xcloud.tools;

import java.util.regex.Pattern;

public class StringUtils {

    private static final Pattern EMAIL = Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");

    /**
     * 判断字符串是否为邮箱
     */
    public static boolean EmailFormat(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }

    /**
     * Cuts the text to maxLen characters and marks the cut with "...".
     */
    public static String cutString(String str, int maxLen) {
        if (str == null || str.length() <= maxLen) {
            return str;
        }
        return str.substring(0, maxLen) + "...";
    }

    /**
     * True when every character is ASCII.
     */
    public static boolean isEnglish(String str) {
        return str != null && str.matches("\\p{ASCII}*");
    }
}
