package com.taobao.dp.http;

/**
 * Stand-in for an obfuscated class of the com.taobao.dp SDK: holds the key (b) under which f stores the uuid.
 */
public class c {

    public static final String b = "uuid";
}
