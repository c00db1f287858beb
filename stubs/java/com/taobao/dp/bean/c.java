package com.taobao.dp.bean;

/**
 * Stand-in for an obfuscated class of the com.taobao.dp SDK: an HTTP answer, a() the status and b() the body.
 */
public class c {

    private final int status;
    private final String body;

    public c(int status, String body) {
        this.status = status;
        this.body = body;
    }

    public int a() {
        return status;
    }

    public String b() {
        return body;
    }
}
