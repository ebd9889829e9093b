package com.priviren.xcloud.tools;

import org.apache.commons.codec.digest.Md5Crypt;

import java.nio.charset.StandardCharsets;

/**
 * MD5-crypt: crypt("pwd", "xcloud") gives "$1$xcloud$" followed by the hash.
 */
public class PasswordEncoder {

    public static String crypt(String password, String salt) {
        return Md5Crypt.md5Crypt(password.getBytes(StandardCharsets.UTF_8), "$1$" + salt);
    }
}
