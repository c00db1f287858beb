package com.taobao.dp.b;

/**
 * Stand-in for an obfuscated class of the com.taobao.dp SDK: the HTTP answer callback that f implements.
 */
interface i {

    void a(com.taobao.dp.bean.c httpResp);
}
