/*
 * Shows the static activity_mine_fma screen with only its navigation title set, and adds no views,
 * data or click handling of its own.
 */
package com.galrotix.activity.mine;

import android.os.Bundle;
import android.view.View;

import com.galrotix.R;
import com.galrotix.activity.base.BaseActivity;

public class FActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "RecommendUsActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_fma);
        initializeNavigation();
        initializeView();
        initializeData();
    }

    @Override
    protected void initializeNavigation() {
        super.initializeNavigation();
        nav_title.setText("推荐我们");
    }

    @Override
    protected void initializeView() {

    }

    @Override
    protected void initializeData() {

    }

    @Override
    public void onClick(View v) {
        // No view ids are handled, so any click routed here does nothing.
        switch (v.getId()) {
        }
    }
}
