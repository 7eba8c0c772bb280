/*
 * Static checks that a string is all digits or has email form; a null string yields false from
 * both.
 */
package com.talvavik.stroboscopiccard.lib.util;

import java.util.regex.Pattern;

/**
 * 文本校验工具类
 */

public class TextUtil {

    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    private TextUtil() {
    }

    /**
     * 是否全部为数字
     */
    public static boolean isDigit(String str) {
        return str != null && str.matches("\\d+");
    }

    /**
     * 是否为邮箱格式
     */
    public static boolean isEmail(String str) {
        return str != null && EMAIL.matcher(str).matches();
    }
}
