/*
 * Runs a consultation web page inside a WebView and connects it to native features through an
 * object registered as CLIENT. The page calls that bridge for the access token, page titles,
 * messages, the camera, album or video recorder, and question details. Bridge calls arrive off the
 * main thread, so most UI work goes through Handlers that read fields set just before, such as
 * titleName, questionIdStr and photo_url. Images come back through onActivityResult and are
 * uploaded by LoadImageUpdateTask, then reported through uploadCallback. Videos are moved locally,
 * uploaded with a server-issued token, and reported through uploadVideoCallback.
 */
package com.galrotix.activity.consult;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.callback.FailureCallback;
import com.duanqu.qupai.sdk.android.QupaiService;
import com.duanqu.qupai.sdk.utils.AppGlobalSetting;
import com.google.common.io.Files;
import com.galrotix.CommonApplication;
import com.galrotix.R;
import com.galrotix.activity.Login.LoginActivity;
import com.galrotix.activity.base.BaseActivity;
import com.galrotix.activity.home.QuestionDetailActivity;
import com.galrotix.common.Constants;
import com.galrotix.common.DataManager;
import com.galrotix.https.HttpListener;
import com.galrotix.https.VolleyUtil;
import com.galrotix.https.internet.HttpClient;
import com.galrotix.https.internet.PostParameter;
import com.galrotix.https.internet.SystemException;
import com.galrotix.utils.BitmapUtil;
import com.galrotix.utils.DipUtil;
import com.galrotix.utils.FileManager;
import com.galrotix.utils.FileUtils;
import com.galrotix.utils.ImageCompress;
import com.galrotix.utils.ImageCropUtil;
import com.galrotix.utils.LogUtil;
import com.galrotix.utils.NetUtil;
import com.galrotix.views.ActionSheetDialog.AlertDialog;
import com.galrotix.views.LoadingProgressDialog;
import com.qiniu.android.common.ServiceAddress;
import com.qiniu.android.common.Zone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;

@SuppressLint("SetJavaScriptEnabled")
public class QuestionWebActivity extends BaseActivity implements OnClickListener {
    private WebView wvHtml;
    /**
     * Time of the last back press that showed the exit toast; 0 until the first press.
     */
    private long mExitTime;
    /**
     * Start page, passed through VolleyUtil.rewriteUrl. Its host also decides which links stay
     * inside the WebView, and the page is reloaded from here after a question succeeds.
     */
    public String URL = VolleyUtil.rewriteUrl("https://www.consult-app.example/weixin/question/ask.html");
    private String titleName;//title Name
    private String questionIdStr;
    private String typeStr;
    /**
     * One compressor and one options object are reused for every picked photo. Each branch of
     * onActivityResult overwrites uri, destFile and the size limits before compressing.
     */
    ImageCompress compress = new ImageCompress();
    ImageCompress.CompressOptions options = new ImageCompress.CompressOptions();
    Uri imageUri;
    private String photo_url;
    private LoadingProgressDialog pd;
    /**
     * Path the recorder reports for a new video; the file is moved from here to localVideoPath
     * before upload.
     */
    private String videoPath;
    private QupaiService qupaiService;
    private Activity activity;
    /**
     * Destination of the moved video, and the file requestQiNiu uploads.
     */
    private String localVideoPath;

