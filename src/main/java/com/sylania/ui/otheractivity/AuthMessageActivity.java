/*
 * Displays the user's verification photo, held in AppData.userMessage as a Base64 string, after
 * decoding it with base64ToBitmap.
 */
package com.sylania.ui.otheractivity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylania.R;
import com.sylania.data.AppData;
import com.sylania.ui.BaseActivity;

public class AuthMessageActivity extends BaseActivity {

    ImageView auth_image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth_message);

        ImageView cancleBtn = findViewById(R.id.cancleBtn);
        cancleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView mCenter = findViewById(R.id.toobar_title);
        mCenter.setText("认证照片");

        auth_image = findViewById(R.id.auth_image);

        // The size is the Base64 text length in characters divided by 1024 with integer division,
        // e.g. 150000 characters shows 146k.
        showLongToast("认证图片大小:"+AppData.userMessage.getAuthPhoto().length()/1024+"k");
        auth_image.setImageBitmap(base64ToBitmap(AppData.userMessage.getAuthPhoto()));

    }


}
