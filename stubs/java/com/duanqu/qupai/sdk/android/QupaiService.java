package com.duanqu.qupai.sdk.android;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.sdk.android.callback.FailureCallback;
import com.duanqu.qupai.engine.session.VideoSessionCreateInfo;

import java.io.File;

/**
 * Stand-in for Qupai's QupaiService. A recorder is a device: showRecordPage opens a record page for result
 * (action ACTION_RECORD), and the caller's onActivityResult gets whatever the host hands back
 * (a Bundle "qupai.edit.result" holding "path" and String[] "thumbnail").
 */
public class QupaiService {

    public static final String ACTION_RECORD = "com.duanqu.qupai.RECORD";
    private static final String RESULT_KEY = "qupai.edit.result";

    private VideoSessionCreateInfo sessionInfo;

    public void initRecord(VideoSessionCreateInfo info) {
        sessionInfo = info;
    }

    public void showRecordPage(Activity activity, int requestCode, boolean isGuideShow, FailureCallback failureCallback) {
        Intent intent = new Intent(ACTION_RECORD);
        intent.putExtra("guide", isGuideShow);
        if (sessionInfo != null) {
            intent.putExtra("duration_limit", sessionInfo.getOutputDurationLimit());
            intent.putExtra("bitrate", sessionInfo.getOutputVideoBitrate());
        }
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            failureCallback.onFailure(-1, "没有录制页面");
        }
    }

    /**
     * 删除录制留下的文件（已被调用方移走的不再存在）
     */
    public void deleteDraft(Context context, Intent data) {
        Bundle result = data == null ? null : data.getBundleExtra(RESULT_KEY);
        if (result == null) {
            return;
        }
        if (result.getString("path") != null) {
            new File(result.getString("path")).delete();
        }
        String[] thumbnails = result.getStringArray("thumbnail");
        if (thumbnails != null) {
            for (String thumbnail : thumbnails) {
                new File(thumbnail).delete();
            }
        }
    }
}
