/*
 * Result of a user request: a success flag, an int code, an optional str_user and an optional
 * error text.
 */
package com.fenmedor.wallpapers.hd.classes;

public class str_response {

    /**
     * A negative code that marks a network failure.
     */
    public static final int CODE_ERROR_INTERNET = -1;


    private str_user user;
    private boolean response;
    private int code;
    private String error;

    /**
     * The only constructor; user and error stay null.
     */
    public str_response(boolean response, int code) {
        this.response = response;
        this.code = code;

    }

    public boolean isResponse() {
        return response;
    }

    public int getCode() {
        return code;
    }

    public str_user getUser() {
        return user;
    }

    public String getError() {
        return error;
    }
}
