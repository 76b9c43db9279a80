package core.main;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows a channel's payment page. Created by the presenter with the pay screen as context, it
 * places itself over that screen's content and keeps every page it opens inside itself, so back
 * presses can walk its history.
 */
public class PayWebView extends WebView {

    private ResultListener resultListener;

    public PayWebView(Context context) {
        super(context);

        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient());

        if (context instanceof Activity) {
            ((Activity) context).addContentView(this, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public void setResultListener(ResultListener listener) {
        this.resultListener = listener;
    }

    /**
     * Opens the page: posts postData to url when there is any, otherwise loads url.
     */
    public void loadData(String url, byte[] postData) {

        if (postData != null) {
            postUrl(url, postData);
        } else {
            loadUrl(url);
        }
    }

    public void release() {

        resultListener = null;
        stopLoading();

        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }

        destroy();
    }
}
