/*
 * Settings screen for the gesture lock. A switch turns the lock on or off, and two rows change the
 * pattern or reset it after a forgotten one; each path opens HandActivity with a different "from"
 * mode. Enabling with no stored pattern and resetting both go through FaceLivenessExpActivity
 * first, continuing from a callback passed to its static setter. onResume redraws the switch from
 * KEY_HAS_HAND, so its state follows what HandActivity actually saved.
 */
package com.sylania.ui.hand;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.sylania.R;
import com.sylania.ui.BaseActivity;
import com.sylania.ui.passauthactivity.FaceLivenessExpActivity;
import com.sylania.util.PerferenceUtil;
import com.sylania.util.interfaces.BaiDuAuthResultInterface;

public class HandManagerActivity extends BaseActivity {
    Switch hand_switch;
    RelativeLayout forget_hand;
    RelativeLayout change_hand;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hand_manager);
        //设置头部
        ImageView cancle=findViewById(R.id.cancleBtn);
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              finish();
            }
        });
        TextView textView=findViewById(R.id.toobar_title);
        textView.setText("手势管理");
        //打开关闭
        hand_switch=findViewById(R.id.switch_hand);
        // A click listener rather than a checked-change listener, so setChecked in onResume does
        // not start any flow.
        hand_switch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isChecked already holds the state after the user's toggle, so true means the
                // user is turning the lock on.
                if (hand_switch.isChecked()){
                //开启
                    Log.e("开关按钮","被打开了");
                    String hand=PerferenceUtil.get(HandManagerActivity.this,PerferenceUtil.KEY_HAND);
                    // No stored pattern means one must be created, and that is allowed only after
                    // the face check succeeds.
                    if (hand.length()==0){
                        //安全跳转
                        Intent intent=new Intent(HandManagerActivity.this, FaceLivenessExpActivity.class);
                        startActivity(intent);
                        // authSuccess opens HandActivity in set_hand mode, which saves the pattern
                        // and writes KEY_HAS_HAND as "1".
                        FaceLivenessExpActivity.setBaiDuAuthResultInterface(new BaiDuAuthResultInterface() {
                            @Override
                            public void authSuccess(String msg) {
                                Intent intent=new Intent(HandManagerActivity.this,HandActivity.class);
                                intent.putExtra("from","set_hand");
                                startActivity(intent);
                            }

                            @Override
                            public void authError() {

                            }
                        });

                    }else{
                    //验证已有手势后开启
                        Intent intent=new Intent(HandManagerActivity.this,HandActivity.class);
                        intent.putExtra("from","open_hand");
                        startActivity(intent);


                    }
                }else {
                    //关闭

                    Intent intent=new Intent(HandManagerActivity.this,HandActivity.class);
                    intent.putExtra("from","close_hand");
                    startActivity(intent);

                }

            }
        });

        //修改手势密码
        change_hand=findViewById(R.id.change_hand);
        change_hand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String hand=PerferenceUtil.get(HandManagerActivity.this,PerferenceUtil.KEY_HAND);
                // Changing needs a stored pattern, because change_hand mode first checks the
                // drawing against it.
                if (hand.length()==0){
                    Toast.makeText(HandManagerActivity.this, "您当前没有设置过手势密码", Toast.LENGTH_LONG).show();
                }else {
                    Intent intent=new Intent(HandManagerActivity.this,HandActivity.class);
                    intent.putExtra("from","change_hand");
                    startActivity(intent);
                }

            }
        });
        //忘记手势密码
        forget_hand=findViewById(R.id.forget_hand);
        forget_hand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               //进行安全验证后再修改手势密码
                String hand=PerferenceUtil.get(HandManagerActivity.this,PerferenceUtil.KEY_HAND);
                // Same guard as changing: a reset is offered only when a pattern is already
                // stored.
                if (hand.length()==0){
                    Toast.makeText(HandManagerActivity.this, "您当前没有设置过手势密码", Toast.LENGTH_LONG).show();
                }else {
                    // Face check takes the place of the old pattern; on success HandActivity runs
                    // forget_hand, which records a new pattern drawn twice.
                    Intent intent=new Intent(HandManagerActivity.this, FaceLivenessExpActivity.class);
                    startActivity(intent);
                    FaceLivenessExpActivity.setBaiDuAuthResultInterface(new BaiDuAuthResultInterface() {
                        @Override
                        public void authSuccess(String msg) {
                            Intent intent=new Intent(HandManagerActivity.this,HandActivity.class);
                            intent.putExtra("from","forget_hand");
                            startActivity(intent);
                        }

                        @Override
                        public void authError() {

                        }
                    });

                }


            }
        });



    }

    @Override
    protected void onResume() {
        super.onResume();
        //根据标准值判断开关的状态
        if (PerferenceUtil.get(this,PerferenceUtil.KEY_HAS_HAND).equals("1")){
            //开了
            hand_switch.setChecked(true);
        }else {
            hand_switch.setChecked(false);
        }

    }
}
