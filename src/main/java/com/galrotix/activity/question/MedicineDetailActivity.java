/*
 * Shows a medicine's image, name and description, all taken from the launching intent's extras.
 * initializeView binds the views before initializeData fills them, so that order in onCreate is
 * required.
 */
package com.galrotix.activity.question;

import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galrotix.R;
import com.galrotix.activity.base.BaseActivity;
import com.galrotix.utils.UnicodeUtil;
import com.galrotix.utils.ViewHolder;
import com.galrotix.views.image.HttpImageView;

public class MedicineDetailActivity extends BaseActivity{

    private TextView tv_name,tv_description;
    private HttpImageView iv_medicine_image;
    private FrameLayout view_loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.medicine_detail_layout);
        initializeNavigation();
        initializeView();
        initializeData();
    }

    @Override
    protected void initializeNavigation() {
        super.initializeNavigation();
        nav_title.setText("药品详情");
    }

    @Override
    protected void initializeView() {
        tv_name = ViewHolder.init(this,R.id.tv_name);
        tv_description = ViewHolder.init(this,R.id.tv_description);
        iv_medicine_image = ViewHolder.init(this,R.id.iv_medicine_image);
        view_loading = ViewHolder.init(this,R.id.view_loading);
    }

    @Override
    protected void initializeData() {
        // The image_url extra is appended as the accessName query value of the image service
        // address and then loaded by HttpImageView. The name and description extras are
        // unicode-decoded for display.
        iv_medicine_image.loadHttpImage("http://www.qa-health.example/file/accessImg.api?accessName=" + getIntent().getExtras().getString("image_url"));
        tv_name.setText("锦囊名称：" + UnicodeUtil.decodeString(getIntent().getExtras().getString("name")));
        tv_description.setText(UnicodeUtil.decodeString(getIntent().getExtras().getString("description")));
    }
}
