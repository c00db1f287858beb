package com.taobao.dp.b;

/**
 * Stand-in for an obfuscated class of the com.taobao.dp SDK: the type of c.e, told the uuid and three of c's values.
 */
interface a {

    void a(String uuid, String f, String g, String i);
}
