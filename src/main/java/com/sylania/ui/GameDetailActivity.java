/*
 * Shows a game page in a WebView and turns taps on APK links into a fetch, then install or
 * download, flow. The WebViewClient catches a link ending in apk, records its URL and a base name,
 * shows a loading alert and calls get_game_detail. onFinish decrypts the reply for request 132
 * into gameModel and passes the code to httpHandler. dealDataInMainThread has a case for that
 * code: it either installs a file that already exists or, two seconds later, opens a progress
 * popup and starts the download. The isDownload flag is shared by the link handler and the
 * progress listener and blocks a second download while one is running.
 */
package com.sylania.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.sylania.R;
import com.sylania.data.model.game.GameModel;
import com.sylania.util.AesUtils;
import com.sylania.util.DownloadApkUtil;
import com.sylania.util.LogUtil;
import com.sylania.view.DownloadCommentPopup;
import com.lxj.xpopup.XPopup;

import org.json.JSONException;
import org.json.JSONObject;

public class GameDetailActivity extends BaseActivity{

    /**
     * True from the start of a download until the progress listener sees a value equal to 1; while
     * it is true, further APK taps only show a warning dialog.
     */
    boolean isDownload = false;
    GameModel gameModel;
    /**
     * Set from the intercepted link before the detail request is made, and reused when the
     * download actually starts.
     */
    String download_url;
    /**
     * Part of the file name before its first dot; downloadApk, hasApk and installApk all receive
     * it together with gameModel's size to identify the local file.
     */
    String akpName;
    JSONObject info_json;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_detail);
        initView();

    }

    private void initView(){
        ImageView cancelBtn = findViewById(R.id.cancleBtn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView toolbar_title = findViewById(R.id.toobar_title);

        // The title keeps its layout text unless the intent carries a non-empty gameName extra.
        if(!TextUtils.isEmpty(getIntent().getStringExtra("gameName"))){
            toolbar_title.setText(getIntent().getStringExtra("gameName"));
        }
        WebView webView = findViewById(R.id.gameWebView);
        WebSettings webSettings = webView. getSettings();
        webSettings.setDefaultTextEncodingName("utf-8");
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Any URL whose last letters are apk, with or without a dot before them, is taken
                // over and never loaded by the WebView; every other URL returns false and loads
                // normally.
                if(url.endsWith("apk")){
                    //下载
                    String [] list = url.split("/");
                    // split drops trailing empty strings, so a zero-length array only comes from a
                    // URL made entirely of slashes.
                    if(list.length ==0){
                        LogUtil.i("AppLog","下载地址异常");
                        return true;
                    }
                    download_url = url;
                    // For a link ending in /files/game-1.2.apk the last segment is game-1.2.apk,
                    // the dot split gives game-1, 2 and apk, and akpName becomes game-1.
                    String apk_name = list[list.length-1];
                    String[] names = apk_name.split("\\.");
                    if(!isDownload){
                        if(!TextUtils.isEmpty(download_url)){
                            // This alert stays up until a failed request, a non-zero reply code,
                            // or the 331 or 332 step hides it.
                            showAlert("正在获取下载链接...");
                            get_game_detail(download_url);
                            akpName = names[0];
                        }else {
                            showToast("游戏数据异常");
                        }
                    }else {
                        // The dialog's button only closes it; the running download is left
                        // untouched.
                        showDialogX("正在下载中,请不要重复下载", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) { }
                        });
                    }

                    return true;
                }else {
                    return false;
                }
            }
        });
        //设置是否可以缩放
        webView.getSettings().setBuiltInZoomControls(true);
        // A later setUseWideViewPort(false) call replaces this value, so the wide viewport ends up
        // disabled.
        webSettings.setUseWideViewPort(true);
        //自适应屏幕
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBuiltInZoomControls(true);
        webView.requestFocusFromTouch();
        //1.支持javascript
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(false);

        webSettings.setSupportZoom(true);
        webSettings.supportMultipleWindows();
        //3.优先使用缓存
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setAllowFileAccess(true);            //设置可以访问文件
        webSettings.setNeedInitialFocus(true);
        //5.让JS可以自动开启窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // 设置网页适配屏幕
        webSettings.setLoadWithOverviewMode(true);
        //6.webView可加载的资源类型
        webSettings.setLoadsImagesAutomatically(true);
        // onJsAlert only delegates to the default handling, so page alerts behave as if no
        // override existed.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });
        // Falls back to a fixed page when the intent has no non-empty gameUrl extra.
        if(!TextUtils.isEmpty(getIntent().getStringExtra("gameUrl"))){
            webView.loadUrl(getIntent().getStringExtra("gameUrl"));
        }else {
            webView.loadUrl("https://www.baidu.com");
        }

    }

    @Override
    public void onFinish(String content, int requestCode, boolean isSuccess) {
        // On success only request code 132 is acted on; a failure of any request hides the alert
        // and shows the code and raw content in a toast.
        if(isSuccess){
            if(requestCode == 132){
                LogUtil.i("AppLog",content);
                try {
                    JSONObject jsonObject = new JSONObject(content);

                    int code = jsonObject.getInt("code");
                    // A code of 0 marks success: the info string is AES-decrypted with the third
                    // key and IV pair, and the resulting JSON is mapped onto GameModel by Gson.
                    if(code == 0){
                        String json = AesUtils.aes_decryption_byte(jsonObject.getString("info"),BYTE_KEY3,BYTE_IV3);
                        info_json = new JSONObject(json);
                        LogUtil.i("AppLog","获取到的游戏详情数据为："+info_json);
                        Gson gson = new Gson();
                        gameModel = gson.fromJson(info_json.toString(),GameModel.class);
                        // dealDataInMainThread has a case for this same code, which decides
                        // between installing and downloading.
                        httpHandler.sendEmptyMessage(requestCode);
                    }else {
                        LogUtil.i("AppLog","游戏数据："+content);
                        hideAlert();
                        Toast.makeText(this,jsonObject.getString("msg"),Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        }else {
            hideAlert();
            Toast.makeText(this,"获取失败(type:"+requestCode+"):"+ content,Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void dealDataInMainThread(int requestCode) {
        switch (requestCode){
            // Posted two seconds after an install is started; it only closes the loading alert.
            case 331:
                hideAlert();
                break;
            // Posted two seconds after the detail reply when no matching file exists. It shows the
            // progress popup, marks the download as running and starts it with the URL, name and
            // size gathered earlier.
            case 332:
                hideAlert();
                DownloadCommentPopup downloadCommentPopup =  new DownloadCommentPopup(this,gameModel);
                new  XPopup.Builder(this)
                        .enableDrag(true)
                        .hasShadowBg(true)
                        .dismissOnTouchOutside(true)
                        .dismissOnBackPressed(true)
                        .isRequestFocus(true)
                        .borderRadius(15)
                        .asCustom(downloadCommentPopup).show();
                isDownload = true;
                DownloadApkUtil.getInstance(GameDetailActivity.this).downloadApk(download_url,akpName,gameModel.getSize());
                DownloadApkUtil.getInstance(GameDetailActivity.this).setOnProgressListener(new DownloadApkUtil.OnProgressListener() {
                    @Override
                    public void onProgress(float progress) {

                        LogUtil.i("AppLog","下载进度"+progress);
                        // progress is multiplied by 100 and truncated, so 0.456 shows 45% and sets
                        // the bar to 45.
                        downloadCommentPopup.progress_textView.setText(""+(int)(progress*100)+"%");
                        downloadCommentPopup.progressBar.setProgress((int)(progress*100));
                        // Only a value equal to 1 clears isDownload and lets another APK link
                        // start a download.
                        if(progress==1){
                            isDownload = false;
                        }
                    }
                });
                break;
            case 132:
                // When gameModel is null nothing is scheduled. Otherwise the same name and size
                // passed to downloadApk are used to look for an existing file.
                if(gameModel!=null){
                    if(DownloadApkUtil.getInstance(GameDetailActivity.this).hasApk(akpName,gameModel.getSize())){
                        //安装
                        DownloadApkUtil.getInstance(GameDetailActivity.this).installApk(akpName,gameModel.getSize());
                        httpHandler.sendEmptyMessageDelayed(331,2000);
                    }else {
                        //下载
                        httpHandler.sendEmptyMessageDelayed(332,2000);

                    }
                }
                break;
        }
    }
}
