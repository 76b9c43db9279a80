/*
 * Opens a checkout page in a WebView and hands payment app links over to the system. onCreate
 * configures the WebView and loads the ali_url extra only when it begins with https; otherwise it
 * shows a toast and closes. Every later navigation goes through shouldOverrideUrlLoading, which
 * either passes an app-launch URL to startAlipayActivity or loads the URL in the same view. A
 * successful launch closes the activity.
 */
package com.sylania.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylania.R;
import com.sylania.util.LogUtil;

public class GoToAliPayActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_go_to_ali_pay);

        WebView webView = findViewById(R.id.go_to_alipay);
        //声明WebSettings子类
        WebSettings webSettings = webView. getSettings();
        ImageView cancelBtn = findViewById(R.id.cancleBtn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView toolbar_title = findViewById(R.id.toobar_title);
        toolbar_title.setText("收银台");


        //如果访问的页面中有Javascript，则webview必须设置支持Javascript
        webSettings.setJavaScriptEnabled(true);
        //缩放操作
        webSettings.setSupportZoom(true); //支持缩放，默认为true。是下面那个的前提。
        webSettings.setBuiltInZoomControls(true); //设置内置的缩放控件。若为false，则该WebView不可缩放
        webSettings.setPluginState(WebSettings.PluginState.ON);// 支持插件
        webSettings.setUseWideViewPort(true);// 使用宽视图
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(true);// 设置允许访问文件数据
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setAppCacheEnabled(true);
        //隐藏原声的缩放控件
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            // Pinch zoom stays available through the built-in controls, but the on-screen zoom
            // buttons are hidden.
            webSettings.setDisplayZoomControls(false);
        }
        //其他细节操作
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
            webSettings.setTextSize(WebSettings.TextSize.NORMAL);
            try {
                webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        }

        // Any string starting with https also starts with http, so only https URLs pass. The early
        // return also skips installing the WebViewClient.
        if(!TextUtils.isEmpty(getIntent().getStringExtra("ali_url")) && getIntent().getStringExtra("ali_url").startsWith("https")
            && getIntent().getStringExtra("ali_url").startsWith("http")){
            webView.loadUrl(getIntent().getStringExtra("ali_url"));
            LogUtil.i("tag","加载的url:"+getIntent().getStringExtra("ali_url"));
        }else {
            showToast("数据异常");
            finish();
            return;
        }

        // The override returns true in every branch, so the WebView never follows a link on its
        // own, and each ordinary URL is reloaded explicitly through loadUrl.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtil.i("tag","拦截的url:"+url);
                // URLs containing platformapi/startapp go to the app. On versions above M, the two
                // parts may also appear apart anywhere in the URL.
                if (url.contains("platformapi/startapp")) {
                    //启动支付宝
                    startAlipayActivity(url);
                } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M
                        && (url.contains("platformapi") && url.contains("startapp"))) {
                    //适配android M以上版本
                    startAlipayActivity(url);
                } else {
                    view.loadUrl(url);
                }
                return true;
            }

        });

    }

    /**
     * 启动支付宝app
     */
    private void startAlipayActivity(String url) {
        try {
            Intent intent;
            // The URL is parsed as an intent: URI and marked BROWSABLE. Its component and selector
            // are cleared, so the intent resolves only by its action, data and categories and
            // never by a target class named in the URL.
            intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            startActivity(intent);
            // The checkout closes only after startActivity returns; a parse failure or a missing
            // handler lands in the catch and leaves the page open.
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