    /**
     * Created on the main thread during construction, so its messages run on the UI thread and can
     * build dialogs. msg.obj must be the String to display.
     */
    Handler dialogHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String message = (String) msg.obj;
            new AlertDialog(context).builder().setCancelable(false).setMsg(message)
                    .setPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Confirming the dialog sends the "goto_record" broadcast and then
                            // asks the page to step back through its own return_last_page
                            // function.
                            Intent mIntent = new Intent("goto_record");
                            sendBroadcast(mIntent);
                            wvHtml.loadUrl("javascript:return_last_page()");
                        }
                    }).show();

        }
    };
    /**
     * Opens QuestionDetailActivity from questionIdStr and typeStr. showQuestionDetail must set
     * both fields before sending the empty message, because the message carries no data itself.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LogUtil.e("showQuestionDetail:" + questionIdStr + ";" + typeStr);
            Intent pushQuestionDetail=new Intent(activity, QuestionDetailActivity.class);
            pushQuestionDetail.putExtra("questionId", questionIdStr);
            // A type of "1" marks the question as the user's own; any other value opens it as
            // someone else's.
            if(typeStr.equals("1")){
                pushQuestionDetail.putExtra("isMine", true);
            }else{
                pushQuestionDetail.putExtra("isMine", false);
            }
            pushQuestionDetail.putExtra("isSelection", false);
            pushQuestionDetail.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(pushQuestionDetail);
        }
    };
    /**
     * Applies titleName to the navigation bar on the UI thread. setPageTitle sets that field and
     * sends the message. The left button appears only when the WebView has history.
     */
    Handler titleHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(wvHtml.canGoBack()){
                nav_left.setVisibility(View.VISIBLE);
            }else{
                nav_left.setVisibility(View.GONE);
            }
            // Three page titles give the right button its own label or icon and its own page
            // function to call. Any other title hides the button.
            if(titleName.equals("修改档案")){
                nav_right.setVisibility(View.VISIBLE);
                nav_right.setText("");
                Drawable drawable= getResources().getDrawable(R.drawable.right_more);
                // The icon needs explicit bounds because setCompoundDrawables does not size the
                // drawable. Here it is 23 by 20 dp, converted to pixels.
                drawable.setBounds(0, 0,DipUtil.dipToPixels(23), DipUtil.dipToPixels(20));
                nav_right.setCompoundDrawables(null,null,drawable,null);
                nav_right.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        wvHtml.loadUrl("javascript:show_baby_list()");
                    }
                });
            }else if(titleName.equals("宝宝列表")){
                nav_right.setVisibility(View.VISIBLE);
                nav_right.setText("添加");
                // Clears an icon that an earlier title may have set on the same button.
                nav_right.setCompoundDrawables(null,null,null,null);
                nav_right.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        wvHtml.loadUrl("javascript:add_baby_page()");
                    }
                });
            }else if(titleName.equals("新建宝宝档案")){
                nav_right.setVisibility(View.VISIBLE);
                nav_right.setText("提交");
                nav_right.setCompoundDrawables(null,null,null,null);
                nav_right.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        wvHtml.loadUrl("javascript:submit_baby_info()");
                    }

                });
            }else{
                nav_right.setVisibility(View.GONE);
            }
            setTitleName(titleName);
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the navigation and view setup, which look up views in it.
        // initializeView must also run before initializeData, because it assigns wvHtml.
        setContentView(R.layout.base_webview_layout);
        activity = this;
        // May be null if the SDK service is unavailable; invokeVideo checks for that.
        qupaiService = AlibabaSDK.getService(QupaiService.class);
        initializeNavigation();
        initializeView();
        initializeData();
    }

    @Override
    protected void initializeView() {
        wvHtml=findViewById(R.id.wvHtml);
        nav_left.setOnClickListener(this);
        // Hidden at first; titleHandler later switches it between VISIBLE and GONE once the page
        // reports a title.
        nav_left.setVisibility(View.INVISIBLE);
        setTitleName("咨询");
    }

    @Override
    protected void initializeData() {
        LogUtil.d("url", URL);
        wvHtml.getSettings().setJavaScriptEnabled(true);
        WebSettings webSettings = wvHtml.getSettings();
        webSettings.setJavaScriptEnabled(true);

        wvHtml.requestFocus();
        wvHtml.loadUrl(URL);
        // The page reaches every method of MedicineJavaScriptInterface marked @JavascriptInterface
        // as window.CLIENT.
        wvHtml.addJavascriptInterface(new MedicineJavaScriptInterface(), "CLIENT");

        wvHtml.setWebViewClient(new WebViewClient() {

            // Links keep loading in the WebView only when they are http or https and share the
            // start URL's host, ignoring case. Everything else is handed to another app; for
            // example, a tel: link has no host, so it goes out as ACTION_VIEW.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri target = Uri.parse(url);
                String scheme = target.getScheme();
                String appHost = Uri.parse(URL).getHost();
                if (appHost != null && appHost.equalsIgnoreCase(target.getHost())
                        && ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))) {
                    return false;
                }
                try {
                    // If no app handles the link, the failure is only logged. The method still
                    // returns true, so the WebView does not try to load it either.
                    startActivity(new Intent(Intent.ACTION_VIEW, target));
                } catch (ActivityNotFoundException e) {
                    LogUtil.e("no activity for url:" + url);
                }
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Every TLS certificate error cancels the load; there is no prompt and no proceed
                // path.
                handler.cancel();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // A finished page with content is asked for its title. The page is expected to
                // answer through setPageTitle, which in turn drives titleHandler.
                if(wvHtml.getContentHeight()!=0){
                    wvHtml.loadUrl("javascript:getPageTitle()");
                }

            }

        });

        wvHtml.setWebChromeClient(new WebChromeClient() {

            public void onProgressChanged(WebView view, int newProgress) {

                super.onProgressChanged(view, newProgress);
            }

        });

    }

    /**
     * ui监听事件
     *
     * @param view View
     */
    public void onClick(View view) {
        // The left navigation button does not call goBack. It hands navigation to the page's
        // return_last_page function, and only when there is WebView history.
        switch (view.getId()) {
            case R.id.nav_left:
                if (wvHtml.canGoBack()) {
                    wvHtml.loadUrl("javascript:return_last_page()");
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {//如果快速点击返回，做退出app提示
        // Double-press to exit. mExitTime starts at 0, so the first press always shows the toast.
        // A second press within 2000 ms finishes: presses at 10000 and 11500 differ by 1500, so
        // the activity closes.
        if (System.currentTimeMillis() - mExitTime > 2000) {
            DataManager.getInstance(this).showToast(R.string.app_exit_again);
            mExitTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With WebView history, the back key is consumed and passed to the page, so onBackPressed
        // never runs. Without history, super handles the key and the exit check above applies.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && wvHtml.canGoBack()) {
            wvHtml.loadUrl("javascript:return_last_page()");
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Methods the page calls through window.CLIENT. They run on a WebView background thread, which
     * is why several of them post work to Handlers or to wvHtml.
     */
    final class MedicineJavaScriptInterface {
        @JavascriptInterface
        public String getAccessToken() {
            // Returns the stored token as it is, so the page can make authenticated calls.
            return dataManager.readTempData("access_token");
        }

        @JavascriptInterface
        public void invokeCarmera() {
            // The chosen photo comes back through onActivityResult under one of the image request
            // codes.
            ImageCropUtil.getInstance(context).showPhotoGraphOrAlbum(QuestionWebActivity.this);
        }
        @JavascriptInterface
        public void invokeVideo() {
            if (qupaiService == null) {
                Toast.makeText(activity, "插件没有初始化，无法获取 QupaiService", Toast.LENGTH_LONG).show();
            } else {
                dataManager.showToast("长按开始录制，松开即完成，打勾上传");
                final AppGlobalSetting sp = new AppGlobalSetting(getApplicationContext());
                // The guide flag defaults to true and is set to false right after the first
                // recorder launch, so only the first recording shows the guide.
                Boolean isGuideShow = sp.getBooleanGlobalItem("Qupai_has_video_exist_in_user_list_pref", true);
                // Request code 10001 is the one onActivityResult handles for finished recordings.
                qupaiService.showRecordPage(activity, 10001, isGuideShow, new FailureCallback() {
                    @Override
                    public void onFailure(int errorCode, String errorMessage) {
                        Toast.makeText(activity, "onFailure:" + errorMessage + "CODE" + errorCode, Toast.LENGTH_LONG).show();
                    }
                });
                sp.saveGlobalConfigItem("Qupai_has_video_exist_in_user_list_pref", false);
            }
        }
        @JavascriptInterface
        public void loading(String msg) {
            // The message argument is ignored; any open progress dialog is replaced by a fresh
            // one.
            showPd(activity);
        }
        @JavascriptInterface
        public void endLoading() {
            cancelProgressDialog();
        }
        @JavascriptInterface
        public void questionSuccess() {
            // Posted to the WebView because loadUrl must run on its thread; the form page reloads
            // from the start URL.
            wvHtml.post(new Runnable() {
                @Override
                public void run() {
                    wvHtml.loadUrl(URL);
                }
            });
            // Sent right away, without waiting for the reload to finish.
            Intent mIntent=new Intent("goto_record");
            sendBroadcast(mIntent);
        }
        @JavascriptInterface
        public String clientVersion(){
            // Always "Android", so the page can choose platform-specific behaviour.
            return "Android";
        }

        @JavascriptInterface
        public void setPageTitle(String title){
            // The field must be assigned before the message is sent, since titleHandler reads it
            // rather than the message.
            titleName=title;
            titleHandler.sendEmptyMessage(0);
        }

        @JavascriptInterface
        public void showMessage(String msg){
            LogUtil.e("msg:"+msg);
            // Only messages that start with "咨询成功" get the blocking dialog with its broadcast and
            // back-navigation; all others become a toast.
            if(msg.startsWith("咨询成功")){
                Message message=new Message();
                message.obj=msg;
                dialogHandler.sendMessage(message);
            }else{
                dataManager.showToast(msg);
            }
        }
        @JavascriptInterface
        public void showDialogMessage(String msg){
            Message message=new Message();
            message.obj=msg;
            dialogHandler.sendMessage(message);
        }
        @JavascriptInterface
        public void playVideo(String url){
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Hands the URL to an external player and declares the MIME type as MP4.
            intent.setDataAndType(uri, "video/mp4");
            context.startActivity(intent);
        }
       @JavascriptInterface
        public void showQuestionDetail(String msg){
            // Expects "id,type", for example "42,1", which gives questionIdStr "42" and typeStr
            // "1".
            String[] temp = msg.split(",");
            questionIdStr = temp[0];
            typeStr = temp[1];
            handler.sendEmptyMessage(0);
        }
        @JavascriptInterface
        public void notifyTokenFailure() {
            // Cancel closes the app's activities through CommonApplication. Login also does that,
            // but first resets stored data and then opens LoginActivity.
            new AlertDialog(activity)
                    .builder()
                    .setMsg("抱歉！您的账号验证令牌已过期，请重新登录")
                    .setNegativeButton("取消", new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((CommonApplication) activity.getApplication()).clearActivity();
                        }
                    })
                    .setPositiveButton("登录", new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The user name is read before clearData and written back afterwards,
                            // so it survives the wipe and can prefill the login.
                            String userName = dataManager.readTempData("user_name");
                            dataManager.clearData();
                            dataManager.saveTempData("user_name",userName);
                            dataManager.saveBooleanTempData("is_first_open_app", true);
                            ((CommonApplication) activity.getApplication()).clearActivity();
                            Intent backLogin = new Intent(context, LoginActivity.class);
                            // State "1" is passed to LoginActivity as is.
                            backLogin.putExtra("state","1");
                            context.startActivity(backLogin);
                        }
                    }).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled; a cancelled pick or recording does nothing.
        switch (resultCode){
            case Activity.RESULT_OK:
                switch (requestCode){
                    // The image comes back either as a content URI or, when getData is null, as a
                    // thumbnail Bitmap in the "data" extra.
                    case 3020:
                        imageUri=data.getData();
                        if(imageUri==null){
                            Bundle bundle = data.getExtras();
                            if(bundle!=null){
                                Bitmap bitmap = (Bitmap) bundle.get("data");
                                // The thumbnail is written to the fixed name "cc.png", so each
                                // capture replaces the last one before it is uploaded.
                                BitmapUtil.saveFile(bitmap, "cc.png");
                                final File pictureFile = FileManager.getPhotoFile("cc.png");
                                // Every upload path checks connectivity first; when offline, it
                                // shows a toast instead of starting the task.
                                if (NetUtil.isNetworkAvailable((Activity) context))
                                    new LoadImageUpdateTask(dataManager.readTempData("access_token"), pictureFile).execute();
                                else
                                    dataManager.showToast(R.string.NoSignalException);
                            }else{
                                dataManager.showToast("图片异常");
                            }
                        }else{
                            options.uri = imageUri;
                            // Album picks are compressed into a new file named after the current
                            // millisecond, so successive picks do not overwrite each other.
                            options.destFile = FileManager.getPhotoFile("ALBUM_" + System.currentTimeMillis() + ".jpg");
                            // The compressed image is limited to the default display's width and
                            // height.
                            options.maxWidth = getWindowManager().getDefaultDisplay()
                                    .getWidth();
                            options.maxHeight = getWindowManager()
                                    .getDefaultDisplay().getHeight();
                            compress.compressFromUri(this, options);
                            if (NetUtil.isNetworkAvailable((Activity) context))
                                new LoadImageUpdateTask(dataManager.readTempData("access_token"), options.destFile).execute();
                            else
                                dataManager.showToast(R.string.NoSignalException);
                        }
                        break;
                    case 3021:
                        if (NetUtil.isNetworkAvailable((Activity) context))
                            new LoadImageUpdateTask(dataManager.readTempData("access_token"), ImageCropUtil.getInstance(context).requestFile).execute();
                        else
                            dataManager.showToast(R.string.NoSignalException);
                        break;
                    case 3023:
                        // Source and destination are the same camera file, so the photo is
                        // compressed in place before upload.
                        imageUri = Uri.fromFile(ImageCropUtil.getInstance(context).getmCurrentPhotoFile());
                        options.uri = imageUri;
                        options.destFile = ImageCropUtil.getInstance(context).getmCurrentPhotoFile();
                        options.maxWidth = getWindowManager().getDefaultDisplay().getWidth();
                        options.maxHeight = getWindowManager().getDefaultDisplay()
                                .getHeight();
                        compress.compressFromUri(this, options);

                        if (NetUtil.isNetworkAvailable((Activity) context))
                            new LoadImageUpdateTask(dataManager.readTempData("access_token"), options.destFile).execute();

                        else
                            dataManager.showToast(R.string.NoSignalException);
                        break;
                    // Recorder results use the same code that invokeVideo passed to
                    // showRecordPage.
                    case 10001:
                        LogUtil.e("requestCode:" + requestCode);
                        RecordResult recordResult = new RecordResult(data);
                        videoPath = recordResult.getPath();
                        LogUtil.e("存放路径：" + videoPath);
                        String[] thum = recordResult.getThumbnail();
                        // The video goes to a fresh outgoing path, and the first thumbnail goes to
                        // Constants.THUMBPATH.
                        localVideoPath = FileUtils.newOutgoingFilePath();
                        try {
                            Files.move(new File(videoPath), new File(localVideoPath));
                            Files.move(new File(thum[0]), new File(Constants.THUMBPATH));
                        } catch (IOException e) {
                            Toast.makeText(this, "拷贝失败", Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                            // If either move fails, the method returns before the draft is deleted
                            // and before any upload starts.
                            return;
                        }
                        QupaiService qupaiService = AlibabaSDK.getService(QupaiService.class);
                        // The recorder draft is removed only after both files have been moved.
                        qupaiService.deleteDraft(getApplicationContext(), data);
                        requestQiNiu(dataManager.readTempData("access_token"));

                        break;
                }
                break;
        }
    }
    /**
     * Gets an upload token for the moved video and uploads localVideoPath. The video must already
     * be moved by the 10001 result before this runs.
     */
    private void requestQiNiu(final String accessToken) {
        HashMap<String, String> params = new HashMap<>();
        params.put("accessToken", accessToken);
        VolleyUtil.getIntance().httpPost(context, "https://www.consult-app.example/api/context/qiniuToken.api", params, new HttpListener() {
            @Override
            public void onResponseJson(JSONObject response) {
                super.onResponseJson(response);
                // State 1 means "result" holds the upload token; any other state goes to
                // againLogin with the server's message.
                if (response.getIntValue("state") == 1) {
                    String token = response.getString("result");
                    LogUtil.e("存放路径：" + videoPath);
                    // Builds the upload zone from the SDK's zone0 primary and backup addresses,
                    // passing each through the same rewriteUrl used for the start page.
                    UploadManager uploadManager = new UploadManager(new Configuration.Builder().zone(new Zone(
                            new ServiceAddress(VolleyUtil.rewriteUrl(Zone.zone0.up.address.toString())),
                            new ServiceAddress(VolleyUtil.rewriteUrl(Zone.zone0.upBackup.address.toString())))).build());
                    File file = new File(localVideoPath);
                    // The key joins the current milliseconds, a random UUID and ".mp4". At 1000 ms
                    // it would be "1000" plus the UUID plus ".mp4", so it is unique in practice.
                    String key = System.currentTimeMillis() + UUID.randomUUID().toString() + ".mp4";
                    // The dialog stays open until the completion handler runs, for success and
                    // failure alike.
                    showPd(activity);
                    uploadManager.put(file, key, token, new UpCompletionHandler() {
                        @Override
                        public void complete(String key, ResponseInfo info, org.json.JSONObject res) {
                            cancelProgressDialog();
                            LogUtil.e("qiniu:" + info);
                            // On HTTP 200, the page receives the public file address built from
                            // the key; any other status only shows a toast.
                            if (info.statusCode == 200) {
                                wvHtml.loadUrl("javascript:uploadVideoCallback('http://file.consult-app.example/" + key + "')");
                            } else {
                                dataManager.showToast("视频上传失败");
                            }
                        }
                    }, null);
                } else {
                    dataManager.againLogin(response.getString("message"), activity);
                }
            }

            @Override
            public void onError(String error) {
                super.onError(error);
            }
        }, false);
    }
    /**
     * Uploads one image file off the main thread and, on success, sends its access URL back to the
     * page.
     */
    class LoadImageUpdateTask extends AsyncTask<Void, Void, org.json.JSONObject> {
        private String accessToken;
        private File avatarFile;
        public LoadImageUpdateTask(String accessToken, File avatarFile){
            this.accessToken=accessToken;
            this.avatarFile=avatarFile;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            LogUtil.d("图片正在上传。。。");
        }

        @Override
        protected org.json.JSONObject doInBackground(Void... arg0) {
            org.json.JSONObject result=null;
            try {
                // A SystemException is logged and gives a null result, which onPostExecute reports
                // as a failed upload.
                result=photo(accessToken, avatarFile);
            } catch (SystemException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(org.json.JSONObject result) {
            super.onPostExecute(result);
            LogUtil.d("图片上传结束。。。");
            if(result!=null){
                try {
                    // State 1 stores accessUrl in photo_url for the uploadImage handler; state 0
                    // asks the user to log in again; any other state shows the server's message.
                    if (result.getInt("state") == 1) {
                        LogUtil.d("图片上传成功 " + result.getJSONObject("result").getString("accessUrl"));
                        photo_url = result.getJSONObject("result").getString("accessUrl");
                        LogUtil.e("photo_url:"+photo_url);
                        uploadImage.sendEmptyMessage(0);
                    }else if (result.getInt("state") == 0) {
                        dataManager.againLogin(result.getString("message"), QuestionWebActivity.this);
                    }else {
                        dataManager.showToast(result.getString("message"));
                    }
                } catch (JSONException e) {
                    LogUtil.d("图片上传失败 " + e.toString());
                    // A response missing the expected keys counts as a failed upload.
                    dataManager.showToast("图片上传失败");
                }
            }else{
                LogUtil.d("图片上传请求失败");
                dataManager.showToast("图片上传失败");
            }
        }
    }
    /**
     * Reads photo_url, so onPostExecute must set it before sending the message. The value is
     * placed inside single quotes in the JavaScript call.
     */
    Handler uploadImage=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            wvHtml.loadUrl("javascript:uploadCallback('" + photo_url + "')");
        }
    };
    /**
     * Sends a multipart POST with the token, the file name and a file type, plus the file itself
     * in a part named "file". It returns the parsed JSON and passes on SystemException.
     */
    private org.json.JSONObject photo(String accessToken,File avatarFile) throws SystemException {
        HttpClient httpClient = new HttpClient();
        List<PostParameter> plist = new ArrayList<PostParameter>();
        plist.add(new PostParameter("accessToken", accessToken));
        plist.add(new PostParameter("fileName",avatarFile.getName()));
        // The type is "png" whatever the file is, including the ALBUM_ .jpg files.
        plist.add(new PostParameter("fileType","png"));
        return httpClient.multPartURL("file", "https://www.consult-app.example/file/context/uploadFile.api",
                plist.toArray(new PostParameter[plist.size()]),avatarFile).asJSONObject();
    }
    private void showPd(Context ctx) {
        // Dismisses any open dialog first, so pd always refers to the one on screen.
        cancelProgressDialog();
        pd = createDialog(ctx);
        pd.show();
    }

    private LoadingProgressDialog createDialog(Context ctx) {
        // Assigns pd itself as well as returning it, so showPd's assignment points to the same
        // dialog.
        pd = new LoadingProgressDialog(ctx);
        return pd;
    }

    private void cancelProgressDialog() {
        // Does nothing when no dialog exists yet or when it is already dismissed, so it can be
        // called any number of times.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
    }
}
