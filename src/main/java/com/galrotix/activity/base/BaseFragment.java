/*
 * Base for fragments. onCreate keeps the host activity as context and gets the DataManager from
 * it. Unlike BaseActivity, the navigation views are looked up inside a view that the caller passes
 * in, and no listener is set on nav_left.
 */
package com.galrotix.activity.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.galrotix.R;
import com.galrotix.common.DataManager;
import com.galrotix.utils.ViewHolder;

/**
 * Fragment基类：标题栏、上下文与数据管理
 */
public class BaseFragment extends Fragment {

    protected Context context;
    protected DataManager dataManager;

    protected TextView nav_left;
    protected TextView nav_title;
    protected TextView nav_right;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment is attached before its onCreate runs, so getActivity returns the host here.
        context = getActivity();
        dataManager = DataManager.getInstance(context);
    }

    /**
     * Pass the fragment's inflated root view, because the nav views are searched for only inside
     * it.
     */
    protected void initializeNavigation(View frame_view) {
        nav_left = ViewHolder.init(frame_view, R.id.nav_left);
        nav_title = ViewHolder.init(frame_view, R.id.nav_title);
        nav_right = ViewHolder.init(frame_view, R.id.nav_right);
    }

    public void openActivity(Class<?> cls) {
        startActivity(new Intent(getActivity(), cls));
    }
}
