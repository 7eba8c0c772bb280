/*
 * Parses an API error body into its code and message with Gson.
 */
package com.talvavik.stroboscopiccard.global;

import com.google.gson.Gson;

/**
 * 接口错误信息 {"code":400,"message":"..."}
 */

public class ErrorMessage {

    private int code;
    private String message;

    /**
     * Builds a new Gson on each call. A null or empty json gives null, and malformed json throws
     * JsonSyntaxException.
     */
    public static ErrorMessage getClass(String json) {
        return new Gson().fromJson(json, ErrorMessage.class);
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
