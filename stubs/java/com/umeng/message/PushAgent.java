package com.umeng.message;

import android.content.Context;

/**
 * Stand-in for Umeng push's PushAgent. There is no push server here: nothing registers,
 * so the register callback is never called and no alias exists to remove.
 */
public class PushAgent {

    private static PushAgent instance;

    private PushAgent() {
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public void onAppStart() {
    }

    public void enable(IUmengRegisterCallback callback) {
    }

    /**
     * @return 是否删除了别名；没有推送服务器，别名从未添加，故为 false
     */
    public boolean removeAlias(String alias, String aliasType) {
        return false;
    }
}
