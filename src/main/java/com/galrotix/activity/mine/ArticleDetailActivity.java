/*
 * Shows one article in a WebView, taking url, title, dec and id from the starting intent, and
 * offers to share it through the IWXAPI handle created in onCreate. onCreate must read the extras
 * and build the progress bar before initializeView adds that bar to llPro and fillDate loads the
 * page. Page progress drives the bar until a page finishes, when the bar's container is hidden.
 * The back key walks the WebView history before leaving the activity.
 */
package com.galrotix.activity.mine;

import android.annotation.SuppressLint;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.galrotix.R;
import com.galrotix.activity.base.BaseActivity;
import com.galrotix.utils.ViewHolder;
import com.galrotix.views.ActionSheetDialog.ActionSheetDialog;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class ArticleDetailActivity extends BaseActivity implements View.OnClickListener{
    private static final String TAG = "ArticleDetailActivity";
    private String url;
    private String title;
    private String dec;
    private String id;
    private WebView webView;
    private IWXAPI iwxapi;
    private LinearLayout llPro;
    ProgressBar progressBar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_article_detail);
        url=this.getIntent().getStringExtra("url");
        title=this.getIntent().getStringExtra("title");
        dec=this.getIntent().getStringExtra("dec");
        id=this.getIntent().getStringExtra("id");
        // The bar is built in code rather than the layout, so it must exist before initializeView
        // adds it; its height is fixed at 3 pixels.
        progressBar = new ProgressBar(ArticleDetailActivity.this, null, android.R.attr.progressBarStyleHorizontal);   //设置标题栏进度条
        progressBar.setBackgroundColor(this.getResources().getColor(R.color.red));
        progressBar.setLayoutParams(new LinearLayout.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, 3));
        // The handle is created and registered with the same app id before any share; both share
        // items pass it to dataManager.
        iwxapi = WXAPIFactory.createWXAPI(ArticleDetailActivity.this, "YOUR_WECHAT_APP_ID");
        iwxapi.registerApp("YOUR_WECHAT_APP_ID");
        initializeNavigation();
        initializeView();
        fillDate();
    }
    @Override
    protected void initializeNavigation() {
        super.initializeNavigation();
        nav_title.setText("精华文章");
        nav_right.setVisibility(View.VISIBLE);
        nav_right.setText("分享");
        nav_right.setTextColor(this.getResources().getColor(R.color.red));
        nav_right.setOnClickListener(this);
    }
    @Override
    protected void initializeView() {
        webView = ViewHolder.init(this, R.id.webView);
        llPro=findViewById(R.id.llPro);
        llPro.addView(progressBar);                  //进度条1
    }

    @Override
    protected void initializeData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.nav_right:
                ActionSheetDialog asd=new ActionSheetDialog(this).builder().setCancelable(false).setCanceledOnTouchOutside(false);
                asd.addSheetItem("分享到微信朋友圈", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                // The first argument is 1 here and 0 in the second item, choosing
                                // the two share targets the labels name. url, title and dec are
                                // the values read from the intent.
                                dataManager.wechatShareArticle(1,iwxapi, url, title, dec);
                            }
                        })
                        .addSheetItem("分享给微信好友", ActionSheetDialog.SheetItemColor.Blue,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which)
                                    {
                                        dataManager.wechatShareArticle(0, iwxapi, url, title, dec);
                                    }
                                }).show();
                break;
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void fillDate() {
        webView.getSettings().setJavaScriptEnabled(true);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true); // 启用JS脚本
        webView.requestFocus();
        webView.loadUrl(url);//加载url
        webView.setWebViewClient(new WebViewClient() {
            // 当点击链接时,希望覆盖而不是打开新窗口
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load, so such a page is not displayed.
                handler.cancel();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Hides the whole bar container when any page finishes, including pages reached
                // through links. Nothing shows it again for later navigation.
                llPro.setVisibility(View.GONE);        //进度条2
            }


        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // newProgress runs from 0 to 100, matching the horizontal bar's default maximum.
                progressBar.setProgress(newProgress);//设置进度值
                progressBar.postInvalidate();
            }
        });
    }
    @Override
    public boolean onKeyDown(  int keyCode, KeyEvent event) {
        // Back steps through pages opened inside the WebView first. Only when there is no history
        // does the activity handle the key and close.
        if ((webView.canGoBack()) && (keyCode == KeyEvent.KEYCODE_BACK)) {// 表示按返回键
            webView.goBack(); // 后退
            return true; // 已处理
        }
        return super.onKeyDown(keyCode, event);

    }
}
