/*
 * Shows an ad's page in a WebView, taking the address from the "url" extra of the intent that
 * started the screen.
 */
package com.galrotix.activity.home;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galrotix.R;
import com.galrotix.activity.base.BaseActivity;
import com.galrotix.utils.ViewHolder;

/**
 * 广告详情：在网页中打开广告的 "url"
 */
public class AdvDetailActivity extends BaseActivity {

    private WebView wvHtml;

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
        nav_title.setText("详情");
        wvHtml = ViewHolder.init(this, R.id.wvHtml);
    }

    @Override
    protected void initializeData() {
        // JavaScript is turned on so that pages which rely on scripts can run.
        wvHtml.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link clicks inside this WebView instead of passing them to
        // an external browser.
        wvHtml.setWebViewClient(new WebViewClient());
        // The caller must pass extras that contain "url", for example through gotoActivity(cls,
        // bundle).
        wvHtml.loadUrl(getIntent().getExtras().getString("url"));
    }
}
