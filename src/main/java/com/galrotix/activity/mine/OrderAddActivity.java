/*
 * Runs an appointment screen that collects a patient's name, gender, birth date, doctor,
 * appointment time, description and images, and submits them in two server steps. Tapping an image
 * slot records its 1-based index and opens a picker through ImageCropUtil. onActivityResult turns
 * the result into a file, compressing it for some request codes, and LoadImageUpdateTask uploads
 * it through photo(), storing the returned accessUrl at that slot in images. On apply, onClick
 * validates the form and calls requestOrderData; only its success triggers requestOrderAddData. A
 * successful submission is saved to the local ChildDao history, which onResume reloads into
 * childList for the selection popup.
 */
package com.galrotix.activity.mine;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.galrotix.R;
import com.galrotix.activity.base.BaseActivity;
import com.galrotix.dao.ChildBean;
import com.galrotix.dao.ChildDao;
import com.galrotix.https.HttpListener;
import com.galrotix.https.VolleyUtil;
import com.galrotix.https.internet.HttpClient;
import com.galrotix.https.internet.PostParameter;
import com.galrotix.https.internet.SystemException;
import com.galrotix.utils.BitmapUtil;
import com.galrotix.utils.DateTimePickDialogUtil;
import com.galrotix.utils.FileManager;
import com.galrotix.utils.ImageCompress;
import com.galrotix.utils.ImageCropUtil;
import com.galrotix.utils.LogUtil;
import com.galrotix.utils.NetUtil;
import com.galrotix.utils.StringUtil;
import com.galrotix.utils.ViewHolder;
import com.galrotix.views.ActionSheetDialog.AlertDialog;
import com.galrotix.views.ChildHistoryShowPopupWindow;
import com.galrotix.views.questionlistview.QuestionAddImageView;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 * 预约信息界面
 */
public class OrderAddActivity extends BaseActivity implements QuestionAddImageView.IQuestionAddImageViewCallback, View.OnClickListener, ImageCropUtil.RemoveImageViewCallback, ChildHistoryShowPopupWindow.IChildHistorySelectCallback {
    /**
     * tag
     */
    private static final String TAG = "OrderAddActivity";
    //姓名
    private EditText et_sick_name;
    //描述
    private EditText et_description;
    //预约医生
    private EditText etDoctor;
    /**
     * Image slot view; its getImageViewList is addressed with index - 1, so slot 1 is list
     * position 0.
     */
    private QuestionAddImageView add_image_view;
    /**
     * Set by the upload task when it has no file to send, read and reset in onPostExecute to
     * choose which failure toast to show.
     */
    private boolean isCloudAlbum;
    /**
     * This is the 1-based image slot currently being added or replaced. onAddImage sets it,
     * onActivityResult reads it, and each upload task keeps the value it started with.
     */
    private int index = 1;
    // 将要上传的图片
    private List<String> images = new ArrayList<String>();
    /**
     * Comma-joined form of images, built in onClick just before submitting and sent as the images
     * parameter.
     */
    private String imagesString;
    //选择男女
    private LinearLayout ll_man;
    private LinearLayout ll_woman;
    private ImageView iv_man;
    private ImageView iv_woman;
    private TextView tv_man;
    private TextView tv_woman;
    /**
     * 0 for man, 1 for woman, as written by selectGender; the server receives gender + 1.
     */
    private int gender = 0;
    private DatePickerDialog mDatePickerDialog;
    //出生日期
    private TextView tv_select_date;
    private Button btn_apply;
    /**
     * Snapshot of the form, refreshed in onClick before submitting and read later by the
     * requestOrderData callback when it posts the appointment.
     */
    private String sickName;
    private String description;
    private String doctorName;
    private String birthday;
    private TextView tvOrderTime;
    private View top_line;
    private ChildHistoryShowPopupWindow popupWindow;
    private Button btn_select_child;
    private ChildDao childDao;
    /**
     * Stored history in the reverse of queryAll order, rebuilt on every onResume and handed to the
     * popup.
     */
    private List<ChildBean> childList = new ArrayList<ChildBean>();
    /**
     * Appointment time as displayed in tvOrderTime when apply was tapped.
     */
    private String orderTime;
    private LinearLayout llOrderTime;
    private LinearLayout llDraft;
    private TextView tvTime;

