package com.fenmedor.wallpapers.hd.classes;

/**
 * Body of a successful HTTP reply as text; failed requests throw instead of returning one.
 */
public class str_http_response {

    private String body;

    public str_http_response(String body) {
        this.body = body;
    }

    public String getBody() {
        return body;
    }
}
