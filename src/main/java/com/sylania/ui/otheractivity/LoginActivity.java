/*
 * Lets a user sign in with a phone number and a six-digit SMS code once the agreement box is
 * ticked and the chosen city allows the app. The send-code button starts a request, and a
 * 60-second lockout then runs on loginhandler, driven by message 100. The login button checks its
 * inputs in order and builds a random AES key and IV, sealed with RSA. It passes them to checksms
 * and keeps the plain key and IV in AppData. Reply 10 is decrypted, unzipped, and its photo is
 * saved into the stored user data.
 */
package com.sylania.ui.otheractivity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.hutool.core.util.RandomUtil;

import com.google.gson.Gson;
import com.sylania.R;
import com.sylania.data.AppData;
import com.sylania.ui.BaseActivity;
import com.sylania.util.AesUtils;
import com.sylania.util.Contant;
import com.sylania.util.GZipUtil;
import com.sylania.util.LogUtil;
import com.sylania.util.PerferenceUtil;
import com.sylania.util.UniqueIDUtils;

import java.security.SecureRandom;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

    private static final SecureRandom SECURE_RANDOM = new SecureRandom();

    EditText phoneEdit;
    EditText authcert_edit;

    TextView login_text, login_text2, auth_time;

    RelativeLayout time_card;
    CheckBox login_radio_btn;
    /**
     * Seconds left in the send-code lockout. Reset to 60 when it reaches zero, and shown in the
     * refusal toast while canTouch is false.
     */
    int lastSeconds = 60;
    /**
     * False while the lockout countdown runs, so a new code cannot be requested until loginhandler
     * restores it.
     */
    boolean canTouch = true;
    /**
     * Mirrors the agreement checkbox state; login goes on only while it is ticked.
     */
    boolean canLogin = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        init();
    }

    /**
     * Wires all controls. Every listener reads fields only when clicked, so it is fine that
     * phoneEdit is assigned only at the end of this method.
     */
    public void init() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();

        showPrivacy();

        ImageView imageView = findViewById(R.id.cancleBtn);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView textView = findViewById(R.id.toobar_title);
        textView.setText("登录");

        login_text2 = findViewById(R.id.login_text2);
        login_text2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent1 = new Intent(LoginActivity.this, PrivacyActivity.class);
                startActivity(intent1);
            }
        });

        login_radio_btn = findViewById(R.id.login_radio_btn);
        login_radio_btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LogUtil.i("51尚", isChecked + "");
                canLogin = isChecked;

            }
        });

        authcert_edit = findViewById(R.id.authcert_edit);


        login_text = findViewById(R.id.login_text);
        login_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The checks run in this order and stop at the first failure: phone format, code
                // length, agreement, city chosen, city enabled, key generation.
                String phoneStr = phoneEdit.getText().toString();
                if (!Contant.isPhoneNumber(phoneStr)) {
                    showToast("手机号格式不正确，请重新输入");
                    return;
                }

                // length() counts the characters typed, so only a code of exactly six characters
                // gets past this check.
                if (authcert_edit.length() != 6) {
                    showToast("验证码输入有误，请重新输入");
                    return;
                }
                if (!canLogin) {
                    showToast("请先阅读并同意《隐私政策》");
                    return;
                }

                if (AppData.chooseCity == null) {
                    showDialogX("请打开定位或者手动选择城市", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    });
                    return;
                }
                if (!AppData.chooseCity.isCan_use_app()) {
                    showDialogX("当前城市未开通此功能", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    });

                    return;
                }

                // An empty result means RSA encryption or JSON building failed inside
                // creatKeyAndIv. Login stops before any request is sent.
                String keyJsonStr = creatKeyAndIv();
                if(keyJsonStr.length() == 0){
                    LogUtil.e("秘钥","生成失败");
                    return;
                }else {
                    LogUtil.e("秘钥","生成成功");
                }

                showAlert("正在验证...");

                String uniqueID = UniqueIDUtils.getUniqueID(LoginActivity.this);
                AppData.setPhone(phoneStr);

                // TextUtils.isEmpty also catches null, so checksms always gets a non-null device
                // id, with "" standing for none.
                if (TextUtils.isEmpty(uniqueID)) {
                    checksms("",phoneStr, "", authcert_edit.getText().toString(),keyJsonStr, "1", "0");
                } else {
                    checksms("",phoneStr, uniqueID, authcert_edit.getText().toString(),keyJsonStr, "1", "0");

                }

            }
        });
        time_card = findViewById(R.id.time_card);

        auth_time = findViewById(R.id.auth_time);
        auth_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                LogUtil.e("点击", "发送验证码");
                if (AppData.chooseCity == null) {
                    showDialogX("请打开定位或者手动选择城市", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    });
                    return;
                }
                if (!AppData.chooseCity.isCan_use_app()) {
                    showDialogX("当前城市未开通此功能", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    });

                    return;
                }

                // The chosen city's main function address is stored before the phone check, so it
                // is updated even when the number is later rejected.
                AppData.setBookingUrl(AppData.chooseCity.getMainfun());

                String phoneStr = phoneEdit.getText().toString();
                if (!Contant.isPhoneNumber(phoneStr)) {
                    showToast("手机号格式不正确，请重新输入");
                    return;
                }

                // While the countdown runs, the toast shows the remaining seconds taken from
                // lastSeconds, for example "请在42秒后重试".
                if (!canTouch) {
                    showToast("请在" + lastSeconds + "秒后重试");
                    return;
                }
                AppData.setPhone(phoneStr);

                showAlert("正在获取验证码");
                getRegisterPhoneNumber(phoneEdit.getText().toString());

            }
        });

        // A phone number passed in the launch extras prefills the field. A missing or empty
        // "phone" extra leaves it blank.
        phoneEdit = findViewById(R.id.phone_edit);
        if (bundle != null && !TextUtils.isEmpty(bundle.getString("phone"))) {
            phoneEdit.setText(bundle.getString("phone"));
        }

    }


    /**
     * Convenience launcher that opens this screen with no extras, so the phone field starts empty.
     */
    public static void actionStart(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }


    /**
     * Code 100 starts the send-code countdown, with its first tick sent at once. Code 102 closes
     * the screen.
     */
    public void dealDataInMainThread(int what) {
        super.dealDataInMainThread(what);

        switch (what) {
            case 100:
                loginhandler.sendEmptyMessage(100);
                break;

            case 102:
                finish();
                break;

        }

    }

    /**
     * Each message 100 removes one second and schedules the next one a second later. The first
     * tick shows "59s", and after 59 more seconds the count hits 0: the label, the green
     * background and canTouch come back, and lastSeconds is set back to 60.
     */
    Handler loginhandler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 100) {
                lastSeconds--;
                if (lastSeconds == 0) {
                    lastSeconds = 60;
                    auth_time.setText("发送验证码");
                    time_card.setBackgroundResource(R.color.colorGreenL);
                    canTouch = true;
                } else {
                    loginhandler.sendEmptyMessageDelayed(100, 1000);
                    auth_time.setText(lastSeconds + "s");
                    time_card.setBackgroundResource(R.color.colorBlack3);
                    canTouch = false;
                }

            }
        }
    };

    @Override
    public void onFinish(String response, int id, boolean isSuccess) {
        super.onFinish(response, id, isSuccess);
        // Only reply 10 is handled. The "info" payload is AES-decrypted with BYTE_KEY and BYTE_IV
        // and then gunzipped before it is parsed as JSON.
        if (id == 10) {
            Log.e("APP返回结果", "xxxx" + response);
            hideAlert();
            if (isSuccess) {

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    if (code == 1) {
                        //成功
                        String data = jsonObject.getString("info");
                        // An empty "info" skips the update. Otherwise the photo is written into
                        // AppData.userMessage, and the whole object is saved as JSON in
                        // preferences.
                        if (data.length() != 0) {
                            String result = GZipUtil.uncompressToString(AesUtils.decryption_gzip(data,BYTE_KEY,BYTE_IV));

                            JSONObject resultJson = new JSONObject(result);
                            Gson gson = new Gson();

                            String authImage = resultJson.getString("photo");
                            LogUtil.e("照片数据", authImage);

                            AppData.userMessage.setAuthPhoto(authImage);
                            PerferenceUtil.set(this, PerferenceUtil.KEY_USERDATA, gson.toJson(AppData.userMessage));

                        }


                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

        }

    }

    // Random session key/IV, encrypted with the server's RSA public key
    public String creatKeyAndIv() {
        // Stays "" if anything below throws, which the login click treats as failure.
        String keyJsonStr = "";
        JSONObject keyJson = new JSONObject();
        try {
            String key_new = randomKeyString(16);
            String iv_new = randomKeyString(16);
            keyJson.put("key", key_new);
            keyJson.put("iv", iv_new);
            keyJsonStr = AesUtils.encryptRSA(keyJson.toString(),
                    "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDm6Hne4S6oaxiy7XE4QNF8Qhskxj0OZsRtqtKoBQAZmAjGLkjMe4ABadoDoOphj7LVUeJNz1IJOUnscfVWYgdiTZyEnIbU3AUjn11Re0muF2Fapn+x/hO+u6uaVrOiieGZQ6u7k1FEciY9hW8He3MkgwOwp3j/Jtx/rF9q2XDiJwIDAQAB");
            // The plain key and IV reach AppData only after encryption succeeds, so a failed call
            // leaves the previous pair in place.
            AppData.setKey_new(key_new);
            AppData.setIv_new(iv_new);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return keyJsonStr;
    }

    // Lowercase letters and digits drawn from a cryptographically strong source
    private static String randomKeyString(int length) {
        String chars = RandomUtil.BASE_CHAR_NUMBER;
        StringBuilder builder = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            builder.append(chars.charAt(SECURE_RANDOM.nextInt(chars.length())));
        }
        return builder.toString();
    }

    private void showPrivacy() {
    }
}
