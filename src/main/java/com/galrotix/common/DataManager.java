/*
 * Wraps one private SharedPreferences file that stores strings and booleans, and also handles
 * toasts, login prompts, two-colour text and WeChat web-page sharing. One instance is kept per
 * application context and is rebuilt when a different one is seen. Login state comes from the
 * stored access token: againLogin wipes the file except the user name, then opens the login
 * screen. All four share methods go through sendWebpage and differ only in the URL, title and
 * description they pass.
 */
package com.galrotix.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;
import android.widget.Toast;

import com.galrotix.activity.Login.LoginActivity;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;

/**
 * 本地数据(SharedPreferences)、提示、登录与微信分享
 */
public class DataManager {

    private static final String PREFERENCES_NAME = "galrotix_temp_data";
    private static final String SHARE_HOST = "http://www.medapp.example/share/";

    private static DataManager instance;

    private final Context context;
    private final SharedPreferences preferences;

    private DataManager(Context context) {
        // Holding the application context instead of the caller's keeps this singleton from being
        // tied to one activity's lifetime.
        this.context = context.getApplicationContext();
        this.preferences = this.context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized DataManager getInstance(Context context) {
        // Compared by reference against the application context, so calls from any activity of the
        // same app reuse the instance.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new DataManager(context);
        }
        return instance;
    }

    /**
     * 读取临时数据，没有时返回空字符串
     */
    public String readTempData(String key) {
        // A missing key reads as an empty string, which lets isExtraLogin call length without a
        // null check.
        return preferences.getString(key, "");
    }

    public void saveTempData(String key, String value) {
        // commit writes synchronously, so the value is saved before this returns; the other
        // writers below do the same.
        preferences.edit().putString(key, value).commit();
    }

    public boolean readBooleanTempData(String key) {
        return preferences.getBoolean(key, false);
    }

    public void saveBooleanTempData(String key, boolean value) {
        preferences.edit().putBoolean(key, value).commit();
    }

    public void removeTempData(String key) {
        preferences.edit().remove(key).commit();
    }

    public void clearData() {
        // Removes every key in this file, including the access token and the user name.
        preferences.edit().clear().commit();
    }

    public void showToast(int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public void showToast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public int getDeviceWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 令牌失效：提示后清除登录信息(保留手机号)并重新登录
     */
    public void againLogin(String message, Activity activity) {
        if (message != null && message.length() > 0) {
            showToast(message);
        }
        // The user name is read before clearData and written back after it, so it survives the
        // wipe while the token and every other key are gone.
        String userName = readTempData("user_name");
        clearData();
        saveTempData("user_name", userName);
        Intent intent = new Intent(activity, LoginActivity.class);
        // The state extra is set to the string 1 for this launch; what it means is up to the login
        // screen.
        intent.putExtra("state", "1");
        activity.startActivity(intent);
    }

    /**
     * 游客：没有登录令牌
     */
    public boolean isExtraLogin() {
        // A user counts as a guest when no access token is stored: a missing key reads as an empty
        // string of length 0.
        return readTempData("access_token").length() == 0;
    }

    /**
     * 游客请求登录
     */
    public void selectExtraLogin(final Activity activity) {
        showLoginDialog(activity, -1);
    }

    /**
     * 游客打赏前请求登录，登录结果以 3031 返回
     */
    public void selectExtraRewardLogin(final Activity activity) {
        // 3031 is the request code the calling activity's onActivityResult receives once the login
        // screen finishes.
        showLoginDialog(activity, 3031);
    }

    private void showLoginDialog(final Activity activity, final int requestCode) {
        new AlertDialog.Builder(activity)
                .setMessage("您还没有登录，请先登录")
                .setNegativeButton("取消", null)
                .setPositiveButton("登录", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(activity, LoginActivity.class);
                        // A negative code, such as the -1 from selectExtraLogin, starts login
                        // without waiting for a result; any other code uses
                        // startActivityForResult.
                        if (requestCode < 0) {
                            activity.startActivity(intent);
                        } else {
                            activity.startActivityForResult(intent, requestCode);
                        }
                    }
                }).show();
    }

    /**
     * 两段文字两种颜色
     */
    public void setTextViewColor(TextView textView, String first, int firstColor, String second, int secondColor) {
        // Example: first "ab" and second "cde" give "ab" in firstColor over 0 to 2 and "cde" in
        // secondColor over 2 to 5, with the end exclusive.
        SpannableString text = new SpannableString(first + second);
        text.setSpan(new ForegroundColorSpan(firstColor), 0, first.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(new ForegroundColorSpan(secondColor), first.length(), text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(text);
    }

    /**
     * 标题中从 index 起的搜索词标红
     */
    public void setTextViewSearchColor(TextView textView, String title, String word, int index, int color, int wordColor) {
        SpannableString text = new SpannableString(title);
        text.setSpan(new ForegroundColorSpan(color), 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The word span is added only when it fits. For a title of length 6, a word of length 3
        // and index 4, 4 + 3 = 7 exceeds 6, so only the base colour is shown.
        if (word != null && index >= 0 && index + word.length() <= title.length()) {
            text.setSpan(new ForegroundColorSpan(wordColor), index, index + word.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(text);
    }

    /**
     * 推荐应用：scene 1 朋友圈，0 好友
     */
    public void wechatShare(int scene, IWXAPI iwxapi, String name) {
        // Scene 1 posts to the timeline and any other value to a chat, following the mapping in
        // sendWebpage.
        sendWebpage(scene, iwxapi, SHARE_HOST + "app.html", name + "推荐您使用彩虹医生", "儿童健康，随时问医生");
    }

    public void wechatShareQuestion(int scene, IWXAPI iwxapi, String questionId, String digest, String description) {
        sendWebpage(scene, iwxapi, SHARE_HOST + "question.html?id=" + questionId, digest, description);
    }

    public void wechatShareArticle(int scene, IWXAPI iwxapi, String url, String title, String description) {
        sendWebpage(scene, iwxapi, url, title, description);
    }

    public void wechatShareDoctor(int scene, IWXAPI iwxapi, String doctorId, String title, String description) {
        sendWebpage(scene, iwxapi, SHARE_HOST + "doctor.html?id=" + doctorId, title, description);
    }

    private void sendWebpage(int scene, IWXAPI iwxapi, String url, String title, String description) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage message = new WXMediaMessage(webpage);
        message.title = title;
        message.description = description;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction tag is built from the current time in milliseconds, so successive shares
        // usually carry different tags.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = message;
        // Only 1 selects the timeline; 0 and every other value fall through to a chat session.
        req.scene = scene == 1 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        iwxapi.sendReq(req);
    }
}
