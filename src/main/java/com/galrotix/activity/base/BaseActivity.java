/*
 * Base for screens. onCreate stores this activity as context and activity and gets the
 * DataManager. Subclasses then call setContentView, initializeNavigation, initializeView and
 * initializeData, in that order. The nav fields stay null until initializeNavigation runs, so
 * setTitleName and any other use of them must come after it. The gotoActivity helpers start other
 * screens, with or without extras, and optionally for a result.
 */
package com.galrotix.activity.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galrotix.R;
import com.galrotix.common.DataManager;
import com.galrotix.utils.ViewHolder;

/**
 * 界面基类：标题栏(nav_left 返回, nav_title, nav_right)、上下文与数据管理
 */
public abstract class BaseActivity extends Activity {

    protected Context context;
    protected Activity activity;
    protected DataManager dataManager;

    protected TextView nav_left;
    protected TextView nav_title;
    protected TextView nav_right;
    protected View view_loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // context and activity both refer to this screen. Subclasses cast context back to Activity
        // where a call needs one.
        context = this;
        activity = this;
        dataManager = DataManager.getInstance(this);
    }

    /**
     * 绑定标题栏，返回键默认关闭界面
     */
    protected void initializeNavigation() {
        // Looks these views up in the layout the subclass has already set, so that layout must
        // contain nav_left, nav_title and nav_right.
        nav_left = ViewHolder.init(this, R.id.nav_left);
        nav_title = ViewHolder.init(this, R.id.nav_title);
        nav_right = ViewHolder.init(this, R.id.nav_right);
        nav_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The left item finishes the screen the way Back does. A subclass can replace this
                // listener after calling this method.
                finish();
            }
        });
    }

    protected abstract void initializeView();

    protected abstract void initializeData();

    public void setTitleName(String title) {
        nav_title.setText(title);
    }

    public void gotoActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    public void gotoActivity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(this, cls);
        // Copies the bundle's entries into the intent. The target reads them from
        // getIntent().getExtras(), as AdvDetailActivity does with "url".
        intent.putExtras(bundle);
        startActivity(intent);
    }

    public void gotoActivityForResult(Class<?> cls, int requestCode) {
        startActivityForResult(new Intent(this, cls), requestCode);
    }

    public void gotoActivityForResult(Class<?> cls, Bundle bundle, int requestCode) {
        Intent intent = new Intent(this, cls);
        intent.putExtras(bundle);
        startActivityForResult(intent, requestCode);
    }
}
