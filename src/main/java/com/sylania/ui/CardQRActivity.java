/*
 * Shows the logged-in user's member QR code: the certificate number from AppData's user message is
 * drawn by UseVocherctivity.createQRCode into the image view, the user's name fills the number
 * text, and the cancel button closes the screen.
 */
package com.sylania.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylania.R;
import com.sylania.data.AppData;
import com.sylania.data.UserMessage;
import com.sylania.ui.equityactivity.UseVocherctivity;

/**
 * 会员卡二维码：到店出示，网吧按证件号识别会员
 */
public class CardQRActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The voucher layout is reused; only its title, image and number text are filled in here.
        setContentView(R.layout.activity_use_vocherctivity);
        findViewById(R.id.cancleBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.toobar_title)).setText("会员卡");
        // getUserMessage is used without a null check, so a user must already be stored; getCert
        // becomes the QR content and 500 is the size passed to createQRCode.
        UserMessage userMessage = AppData.getUserMessage();
        ((ImageView) findViewById(R.id.vocher2_imageView)).setImageBitmap(UseVocherctivity.createQRCode(userMessage.getCert(), 500));
        ((TextView) findViewById(R.id.number_text)).setText(userMessage.getName());
    }
}
