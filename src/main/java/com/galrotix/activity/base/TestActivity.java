/*
 * Test screen that binds a text view, a navigation bar, a blur target image, a network image and a
 * frame layout from test_layout. It also creates a popup window that reports back through
 * customPopupWindowUpdate. Tapping the text view opens BaseListActivity, and any popup update runs
 * FastBlur.showBlur with viewBlur and frameView. onCreate runs only view setup.
 */
package com.galrotix.activity.base;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrotix.R;
import com.galrotix.utils.ViewHolder;
import com.galrotix.views.CustomPopupWindow;
import com.galrotix.views.blur.FastBlur;
import com.galrotix.views.image.HttpImageView;

public class TestActivity extends BaseActivity implements View.OnClickListener, CustomPopupWindow.ICustomPopupWindowUpdateCallback {
    private TextView view;
    private LinearLayout navView;
    private ImageView viewBlur;
    private HttpImageView networkImage;
    private RelativeLayout frameView;
	private CustomPopupWindow popupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_layout);
        initializeView();
    }

    @Override
    protected void initializeView() {
        view= ViewHolder.init(this, R.id.view);
        view.setOnClickListener(this);
        navView = ViewHolder.init(this, R.id.navView);
        viewBlur = ViewHolder.init(this, R.id.viewBlur);
        networkImage = ViewHolder.init(this, R.id.networkImage);
        frameView = ViewHolder.init(this, R.id.frameView);
        // The popup holds this activity as its update callback, so its updates arrive in
        // customPopupWindowUpdate.
        popupWindow=new CustomPopupWindow(this);
        popupWindow.setICustomPopupWindowUpdateCallback(this);
    }

    @Override
    protected void initializeData() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.view:
            // Opens the bare list base class, which has no layout of its own set.
            gotoActivity(BaseListActivity.class);
        	break;

        default:
            break;
        }
    }

	@Override
	public void customPopupWindowUpdate(int state) {
        // The state argument is ignored; every update blurs in the same way.
        FastBlur.showBlur(viewBlur, frameView, false);
	}

}
