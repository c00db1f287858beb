/*
 * Runs a consultation form that collects a patient name, birthday, gender, condition description,
 * a privacy switch and a row of photos, then posts them to the server with the user's access
 * token. Each photo is uploaded on its own by LoadImageUpdateTask as soon as it is picked,
 * captured or cropped, and its returned accessUrl is kept in images; on submit the URLs are joined
 * with commas and sent with the form fields. The index field links the image grid,
 * onActivityResult and the upload task, naming the 1-based slot being filled or removed. Form
 * values are written to temp data in onPause and read back in initializeView. After a successful
 * submit the patient is stored in ChildDao and the sent values in ReferDao, each capped at ten
 * rows, and the history list is reloaded in onResume for the selection popup.
 */
package com.galrotix.activity.consult;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.galrotix.R;
import com.galrotix.activity.base.BaseActivity;
import com.galrotix.bean.ResultModel;
import com.galrotix.dao.ChildBean;
import com.galrotix.dao.ChildDao;
import com.galrotix.dao.ReferBean;
import com.galrotix.dao.ReferDao;
import com.galrotix.https.HttpListener;
import com.galrotix.https.VolleyUtil;
import com.galrotix.https.internet.HttpClient;
import com.galrotix.https.internet.PostParameter;
import com.galrotix.https.internet.SystemException;
import com.galrotix.utils.BitmapUtil;
import com.galrotix.utils.DialogUtil;
import com.galrotix.utils.FileManager;
import com.galrotix.utils.ImageCompress;
import com.galrotix.utils.ImageCropUtil;
import com.galrotix.utils.ImageCropUtil.RemoveImageViewCallback;
import com.galrotix.utils.LogUtil;
import com.galrotix.utils.NetUtil;
import com.galrotix.utils.StringUtil;
import com.galrotix.utils.ViewHolder;
import com.galrotix.views.ActionSheetDialog.AlertDialog;
import com.galrotix.views.ChildHistoryShowPopupWindow;
import com.galrotix.views.ChildHistoryShowPopupWindow.IChildHistorySelectCallback;
import com.galrotix.views.UISwitchButton;
import com.galrotix.views.questionlistview.QuestionAddImageView;
import com.galrotix.views.questionlistview.QuestionAddImageView.IQuestionAddImageViewCallback;

