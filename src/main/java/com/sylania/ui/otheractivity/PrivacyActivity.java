/*
 * Shows the privacy policy page in a WebView under a titled toolbar, with a back button that
 * closes the screen.
 */
package com.sylania.ui.otheractivity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylania.R;
import com.sylania.ui.BaseActivity;

public class PrivacyActivity extends BaseActivity {

    WebView privacy_webView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);

        ImageView imageView = findViewById(R.id.cancleBtn);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView textView = findViewById(R.id.toobar_title);
        textView.setText("51尚隐私保护政策");
        privacy_webView = findViewById(R.id.privacy_webView);
        privacy_webView.loadUrl("http://www.privacy-host.example/hx_download/51%E5%B0%9A%E9%9A%90%E7%A7%81%E4%BF%9D%E6%8A%A4%E6%8C%87%E5%BC%95.html");
        // With a WebViewClient set, links clicked on the page load inside this WebView.
        privacy_webView.setWebViewClient(new WebViewClient());



    }


}
