/*
 * Guides the user through manual SMS verification, then chains follow-up requests that end in
 * asking the network gateway for internet access. Each request goes through HttpUtil with a
 * numeric request type. Every response returns to onFinish, which switches on that type to start
 * the next step: validation (30) leads to the hardware report (31), then the unit's switch setting
 * (28), then the access request (26). A failed validation is retried through the handler every two
 * seconds until the attempt counter reaches 20. The fields key, uid and AuthMessageTime carry
 * state between these callbacks.
 */
package com.sylania.ui.messageactivity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sylania.R;
import com.sylania.data.AppData;
import com.sylania.ui.BaseActivity;
import com.sylania.util.HttpUtil;
import com.sylania.util.LogUtil;
import com.sylania.util.SystemUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SendMessageActivity extends BaseActivity {

    TextView auth_text,message_text;
    /**
     * Validation token, first taken from the launching intent and used as the last path segment of
     * the validkey request.
     */
    String key;
    /**
     * Attempt counter for the validation loop; set to 1 on each click and raised once per failed
     * check.
     */
    int AuthMessageTime;
    /**
     * Empty until validation succeeds; updateMessage puts it in the request path, so it must be
     * set first.
     */
    String uid="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_message);

        ImageView cancleBtn = findViewById(R.id.cancleBtn);
        cancleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView toobar_title = findViewById(R.id.toobar_title);
        toobar_title.setText("短信验证");

        key = getIntent().getStringExtra("key");

        message_text = findViewById(R.id.message_text);
        // The text is built as HTML so the SMS body and the target number stand out in colour;
        // both come straight from the intent extras message and number.
        String messageText = "请手动发送短信:"+ "<font color=\"#00BBFF\"><big>" + getIntent().getStringExtra("message") + "</big></font>"
                + "<br>"+ "到"+ "<font color=\"#00BBFF\"><big>"+getIntent().getStringExtra("number")+
                "</big></font>"+ "<br>"+ "发送成功之后请手动点击我已发送按钮";

        message_text.setText(Html.fromHtml(messageText));


        auth_text = findViewById(R.id.auth_message);
        auth_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlert("正在验证");
                // Resetting here lets a second click start a fresh run of up to 19 attempts, even
                // after an earlier run timed out.
                AuthMessageTime=1;
                authPhoneMessage();
            }
        });

    }

    @Override
    public void onFinish( String response, int requestType, boolean success) {
        if (success) {
            try {
                // Parsing happens before the switch, so every request type must return a JSON
                // object body, including 31 whose fields are never read; otherwise the catch block
                // ends the chain.
                JSONObject jsonObject = new JSONObject(response);

                switch (requestType) {
                    case 29://获取key
                        hideAlert();
                        key = jsonObject.getString("key");
                        handler.sendEmptyMessage(1);
                        break;
                    case 30://短信认证
                        Log.e("获取短信验证结果", response);
                        // On success the server's uid and phone are saved to the unionid
                        // preferences file under uidx and phone. uid is also kept in the field
                        // before updateMessage reads it.
                        if (jsonObject.getInt("result")==1){
                            SharedPreferences mysh = getSharedPreferences("unionid", Context.MODE_PRIVATE);
                            SharedPreferences.Editor myeditor = mysh.edit();
                            myeditor.putString("uidx", ""+jsonObject.getString("uid"));
                            myeditor.putString("phone", ""+jsonObject.getString("phone"));
                            uid=""+jsonObject.getString("uid");
                            myeditor.commit();
                            updateMessage();
                        }else{
                            // Retry trace: the click sets the counter to 1, and after attempt n
                            // fails it becomes n+1. A retry is queued only while that value is
                            // below 20, so attempt 19 failing gives 20 and the timeout toast. That
                            // makes 19 attempts and 18 waits of 2000 ms.
                            AuthMessageTime++;
                            if (AuthMessageTime<20){
                                handler.sendEmptyMessageDelayed(2,2000);
                            }else{
                                hideAlert();
                                Toast.makeText(SendMessageActivity.this,"验证超时",Toast.LENGTH_SHORT).show();
                            }

                        }
                        break;
                    case 31:   //硬件信息更新完成后获取开关状态
                        // Only reaching this case matters; the content of the hardware report's
                        // reply is not checked.
                        getSwitchCard();
                        break;
                    case 28:
                        hideAlert();
                        // The switch value is read as an int and stored as its decimal string,
                        // e.g. 1 becomes "1".
                        AppData.setSwitchCard(""+jsonObject.getInt("switchcard"));
                        showAlert("申请上网");
                        getNet();
                        break;
                    case 26:
                        hideAlert();
                        JSONObject json = new JSONObject(response);
                        // result is read as a string here, so only the exact text 1 counts as
                        // success; otherwise the server's msg field is shown.
                        if (json.getString("result").equals("1")){
                            showDialogX("申请上网成功", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });

                        }else {
                            showDialogX(json.getString("msg"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                        }
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                hideAlert();
                Toast.makeText(SendMessageActivity.this, "处理数据出错(type:" + requestType + "):" + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        } else {
            // Transport failure: the raw response text is shown together with the request type.
            hideAlert();
            Toast.makeText(SendMessageActivity.this, "获取失败(type:" + requestType + "):" + response, Toast.LENGTH_SHORT).show();
        }
    }

    public void getNet(){//申请上网
        try {
            // Targets the gateway address from AppData on port 2060 rather than the app server,
            // and identifies this device by its MAC.
            String url = "http://" + AppData.getNetIP() + ":2060/wifidog/applynet?mac=" + SystemUtil.getNewMac();
            new HttpUtil("get", url,
                    26, null, SendMessageActivity.this).sendCommand();
        } catch (Exception e) {
            Toast.makeText(SendMessageActivity.this, "getPlace error:" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    public void updateMessage(){  //更新设备信息
        try {
            // Reports device details for the validated uid. imsi, imei and iccid are sent as fixed
            // literal values, while MAC, model, app version and unit type are read at call time.
            String url = "http://" + AppData.getServceIP() + "/appauth/api/v2/hardware/"+uid+"?"
                    +"mac="+SystemUtil.getNewMac()
                    +"&imsi=imsi"
                    +"&imei=imei"
                    +"&iccid=iccid"
                    +"&producer="+SystemUtil.getSystemModel()
                    +"&version="+AppData.getVerName(this)
                    +"&devicetype=3"
                    +"&logintype=1"
                    + "&unittype=" + AppData.getUnittype();
            Log.e("更新硬件信息url",url);
            new HttpUtil("get", url,
                    31, null, SendMessageActivity.this).sendCommand();
        } catch (Exception e) {
            Toast.makeText(SendMessageActivity.this, "getPlace error:" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    public void getSwitchCard(){//获取开关状态信息
        try {
            // The path is built from the city code and unit code held in AppData; the reply's
            // switchcard field is handled in case 28.
            String url = "http://" + AppData.getServceIP() + "/appauth/api/v2/unitparam/" + AppData.getNetCityCode()+
                    "/"+AppData.getUnitcode();
            new HttpUtil("get", url,
                    28, null, SendMessageActivity.this).sendCommand();
        } catch (Exception e) {
            Toast.makeText(SendMessageActivity.this, "getPlace error:" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    public void getKEY() {//获取key
        try {
            String url = "http://" + AppData.getServceIP() + "/appauth/api/v2/key/" + SystemUtil.getNewMac();
            LogUtil.e("请求key接口地址",url);
            new HttpUtil("get", url,
                    29, null, SendMessageActivity.this).sendCommand();
        } catch (Exception e) {
            Toast.makeText(SendMessageActivity.this, "getPlace error:" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    public void authPhoneMessage() {
        try {
            // Each call, whether from the click or from a retry, sends the current key; the reply
            // is handled as type 30.
            String url = "http://" + AppData.getServceIP() + "/appauth/api/v2/validkey/" + key;
            new HttpUtil("get", url,
                    30, null, SendMessageActivity.this).sendCommand();
        } catch (Exception e) {
            Toast.makeText(SendMessageActivity.this, "authPhoneMessage error:" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Created on the thread that builds the activity, so delayed retries run there. Only what
     * equal to 2 does anything, re-sending the validation request.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what==2){
                authPhoneMessage();
            }
        }
    };

}