    /**
     * Views, listeners and childDao are all set up in initializeView here, before onResume first
     * runs queryHistoryData and needs childDao.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_order);
        initializeNavigation();
        initializeView();
        initializeData();

    }
    
    @Override
    protected void onResume() {
        // Reloads the history on every return to the foreground, so the popup reflects the
        // database rather than a list from the first launch.
        super.onResume();
        queryHistoryData();
    }

    @Override
    protected void initializeView() {
        nav_title.setText("预约");
        add_image_view = ViewHolder.init(this, R.id.add_image_view);
        et_sick_name = ViewHolder.init(this, R.id.et_sick_name);
        et_description = ViewHolder.init(this, R.id.et_description);
        add_image_view.setIQuestionAddImageViewCallback(this);
        btn_apply = ViewHolder.init(this, R.id.btn_apply);
        btn_apply.setOnClickListener(this);
        tv_select_date = ViewHolder.init(this, R.id.tv_select_date);
        tv_select_date.setOnClickListener(this);
        btn_select_child = ViewHolder.init(this, R.id.btn_select_child);
        tvOrderTime = ViewHolder.init(this, R.id.tvOrderTime);
        etDoctor = ViewHolder.init(this, R.id.etDoctor);
        llOrderTime = ViewHolder.init(this, R.id.llOrderTime);
        btn_select_child.setOnClickListener(this);
        top_line = ViewHolder.init(this, R.id.top_line);
        ll_man = ViewHolder.init(this, R.id.ll_man);
        ll_woman = ViewHolder.init(this, R.id.ll_woman);
        iv_man = ViewHolder.init(this, R.id.iv_man);
        iv_woman = ViewHolder.init(this, R.id.iv_woman);
        tv_man = ViewHolder.init(this, R.id.tv_man);
        tv_woman = ViewHolder.init(this, R.id.tv_woman);
        llDraft = ViewHolder.init(this, R.id.llDraft);
        tvTime = ViewHolder.init(this, R.id.tvTime);

        ll_man.setOnClickListener(this);
        ll_woman.setOnClickListener(this);
        llOrderTime.setOnClickListener(this);

        // Keeps sickName current while typing; onClick rereads the field anyway, so submission
        // does not depend on these watchers.
        et_sick_name.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                sickName = et_sick_name.getText().toString().trim();
            }
        });
        et_description.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                description = et_description.getText().toString().trim();
            }
        });
        // Compressor and options shared by every image pick in onActivityResult; each pick
        // overwrites uri, destFile and size limits before use.
        compress = new ImageCompress();
        options = new ImageCompress.CompressOptions();
        // ImageCropUtil is fetched through getInstance, and a delete chosen in its dialog calls
        // back into removeImageUpdate on this screen.
        ImageCropUtil.getInstance(context).setRemoveImageViewCallback(this);
        //默认选中男性
        selectGender(0);
        
        // Picking an entry in this popup calls childSelectUpdate to fill the form.
        popupWindow = new ChildHistoryShowPopupWindow(this);
        popupWindow.setIChildHistorySelectCallback(this);
        childDao = new ChildDao(this);
        

    }

    @Override
    protected void initializeData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_apply:
            // Every field is reread at tap time; birthday and orderTime come from TextViews that
            // the picker dialogs fill.
            sickName = et_sick_name.getText().toString().trim();
            birthday = tv_select_date.getText().toString().trim();
            description = et_description.getText().toString().trim();
            imagesString = getImagesString(images);
            doctorName = etDoctor.getText().toString().trim();
            orderTime = tvOrderTime.getText().toString().trim();
            
            // Checks run in order and the first failing one shows a toast and returns, so only one
            // message appears per tap.
            if(StringUtil.isBlank(sickName)) {
                dataManager.showToast("请输入患者姓名");
                return;
            }
            if(StringUtil.isBlank(doctorName)) {
                dataManager.showToast("请输入预约医生");
                return;
            }
            if(StringUtil.isBlank(orderTime)) {
                dataManager.showToast("请输入预约时间");
                return;
            }
            if (StringUtil.isBlank(doctorName)) {
                dataManager.showToast("请输入预约医生");
                return;
            }
            // The prompt text shown in the TextView counts as no value, so an untouched picker is
            // rejected even though the text is not blank.
            if(StringUtil.isBlank(birthday) || birthday.equals("选择出生日期")){
                dataManager.showToast("请选择患者出生日期");
                return;
            }

            // Same rule for the time picker: its prompt text is treated as empty.
            if(StringUtil.isBlank(orderTime) || orderTime.equals("请选择预约时间")){
                dataManager.showToast("请选择预约时间");
                return;
            }

            if (StringUtil.isBlank(description)) {
                dataManager.showToast("请输入病情描述");
                return;
            }
            // Emoji in the description block submission before any request is made.
            if(StringUtil.containsEmoji(description)){
                dataManager.showToast("不支持emoji表情");
                return;
            }
            
            // Submission is two-step: requestOrderData must report state 1 before the appointment
            // itself is posted.
            if (NetUtil.isNetworkAvailable((Activity) context)) {
                requestOrderData(dataManager.readTempData("access_token"), "250");
            } else {
                dataManager.showToast(R.string.NoSignalException);
            }
            
            break;
        case R.id.btn_select_child:
            // The history list appears anchored below top_line.
            popupWindow.show(top_line, childList);
            
            break;
        case R.id.ll_man:
            selectGender(0);
            break;
        case R.id.ll_woman:
            selectGender(1);
            break;
        case R.id.tv_select_date:
            // The picker opens on today's month and day two years back; for example, in year Y on
            // month M day D it starts at D/M/(Y-2).
            int inputDateYear = Calendar.getInstance().get(Calendar.YEAR);
            int year = inputDateYear - 2;
            int month = Calendar.getInstance().get(Calendar.MONTH);
            int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
            mDatePickerDialog = new DatePickerDialog(context, android.app.AlertDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {
                
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    // DatePicker months are 0-based, so month index 2 is written as 3 before
                    // StringUtil.measureDate formats the string.
                    tv_select_date.setText(StringUtil.measureDate(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth));
                    birthday = tv_select_date.getText().toString().trim();
                }
            }, year, month, day);
            // Selectable range ends now and starts 441504000000 ms earlier, which is 5110 days of
            // 86400000 ms each.
            mDatePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
            mDatePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 441504000000L);
            mDatePickerDialog.show();
            break;
        case R.id.llOrderTime:
            // The dialog writes the chosen time straight into tvOrderTime, which onClick reads at
            // submit.
            DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(this, null);
            dateTimePicKDialog.dateTimePicKDialog(tvOrderTime);
            break;

        default:
            break;
        }
    }

    /**
     * 显示已有问题提醒
     */
    private void showRemind() {
        // Shown when the server refuses a new appointment because of a record not yet thanked; the
        // positive button broadcasts the action goto_record and the negative handler is empty.
        new AlertDialog(context).builder()
        .setMsg("\n您有一条咨询未答谢，请先答谢再继续咨询，本条咨询将为你保存。\n")
        .setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        })
        .setPositiveButton("去答谢", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent("goto_record");
                sendBroadcast(mIntent);
            }
        }).show();
    }

    /**
     *@param gender
     *            0 男 1 女
     */
    private void selectGender(int gender) {
        // Both options are reset to the grey, unselected look first, then one is highlighted; any
        // value other than 0 selects woman.
        iv_man.setBackgroundResource(R.drawable.consult_icon_boy_normal);
        iv_woman.setBackgroundResource(R.drawable.consult_icon_girl_normal);
        tv_man.setTextColor(Color.argb(255, 111, 111, 111));
        tv_woman.setTextColor(Color.argb(255, 111, 111, 111));
        if (gender == 0) {
            iv_man.setBackgroundResource(R.drawable.consult_icon_boy_pressed);
            tv_man.setTextColor(Color.RED);
        } else {
            iv_woman.setBackgroundResource(R.drawable.consult_icon_girl_pressed);
            tv_woman.setTextColor(Color.RED);
        }
        // Stored for requestOrderAddData, which sends it as gender + 1.
        this.gender = gender;
    }

    /**
     * Last image uri picked or built in onActivityResult, copied into options before compressing.
     */
    Uri imageUri;
    ImageCompress.CompressOptions options = new ImageCompress.CompressOptions();
    ImageCompress compress = new ImageCompress();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, including a cancelled picker or crop, ends
        // here before data is inspected.
        if (RESULT_OK != resultCode) {
            return;
        }
        if (data == null) {
            return;
        }
        // 用户没有选择图片或取消裁剪
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        switch (requestCode) {

        // Camera-style result: the current photo file is compressed in place (source and
        // destination are the same file) within the screen size, then uploaded.
        case 3023:
            imageUri = Uri.fromFile(ImageCropUtil.getInstance(context).getmCurrentPhotoFile());
            options.uri = imageUri;
            options.destFile = ImageCropUtil.getInstance(context).getmCurrentPhotoFile();
            options.maxWidth = getWindowManager().getDefaultDisplay().getWidth();
            options.maxHeight = getWindowManager().getDefaultDisplay().getHeight();
            compress.compressFromUri(this, options);
            // Loading indicator on the slot being filled; LoadImageUpdateTask hides it in
            // onPostExecute.
            add_image_view.getImageViewList().get(index - 1).getView_loading().setVisibility(View.VISIBLE);
            if (NetUtil.isNetworkAvailable((Activity) context)) {
                new LoadImageUpdateTask(dataManager.readTempData("access_token"), options.destFile).execute();
            } else {
                dataManager.showToast(R.string.NoSignalException);
            }
            break;

        // ImageCropUtil's requestFile is uploaded as it is, with no compression step here.
        case 3021:
            add_image_view.getImageViewList().get(index - 1).getView_loading().setVisibility(View.VISIBLE);
            if (NetUtil.isNetworkAvailable((Activity) context)) {
                new LoadImageUpdateTask(dataManager.readTempData("access_token"), ImageCropUtil.getInstance(context).requestFile).execute();
            } else {
                dataManager.showToast(R.string.NoSignalException);
            }
            break;

        // The picker returns either a uri or, with no uri, a bitmap in the extras under data.
        case 3020:
            imageUri = data.getData();
            if (imageUri == null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    // The bitmap is written to cc.png in the photo folder and read back as a file,
                    // so each such pick overwrites the previous cc.png.
                    BitmapUtil.saveFile((Bitmap) bundle.get("data"), "cc.png");
                    File file = FileManager.getPhotoFile("cc.png");
                    add_image_view.getImageViewList().get(index - 1).getView_loading().setVisibility(View.VISIBLE);
                    if (NetUtil.isNetworkAvailable((Activity) context)) {
                        new LoadImageUpdateTask(dataManager.readTempData("access_token"), file).execute();
                    } else {
                        dataManager.showToast(R.string.NoSignalException);
                    }
                } else {
                    // No loading indicator has been shown on this path, so returning leaves the
                    // slot unchanged.
                    dataManager.showToast("图片异常");
                    return;
                }
            } else {
                // A returned uri is compressed within the screen bounds into a new file in the photo
                // folder, and uploaded from there; the picked picture itself is left as it is.
                options.uri = imageUri;
                // The timestamp in the name gives each compressed album pick its own file.
                options.destFile = FileManager.getPhotoFile("ALBUM_" + System.currentTimeMillis() + ".jpg");
                options.maxWidth = getWindowManager().getDefaultDisplay().getWidth();
                options.maxHeight = getWindowManager().getDefaultDisplay().getHeight();
                compress.compressFromUri(this, options);
                add_image_view.getImageViewList().get(index - 1).getView_loading().setVisibility(View.VISIBLE);
                if (NetUtil.isNetworkAvailable((Activity) context)) {
                    new LoadImageUpdateTask(dataManager.readTempData("access_token"), options.destFile).execute();
                } else {
                    dataManager.showToast(R.string.NoSignalException);
                }
            }
            break;
        default:
            break;
        }
    }

    /**
     * 提交预约信息
     */
    private void requestOrderAddData(String accesstoken, final String sickNameStr, final int sex , final String birthdayStr , final String descriptionStr
            , final String imagesStringStr, String doctorName, String orderTime) {
        // Sex is sent as gender + 1, so 0 becomes "1" and 1 becomes "2"; the history keeps the raw
        // 0 or 1.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("accessToken", accesstoken);
        params.put("sickName", sickNameStr);
        params.put("sex", ""+(sex+1));
        params.put("birthday", birthdayStr);
        params.put("description", descriptionStr);
        params.put("images", imagesStringStr);
        params.put("doctorName", doctorName);
        params.put("appointmentDate", orderTime);

        VolleyUtil.getIntance().httpPost(context, "https://www.medical-app.example/api/context/appointmentDoctor.api", params, new HttpListener() {

            @Override
            public void onResponseJson(JSONObject response) {
                super.onResponseJson(response);
                // State 1 saves the child to history, shows a toast and closes the screen; one
                // specific refusal message opens showRemind, and every other message goes to
                // againLogin.
                if (response.getIntValue("state") == 1) {
                    // Gender is stored as "0" or "1" so childSelectUpdate can parse it straight
                    // back into selectGender.
                    insertHistoryData(sickNameStr, ""+sex, birthdayStr);
                    dataManager.showToast("预约成功");
                    finish();
                } else if (response.getString("message").equals("咨询失败，你还拥有未答谢的记录")) {
                    showRemind();
                } else {
                    dataManager.againLogin(response.getString("message"), OrderAddActivity.this);
                }
            }

            @Override
            public void onError(String error) {
                super.onError(error);
                dataManager.showToast("请求失败");
            }

        }, true);
    }

    /**
     * 请求兑换，成功后提交预约信息
     */
    private void requestOrderData(String accesstoken, String limit) {
        // Posts the access token with the given limit; only state 1 continues to
        // requestOrderAddData, using the field snapshot taken in onClick.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("accessToken", accesstoken);
        params.put("limit", limit);
        
        VolleyUtil.getIntance().httpPost(context, "https://www.medical-app.example/money/context/userConversion.api", params, new HttpListener() {

            @Override
            public void onResponseJson(JSONObject response) {
                super.onResponseJson(response);
                if (response.getIntValue("state") == 1) {
                    LogUtil.e("兑换成功");
                    // The network is checked again because the first request may have finished
                    // after connectivity changed.
                    if (NetUtil.isNetworkAvailable((Activity) context)) {
                        requestOrderAddData(dataManager.readTempData("access_token"), sickName, gender, birthday, description, imagesString, doctorName, orderTime);
                    } else {
                        dataManager.showToast(R.string.NoSignalException);
                    }
                } else {
                    // A non-success state shows the server message; onError adds nothing beyond
                    // the base handler, so a failed request shows no toast here.
                    dataManager.showToast(response.getString("message"));
                }
            }

            @Override
            public void onError(String error) {
                super.onError(error);
            }

        }, false);
    }

    /**
     * 点击图片位置时选择拍照或相册，已有图片时还可删除
     */
    @Override
    public void onAddImage(int positon, int index) {
        // index at or below images.size means the slot already holds an uploaded image, so
        // deletion is offered; for example, with 2 images, tapping slot 2 offers delete and slot 3
        // does not.
        this.index = index;
        if (index <= images.size()) {
            ImageCropUtil.getInstance(context).showPhotoGraphOrAlbumOrDelete(this);
        } else {
            ImageCropUtil.getInstance(context).showPhotoGraphOrAlbum(this);
        }
    }

    @Override
    public void removeImageUpdate() {
        // Uses the index from the last onAddImage; removing from images at index - 1 shifts later
        // urls down one place.
        add_image_view.deleteImage(index);
        images.remove(index - 1);
    }

    // 将选中的孩子填充ui
    @Override
    public void childSelectUpdate(ChildBean data) {
        // getCreateDate holds the birthday string saved by insertHistoryData, and getGender holds
        // "0" or "1".
        et_sick_name.setText(data.getName());
        tv_select_date.setText(data.getCreateDate());
        selectGender(Integer.parseInt(data.getGender()));
    }

    /**
     * HttpRequest Json 图片上传
     * 
     * @param accessToken
     * @param file
     * @return
     * @throws SystemException
     */
    private org.json.JSONObject photo(String accessToken, File file) throws SystemException {
        // Blocking multipart POST, run from the task's background thread; the file goes in the
        // part named file and fileType is always declared as jpeg.
        HttpClient httpClient = new HttpClient();
        List<PostParameter> params = new ArrayList<PostParameter>();
        params.add(new PostParameter("accessToken", accessToken));
        params.add(new PostParameter("fileName", file.getName()));
        params.add(new PostParameter("fileType", "jpeg"));

        return httpClient.multPartURL("file", "https://www.medical-app.example/file/context/uploadFile.api", params.toArray(new PostParameter[params.size()]), file).asJSONObject();
    }

    /**
     * 将imageUrls数组转为String
     * 
     * @param images
     * @return
     */
    private String getImagesString(List<String> images) {
        // Joins urls with commas and drops the trailing one: ["a","b"] builds "a,b," and returns
        // "a,b"; an empty list returns "".
        if (images.size() == 0) {
            return "";
        } else {
            String result = "";
            for (int i = 0; i < images.size(); i++) {
                result += images.get(i) + ",";
            }
            return result.substring(0, result.length() - 1);
        }
    }
    
    /**
     * 当提交成功后，将最新数据刷新到历史记录中
     * @param name
     * @param gender
     * @param createDate
     */
    private void insertHistoryData(String name, String gender, String createDate) {
        // The patient's name is the key for the history: a saved entry with the same name is
        // replaced.
        ChildBean dataBean = new ChildBean();
        dataBean.setName(name);
        dataBean.setGender(gender);
        dataBean.setCreateDate(createDate);
        
        try {
            // 已存在则删除旧记录再保存新的，这样会刷新最新的录入时间
            if (childDao.isExist("name", dataBean.getName())) {
                
                childDao.deleteById("name", dataBean.getName());
                childDao.save(dataBean);
            } else {
                // 如果 保存数量超过限定长度则删除头一个 保存新的
                // 否则直接插入数据
                if (childDao.countOf() >= 10) {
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
     * 查询历史记录中存的孩子信息
     */
    private void queryHistoryData() {
        // 每次都先清理再加载数据
        if (childList.size() > 0) {
            childList.clear();
        }
         // Entries are added in reverse, so the last one returned by queryAll comes first in the
         // popup.
         List<ChildBean> tempList = childDao.queryAll();
         if(tempList.size()>0){
             for(int i = tempList.size()-1; i>=0; i--){
                 childList.add(tempList.get(i));
             }
         }
    }

    /**
     * 使用AsyncTask上传图片并增加ImageView
     * 
     */
    class LoadImageUpdateTask extends AsyncTask<Void, Void, org.json.JSONObject> {

        /**
         * Token and file this upload sends, fixed at construction.
         */
        private String accessToken;
        private File avatarFile;
        // The slot this upload is for, kept from when it started: a tap on another slot meanwhile
        // changes the screen's index.
        private final int index = OrderAddActivity.this.index;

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
                // A null file sends nothing and raises isCloudAlbum; both that case and a
                // SystemException return null to onPostExecute.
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
            // The loading indicator is hidden for the task's own slot whatever the outcome.
            add_image_view.getImageViewList().get(index - 1).getView_loading().setVisibility(View.GONE);
            if (result != null) {
                try {
                    // State 1 shows the local file as the slot thumbnail and stores the accessUrl:
                    // an existing slot is replaced, a new one is appended; for example, with 2
                    // urls, index 1 replaces the first and index 3 becomes the third. State 0 goes
                    // to againLogin and any other state shows the message.
                    if (result.getInt("state") == 1) {
                        LogUtil.d("图片上传成功 " + result.getJSONObject("result").getString("accessUrl"));
                        add_image_view.addImageView(BitmapUtil.uriToBitmap(Uri.fromFile(avatarFile), context), index);
                        if (index <= images.size()) {
                            images.set(index - 1, result.getJSONObject("result").getString("accessUrl"));
                        } else {
                            images.add(result.getJSONObject("result").getString("accessUrl"));
                        }
                    } else if (result.getInt("state") == 0) {
                        dataManager.againLogin(result.getString("message"), OrderAddActivity.this);
                    } else {
                        dataManager.showToast(result.getString("message"));
                    }
                } catch (JSONException e) {
                    LogUtil.d("图片上传失败 " + e.toString());
                    dataManager.showToast("图片上传失败");
                }

            } else {
                LogUtil.d("图片上传请求失败");
                // A null result from the no-file path shows the cloud-image message and clears the
                // flag; other null results show the generic failure.
                if (isCloudAlbum) {
                    dataManager.showToast("无法使用云端图片，请使用本地图片");
                    isCloudAlbum = false;
                } else {
                    dataManager.showToast("图片上传失败");
                }
            }
        }
    }

}
