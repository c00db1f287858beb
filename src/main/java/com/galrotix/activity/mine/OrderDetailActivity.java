/*
 * Shows one appointment's details, chosen by the appointmentId intent extra. When the network is
 * up, onCreate binds the views and posts the id with the access token. The answer's result is
 * parsed into orderModel, and only then is initializeData called to fill the views. A request
 * error, a state other than 1, or no network leaves the views unfilled. The meeting section is
 * filled only when the appointment has a meeting date.
 */
package com.galrotix.activity.mine;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galrotix.R;
import com.galrotix.activity.base.BaseActivity;
import com.galrotix.bean.OrderModel;
import com.galrotix.https.HttpListener;
import com.galrotix.https.VolleyUtil;
import com.galrotix.utils.NetUtil;
import com.galrotix.utils.ViewHolder;
import com.galrotix.views.image.HttpImageView;

import java.util.HashMap;

public class OrderDetailActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "RecommendUsActivity";
    private TextView tvDoctorName;
    private HttpImageView iv_logo;
    private TextView tvOrderTime;
    private TextView tvOrderDate;
    private TextView tvContent;
    private TextView tvUpdateTime;
    private HttpImageView iv_meet_avar;
    private TextView tvDoctor;
    private TextView tvMeetTime;
    private TextView tvMeetDate;
    private TextView tvMettingRecord;
    private TextView tvMettingUpdateTime;
    private String appointmentId;
    private OrderModel orderModel;
    private LinearLayout llMeetInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_order_detail);
        // Set by OrderListActivity from the tapped row's id.
        appointmentId = getIntent().getStringExtra("appointmentId");
        initializeNavigation();
        // initializeData is not called here because orderModel stays null until the detail request
        // answers.
        initializeView();
    }

    @Override
    protected void initializeNavigation() {
        super.initializeNavigation();
        nav_title.setText("预约详情");
    }

    @Override
    protected void initializeView() {
        tvDoctorName = ViewHolder.init(this, R.id.tvDoctorName);
        iv_logo = ViewHolder.init(this, R.id.iv_logo);
        tvOrderTime = ViewHolder.init(this, R.id.tvOrderTime);
        tvOrderDate = ViewHolder.init(this, R.id.tvOrderDate);
        tvContent = ViewHolder.init(this, R.id.tvContent);
        tvUpdateTime = ViewHolder.init(this, R.id.tvUpdateTime);
        iv_meet_avar = ViewHolder.init(this, R.id.iv_meet_avar);
        tvDoctor = ViewHolder.init(this, R.id.tvDoctor);
        tvMeetTime = ViewHolder.init(this, R.id.tvMeetTime);
        tvMeetDate = ViewHolder.init(this, R.id.tvMeetDate);
        tvMettingRecord = ViewHolder.init(this, R.id.tvMettingRecord);
        tvMettingUpdateTime = ViewHolder.init(this, R.id.tvMettingUpdateTime);
        llMeetInfo = ViewHolder.init(this, R.id.llMeetInfo);
        if (NetUtil.isNetworkAvailable((Activity) context)) {
            requestOrderDetailData(dataManager.readTempData("access_token"), appointmentId);
        } else {
            dataManager.showToast(R.string.NoSignalException);
        }
    }

    @Override
    protected void initializeData() {
        // Reached only from the state-1 response, so orderModel is set by the time this runs.
        tvDoctorName.setText("示例医疗-" + orderModel.getDoctorName());
        tvContent.setText(orderModel.getContent());
        tvUpdateTime.setText(orderModel.getCreateDate());
        // The image loads only when the doctor image name is non-empty, and the same name is
        // reused for the meeting avatar below.
        if (!TextUtils.isEmpty(orderModel.getDoctorImage())) {
            iv_logo.loadHttpImage("http://www.service-host.example/file/accessImg.api?accessName=" + orderModel.getDoctorImage());
        }
        if (!TextUtils.isEmpty(orderModel.getAppointmentDate())) {
            // Expects a date part and a time part separated by a space, with at least five
            // characters of time. A value ending in " 09:30:00" shows 09:30 as the time and the
            // part before the space as the date.
            String[] times = orderModel.getAppointmentDate().split(" ");
            tvOrderTime.setText(times[1].substring(0, 5));
            tvOrderDate.setText(times[0]);
        }

        // With no meeting date, the meeting block is hidden and the record text shows the 暂无会议记录
        // placeholder. Otherwise the doctor image, name, meeting time and record fill it.
        if (TextUtils.isEmpty(orderModel.getMettingDate())) {
            llMeetInfo.setVisibility(View.GONE);
            tvMettingRecord.setText("暂无会议记录");
        } else {
            if (!TextUtils.isEmpty(orderModel.getDoctorImage())) {
                iv_meet_avar.loadHttpImage("http://www.service-host.example/file/accessImg.api?accessName=" + orderModel.getDoctorImage());
            }
            tvDoctor.setText("示例医疗-" + orderModel.getDoctorName());
            if (!TextUtils.isEmpty(orderModel.getMettingDate())) {
                String[] times = orderModel.getMettingDate().split(" ");
                tvMeetTime.setText(times[1].substring(0, 5));
                tvMeetDate.setText(times[0]);
            }

            tvMettingRecord.setText(orderModel.getMettingRecord());
            tvMettingUpdateTime.setText(orderModel.getMettingRecordDate());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    private void requestOrderDetailData(String accessToken, String appointmentId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("accessToken", accessToken);
        params.put("appointmentId", appointmentId);
        VolleyUtil.getIntance().httpPost(context, "https://www.service-host.example/api/context/appointmentDetail.api", params,
                new HttpListener() {
                    @Override
                    public void onResponseJson(JSONObject response) {
                        super.onResponseJson(response);
                        // Only state 1 fills the screen; other states and errors show nothing to
                        // the user.
                        if (response.getIntValue("state") == 1) {
                            orderModel = JSON.parseObject(response.getString("result"), OrderModel.class);
                            initializeData();
                        }
                    }

                    @Override
                    public void onError(String error) {
                        super.onError(error);
                    }
                }, false);
    }
}
