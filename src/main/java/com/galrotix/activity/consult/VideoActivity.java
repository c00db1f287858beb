/*
 * Launches the Qupai recording page from a single button and handles its result. onClick builds
 * session settings from Constants, initialises recording, opens the record page with request code
 * 10001, and marks the first-use guide as seen. When the record page returns RESULT_OK,
 * onActivityResult reads the output through RecordResult and moves the video and its first
 * thumbnail to fixed paths from Constants.
 */
package com.galrotix.activity.consult;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.callback.FailureCallback;
import com.duanqu.qupai.engine.session.VideoSessionCreateInfo;
import com.duanqu.qupai.sdk.android.QupaiService;
import com.duanqu.qupai.sdk.utils.AppGlobalSetting;
import com.google.common.io.Files;
import com.galrotix.R;
import com.galrotix.activity.base.BaseActivity;
import com.galrotix.common.Constants;
import com.galrotix.utils.ViewHolder;

import java.io.File;
import java.io.IOException;

public class VideoActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "RecommendUsActivity";

    private Button btnPlay;

    private QupaiService qupaiService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_video);
        // The service is looked up once here. onClick checks it for null and shows a toast instead
        // of recording when it is missing.
        qupaiService = AlibabaSDK.getService(QupaiService.class);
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
        btnPlay = ViewHolder.init(this, R.id.btnPlay);
        btnPlay.setOnClickListener(this);
    }

    @Override
    protected void initializeData() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnPlay:
                if (qupaiService != null) {
                    VideoSessionCreateInfo info = new VideoSessionCreateInfo.Builder()
                            .setOutputDurationLimit(Constants.DEFAULT_DURATION_LIMIT)
                            .setOutputVideoBitrate(Constants.DEFAULT_BITRATE)
                            .setHasImporter(false)
                            .setWaterMarkPath(Constants.WATER_MARK_PATH)
                            .setWaterMarkPosition(1)
                            .setHasEditorPage(true)
                            .build();
                    qupaiService.initRecord(info);
                    AppGlobalSetting sp = new AppGlobalSetting(getApplicationContext());
                    // The guide flag defaults to true, so the guide is shown until the flag is
                    // saved as false just after the page opens. Every later tap passes false.
                    Boolean isGuideShow = sp.getBooleanGlobalItem("Qupai_has_video_exist_in_user_list_pref", true);
                    // Failures reported by the service are shown as a long toast with the message
                    // and the numeric code.
                    qupaiService.showRecordPage(activity, 10001, isGuideShow, new FailureCallback() {
                        @Override
                        public void onFailure(int code, String msg) {
                            Toast.makeText(activity, "onFailure:" + msg + "CODE" + code, Toast.LENGTH_LONG).show();
                        }
                    });
                    sp.saveGlobalConfigItem("Qupai_has_video_exist_in_user_list_pref", false);
                } else {
                    Toast.makeText(activity, "插件没有初始化，无法获取 QupaiService", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result codes other than these two fall through both branches and do nothing.
        if (resultCode == RESULT_OK) {// 录制成功
            RecordResult result = new RecordResult(data);
            String videoPath = result.getPath();
            String[] thum = result.getThumbnail();
            try {
                // The video is moved before the thumbnail. If the video move throws, the thumbnail
                // stays where the record page wrote it.
                Files.move(new File(videoPath), new File(Constants.VIDEOPATH));
                // Only the first entry of the thumbnail array is kept.
                Files.move(new File(thum[0]), new File(Constants.THUMBPATH));
            } catch (IOException e) {
                // A failure in either move shows the same toast, and the stack trace goes to the
                // log.
                Toast.makeText(this, "拷贝失败", Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
        } else if (resultCode == RESULT_CANCELED) {// 返回
            Toast.makeText(activity, "RESULT_CANCELED", Toast.LENGTH_LONG).show();
        }
    }

}
