/*
 * Lets the user write an answer to a question, attach images and submit it. The question id comes
 * from the launching intent. Tapping an image slot calls onAddImage, which records the 1-based
 * slot index and opens a picker, with a delete option if that slot already holds an image. Picked
 * or captured pictures come back through onActivityResult, are compressed when a URI is available,
 * and are uploaded by LoadImageUpdateTask, which sets or appends the returned URL in images for
 * that slot. Submitting posts the trimmed text and the comma-joined URLs, then finishes with
 * RESULT_OK on success.
 */
package com.galrotix.activity.question;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.galrotix.R;
import com.galrotix.activity.base.BaseActivity;
import com.galrotix.https.HttpListener;
import com.galrotix.https.VolleyUtil;
import com.galrotix.https.internet.HttpClient;
import com.galrotix.https.internet.PostParameter;
import com.galrotix.https.internet.SystemException;
import com.galrotix.utils.BitmapUtil;
import com.galrotix.utils.FileManager;
import com.galrotix.utils.ImageCompress;
import com.galrotix.utils.ImageCropUtil;
import com.galrotix.utils.LogUtil;
import com.galrotix.utils.NetUtil;
import com.galrotix.utils.StringUtil;
import com.galrotix.utils.UnicodeUtil;
import com.galrotix.utils.ViewHolder;
import com.galrotix.views.questionlistview.QuestionAddImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 * 写回答界面
 */
public class AnswerWriteActivity extends BaseActivity implements View.OnClickListener,QuestionAddImageView.IQuestionAddImageViewCallback,ImageCropUtil.RemoveImageViewCallback{

    private static final String TAG = "AnswerWriteActivity";

    private QuestionAddImageView add_image_view;
    private EditText et_description;
    private String questionId;

    /**
     * 1-based position of the image slot last tapped in onAddImage. Slot n maps to images.get(n -
     * 1) and to view list entry n - 1. Upload tasks, spinners and removal all read it, so it must
     * be set before a picker result arrives.
     */
    private int index;

    /**
     * Holds the uploaded image URLs in slot order. An upload for slot n with n at or below the
     * size replaces entry n - 1; a larger n appends. The list is sent comma-joined on submit.
     */
    private List<String> images = new ArrayList<String>();// 图片集合URL


    /**
     * The image picked or taken most recently, the source the compressed copy is made from.
     * onPostExecute builds the thumbnail from the uploaded file, not from this URI.
     */
    Uri imageUri;

