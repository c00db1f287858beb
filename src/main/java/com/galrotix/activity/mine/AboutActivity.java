/*
 * Static about screen: it sets its layout and title and has no data to load.
 */
package com.galrotix.activity.mine;

import android.os.Bundle;

import com.galrotix.R;
import com.galrotix.activity.base.BaseActivity;

/**
 * 关于我们
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_layout);
        initializeNavigation();
        initializeView();
        initializeData();
    }

    @Override
    protected void initializeView() {
        nav_title.setText("关于我们");
    }

    /**
     * Left empty because there is nothing to load; it exists only to meet BaseActivity's abstract
     * contract.
     */
    @Override
    protected void initializeData() {
    }
}
