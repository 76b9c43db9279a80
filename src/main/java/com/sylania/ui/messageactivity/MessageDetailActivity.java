/*
 * Shows the body of one message. onCreate turns the "message" extra back into a MainMessageModel,
 * encrypts {"mid": number} with the key and iv on AppData.userMessage, and calls getMessageDetail.
 * onFinish handles response id 112: it decrypts "info", Base64-decodes its "body" as UTF-8 into
 * the message field, and posts type 999. dealDataInMainThread then shows that field, so the field
 * carries the text from the response to the TextView.
 */
package com.sylania.ui.messageactivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.hutool.core.codec.Base64;

import com.google.gson.Gson;
import com.sylania.R;
import com.sylania.data.AppData;
import com.sylania.data.model.main.MainMessageModel;
import com.sylania.ui.BaseActivity;
import com.sylania.util.AesUtils;
import com.sylania.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageDetailActivity extends BaseActivity {
    MainMessageModel mainMessageModel;
    TextView text;
    String message;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_detail);
        Gson gson=new Gson();
        Intent intent=getIntent();
        ImageView cancleBtn = findViewById(R.id.cancleBtn);
        cancleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView title = findViewById(R.id.toobar_title);
        title.setText("消息详情");
        text=findViewById(R.id.text);
        // Rebuilds the model from the JSON that MessageActivity put under "message"; only its mid
        // is used here.
        mainMessageModel=gson.fromJson(intent.getStringExtra("message"),MainMessageModel.class);

        JSONObject messageParams= new JSONObject();
        LogUtil.e("midxx",mainMessageModel.getMid());
        try {
            // The mid arrives as a string and is sent as a JSON number. A non-numeric mid throws
            // NumberFormatException, which the generic catch below handles by hiding the alert.
            messageParams.put("mid", Long.parseLong(mainMessageModel.getMid()));
            showAlert("获取消息详情");
            // Uses the key and iv already stored on AppData.userMessage; this activity never
            // derives them itself.
            String getMessageParams=AesUtils.aesEncrypt(AppData.userMessage.getMessageKey(), AppData.userMessage.getMessageIv(),messageParams.toString());
            getMessageDetail(getMessageParams, AppData.userMessage.getMuid());
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            hideAlert();
        }
    }

    @Override
    public void onFinish(String result, int id, boolean ok) {
        if (ok) {
            try {
                JSONObject jsonInfo = new JSONObject(result);
            if (id == 112) {
                // The alert is hidden for each id-112 response before the code check, so both a
                // success code and an error code close it.
                hideAlert();
                if (jsonInfo.getInt("code") == 600) {
                    JSONObject jsonData = new JSONObject(AesUtils.aesDecrypt(AppData.userMessage.getMessageKey(), AppData.userMessage.getMessageIv(),jsonInfo.getString("info")));
                    message= Base64.decodeStr(jsonData.getString("body"),"utf-8");


                    LogUtil.e("获取消息详情结果",jsonData.toString());
                    LogUtil.e("消息内容",message);
                    httpHandler.sendEmptyMessage(999);
                }else {
                    showToast(jsonInfo.getString("msg"));
                }
            }
            } catch (JSONException e) {
                e.printStackTrace();
                hideAlert();
                Toast.makeText(this, "处理数据出错(type:" + id + "):" + e.getMessage(), Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            hideAlert();
            Toast.makeText(this, "获取失败(type:" + id + "):" + result, Toast.LENGTH_SHORT).show();

        }
    }


    @Override
    public void dealDataInMainThread(int type){
        super.dealDataInMainThread(type);
        if(type==999){
            text.setText(message);
        }
    }

}
