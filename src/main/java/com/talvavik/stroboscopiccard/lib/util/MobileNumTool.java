/*
 * Checks that a string is an 11-digit number starting with 1 whose second digit is 3 to 9.
 */
package com.talvavik.stroboscopiccard.lib.util;

/**
 * 手机号校验工具类
 */

public class MobileNumTool {

    private MobileNumTool() {
    }

    /**
     * 是否为大陆手机号：1开头的11位数字，第二位3-9
     */
    public static boolean isPhoneLegal(String phone) {
        return phone != null && phone.matches("^1[3-9]\\d{9}$");
    }
}
