package com.priviren.xcloud.constant;

/**
 * Values of the account screens.
 */
public class UserConstant {
    /** E-mail suffixes offered while the user types an account name. */
    public static final String[] USER_NAME_TIP_ARRAYS = {"@qq.com", "@163.com", "@126.com",
            "@gmail.com", "@hotmail.com", "@outlook.com", "@sina.com", "@sohu.com", "@yahoo.com"};
}
