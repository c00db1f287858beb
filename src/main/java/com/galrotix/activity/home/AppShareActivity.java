/*
 * Hosts a local share page in a WebView and exposes this activity to its scripts as
 * AndroidFunction. The page reads the avatar URL and user name through the bridge methods, then
 * calls shareWX to start a WeChat share through dataManager, after which the activity closes.
 * Navigation stays inside the app's asset folder, other links go to external apps, and the back
 * key walks the page history first.
 */
package com.galrotix.activity.home;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galrotix.R;
import com.galrotix.activity.base.BaseActivity;
import com.galrotix.utils.LogUtil;
import com.galrotix.utils.StringUtil;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class AppShareActivity extends BaseActivity {

    private WebView wvHtml;

    /**
     * Entry page inside the APK's assets, which isLocalPage accepts.
     */
    public String URL = "file:///android_asset/share.html";

    private String doctorName = "彩虹医生";

    private IWXAPI iwxapi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_webview_layout);
        initializeNavigation();
        initializeView();
        initializeData();
    }

    @Override
    protected void initializeView() {
        wvHtml = findViewById(R.id.wvHtml);
        // shareWX passes this instance to dataManager for every share.
        iwxapi = WXAPIFactory.createWXAPI(getApplicationContext(), "YOUR_WECHAT_APP_ID", true);
    }

    @Override
    @SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
    @SuppressWarnings("deprecation")
    protected void initializeData() {
        LogUtil.d("url", URL);
        wvHtml.getSettings().setJavaScriptEnabled(true);

        WebSettings webSettings = wvHtml.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Registers this activity under the name AndroidFunction. Only methods marked
        // @JavascriptInterface can be called from page script.
        wvHtml.addJavascriptInterface(this, "AndroidFunction");
        wvHtml.requestFocus();
        wvHtml.loadUrl(URL);
        wvHtml.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Asset pages load in this WebView. Anything else, such as an https link, is
                // offered to another app via ACTION_VIEW, and returning true stops the WebView
                // from loading it. If no app can handle it, the URL is only logged.
                if (isLocalPage(url)) {
                    return false;
                }
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    LogUtil.d("url", url);
                }
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Loads with a certificate error are cancelled rather than continued.
                handler.cancel();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (wvHtml.getContentHeight() != 0) {

                }
            }

        });
        wvHtml.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        });
    }

    private static boolean isLocalPage(String url) {
        return url != null && url.startsWith("file:///android_asset/") && !url.contains("..");
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;
        // Back goes to the previous page while history exists; otherwise the base activity handles
        // the key.
        if (wvHtml.canGoBack() && keyCode == KeyEvent.KEYCODE_BACK) {
            wvHtml.goBack();
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    @JavascriptInterface
    public String getImageUrl() {
        // With no stored avatar, the page gets a relative asset path, which resolves against the
        // share page.
        if(StringUtil.isBlank(dataManager.readTempData("head_img"))){
            return "images/profile_icon_avatar.png";
        }else {
            return "http://www.host.example/file/accessImg.api?accessName=" + dataManager.readTempData("head_img");
        }
    }

    @JavascriptInterface
    public String getUserName() {
        return dataManager.readTempData("user_name");
    }

    @JavascriptInterface
    public void shareWX(int mWXSession) {

        // Only the value 1 takes this branch; every other value, including 0, takes the second
        // one.
        if (mWXSession == 1) {
            dataManager.saveTempData("wx_share_type", "1");
            dataManager.wechatShare(1, iwxapi, doctorName);
        } else {
            dataManager.saveTempData("wx_share_type", "2");
            dataManager.wechatShare(0, iwxapi, doctorName);
        }
        // The activity closes as soon as the share call returns.
        finish();
    }
}
