/*
 * Shows a photo selection screen whose grid view is bound from the layout. initializeData is
 * empty, so the grid gets no adapter or items here.
 */
package com.galrotix.activity.question;

import android.os.Bundle;
import android.widget.GridView;

import com.galrotix.R;
import com.galrotix.activity.base.BaseActivity;
import com.galrotix.utils.ViewHolder;

/**
 * 照片选择界面
 */
public class SelectPhotoActivity extends BaseActivity{

    private GridView gv_photo_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_photo_layout);

        initializeView();
        initializeData();
    }

    @Override
    protected void initializeView() {
        gv_photo_view = ViewHolder.init(this,R.id.gv_photo_view);
    }

    @Override
    protected void initializeData() {

    }
}
