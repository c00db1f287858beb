package com.alibaba.sdk.android;

import com.duanqu.qupai.sdk.android.QupaiService;

/**
 * Stand-in for the Alibaba SDK's AlibabaSDK: the only service it hands out is the Qupai recorder (QupaiService).
 */
public class AlibabaSDK {

    private static final QupaiService qupaiService = new QupaiService();

    public static <T> T getService(Class<T> serviceClass) {
        if (serviceClass == QupaiService.class) {
            return serviceClass.cast(qupaiService);
        }
        return null;
    }
}
