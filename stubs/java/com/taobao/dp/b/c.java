package com.taobao.dp.b;

/**
 * Stand-in for an obfuscated class of the com.taobao.dp SDK: the client that f reports to (the members f uses).
 */
abstract class c {

    a e;
    String f_2;
    String g_3;
    String i;
    h j;

    abstract void b(String key, String uuid, String value);

    abstract void c(String value);
}
