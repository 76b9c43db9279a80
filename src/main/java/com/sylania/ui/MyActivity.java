/*
 * Shows the signed-in user's profile from AppData.userMessage and offers two actions: opening an
 * identity screen chosen by the auth flag, and deleting the account. Deleting sends the phone and
 * the current time, encrypted with the user's own key and IV, through changeUsertime along with
 * the user id. When message 118 reaches dealDataInMainThread, it clears stored preferences,
 * reloads the user from them and closes both this screen and MainActivity.
 */
package com.sylania.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.sylania.R;
import com.sylania.data.AppData;
import com.sylania.data.UserMessage;
import com.sylania.ui.otheractivity.AuthMessageActivity;
import com.sylania.ui.passauthactivity.NoAuthActivity;
import com.sylania.util.AesUtils;
import com.sylania.util.Contant;
import com.sylania.util.PerferenceUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONException;
import org.json.JSONObject;

public class MyActivity extends BaseActivity implements View.OnClickListener {
    CircleImageView head_image;
    TextView nick_name,sex_text,brithday_text,phone_text,qq_text,wechat_text,city_text,auth_text;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my);
        init();
    }
    /**
     * 初始化组件
     */
    public void init(){
        //返回
        ImageView cancleBtn = findViewById(R.id.cancleBtn);
        cancleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //定义标题
        TextView toobar_title = findViewById(R.id.toobar_title);
        toobar_title.setText("个人资料");
        head_image = findViewById(R.id.head_image);
        nick_name = findViewById(R.id.nick_name);
        sex_text = findViewById(R.id.sex_text);
        brithday_text = findViewById(R.id.brithday_text);
        phone_text = findViewById(R.id.phone_text);
        qq_text = findViewById(R.id.qq_text);
        wechat_text = findViewById(R.id.wechat_text);
        city_text = findViewById(R.id.city_text);
        auth_text = findViewById(R.id.auth_text);
        // The city starts as the selected city and is replaced by the user's own city when one is
        // set.
        city_text.setText(Contant.selectCityName(this));
        // Without a user, and for empty profile fields, the text from the layout stays.
        if (AppData.userMessage==null)return;
        if(!TextUtils.isEmpty(AppData.userMessage.getPhoto())){
            // The photo is held as Base64 text and turned into a bitmap by base64ToBitmap.
            head_image.setImageBitmap(base64ToBitmap(AppData.userMessage.getPhoto()));
        }
        if (!TextUtils.isEmpty(AppData.userMessage.getSex())){
            // "1" and "2" map to the two sexes; any other non-empty value shows the unknown label.
            if (AppData.userMessage.getSex().equals("1")){
                sex_text.setText("男");
            }else if (AppData.userMessage.getSex().equals("2")){
                sex_text.setText("女");
            }else{
                sex_text.setText("未知");
            }
        }
        if(!TextUtils.isEmpty(AppData.userMessage.getBirthday())){
            brithday_text.setText(AppData.userMessage.getBirthday());
        }
        // An empty nickname falls back to the phone number.
        if(TextUtils.isEmpty(AppData.userMessage.getNickname())){
            nick_name.setText(AppData.userMessage.getPhone());
        }else {
            nick_name.setText(AppData.userMessage.getNickname());
        }
        if(!TextUtils.isEmpty(AppData.userMessage.getPhone())){
            phone_text.setText(AppData.userMessage.getPhone());
        }
        if(!TextUtils.isEmpty(AppData.userMessage.getQq())){
            qq_text.setText(AppData.userMessage.getQq());
        }
        if(!TextUtils.isEmpty(AppData.userMessage.getWechat())){
            wechat_text.setText(AppData.userMessage.getWechat());
        }
        if(!TextUtils.isEmpty(AppData.userMessage.getCity())){
            city_text.setText(AppData.userMessage.getCity());
        }
        if (!TextUtils.isEmpty(AppData.userMessage.getAuth())){
            // Auth "1" reads as yes; any other non-empty value reads as no.
            if (AppData.userMessage.getAuth().equals("1")){
                auth_text.setText("是");
            }else{
                auth_text.setText("否");
            }
        }

    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.auth_text_relativeLayout:
                // With no user or no auth value, neither screen opens.
                if (AppData.userMessage==null||TextUtils.isEmpty(AppData.userMessage.getAuth()))return;
                // Auth "1" opens the stored auth details; any other value goes to NoAuthActivity.
                if (AppData.userMessage.getAuth().equals("1")){
                    Intent intent = new Intent(this, AuthMessageActivity.class);
                    startActivity(intent);

                }else{
                    NoAuthActivity.actionStart(this);
                }
                break;
            case R.id.remove_acount:
                // Confirming sends {phone, lasttime} encrypted with the user's key and IV. The
                // progress alert stays up until dealDataInMainThread hides it.
                showDialog("注销账户会清除您的所有数据并且退出程序，确定要继续吗?", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //注销用户

                        JSONObject json = new JSONObject();
                        showAlert("正在注销账户...");
                        try {
                            json.put("phone", AppData.userMessage.getPhone());
                            json.put("lasttime", Contant.getTime());
                            changeUsertime(AesUtils.aes_encryption_string(json.toString(), AppData.userMessage.getUserKey(), AppData.userMessage.getUserIv()), AppData.userMessage.getUserid());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
                break;
        }
    }

    private void showDialog(String content, DialogInterface.OnClickListener finishClickListener){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(content);
        // The positive button runs the caller's listener, and cancel only closes the dialog.
        builder.setPositiveButton("确定注销", finishClickListener);
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.create().show();
    }

    @Override
    public void dealDataInMainThread(int type) {
        // Every message hides the progress alert first, including types other than 118.
        hideAlert();
        switch (type){
            case 118:
                /* 清除数据重新加载 */
                PerferenceUtil.clear(MyActivity.this);
                Gson gson = new Gson();
                UserMessage user = gson.fromJson(PerferenceUtil.get(MyActivity.this, PerferenceUtil.KEY_USERDATA), UserMessage.class);
                AppData.userMessage = user;
                // MainActivity's static instanse is finished along with this screen, so both
                // close.
                MainActivity.instanse.finish();
                finish();
                break;
        }
    }

    /**
     * Opens this screen with no extras from the given Context.
     */
    public static void actionStart(Context context){
        Intent intent = new Intent(context, MyActivity.class);
        context.startActivity(intent);
    }
}
