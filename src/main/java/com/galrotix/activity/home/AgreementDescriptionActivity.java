/*
 * Shows the user-agreement screen: a fixed layout with the base navigation bar. Its title is set
 * in initializeView, which must run after initializeNavigation. No data is loaded.
 */
package com.galrotix.activity.home;

import android.os.Bundle;

import com.galrotix.R;
import com.galrotix.activity.base.BaseActivity;

public class AgreementDescriptionActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.agreement_description_layout);
        initializeNavigation();
        initializeView();
        initializeData();
    }

    @Override
    protected void initializeView() {
        nav_title.setText("彩虹儿科用户使用协议");
    }

    @Override
    protected void initializeData() {

    }
}
