/*
 * Shows one doctor's details and lets the user share them to WeChat. onCreate takes the doctor id
 * and name passed in by FamousDoctorActivity, creates a WeChat API handle and builds the views.
 * initializeView then sizes the avatar and sends the detail request. The response fills the text
 * fields, loads the avatar, and stores the parsed model and its id, which the share button reads
 * later. Sharing therefore does nothing until that response has succeeded.
 */
package com.galrotix.activity.mine;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.galrotix.R;
import com.galrotix.activity.base.BaseActivity;
import com.galrotix.bean.FamousDoctorDetailModel;
import com.galrotix.https.HttpListener;
import com.galrotix.https.VolleyUtil;
import com.galrotix.utils.DipUtil;
import com.galrotix.utils.ViewHolder;
import com.galrotix.views.ActionSheetDialog.ActionSheetDialog;
import com.galrotix.views.image.HttpImageView;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;

public class FamousDoctorDetailctivity extends BaseActivity implements View.OnClickListener {
    private String doctorName;

    private static final String TAG = "RecommendUsActivity";
    private HttpImageView iv_doctor_avar;
    private TextView tvPosition;
    private TextView tvHis;
    private TextView tvHostipal;
    private TextView tvOffice;
    private TextView tvMain;
    private TextView tvDoctor;
    private IWXAPI iwxapi;
    /**
     * Id taken from the detail response and passed to the share calls. It is separate from
     * famousDoctorID, which is the id the screen was opened with.
     */
    private String doctorID;
    /**
     * Stays null until a detail response with state 1 arrives; the share handler checks it before
     * building the sheet.
     */
    private FamousDoctorDetailModel famousDoctorDetailModel;
    private String famousDoctorID;
    private TextView tvName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_detail);
        famousDoctorID = getIntent().getStringExtra("doctor_id");
        doctorName = getIntent().getStringExtra("doctorName");
        // The handle is created once per screen and passed to both share items.
        iwxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        iwxapi.registerApp("YOUR_WECHAT_APP_ID");
        initializeNavigation();
        initializeView();
    }

    @Override
    protected void initializeNavigation() {
        super.initializeNavigation();
        nav_title.setText("专家详情");
        nav_right.setVisibility(View.VISIBLE);
        nav_right.setText("分享");
        nav_right.setTextColor(getResources().getColor(R.color.red));
        nav_right.setOnClickListener(this);
    }

    @Override
    protected void initializeView() {
        iv_doctor_avar = ViewHolder.init(this, R.id.iv_doctor_avar);
        tvPosition = ViewHolder.init(this, R.id.tvPosition);
        tvHis = ViewHolder.init(this, R.id.tvHis);
        tvHostipal = ViewHolder.init(this, R.id.tvHostipal);
        tvOffice = ViewHolder.init(this, R.id.tvOffice);
        tvMain = ViewHolder.init(this, R.id.tvMain);
        tvDoctor = ViewHolder.init(this, R.id.tvDoctor);
        tvName = ViewHolder.init(this, R.id.tvName);


        tvName.setText(doctorName);
        // Fixes the avatar at 200 by 200 dp, converted to pixels, with 10 dp above and below,
        // centred.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DipUtil.dipToPixels(200), DipUtil.dipToPixels(200));
        lp.setMargins(DipUtil.dipToPixels(0), DipUtil.dipToPixels(10), DipUtil.dipToPixels(0), DipUtil.dipToPixels(10));
        lp.gravity = Gravity.CENTER;
        iv_doctor_avar.setLayoutParams(lp);
        // The detail request is sent from here, which leaves initializeData with nothing to do.
        requestDoctorDetailData(dataManager.readTempData("access_token"), famousDoctorID);
    }

    @Override
    protected void initializeData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nav_right:
                // Nothing to share until the doctor's details have arrived.
                if (famousDoctorDetailModel == null) {
                    break;
                }
                new ActionSheetDialog(FamousDoctorDetailctivity.this)
                        .builder()
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .addSheetItem("分享到微信朋友圈", ActionSheetDialog.SheetItemColor.Blue,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        // The first argument is 1 for this moments item and 0 for
                                        // the friend item below. The title joins hospital name,
                                        // office name, doctor name and position with no separator,
                                        // and the history value is passed as the description.
                                        dataManager.wechatShareDoctor(1, iwxapi, doctorID, famousDoctorDetailModel.getHospital().getName() + famousDoctorDetailModel.getHospitalOffice().getName() + doctorName + famousDoctorDetailModel.getPosition(), famousDoctorDetailModel.getHistory());
                                    }
                                })
                        .addSheetItem("分享给微信好友", ActionSheetDialog.SheetItemColor.Blue,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        dataManager.wechatShareDoctor(0, iwxapi, doctorID, famousDoctorDetailModel.getHospital().getName() + famousDoctorDetailModel.getHospitalOffice().getName() + doctorName + famousDoctorDetailModel.getPosition(), famousDoctorDetailModel.getHistory());
                                    }
                                })
                        .show();
                break;
        }
    }

    /**
     * Posts the token and the doctor id. On state 1 it parses the result into
     * famousDoctorDetailModel and fills the screen; any other state or an error leaves the fields
     * as laid out and the model unset.
     */
    private void requestDoctorDetailData(String token, String doctorId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("accessToken", token);
        params.put("famousDoctorId", doctorId);

        VolleyUtil.getIntance().httpPost(context, "https://www.health-portal.example/api/context/famousDoctorDetail.api", params, new HttpListener() {
            @Override
            public void onResponseJson(JSONObject response) {
                super.onResponseJson(response);
                if (response.getIntValue("state") == 1) {
                    famousDoctorDetailModel = JSONObject.parseObject(response.getString("result"), FamousDoctorDetailModel.class);

                    tvPosition.setText(famousDoctorDetailModel.getPosition());
                    // History is shown as a count of years, so a value of 12 becomes "从医12年".
                    tvHis.setText("从医" + famousDoctorDetailModel.getHistory() + "年");
                    tvHostipal.setText(famousDoctorDetailModel.getHospital().getName());
                    tvOffice.setText(famousDoctorDetailModel.getHospitalOffice().getName());
                    tvMain.setText(famousDoctorDetailModel.getSpeciality());
                    tvDoctor.setText(famousDoctorDetailModel.getProfessionHistory());
                    // The image field is appended to the file access address as its accessName
                    // query value.
                    iv_doctor_avar.loadHttpImage("http://www.health-portal.example/file/accessImg.api?accessName=" + famousDoctorDetailModel.getImage());
                    // doctorID is set in the same callback as the model, so both are present once
                    // the share guard passes.
                    doctorID = famousDoctorDetailModel.getId();
                }
            }

            @Override
            public void onError(String error) {
                super.onError(error);
            }
        }, false);
    }

}
