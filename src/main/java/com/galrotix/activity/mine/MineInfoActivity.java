/*
 * Shows and edits the signed-in user's profile (name, sex and a round head image) and handles
 * logout. Stored temp values fill the views and two fields, sexType and currentImageUrl. The
 * editor screens and the image upload then change those fields. Nothing is stored until the
 * confirm button posts all four values and the server answers with state 1. The head image path
 * runs through onActivityResult: an album or camera result, then cropping, then a background
 * multipart upload whose returned access name replaces currentImageUrl. Logout removes the push
 * alias in the background, wipes stored data except the user name, and reopens the login screen.
 */
package com.galrotix.activity.mine;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.galrotix.CommonApplication;
import com.galrotix.R;
import com.galrotix.activity.Login.ForgetActivity;
import com.galrotix.activity.Login.LoginActivity;
import com.galrotix.activity.HomeDrawerActivity;
import com.galrotix.activity.base.BaseActivity;
import com.galrotix.https.HttpListener;
import com.galrotix.https.VolleyUtil;
import com.galrotix.https.internet.HttpClient;
import com.galrotix.https.internet.PostParameter;
import com.galrotix.https.internet.SystemException;
import com.galrotix.utils.ImageCropUtil;
import com.galrotix.utils.LogUtil;
import com.galrotix.utils.NetUtil;
import com.galrotix.utils.StringUtil;
import com.galrotix.utils.ViewHolder;
import com.galrotix.views.ActionSheetDialog.AlertDialog;
import com.galrotix.views.image.HttpImageView;
import com.umeng.message.PushAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class MineInfoActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "MineActivity";
    private HttpImageView iv_logo;
    private TextView tv_name;
    private RelativeLayout rl_name;
    private RelativeLayout rl_update_psd;
    private Button btn_exit;
    private PushAgent mPushAgent;
    /**
     * Sex code sent to the server: 1 for male (男), and 2 for any other value (女).
     */
    private int sexType = 1;
    private TextView tv_sex;
    private RelativeLayout rl_update_sex;
    /**
     * Access name of the head image, not a full URL. It starts as the stored value or empty, is
     * replaced after a successful upload, and is sent as headImg on save even when empty.
     */
    private String currentImageUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_info_layout);
        mPushAgent = PushAgent.getInstance(this);
        initializeNavigation();
        initializeView();
        initializeData();
    }

    @Override
    protected void initializeNavigation() {
        super.initializeNavigation();

        nav_title.setText("个人资料");
    }

    @Override
    protected void initializeView() {
        iv_logo = ViewHolder.init(this, R.id.iv_logo);
        iv_logo.setOnClickListener(this);
        tv_name = ViewHolder.init(this, R.id.tv_name);
        rl_name = ViewHolder.init(this, R.id.rl_name);
        rl_name.setOnClickListener(this);
        rl_update_psd = ViewHolder.init(this, R.id.rl_update_psd);
        rl_update_psd.setOnClickListener(this);
        btn_exit = ViewHolder.init(this, R.id.btn_exit);
        btn_exit.setOnClickListener(this);
        rl_update_sex = ViewHolder.init(this, R.id.rl_update_sex);
        tv_sex = ViewHolder.init(this, R.id.tv_sex);
        rl_update_sex.setOnClickListener(this);
        // The navigation bar's right button, shown in red, is the logout action; btn_exit below
        // submits the profile instead.
        nav_right.setText("退出");
        nav_right.setTextColor(getResources().getColor(R.color.red));
        nav_right.setVisibility(View.VISIBLE);
        nav_right.setOnClickListener(this);
    }

    @Override
    protected void initializeData() {
        tv_name.setText(dataManager.readTempData("real_name"));
        if (!StringUtil.isBlank(dataManager.readTempData("head_img"))) {
            // The stored value is only an access name, so the display URL is built by appending it
            // to the image access endpoint.
            iv_logo.loadHttpImage("http://www.service-host.example/file/accessImg.api?accessName="
                    + dataManager.readTempData("head_img"));
            currentImageUrl = dataManager.readTempData("head_img");
        }
        // Any value other than "1" falls to the female branch, so sexType is always 1 or 2 after
        // this.
        if (dataManager.readTempData("sex").equals("1")) {
            tv_sex.setText("男");
            sexType = 1;
        } else {
            tv_sex.setText("女");
            sexType = 2;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 点击头像
            case R.id.iv_logo:
                ImageCropUtil.getInstance(context).showPhotoGraphOrAlbum(this);
                break;

            // 退出
            case R.id.nav_right:
                new AlertDialog(this).builder().setMsg("确定要退出吗?")
                        .setNegativeButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        })
                        .setPositiveButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dataManager.showToast("退出成功");
                                // Read before clearData so the user name can be written back and
                                // survive logout; all other stored values are wiped.
                                String userName = dataManager.readTempData("user_name");

                                // The token is read when the task is built, before clearData
                                // removes it. The alias removal then runs off the main thread, and
                                // its result does not affect the rest of logout.
                                new RemoveAliasTask(dataManager.readTempData("access_token"),
                                        "ANDROID_MEDICINE")
                                        .execute();

                                dataManager.clearData();
                                dataManager.saveTempData("user_name", userName);
                                ((CommonApplication) getApplication()).clearActivity();
                                Intent backLogin = new Intent(context,
                                        LoginActivity.class);
                                backLogin.putExtra("state", "1");
                                startActivity(backLogin);
                            }
                        }).show();
                break;

            case R.id.rl_name:
                // The name and sex editors share request code 3; onActivityResult tells them apart
                // by which extra comes back.
                gotoActivityForResult(UpdateTextActivity.class, 3);
                break;
            // 性别
            case R.id.rl_update_sex:
                gotoActivityForResult(UpdateSexActivity.class, 3);
                break;

            // 忘记密码
            case R.id.rl_update_psd:
                gotoActivity(ForgetActivity.class);
                break;

            // 确定按钮
            case R.id.btn_exit:
                // The name is taken from the view, which already holds any edit returned by the
                // name editor, so the edited values are submitted rather than the stored ones.
                String name = tv_name.getText().toString().trim();
                if (StringUtil.isBlank(name)) {
                    dataManager.showToast("请输入姓名");
                    return;
                }
                if (NetUtil.isNetworkAvailable((Activity) context)) {
                    requestPostUpdateData(dataManager.readTempData("access_token"),
                            currentImageUrl, name, sexType);
                } else {
                    dataManager.showToast(R.string.NoSignalException);
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled results are ignored. Codes 3020, 3021 and 3023 come from the picking and
        // cropping flow started through ImageCropUtil.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 3:
                    // Either extra may be absent; a blank one leaves the current view text and
                    // sexType unchanged.
                    if (!StringUtil.isBlank(data.getStringExtra("name"))) {
                        tv_name.setText(data.getStringExtra("name"));
                    }

                    if (!StringUtil.isBlank(data.getStringExtra("sex"))) {
                        if (data.getStringExtra("sex").equals("1")) {
                            tv_sex.setText("男");
                            sexType = 1;
                        } else {
                            tv_sex.setText("女");
                            sexType = 2;
                        }
                    }
                    break;

                // 相册
                case 3020:
                    // Album pick: the chosen image URI goes to cropping, and the crop result comes
                    // back as 3021.
                    ImageCropUtil.getInstance(context).startPhotoZoom(
                            data.getData());
                    break;
                // 裁剪照片
                case 3021:
                    // Crop result: the bitmap is made round and kept on the shared cropper
                    // instance, then the file the cropper provides is uploaded. Only a successful
                    // upload changes currentImageUrl.
                    ImageCropUtil.getInstance(context).cameraBitmap = data.getParcelableExtra("data");
                    ImageCropUtil.getInstance(context).cameraBitmap = ImageCropUtil
                            .toRoundBitmap(ImageCropUtil.getInstance(context).cameraBitmap);
                    if (NetUtil.isNetworkAvailable((Activity) context)) {
                        new LoadImageUpdateTask(dataManager.readTempData("access_token"), ImageCropUtil.getInstance(context).getRequestImageFile())
                                .execute();
                    } else {
                        dataManager.showToast(R.string.NoSignalException);
                    }
                    break;
                case 3023:
                    // Camera shot: the photo was written to the cropper's current photo file, so
                    // cropping starts from that file's URI.
                    ImageCropUtil.getInstance(context).startPhotoZoom(
                            Uri.fromFile(ImageCropUtil.getInstance(context).getmCurrentPhotoFile()));
                    break;
            }
        }
    }

    /**
     * Posts all four profile fields together, and the server message is toasted for every answer.
     * On state 1 the same values are copied into the temp store, is_edited_info is set to "true",
     * tracked activities are closed and the home screen opens. Any other state goes to againLogin
     * with the message.
     */
    private void requestPostUpdateData(String accessToken,
                                       final String headImg, final String realName, final int sex) {
        HashMap<String, String> params = new HashMap<>();
        params.put("accessToken", accessToken);
        params.put("headImg", headImg);
        params.put("realName", realName);
        params.put("sex", sex + "");
        VolleyUtil.getIntance().httpPost(context, "https://www.service-host.example/api/context/updateUser.api", params,
                new HttpListener() {
                    @Override
                    public void onResponseJson(JSONObject response) {
                        super.onResponseJson(response);
                        dataManager.showToast(response.getString("message"));
                        if (response.getIntValue("state") == 1) {
                            dataManager.saveTempData("real_name", realName);
                            dataManager.saveTempData("head_img", headImg);
                            dataManager.saveTempData("sex", sex + "");
                            LogUtil.d("headImage:：" + headImg);
                            dataManager.saveTempData("is_edited_info", "true");
                            ((CommonApplication) getApplication()).clearActivity();
                            Intent backHome = new Intent(context,
                                    HomeDrawerActivity.class);
                            startActivity(backHome);
                        } else {
                            dataManager.againLogin(response.getString("message"), MineInfoActivity.this);
                        }
                    }

                    @Override
                    public void onError(String error) {
                        super.onError(error);
                        // A failed request leaves the stored profile unchanged.
                        dataManager.showToast("请求失败");
                    }
                }, true);
    }

    /**
     * Uploads the cropped head image off the main thread and applies the answer on it. A
     * SystemException in the upload yields null, and both a null answer and an unparsable one end
     * in the 图片上传失败 toast. A state other than 1 goes to againLogin.
     */
    class LoadImageUpdateTask extends AsyncTask<Void, Void, org.json.JSONObject> {
        private String accessToken;
        private File avatarFile;

        public LoadImageUpdateTask(String accessToken, File avatarFile) {
            this.accessToken = accessToken;
            this.avatarFile = avatarFile;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            LogUtil.d("图片正在上传。。。");
        }

        @Override
        protected org.json.JSONObject doInBackground(Void... params) {
            org.json.JSONObject jsonPhotoObject = null;
            try {
                jsonPhotoObject = photo(accessToken, avatarFile);
            } catch (SystemException e) {
                e.printStackTrace();
            }
            return jsonPhotoObject;
        }

        @Override
        protected void onPostExecute(org.json.JSONObject result) {
            super.onPostExecute(result);
            LogUtil.d("图片上传结束。。。");
            if (result != null) {
                try {
                    if (result.getInt("state") == 1) {
                        LogUtil.d("图片上传成功 " + result.getJSONObject("result").getString("accessUrl"));
                        // The returned accessUrl is an access name like the stored head_img, so it
                        // is appended to the same image endpoint for display.
                        currentImageUrl = result.getJSONObject("result").getString("accessUrl");
                        iv_logo.loadHttpImage("http://www.service-host.example/file/accessImg.api?accessName=" + currentImageUrl);
                    } else {
                        dataManager.againLogin(result.getString("message"), MineInfoActivity.this);
                    }
                } catch (JSONException e) {
                    LogUtil.d("图片上传失败 " + e.toString());
                    dataManager.showToast("图片上传失败");
                }

            } else {
                LogUtil.d("图片上传请求失败");
                dataManager.showToast("图片上传失败");
            }
        }
    }

    /**
     * Runs on LoadImageUpdateTask's background thread. It sends a multipart request with the file
     * under the part name "file", the file's own name, and fileType fixed to png, then parses the
     * response body as JSON.
     */
    private org.json.JSONObject photo(String accessToken, File avatarFile) throws SystemException {
        HttpClient client = new HttpClient();
        List<PostParameter> postParams = new ArrayList<>();
        postParams.add(new PostParameter("accessToken", accessToken));
        postParams.add(new PostParameter("fileName", avatarFile.getName()));
        postParams.add(new PostParameter("fileType", "png"));

        return client.multPartURL("file",
                "https://www.service-host.example/file/context/uploadFile.api",
                postParams.toArray(new PostParameter[postParams.size()]),
                avatarFile).asJSONObject();
    }

    /**
     * Removes the push alias for the given token and alias type on a background thread. Any
     * exception counts as failure, and only a success is logged.
     */
    class RemoveAliasTask extends AsyncTask<Void, Void, Boolean> {

        String alias;
        String aliasType;
        public RemoveAliasTask(String aliasString, String aliasTypeString) {
            alias = aliasString;
            aliasType = aliasTypeString;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Boolean isSuccess = false;
            try {
                isSuccess = mPushAgent.removeAlias(alias, aliasType);
            } catch (Exception e){
                isSuccess = false;
                e.printStackTrace();
            }
            return isSuccess;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (Boolean.TRUE.equals(result)) {
                LogUtil.i("alias was remove successfully.");
            }
        }
    }
}
