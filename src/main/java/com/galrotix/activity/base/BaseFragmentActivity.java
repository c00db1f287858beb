/*
 * Base for activities that host fragments. onCreate stores this activity as context and gets the
 * DataManager, as BaseActivity does, but it has no navigation bar or setup order.
 */
package com.galrotix.activity.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.galrotix.common.DataManager;

/**
 * 承载Fragment的界面基类
 */
public class BaseFragmentActivity extends FragmentActivity {

    protected Context context;
    protected DataManager dataManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        dataManager = DataManager.getInstance(this);
    }
}
