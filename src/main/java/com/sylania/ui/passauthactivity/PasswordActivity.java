/*
 * Fetches the user's machine password from the server when the page opens and again each time the
 * card is tapped, then shows the password, netbar name and date. getPassWord sends request 122,
 * and onFinish parses the reply's flag and stores the fields. On success, message 516 is posted to
 * httpHandler, and dealDataInMainThread copies the stored fields into the text views. Each outcome
 * is reported through firstSendMessage with type 7.
 */
package com.sylania.ui.passauthactivity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.sylania.R;
import com.sylania.data.AppData;
import com.sylania.ui.BaseActivity;
import com.sylania.util.HttpUtil;
import com.sylania.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PasswordActivity extends BaseActivity {

    TextView txt_password_value;
    TextView txt_netbar_name_value;
    TextView txt_date_value;
    CardView cardView_update_password;
    /**
     * Filled by onFinish and read by dealDataInMainThread; netbar_name and password_date keep
     * their previous values, or null, when a reply omits them.
     */
    String passWord, netbar_name, password_date;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password);

        txt_password_value = findViewById(R.id.txt_password_value);
        txt_netbar_name_value = findViewById(R.id.txt_netbar_name_value);
        txt_date_value = findViewById(R.id.txt_date_value);

        ImageView cancleBtn = findViewById(R.id.cancleBtn);
        cancleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        TextView toobar_title = findViewById(R.id.toobar_title);
        toobar_title.setText("获取密码");

        // The request is sent right away; onFinish hides the alert on every path that has a
        // matching request code.
        showAlert("正在获取上机密码");
        getPassWord();

        cardView_update_password = findViewById(R.id.cardView_update_password);
        cardView_update_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAlert("正在获取上机密码");
                getPassWord();
            }
        });
    }

    /**
     * The URL ends with the user's cert and phone as path segments, and request code 122 routes
     * the reply to onFinish. Exceptions while building the URL, such as a null AppData.chooseCity,
     * become a toast and no request is sent.
     */
    public void getPassWord() {
        try {
            String url = AppData.chooseCity.getIp() + "/appmsg/api/password/" + AppData.userMessage.getCert() + "/" + AppData.userMessage.getPhone();
            new HttpUtil("get", url, 122, null, this).sendCommand();
        } catch (Exception e) {
            Toast.makeText(PasswordActivity.this, "获取上机密码 error:" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onFinish(String response, int action, boolean flag) {
        if (flag) {
            if (action == 122) {
                LogUtil.e("获取上机密码结果", response);
                hideAlert();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A flag of 1 requires a password key, and a missing key throws into the
                    // JSONException branch. Flag -1 means no binding exists and -2 means the phone
                    // number does not match the bound one; any other flag value only hides the
                    // alert.
                    if (jsonObject.getInt("flag") == 1) {
                        firstSendMessage(1, 7, null, null);
                        passWord = jsonObject.getString("password");
                        if (jsonObject.has("netbar_name"))
                            netbar_name = jsonObject.getString("netbar_name");

                        if (jsonObject.has("password_date"))
                            password_date = jsonObject.getString("password_date");
                        // The views are not set here; message 516 hands the update to
                        // dealDataInMainThread through httpHandler.
                        httpHandler.sendEmptyMessage(516);
                    } else if (jsonObject.getInt("flag") == -1) {
                        firstSendMessage(-1, 7, null, null);
                        showDialogX("未查询到数据，请先到吧台绑定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialogInterface, int i) {
                            }
                        });
                    } else if (jsonObject.getInt("flag") == -2) {
                        firstSendMessage(-1, 7, null, null);
                        showDialogX("手机号和绑定手机号不一致", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                            }
                        });
                    }
                } catch (JSONException e) {
                    firstSendMessage(-1, 7, null, null);
                    e.printStackTrace();
                    hideAlert();
                    Toast.makeText(PasswordActivity.this, "解析失败(type:" + action + "):" + response, Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            hideAlert();
            firstSendMessage(-1, 7, null, null);
            Toast.makeText(PasswordActivity.this, "获取失败(type:" + action + "):" + response, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void dealDataInMainThread(int action) {
        super.dealDataInMainThread(action);
        // Handles only message 516, which onFinish posts after storing the fields of a successful
        // reply.
        if (action == 516) {
            txt_password_value.setText(passWord);
            txt_netbar_name_value.setText(netbar_name);
            txt_date_value.setText(password_date);
        }
    }
}
