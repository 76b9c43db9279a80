/*
 * Shows the "sn" value passed in the launching intent and counts down 300 seconds beside it, once
 * a second. At zero it shows the code as expired. Without an "sn" extra, nothing is shown and no
 * countdown starts.
 */
package com.sylania.ui.otheractivity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylania.R;
import com.sylania.ui.BaseActivity;

public class SNActivity extends BaseActivity {
    TextView sn_Number,time_text;
    /**
     * Seconds remaining before the shown code counts as expired.
     */
    int number = 300;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_sn );
        initView();

    }


    private void initView(){
        ImageView imageView=findViewById(R.id.cancleBtn);
        imageView.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        } );

        TextView textView=findViewById(R.id.toobar_title);
        textView.setText("扫码上机提示");

        sn_Number=findViewById(R.id.sn_Number);
        time_text=findViewById(R.id.time_text);

        Intent intent = getIntent();
        if (!TextUtils.isEmpty(intent.getStringExtra("sn"))){
            String sn = intent.getStringExtra("sn");
            sn_Number.setText(sn);

            httpHandler.sendEmptyMessageDelayed(514,1000);
        }

    }

    @Override
    public void dealDataInMainThread(int what) {
        super.dealDataInMainThread(what);
        // Each 514 tick takes off one second and shows it. The first tick, one second after start,
        // shows 299秒, and after 300 ticks the text becomes 已失效 and no further tick is scheduled.
        if(what == 514){
            number --;
            time_text.setText(number+"秒");

            if (number == 0){
                time_text.setText("已失效");
                httpHandler.removeMessages(514);
            }else {
                httpHandler.sendEmptyMessageDelayed(514,1000);
            }
        }
    }
}