import java.io.File;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class QuestionAddActivity extends BaseActivity implements
        IQuestionAddImageViewCallback, OnClickListener,
        RemoveImageViewCallback,IChildHistorySelectCallback {
    private Button btn_apply, btn_select_child;
    private QuestionAddImageView add_image_view;
    private String TAG = QuestionAddActivity.class.getSimpleName();
    /**
     * 1-based slot in add_image_view that the next pick, upload or removal targets; slot n matches
     * images.get(n - 1). onAddImage sets it from the grid.
     */
    private int index = 1;
    /**
     * Server accessUrls of uploaded photos in slot order. onPostExecute either replaces an entry
     * or appends one, so the list stays aligned with the grid slots.
     */
    private List<String> images = new ArrayList<String>();
    private ImageView iv_man, iv_woman;
    private TextView tv_man, tv_woman;
    private LinearLayout ll_man, ll_woman;
    /**
     * 0 highlights the boy icon and any other value the girl icon. The value is sent to the server
     * as gender + 1, so it goes out as "1" or "2".
     */
    private int gender = 0;
    private UISwitchButton swPrivacy;
    private String sickName;
    private EditText et_sick_name, et_description;
    private String description;
    private String birthday;
    private DialogUtil dialogUtil;
    private TextView tv_select_date;
    private DatePickerDialog mDatePickerDialog;
    Uri imageUri;
    /**
     * Comma-joined form of images. onClick rebuilds it from images before every submit.
     */
    private String imagesString;
    /**
     * Kept as the text "true" or "false" because it is posted and persisted as a string.
     */
    private String reservePrivacy;
    private ResultModel resultModel;
    /**
     * Set on the background thread when the task has no file, then read and cleared in
     * onPostExecute to pick the error toast.
     */
    private boolean isCloudAlbum;
    private LinearLayout llDraft;
    private TextView tvTime;
    /**
     * Both instances are replaced again in initializeView. options is shared by every request, and
     * its fields are overwritten before each compression.
     */
    ImageCompress compress = new ImageCompress();
    ImageCompress.CompressOptions options = new ImageCompress.CompressOptions();
    private View top_line;
    private ChildHistoryShowPopupWindow popupWindow;
    private ChildDao childDao;
    private ReferDao referDao;
    /**
     * History rows in reverse DAO order, so the most recently saved patient comes first in the
     * popup.
     */
    private List<ChildBean> childList = new ArrayList<ChildBean>();
    /**
     * Snapshot of the values being submitted. It is built before the request so the success
     * handler stores exactly what was sent.
     */
    private ReferBean saveBean;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.question_add_layout);
        dialogUtil=DialogUtil.getInstance(this);
        // Default set before initializeView, which may replace it with a restored draft value.
        reservePrivacy = "false";
        initializeNavigation();
        initializeView();
        initializeData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads history on every resume, including the first one right after onCreate, so the
        // popup reflects any patient inserted after a submit.
        queryHistoryData();
    }

    @Override
    protected void initializeView() {
        nav_title.setText("咨询");
        nav_left.setVisibility(View.GONE);
        nav_right.setVisibility(View.VISIBLE);
        nav_right.setText("提交");
        nav_right.setTextColor(getResources().getColor(R.color.red));
        nav_right.setOnClickListener(this);
        add_image_view = ViewHolder.init(this,
                R.id.add_image_view);
        et_sick_name=ViewHolder.init(this,R.id.et_sick_name);
        et_description=ViewHolder.init(this,R.id.et_description);
        add_image_view.setIQuestionAddImageViewCallback(this);
        btn_apply = ViewHolder.init(this, R.id.btn_apply);
        swPrivacy=ViewHolder.init(this, R.id.swPrivacy);
        btn_apply.setOnClickListener(this);
        tv_select_date=ViewHolder.init(this, R.id.tv_select_date);
        tv_select_date.setOnClickListener(this);
        btn_select_child=ViewHolder.init(this, R.id.btn_select_child);
        btn_select_child.setOnClickListener(this);
        top_line=ViewHolder.init(this,R.id.top_line);
        ll_man=ViewHolder.init(this, R.id.ll_man);
        ll_woman=ViewHolder.init(this, R.id.ll_woman);
        iv_man=ViewHolder.init(this, R.id.iv_man);
        iv_woman=ViewHolder.init(this, R.id.iv_woman);
        tv_man=ViewHolder.init(this,R.id.tv_man);
        tv_woman=ViewHolder.init(this,R.id.tv_woman);
        llDraft=ViewHolder.init(this,R.id.llDraft);
        tvTime=ViewHolder.init(this,R.id.tvTime);
        ll_man.setOnClickListener(this);
        ll_woman.setOnClickListener(this);
        // Set before the listener is attached, so this reset does not mark the privacy setting as
        // changed.
        swPrivacy.setChecked(false);
        swPrivacy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // Marks that the user has touched the switch. initializeView restores
                // draft_reservePrivacy only when this flag is set, and otherwise falls back to
                // "false".
                dataManager.saveBooleanTempData("is_privacy_changed",true);
                if (isChecked) {
                    reservePrivacy = "true";
                } else {
                    reservePrivacy = "false";
                }
                LogUtil.e("ceshi", reservePrivacy);
            }
        });

        et_sick_name.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps the field in step with typing so onPause can store the draft even when
                // nothing is submitted.
                sickName=et_sick_name.getText().toString().trim();

            }
        });

        et_description.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same mirroring for the description. onClick still reads the EditText directly
                // before validating.
                description=et_description.getText().toString().trim();
            }
        });

        compress = new ImageCompress();
        options = new ImageCompress.CompressOptions();
        // Registers this activity on the shared crop helper so that its delete option calls
        // removeImageUpdate with the current index.
        ImageCropUtil.getInstance(context).setRemoveImageViewCallback(this);
        // Default highlight. It is overridden below if a saved draft_sex exists.
        selectGender(0);
        popupWindow=new ChildHistoryShowPopupWindow(this);
        popupWindow.setIChildHistorySelectCallback(this);
        childDao=new ChildDao(this);
        referDao=new ReferDao(this);
        // onPause writes "no" when a field is empty, so any other value is a real draft to
        // restore.
        if(!dataManager.readTempData("draft_sickName").equals("no")){
            sickName=dataManager.readTempData("draft_sickName");
            et_sick_name.setText(sickName);
        }
        if(!dataManager.readTempData("draft_birthday").equals("no")){
            birthday=dataManager.readTempData("draft_birthday");
            tv_select_date.setText(birthday);
        }
        if(!dataManager.readTempData("draft_imagesString").equals("no")){
            // Only the string field is restored. images and the grid are not rebuilt from it.
            imagesString=dataManager.readTempData("draft_imagesString");
        }
        if(dataManager.readBooleanTempData("is_privacy_changed")){
            reservePrivacy=dataManager.readTempData("draft_reservePrivacy");
            if(reservePrivacy.equals("true")){
                swPrivacy.setChecked(true);
            }else{
                swPrivacy.setChecked(false);
            }
        }else{
            reservePrivacy="false";
        }
        // onPause always writes gender, so after the first pause this holds "0" or "1" for
        // parseInt.
        if(!TextUtils.isEmpty(dataManager.readTempData("draft_sex"))){
            gender=Integer.parseInt(dataManager.readTempData("draft_sex"));
            selectGender(gender);
        }
    }

    @Override
    protected void initializeData() {
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nav_right:
                // Values are re-read from the views instead of the watcher fields, and the
                // birthday comes from the label text, which still shows the picker prompt until a
                // date is set.
                sickName=et_sick_name.getText().toString().trim();
                birthday=tv_select_date.getText().toString().trim();
                description=et_description.getText().toString().trim();
                imagesString=getImagesString(images);
                // Checks run in order: name, birthday, description, then emoji in the description.
                // The first one that fails shows a toast and returns without sending.
                if(StringUtil.isBlank(sickName)){
                    dataManager.showToast("请输入患者姓名");
                    return;
                }
                if(StringUtil.isBlank(birthday)||birthday.equals("选择出生日期")){
                    dataManager.showToast("请选择患者出生日期");
                    return;
                }
                if(StringUtil.isBlank(description)){
                    dataManager.showToast("请输入病情描述");
                    return;
                }
                if(StringUtil.containsEmoji(description)){
                    dataManager.showToast("不支持emoji表情");
                    return;
                }
                if(NetUtil.isNetworkAvailable((Activity)context)){
                    requestPostAddQuestionData(dataManager.readTempData("access_token"),
                            sickName,gender,birthday,description,imagesString,reservePrivacy);
                }else{
                    dataManager.showToast(R.string.NoSignalException);
                }

                break;
            case R.id.btn_apply:
                // Shows a modal dialog whose button only cancels it again.
                dialogUtil.createModelDialog(new OnClickListener() {
                   @Override
                   public void onClick(View v) {
                       dialogUtil.cancelModelDialog();
                   }
               },v);
                break;
            case R.id.btn_select_child:
                // Shows the cached history list anchored to top_line. Choosing an entry calls back
                // into childSelectUpdate.
                popupWindow.show(top_line,childList);
                break;
            case R.id.ll_man:
                selectGender(0);
                break;
            case R.id.ll_woman:
                selectGender(1);
                break;
            case R.id.tv_select_date:
                // The picker opens on today's date.
                int year1 = Calendar.getInstance().get(Calendar.YEAR);
                int month = Calendar.getInstance().get(Calendar.MONTH);
                int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
                mDatePickerDialog=new DatePickerDialog(context, DatePickerDialog.THEME_HOLO_LIGHT,
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                // monthOfYear is zero-based, so the first month is written as 1 in
                                // the text given to measureDate.
                                tv_select_date.setText(StringUtil.measureDate(year + "-"
                                        + (monthOfYear + 1) + "-" + dayOfMonth));
                                birthday=tv_select_date.getText().toString().trim();
                            }
                        }, year1, month, day);
                // No future birthdays can be chosen.
                mDatePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                // The lower bound is 14 × 365 days before now. The 1000l literal keeps the math in
                // long, because 86,400,000 ms × 365 × 14 = 441,504,000,000, far above the int
                // limit of 2,147,483,647.
                mDatePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis()-1000l*60*60*24*365*14);
                mDatePickerDialog.show();
            default:
                break;
        }
    }

     /**
      * Shows the server's rejection message. The confirm button sends the goto_record broadcast,
      * and the cancel listener does nothing.
      */
     private void showNoSubmitRemind(String message) {
         new AlertDialog(context).builder()
                 .setCancelable(false).setMsg("\n" + message + "\n")
                 .setNegativeButton("取消", new OnClickListener() {
                     @Override
                     public void onClick(View v) {

                     }
                 }).setPositiveButton("去答谢", new OnClickListener() {
             @Override
             public void onClick(View v) {
                 Intent mIntent = new Intent("goto_record");
                 sendBroadcast(mIntent);
             }
         }).show();
    }
    /**
     * Fixed reminder shown after a successful submit when the server reports four unrewarded
     * consultations.
     */
    private void showRemind() {
        new AlertDialog(context).builder()
                .setCancelable(false).setMsg("\n" + "您有四条咨询未答谢，记得答谢医生哦！" + "\n")
                .setNegativeButton("取消", new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }).setPositiveButton("去答谢", new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent("goto_record");
                sendBroadcast(mIntent);
            }
        }).show();
    }
    /**
     * Resets both options to their normal icons and grey text, then highlights one. It stores the
     * choice, so clicks, draft restore and history selection all go through here.
     */
    private void selectGender(int gender){
        iv_man.setBackgroundResource(R.drawable.consult_icon_boy_normal);
        iv_woman.setBackgroundResource(R.drawable.consult_icon_girl_normal);
        tv_man.setTextColor(Color.argb(255,111,111,111));
        tv_woman.setTextColor(Color.argb(255,111,111,111));
        if(gender==0){
            iv_man.setBackgroundResource(R.drawable.consult_icon_boy_pressed);
            tv_man.setTextColor(Color.RED);
        }else{
            iv_woman.setBackgroundResource(R.drawable.consult_icon_girl_pressed);
            tv_woman.setTextColor(Color.RED);
        }
        this.gender=gender;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 相机写入 EXTRA_OUTPUT 时不带回 Intent(data 为 null)，拍照(3023)也不用 data
        if (resultCode == RESULT_OK && (data != null || requestCode == 3023) && resultCode != RESULT_CANCELED) {
            // 3020 handles a picked item from data, 3021 uploads the crop helper's requestFile,
            // and 3023 compresses and uploads the crop helper's current photo file.
            switch (requestCode) {
                case 3020:
                    imageUri = data.getData();
                    // With no Uri, it falls back to a Bitmap under the "data" extra. The bitmap is
                    // saved to the fixed name cc.png, overwritten each time, and uploaded without
                    // compression, and the early return skips the Uri path below.
                    if (imageUri == null) {
                        Bundle bundle = data.getExtras();
                        if (bundle != null) {
                            Bitmap bitmap = (Bitmap) bundle.get("data");
                            BitmapUtil.saveFile(bitmap,
                                    "cc.png");
                            File pictureFile = FileManager
                                    .getPhotoFile("cc.png");
                            // Shows the spinner on the target slot. onPostExecute hides it
                            // whatever the outcome.
                            add_image_view
                                    .getImageViewList().get(index - 1)
                                    .getView_loading().setVisibility(
                                            View.VISIBLE);
                            if (NetUtil.isNetworkAvailable((Activity)context))
                                new LoadImageUpdateTask(dataManager.readTempData("access_token"),
                                        pictureFile).execute();
                            else
                                dataManager.showToast(R.string.NoSignalException);
                        } else {
                            dataManager.showToast("图片异常");
                        }
                        return;
                    }

                    // The picked image is compressed into a new timestamped ALBUM_ file, bounded
                    // by the screen size, and that file is what gets uploaded.
                    options.uri = imageUri;
                    options.destFile = FileManager.getPhotoFile("ALBUM_" + System.currentTimeMillis() + ".jpg");
                    options.maxWidth = getWindowManager().getDefaultDisplay().getWidth();
                    options.maxHeight = getWindowManager().getDefaultDisplay().getHeight();
                    compress.compressFromUri(QuestionAddActivity.this, options);

                    add_image_view.getImageViewList().get(
                            index - 1).getView_loading()
                            .setVisibility(View.VISIBLE);
                    if (NetUtil.isNetworkAvailable((Activity)context))
                        new LoadImageUpdateTask(dataManager.readTempData("access_token"), options.destFile)
                                .execute();
                    else
                        dataManager.showToast(R.string.NoSignalException);

                    break;
                case 3021:
                    add_image_view.getImageViewList().get(
                            index - 1).getView_loading()
                            .setVisibility(View.VISIBLE);
                    if (NetUtil.isNetworkAvailable((Activity)context))
                        new LoadImageUpdateTask(dataManager.readTempData("access_token"),
                                ImageCropUtil.getInstance(context).requestFile)
                                .execute();
                    else
                        dataManager.showToast(R.string.NoSignalException);
                    break;
                case 3023:
                    imageUri = Uri
                            .fromFile(ImageCropUtil.getInstance(context)
                                    .getmCurrentPhotoFile());

                    options.uri = imageUri;
                    // For 3023 the destination is the captured file itself, so the compressed
                    // output is written over the original capture.
                    options.destFile = ImageCropUtil.getInstance(context)
                            .getmCurrentPhotoFile();
                    options.maxWidth = getWindowManager().getDefaultDisplay()
                            .getWidth();
                    options.maxHeight = getWindowManager().getDefaultDisplay()
                            .getHeight();

                    compress.compressFromUri(QuestionAddActivity.this, options);

                    add_image_view.getImageViewList().get(
                            index - 1).getView_loading()
                            .setVisibility(View.VISIBLE);
                    if (NetUtil.isNetworkAvailable((Activity)context))
                        new LoadImageUpdateTask(dataManager.readTempData("access_token"), options.destFile)
                                .execute();
                    else
                        dataManager.showToast(R.string.NoSignalException);

                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 提交问题
     */
    private void requestPostAddQuestionData(String accessToken,String sickNameStr,int sex,String birthdayStr,String descriptionStr,String imagesStringStr,String reservePrivacyStr) {
        // sex is shifted by one, so 0 is sent as "1" and 1 as "2".
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("accessToken", accessToken);
        params.put("sickName", sickNameStr);
        params.put("sex", (sex+1)+"");
        params.put("birthday", birthdayStr);
        params.put("description", descriptionStr);
        params.put("images", imagesStringStr);
        params.put("reservePrivacy", reservePrivacyStr);
        saveBean=new ReferBean();
        saveBean.setBirthday(birthdayStr);
        saveBean.setImagesString(imagesStringStr);
        saveBean.setReservePrivacy(reservePrivacyStr);
        saveBean.setSex((sex+1)+"");
        saveBean.setSickName(sickNameStr);
        // On success the handler stores the patient, resets every field and the photo grid, clears
        // draft temp data and then stores saveBean. Any other state goes to re-login or an error
        // dialog.
        VolleyUtil.getIntance().httpPost(
                context,
                "https://www.medclinic.example/api/context/question.api",
                params, new HttpListener() {
                    @Override
                    public void onResponseJson(JSONObject response) {
                        super.onResponseJson(response);
                        if (response.getIntValue("state") == 1) {
                            resultModel=JSONObject.parseObject(response.getString("result"),ResultModel.class);
                            // History keeps the raw 0/1 gender, unlike saveBean, because
                            // childSelectUpdate feeds it straight back into selectGender.
                            insertHistoryData(sickNameStr,sex+"",birthdayStr);
                            sickName=null;
                            et_sick_name.setText(null);
                            birthday=null;
                            tv_select_date.setText(null);
                            gender=0;
                            selectGender(0);
                            reservePrivacy="false";
                            swPrivacy.setChecked(false);
                            description=null;
                            et_description.setText(null);
                            imagesString=null;
                            // Removes photos from the last slot to the first. With 3 images,
                            // removeImageUpdate runs with index 3, 2 and 1, deleting list entries
                            // 2, 1 and 0, so each remove hits the current last element.
                            index=images.size();
                            while (index>0){
                                removeImageUpdate();
                                index--;
                            }
                            // Resets to the first slot once the grid is empty.
                            index=1;
                            images.clear();
                            // Clears the stored draft. The form fields are now empty, so the next
                            // onPause writes the "no" markers.
                            dataManager.removeTempData("draft_sickName");
                            dataManager.removeTempData("draft_birthday");
                            dataManager.removeTempData("draft_imagesString");
                            dataManager.removeTempData("draft_sex");
                            dataManager.removeTempData("draft_reservePrivacy");
                            // unRewardSize is compared as text, and only exactly "4" shows the
                            // reminder instead of the plain success dialog.
                            if(resultModel.getUnRewardSize().equals("4")){
                                showRemind();
                            }else{
                                showSuccessed();
                            }
                            //暂存草稿参数并显示
                            saveDraft(saveBean);
                        } else {
                            resultModel=JSONObject.parseObject(response.getString("result"), ResultModel.class);
                            // These two server messages trigger the re-login flow. Any other
                            // failure message is shown in the confirm dialog.
                            if(response.getString("message").equals("accessToken不存在") || response.getString("message").equals("accessToken已经过期，请更新accessToken")){
                                dataManager.againLogin(response.getString("message"),QuestionAddActivity.this);
                            }else{
                                showNoSubmitRemind(resultModel.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onError(String error) {
                        super.onError(error);
                        dataManager.showToast("请求失败");
                    }
                }, true);
    }

    @Override
    public void onAddImage(int positon, int index) {
        // index names an existing photo when it is at most images.size(), so the menu also offers
        // delete. Otherwise it names the next free slot and only offers camera or album.
        this.index = index;
        if (index <= images.size()) {
            ImageCropUtil.getInstance(context)
                    .showPhotoGraphOrAlbumOrDelete(QuestionAddActivity.this);
        } else {
            ImageCropUtil.getInstance(context)
                    .showPhotoGraphOrAlbum(QuestionAddActivity.this);
        }
    }

    @Override
    public void removeImageUpdate() {
        // Requires 1 <= index <= images.size(). Outside that range, images.remove throws
        // IndexOutOfBoundsException.
        add_image_view.deleteImage(index);
        images.remove(index - 1);
    }

    class LoadImageUpdateTask extends AsyncTask<Void, Void, org.json.JSONObject> {
        private String accessToken;
        private File avatarFile;
        // 开始上传时选中的格，上传结果放回这一格
        private int index = QuestionAddActivity.this.index;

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
            try {
                // A null file sets isCloudAlbum and returns null. A SystemException from the
                // upload also ends in null, and onPostExecute treats both as failures.
                if (avatarFile != null) {
                    return photo(accessToken, avatarFile);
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
            add_image_view.getImageViewList().get(index-1).getView_loading()
                    .setVisibility(View.GONE);
            if (result != null) {
                try {
                    // State 1 stores the URL, state 0 triggers re-login, and any other state
                    // toasts the server message.
                    if (result.getInt("state") == 1) {

                        LogUtil.d("图片上传成功 "
                                + result.getJSONObject("result").getString(
                                "accessUrl"));
                        // The preview is decoded from the local file, while images stores the
                        // server URL.
                        add_image_view.addImageView(BitmapUtil.uriToBitmap(Uri.fromFile(avatarFile),context), index);
                        // Replaces the URL when the slot already held a photo, otherwise appends.
                        // Appending stays aligned only because onAddImage offers adding just for
                        // the slot after the last photo.
                        if(index<=images.size()){
                            images.set(index - 1, result.getJSONObject("result")
                                    .getString("accessUrl"));
                        }else{
                            images.add(result.getJSONObject("result")
                                    .getString("accessUrl"));
                        }
                    } else if (result.getInt("state") == 0) {
                        dataManager.againLogin(result.getString("message"),QuestionAddActivity.this);
                    } else {
                        dataManager.showToast(result.getString("message"));
                    }
                } catch (JSONException e) {
                    LogUtil.d("图片上传失败 " + e.toString());
                    dataManager.showToast("图片上传失败");
                }
            } else {
                LogUtil.d("图片上传请求失败");
                // The cloud-album toast is shown once, then the flag is cleared so later failures
                // show the generic message.
                if (isCloudAlbum) {
                    dataManager.showToast("无法使用云端图片，请使用本地图片");
                    isCloudAlbum = false;
                } else
                    dataManager.showToast("图片上传失败");
            }
        }
    }

    /**
     * Performs a blocking multipart POST, with the file under the "file" part plus accessToken,
     * fileName and fileType "jpeg" fields, and parses the reply as JSON. It runs only from
     * doInBackground.
     */
    private org.json.JSONObject photo(String accessToken, File file)
            throws SystemException {
        HttpClient httpClient = new HttpClient();
        List<PostParameter> params = new ArrayList<PostParameter>();
        params.add(new PostParameter("accessToken", accessToken));
        params.add(new PostParameter("fileName", file.getName()));
        params.add(new PostParameter("fileType", "jpeg"));
        return httpClient
                .multPartURL(
                        "file",
                        "https://www.medclinic.example/file/context/uploadFile.api",
                        params.toArray(new PostParameter[params.size()]), file)
                .asJSONObject();
    }

    /**
     * Joins with commas and strips the trailing one, so ["a", "b"] becomes "a,b". An empty list
     * gives "".
     */
    private String getImagesString(List<String> images){
        String result="";
        if(images.size()==0){
            return "";
        }else{
            for(int i=0;i<images.size();i++){
                result=result+images.get(i)+",";
            }
            result=result.substring(0, result.length()-1);
        }
        return result;
    }

    private void showSuccessed() {
        new AlertDialog(this)
                .builder()
                .setMsg("\n"+"咨询提交成功"+"\n")
                .setCancelable(false)
                .setPositiveButton("确定", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent mIntent = new Intent("goto_record");
                        sendBroadcast(mIntent);
                    }
                }).show();
    }

    @Override
    public void childSelectUpdate(ChildBean data) {
        et_sick_name.setText(data.getName());
        tv_select_date.setText(data.getCreateDate());
        birthday = data.getCreateDate();
        selectGender(Integer.parseInt(data.getGender()));
        if(getDraftBySickName(data.getName())!=null){
            final ReferBean referBean=getDraftBySickName(data.getName());
            if(referBean.getReservePrivacy().equals("true")){
                swPrivacy.setChecked(true);
            }else{
                swPrivacy.setChecked(false);
            }
        }
    }

    /**
     * 插入孩子
     * @param name
     * @param gender
     * @param createDate
     */
    private void insertHistoryData(String name,String gender,String createDate){
        ChildBean dataBean=new ChildBean();
        dataBean.setName(name);
        dataBean.setGender(gender);
        dataBean.setCreateDate(createDate);
		/* 测试是否存在此数据，若存在，先删除，然后插入该数据；反之，则直接插入该数据 */
        try {
            if (childDao.isExist("name", dataBean.getName())) {
                childDao.deleteById("name", dataBean.getName());
                childDao.save(dataBean);
            } else {
                if (childDao.countOf() >=10) {
                    childDao.delete(childDao.queryAll().get(0));
                }
                childDao.save(dataBean);
            }
            LogUtil.d("数据库长度：" + childDao.countOf());
        } catch (SQLException e) {
            e.printStackTrace();
            LogUtil.e("db sql exception", e.toString());
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e("db exception", e.toString());
        }
    }

    /**
     * 查询孩子
     */
    private void queryHistoryData() {
        // Rebuilds childList in reverse queryAll order, so the last saved patient is listed first.
        if (childList.size() > 0) {
            childList.clear();
        }
        List<ChildBean> tempList = childDao
                .queryAll();

        if (tempList.size() > 0) {
            for (int i = tempList.size() - 1; i >= 0; i--) {
                childList.add(tempList.get(i));
            }
        }
    }

    /**
     * 查询草稿
     */
    private ReferBean getDraftBySickName(String sickName) {
        // Returns the stored draft for the name, or null when none exists. If a database error is
        // thrown, the returned value is whatever had been assigned when it failed.
        ReferBean referBean=new ReferBean();
        try {
            if (referDao.isExist("sickName", sickName)) {
                referBean=referDao.queryById("sickName",sickName);
            } else {
                referBean=null;
            }
        } catch (SQLException e) {
            e.printStackTrace();
            LogUtil.e("db sql exception", e.toString());
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e("db exception", e.toString());
        }
        return referBean;
    }

    /**
     * 保存草稿
     */
    private void saveDraft(ReferBean referBean) {
        // Uses the same dedupe-by-name and ten-row cap as insertHistoryData, keyed on sickName. On
        // success it shows the draft banner with the current HH:mm time and posts message 0 to
        // hide it after 10,000 ms.
        try {
            if (referDao.isExist("sickName", referBean.getSickName())) {
                referDao.deleteById("sickName", referBean.getSickName());
                referDao.save(referBean);
            } else {
                if (referDao.countOf() >= 10) {
                    referDao.delete(referDao.queryAll().get(0));
                }
                referDao.save(referBean);
            }
            LogUtil.d("数据库长度：" + referDao.countOf());
            llDraft.setVisibility(View.VISIBLE);
            SimpleDateFormat df=new SimpleDateFormat("HH:mm");
            String time=df.format(new Date());
            tvTime.setText(time);
            updateDraftView.sendEmptyMessageDelayed(0,10000);
        } catch (SQLException e) {
            e.printStackTrace();
            LogUtil.e("db sql exception", e.toString());
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e("db exception", e.toString());
        }
    }

    /**
     * Created during construction on the main thread, so handleMessage runs there and may change
     * llDraft's visibility.
     */
    Handler updateDraftView=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            llDraft.setVisibility(View.GONE);
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        //临时属性
        if(!TextUtils.isEmpty(sickName)){
            dataManager.saveTempData("draft_sickName",sickName);
        }else{
            dataManager.saveTempData("draft_sickName","no");
        }
        if(!TextUtils.isEmpty(birthday)){
            dataManager.saveTempData("draft_birthday",birthday);
        }else{
            dataManager.saveTempData("draft_birthday","no");
        }
        if(!TextUtils.isEmpty(imagesString)){
            dataManager.saveTempData("draft_imagesString",imagesString);
        }else{
            dataManager.saveTempData("draft_imagesString","no");
        }
        if(!TextUtils.isEmpty(reservePrivacy)){
            dataManager.saveTempData("draft_reservePrivacy",reservePrivacy);
        }
        dataManager.saveTempData("draft_sex",gender+"");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending hide message so the handler does not touch llDraft after the activity
        // is gone.
        updateDraftView.removeMessages(0);
    }
}