    /**
     * One compressor and one options object are shared by all picks. The uri, destFile and maximum
     * size are overwritten before each compressFromUri call, so the options keep only the latest
     * pick's values.
     */
    ImageCompress compress = new ImageCompress();
    ImageCompress.CompressOptions options = new ImageCompress.CompressOptions();
    /**
     * An upload task sets this when its file is null. onPostExecute reads it to choose the failure
     * toast and then clears it. All tasks share this one flag.
     */
    private boolean isCloudAlbum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.answer_write_layout);

        initializeNavigation();
        initializeView();
        initializeData();
    }


    @Override
    protected void initializeNavigation() {
        super.initializeNavigation();
        nav_title.setText("添加回答");

        nav_right.setVisibility(View.VISIBLE);
        nav_right.setText("提交");
        nav_right.setTextColor(getResources().getColor(R.color.red));
        nav_right.setOnClickListener(this);
    }

    @Override
    protected void initializeView() {
        // getExtras() is dereferenced directly, so the launching intent must carry extras that
        // include questionId.
        questionId = getIntent().getExtras().getString("questionId");
        LogUtil.d("当前要回复的问题id：" + questionId);

        add_image_view = ViewHolder.init(this,R.id.add_image_view);
        add_image_view.setIQuestionAddImageViewCallback(this);

        et_description = ViewHolder.init(this,R.id.et_description);
        // Posts the keyboard-showing runnable after a 300 ms delay rather than calling it
        // immediately.
        new Handler().postDelayed(inputable, 300);

        // Registers with the shared crop/picker helper, which calls removeImageUpdate when the
        // user chooses delete.
        ImageCropUtil.getInstance(context).setRemoveImageViewCallback(this);
    }

    @Override
    protected void initializeData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.nav_right:
                // Checks run in this order: blank text, then emoji, then network. The answer is
                // posted with reply type 2 only when all of them pass.
                if (StringUtil.isBlank(et_description.getText().toString().trim())){
                    dataManager.showToast("请填写回复内容");
                } else if (StringUtil.containsEmoji(et_description.getText().toString().trim())){
                    dataManager.showToast("不支持emoji表情");
                } else {
                    if (NetUtil.isNetworkAvailable(this)){
                        requestPostQuestionData(questionId,2,et_description.getText().toString().trim(),images,dataManager.readTempData("access_token"));
                    } else {
                        dataManager.showToast(R.string.NoSignalException);
                    }
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored for every request code.
        if (resultCode == Activity.RESULT_OK){
            switch (requestCode){
                case 3023:// 拍照
                    // The camera writes to the helper's current photo file. The compressed output
                    // is written back over that same file, and that file is then uploaded.
                    imageUri = Uri.fromFile(ImageCropUtil.getInstance(context).getmCurrentPhotoFile());
                    options.uri = imageUri;
                    options.destFile = ImageCropUtil.getInstance(context).getmCurrentPhotoFile();
                    // 压缩图片所需的宽高
                    options.maxWidth = getWindowManager().getDefaultDisplay().getWidth();
                    options.maxHeight = getWindowManager().getDefaultDisplay().getHeight();

                    compress.compressFromUri(this, options);
                    if (NetUtil.isNetworkAvailable((Activity)context)){
                        new LoadImageUpdateTask(dataManager.readTempData("access_token"),options.destFile).execute();
                    } else {
                        dataManager.showToast(R.string.NoSignalException);
                    }
                    break;
                case 3021:// 云相册图片
                    // The cloud album file is uploaded as it is, without compression. If the
                    // helper's requestFile is null, the task sets isCloudAlbum and the user sees
                    // the cloud-image message.
                    add_image_view.getImageViewList().get(index - 1).getView_loading().setVisibility(View.VISIBLE);
                    if (NetUtil.isNetworkAvailable((Activity)context)){
                        new LoadImageUpdateTask(dataManager.readTempData("access_token"),ImageCropUtil.getInstance(context).requestFile).execute();
                    } else {
                        dataManager.showToast(R.string.NoSignalException);
                    }
                    break;
                case 3020:// 从本地相册选
                    imageUri = data.getData();

                    // Some pickers return a bitmap in the extras under "data" instead of a URI.
                    // That bitmap is saved under the fixed name cc.png in the photo folder and
                    // uploaded, so each such pick overwrites the previous file.
                    if (imageUri == null){
                        Bundle bundle = data.getExtras();
                        if (bundle != null) {
                            Bitmap bitmap = (Bitmap)bundle.get("data");

                            BitmapUtil.saveFile(bitmap,"cc.png");
                            File pictureFile = FileManager.getPhotoFile("cc.png");
                            add_image_view.getImageViewList().get(index - 1).getView_loading().setVisibility(View.VISIBLE);
                            if (NetUtil.isNetworkAvailable((Activity)context)){
                                new LoadImageUpdateTask(dataManager.readTempData("access_token"),pictureFile).execute();
                            } else {
                                dataManager.showToast(R.string.NoSignalException);
                            }
                        } else {
                            dataManager.showToast("图片异常");
                        }
                    } else {
                        options.uri = imageUri;
                        // The compressed output goes to a new file in the photo folder, and that
                        // file is uploaded; the picked picture itself is left as it is.
                        options.destFile = FileManager.getPhotoFile("ALBUM_" + System.currentTimeMillis() + ".jpg");

                        // 压缩图片所需的宽高
                        options.maxWidth = getWindowManager().getDefaultDisplay().getWidth();
                        options.maxHeight = getWindowManager().getDefaultDisplay().getHeight();

                        compress.compressFromUri(this, options);
                        add_image_view.getImageViewList().get(index - 1).getView_loading().setVisibility(View.VISIBLE);
                        if (NetUtil.isNetworkAvailable((Activity)context)){
                            new LoadImageUpdateTask(dataManager.readTempData("access_token"),options.destFile).execute();
                        } else {
                            dataManager.showToast(R.string.NoSignalException);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onAddImage(int positon, int index) {
        this.index = index;
        // Example: with two uploaded URLs, tapping slot 2 (2 <= 2) offers replace or delete, while
        // tapping slot 3 offers only camera or album.
        if (index <= images.size()){
            ImageCropUtil.getInstance(context).showPhotoGraphOrAlbumOrDelete(this);
        } else {
            ImageCropUtil.getInstance(context).showPhotoGraphOrAlbum(this);
        }
    }

    /**
     * The content is unicode-encoded and the images are comma-joined. State 1 returns RESULT_OK
     * and closes the screen. Any other state goes to againLogin with the server message. Transport
     * errors show a toast.
     */
    private void requestPostQuestionData(String questionId,int replyType,String content,List<String> images,String accessToken){
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("accessToken",accessToken);
        params.put("questionId",questionId);
        params.put("replyType",replyType + "");
        params.put("content", UnicodeUtil.encodeString(content));
        params.put("images",getImagesString(images));

        VolleyUtil.getIntance().httpPost(context, "https://www.qa-health.example/api/context/reply.api", params, new HttpListener() {
            @Override
            public void onResponseJson(JSONObject response) {
                super.onResponseJson(response);
                if (response.getIntValue("state") == 1){
                    LogUtil.d("问题回复成功");
                    setResult(RESULT_OK);
                    AnswerWriteActivity.this.finish();
                } else {
                    dataManager.againLogin(response.getString("message"), AnswerWriteActivity.this);
                }
            }

            @Override
            public void onError(String error) {
                super.onError(error);
                dataManager.showToast("请求失败");
            }
        }, true);
    }

    // 删除图片
    @Override
    public void removeImageUpdate() {
        // Removes both the view and the URL at the current slot so the two lists stay aligned. The
        // slot comes from the last onAddImage call.
        add_image_view.deleteImage(index);
        images.remove(index - 1);
    }

    /**
     * Uploads one file off the UI thread. Results are applied to the slot that was selected when
     * the task was created, even if another slot has been tapped since.
     */
    class LoadImageUpdateTask extends AsyncTask<Void, Void, org.json.JSONObject> {

        private String accessToken;
        private File avatarFile;
        /**
         * Copied from the outer field when the task is constructed, so a later tap on another slot
         * does not redirect this upload.
         */
        private int index = AnswerWriteActivity.this.index;

        public LoadImageUpdateTask(String accessToken,File avatarFile){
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
            try {
                // Returns null both for a null file and for a SystemException. onPostExecute can
                // tell these cases apart only through isCloudAlbum.
                if (avatarFile != null){
                    return photo(accessToken,avatarFile);
                } else {
                    isCloudAlbum = true;
                }
            } catch (SystemException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(org.json.JSONObject result) {
            super.onPostExecute(result);
            LogUtil.d("图片上传结束。。。");
            // Hides the spinner on the captured slot before the result is examined, so it clears
            // on success and on failure alike.
            add_image_view.getImageViewList().get(index - 1).getView_loading().setVisibility(View.GONE);
            if (result != null){
                try {
                    // A reply with state 1 carries result.accessUrl, state 0 triggers re-login,
                    // and any other state shows the server message. Example: if images has 1 entry
                    // and index is 2, the URL is appended; if index is 1, it replaces the first
                    // entry.
                    if (result.getInt("state") == 1){
                        LogUtil.d("图片上传成功 " + result.getJSONObject("result").getString("accessUrl"));
                        // The thumbnail is decoded from the uploaded file, not from imageUri.
                        add_image_view.addImageView(BitmapUtil.uriToBitmap(Uri.fromFile(avatarFile),context),index);
                        // 替换已有图片，否则追加
                        if (index <= images.size()) {
                            images.set(index - 1, result.getJSONObject("result").getString("accessUrl"));
                        } else {
                            images.add(result.getJSONObject("result").getString("accessUrl"));
                        }
                    } else if (result.getInt("state") == 0) {
                        dataManager.againLogin(result.getString("message"),AnswerWriteActivity.this);
                    } else {
                        dataManager.showToast(result.getString("message"));
                    }
                } catch (JSONException e) {
                    LogUtil.d("图片上传失败 " + e.toString());
                    dataManager.showToast("图片上传失败");
                }
            } else {
                LogUtil.d("图片上传请求失败");
                if (isCloudAlbum){
                    dataManager.showToast("无法使用云端图片，请使用本地图片");
                    isCloudAlbum = false;
                } else {
                    dataManager.showToast("图片上传失败");
                }
            }
        }
    }

    /**
     * Sends the file as the multipart field "file", together with accessToken, the file name and
     * the fixed type "jpeg", and parses the reply as JSON. A SystemException propagates to
     * doInBackground.
     */
    private org.json.JSONObject photo(String accessToken,File file) throws SystemException {
        HttpClient httpClient = new HttpClient();
        List<PostParameter> params = new ArrayList<PostParameter>();
        params.add(new PostParameter("accessToken",accessToken));
        params.add(new PostParameter("fileName",file.getName()));
        params.add(new PostParameter("fileType","jpeg"));
        return httpClient.multPartURL("file", "https://www.qa-health.example/file/context/uploadFile.api", params.toArray(new PostParameter[params.size()]),file).asJSONObject();
    }

    /**
     * Appends a comma after each URL, then drops the last character. For example, ["a","b"]
     * becomes "a,b", and an empty list gives an empty string.
     */
    private String getImagesString(List<String> images){
        String s = "";
        if (images.size() == 0){
            s = "";
        } else {
            for (int i = 0;i < images.size();i++){
                s += images.get(i) + ",";
            }
            s = s.substring(0,s.length() - 1);
        }
        return s;
    }

    /**
     * Asks the input method service to show the keyboard on the description field. It is run once,
     * from the delayed post in initializeView.
     */
    Runnable inputable = new Runnable() {
        @Override
        public void run() {
            InputMethodManager inputManager =
                    (InputMethodManager) et_description.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(et_description, 0);
        }
    };
}
