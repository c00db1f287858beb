package com.taobao.dp.b;

/**
 * Stand-in for an obfuscated class of the com.taobao.dp SDK: the type of c.j, told when initialisation ends.
 */
interface h {

    void onInitFinished(c client, int status);
}
