/*
 * Lets the user change a login password of up to 6 characters, or reset it after hand or face
 * verification, by sending AES-encrypted requests to the city's changepwd endpoint. On submit, the
 * old password is checked first with request 41, and only a success reply triggers changePassWord,
 * which sends request 42. A reply to 42 reports statistics and then posts message 66, which
 * dealDataInMainThread turns into finish. Reset starts from a confirm dialog: a verification
 * screen sets a shared AppData flag, and onResume sees that flag and calls changePassWord2.
 * change_type records which kind of request 42 is in flight, and the text watchers use mHandler
 * and mRunnable to show inline errors after typing pauses.
 */
package com.sylania.ui.passauthactivity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sylania.R;
import com.sylania.data.AppData;
import com.sylania.ui.BaseActivity;
import com.sylania.ui.hand.YZHandActivity2;
import com.sylania.util.AesUtils;
import com.sylania.util.HttpUtil;
import com.sylania.util.PerferenceUtil;
import com.sylania.util.interfaces.BaiDuAuthResultInterface;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 密码管理页
 */
public class PassWordManagerActivity extends BaseActivity {

    /**
     * after_edit holds the old password, new_edit the new one and new_edit2 the confirmation; each
     * has a watcher that caps its length at 6.
     */
    EditText after_edit, new_edit, new_edit2;
    TextView submit_btn, fogetPwdText;

    /**
     * Message code that mRunnable sends and mHandler checks; it is the only message mHandler
     * reacts to.
     */
    int EDIT_OK = 1201;
    /**
     * Change and reset both use request code 42, so onFinish relies on this value to pick the
     * success text and the statistics type (8 for change, 9 for reset).
     */
    String change_type = "1"; //  1：修改密码，2：初始化密码
    TextView new_error, new2_error;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pass_word_manager);
        initView();
    }

    /**
     * Binds all views and listeners; onCreate must call it before any watcher or handler code
     * touches the fields.
     */
    private void initView() {
        ImageView cancleBtn = findViewById(R.id.cancleBtn);
        cancleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        TextView toobar_title = findViewById(R.id.toobar_title);
        toobar_title.setText("密码管理");
        new_error = findViewById(R.id.new_error);
        new2_error = findViewById(R.id.new2_error);

        fogetPwdText = findViewById(R.id.fogetPwdText);
        fogetPwdText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(PassWordManagerActivity.this);
                builder.setMessage("确定初始化密码吗？");
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                });
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // A stored KEY_HAS_HAND of "1" selects hand verification; any other value
                        // selects face liveness verification.
                        if (PerferenceUtil.get(PassWordManagerActivity.this, PerferenceUtil.KEY_HAS_HAND).equals("1")) {
                            // Sets a shared flag before starting YZHandActivity2; this activity
                            // itself reads touchChangePWD, not this flag.
                            AppData.setChangePwd(true);
                            YZHandActivity2.actionStart(PassWordManagerActivity.this);
                        } else {
                            Intent intent = new Intent(PassWordManagerActivity.this, FaceLivenessExpActivity.class);
                            startActivity(intent);
                            // The callback is set statically after startActivity, and its success
                            // branch only raises AppData.touchChangePWD; the reset request itself
                            // is sent later from onResume when this activity returns to the front.
                            FaceLivenessExpActivity.setBaiDuAuthResultInterface(new BaiDuAuthResultInterface() {
                                @Override
                                public void authSuccess(String faceBase64) {
                                    AppData.setTouchChangePWD(true);
                                }

                                @Override
                                public void authError() {

                                }
                            });
                        }
                    }
                });
                builder.show();
            }
        });

        after_edit = findViewById(R.id.after_pwd);
        after_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            // When the text exceeds 6 characters, the last character is dropped and setText fires
            // this watcher again. For example, typing a 7th digit turns "1234567" into "123456",
            // and the second pass stops because 6 is not greater than 6.
            @Override
            public void afterTextChanged(Editable editable) {
                // 密码不能超过6位
                if (PassWordManagerActivity.this.after_edit.getText().toString().length() > 6) {
                    Toast.makeText(PassWordManagerActivity.this, "密码不能超过6位", Toast.LENGTH_LONG).show();
                    PassWordManagerActivity.this.after_edit.setText(PassWordManagerActivity.this.after_edit.getText().toString().substring(0, PassWordManagerActivity.this.after_edit.getText().toString().length() - 1));
                }
            }
        });

        new_edit = findViewById(R.id.new_pwd);
        new_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Debounce: each change cancels the pending check and schedules a new one 500 ms
                // later, so mHandler validates only once typing pauses.
                mHandler.removeCallbacks(mRunnable);
                mHandler.postDelayed(mRunnable, 500);
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // 密码不能超过6位
                if (PassWordManagerActivity.this.new_edit.getText().toString().length() > 6) {
                    Toast.makeText(PassWordManagerActivity.this, "新密码不能超过6位", Toast.LENGTH_LONG).show();
                    PassWordManagerActivity.this.new_edit.setText(PassWordManagerActivity.this.new_edit.getText().toString().substring(0, PassWordManagerActivity.this.new_edit.getText().toString().length() - 1));
                }
            }
        });

        new_edit2 = findViewById(R.id.new_pwd2);
        new_edit2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The confirmation field shares the same runnable as new_edit, so editing either
                // field restarts one common 500 ms timer.
                mHandler.removeCallbacks(mRunnable);
                mHandler.postDelayed(mRunnable, 500);
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // 密码不能超过6位
                if (PassWordManagerActivity.this.new_edit2.getText().toString().length() > 6) {
                    Toast.makeText(PassWordManagerActivity.this, "确定密码不能超过6位", Toast.LENGTH_LONG).show();
                    PassWordManagerActivity.this.new_edit2.setText(PassWordManagerActivity.this.new_edit2.getText().toString().substring(0, PassWordManagerActivity.this.new_edit2.getText().toString().length() - 1));
                }
            }
        });
        submit_btn = findViewById(R.id.submit_Auth);
        submit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order and stop at the first failure. Both new fields must be
                // non-empty and at least 3 long, and they must match.
                if (PassWordManagerActivity.this.new_edit.getText().toString().length() == 0) {
                    Toast.makeText(PassWordManagerActivity.this, "请输入新密码", Toast.LENGTH_LONG).show();
                    return;
                }
                if (PassWordManagerActivity.this.new_edit2.getText().toString().length() == 0) {
                    Toast.makeText(PassWordManagerActivity.this, "请确定新密码", Toast.LENGTH_LONG).show();
                    return;
                }
                // An empty old password passes this check; only lengths of 1 or 2 are rejected.
                if (PassWordManagerActivity.this.after_edit.getText().toString().length() < 3 && PassWordManagerActivity.this.after_edit.getText().toString().length() != 0) {
                    Toast.makeText(PassWordManagerActivity.this, "原密码长度不能小于3位", Toast.LENGTH_LONG).show();
                    return;
                }
                if (PassWordManagerActivity.this.new_edit.getText().toString().length() < 3) {
                    Toast.makeText(PassWordManagerActivity.this, "新密码长度不能小于3位", Toast.LENGTH_LONG).show();
                    return;
                }
                if (PassWordManagerActivity.this.new_edit2.getText().toString().length() < 3) {
                    Toast.makeText(PassWordManagerActivity.this, "两次输入的密码不一致", Toast.LENGTH_LONG).show();
                    return;
                }
                if (!PassWordManagerActivity.this.new_edit.getText().toString().equals(PassWordManagerActivity.this.new_edit2.getText().toString())) {
                    Toast.makeText(PassWordManagerActivity.this, "两次输入的密码不一致", Toast.LENGTH_LONG).show();
                    return;
                }
                // The progress alert stays up across both requests; onFinish hides it or replaces
                // it with a new message.
                showAlert("正在验证旧密码");
                verifyAfter();
            }
        });
    }


    // revalidate psw
    public void verifyAfter() {
        // Builds {"action":"1","body":{area,cert,oldpwd}}, where area is the first 4 characters of
        // the chosen city code, so a city code of "330100" gives "3301". The JSON is AES-encrypted
        // with BYTE_KEY2 and BYTE_IV2, passed as the info query parameter, and sent with request
        // code 41 so the reply reaches the 41 branch of onFinish.
        try {
            JSONObject json = new JSONObject();
            json.put("action", "1");
            JSONObject body = new JSONObject();
            body.put("area", AppData.chooseCity.getCitycode().substring(0, 4));
            body.put("cert", AppData.userMessage.getCert());
            body.put("oldpwd", after_edit.getText().toString());
            json.put("body", body);

            String encrypetParams = AesUtils.aes_encryption_byte(json.toString(), BYTE_KEY2, BYTE_IV2);
            Log.e("验证密码参数", encrypetParams);

            String url = AppData.chooseCity.getMainfun() + "/changepwd/v1?info=" + encrypetParams;
            new HttpUtil("get", url, 41, null, this).sendCommand();
        } catch (Exception e) {
            // Exceptions from building or sending the request, such as a null AppData.chooseCity
            // or a city code shorter than 4 characters, end here as a toast, and no request is
            // sent.
            Toast.makeText(PassWordManagerActivity.this, "verifyAfter error:" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same request shape as verifyAfter, but with action "2" and newpwd taken from new_edit. It
     * sends request code 42 and sets change_type to "1" first, so onFinish reports it as a change.
     */
    public void changePassWord() {
        try {
            change_type = "1"; //  1：修改密码，2：初始化密码
            JSONObject json = new JSONObject();
            json.put("action", "2");
            JSONObject body = new JSONObject();
            body.put("area", AppData.chooseCity.getCitycode().substring(0, 4));
            body.put("cert", AppData.userMessage.getCert());
            body.put("newpwd", PassWordManagerActivity.this.new_edit.getText().toString());
            json.put("body", body);

            String encrypetParams = AesUtils.aes_encryption_byte(json.toString(), BYTE_KEY2, BYTE_IV2);
            Log.e("验证密码参数", encrypetParams);

            String url = AppData.chooseCity.getMainfun() + "/changepwd/v1?info=" + encrypetParams;
            new HttpUtil("get", url, 42, null, this).sendCommand();
        } catch (Exception e) {
            Toast.makeText(PassWordManagerActivity.this, "verifyAfter error:" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends action "2" with the fixed new password "1234", which is the value the success toast
     * shows. change_type "2" makes onFinish report statistics type 9. The only caller is onResume,
     * after face verification succeeded.
     */
    public void changePassWord2() {
        showAlert("正在初始化密码");
        try {
            change_type = "2"; //  1：修改密码，2：初始化密码

            JSONObject json = new JSONObject();
            json.put("action", "2");
            JSONObject body = new JSONObject();
            body.put("area", AppData.chooseCity.getCitycode().substring(0, 4));
            body.put("cert", AppData.userMessage.getCert());
            body.put("newpwd", "1234");
            json.put("body", body);

            Log.e("验证密码参数", json.toString());
            String encrypetParams = AesUtils.aes_encryption_byte(json.toString(), BYTE_KEY2, BYTE_IV2);
            Log.e("验证密码参数", encrypetParams);

            String url = AppData.chooseCity.getMainfun() + "/changepwd/v1?info=" + encrypetParams;
            new HttpUtil("get", url, 42, null, this).sendCommand();
        } catch (Exception e) {
            Toast.makeText(PassWordManagerActivity.this, "verifyAfter error:" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * When flag is false, the request failed and a network error toast is shown. Otherwise the
     * request code picks the branch: 41 leads to the change step and 42 reports the final result.
     */
    @Override
    public void onFinish(String response, int action, boolean flag) {
        if (flag) {
            if (action == 41) {
                hideAlert();
                Log.e("验证旧密码返回结果", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A code of 1 means the old password was accepted. The alert is swapped for a
                    // new message and the change request is sent; any other code reports
                    // statistics type 8 as a failure and shows the server's msg.
                    if (jsonObject.getInt("code") == 1) {
                        showAlert("正在修改密码");
                        changePassWord();
                    } else {
                        sendStatisticsMessage(-1, 8, null, null);
                        Toast.makeText(this, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    hideAlert();
                    sendStatisticsMessage(-1, 8, null, null);
                    Toast.makeText(this, "解析旧密码返回结果异常" + e.getMessage(), Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            } else if (action == 42) {
                hideAlert();
                try {
                    Log.e("密码修改返回", response);
                    JSONObject jsonObject = new JSONObject(response);
                    // A code of 1 counts as success for both change and reset; change_type only
                    // picks the toast text and the statistics type.
                    if (jsonObject.getInt("code") == 1) {
                        if (change_type.equals("1")) {
                            sendStatisticsMessage(1, 8, null, null);
                            Toast.makeText(this, "密码修改成功", Toast.LENGTH_LONG).show();
                        } else {
                            sendStatisticsMessage(1, 9, null, null);
                            Toast.makeText(this, "密码初始化为：1234", Toast.LENGTH_LONG).show();
                        }
                        // The 2000 ms delay keeps the success toast visible before message 66
                        // reaches dealDataInMainThread, which closes the activity.
                        this.httpHandler.sendEmptyMessageDelayed(66, 2000);
                    } else {
                        if (change_type.equals("1")) {
                            sendStatisticsMessage(-1, 8, null, null);
                        } else {
                            sendStatisticsMessage(-1, 9, null, null);
                        }
                        Toast.makeText(this, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    hideAlert();
                    Toast.makeText(this, "解析密码修改返回结果异常" + e.getMessage(), Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
        } else {
            hideAlert();
            Toast.makeText(this, "网络错误", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Validates the new password fields after each debounce. Each field that is 1–2 characters
     * long shows a format error and returns, so later checks are skipped; for example, new "12"
     * with confirm "45" shows only new_error. Empty fields skip their check. The mismatch message
     * appears on both labels only when both fields are non-empty and each is at least 3 long.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (EDIT_OK == msg.what) {
                if (new_edit.getText().toString().length() > 0) {
                    if (new_edit.getText().toString().length() < 3) {
                        new_error.setText("新密码格式不对，3-6位数字");
                        new_error.setVisibility(View.VISIBLE);
                        return;
                    } else {
                        new_error.setVisibility(View.INVISIBLE);
                    }
                }

                if (new_edit2.getText().toString().length() > 0) {
                    if (new_edit2.getText().toString().length() < 3) {
                        new2_error.setText("确认密码格式不对，3-6位数字");
                        new2_error.setVisibility(View.VISIBLE);
                        return;
                    } else {
                        new2_error.setVisibility(View.INVISIBLE);
                    }
                }

                if (!TextUtils.isEmpty(new_edit.getText().toString()) && !TextUtils.isEmpty(new_edit2.getText().toString())) {
                    if (!new_edit.getText().toString().equals(new_edit2.getText().toString())) {
                        new_error.setVisibility(View.VISIBLE);
                        new2_error.setVisibility(View.VISIBLE);
                        new_error.setText("两次输入密码不一致");
                        new2_error.setText("两次输入密码不一致");
                    } else {
                        new_error.setVisibility(View.INVISIBLE);
                        new2_error.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
    };

    /**
     * Only posts EDIT_OK; the text watchers schedule and cancel it through mHandler.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            mHandler.sendEmptyMessage(EDIT_OK);
        }
    };

    @Override
    public void onError(int action, Exception e) {
        super.onError(action, e);
    }

    // handler send message
    @Override
    public void dealDataInMainThread(int action) {
        super.dealDataInMainThread(action);
        if (action == 66) {
            finish();
        }
    }

    // active mothed start
    public static void actionStart(Context context) {
        Intent intent = new Intent(context, PassWordManagerActivity.class);
        context.startActivity(intent);
    }

    // active return result
    @Override
    protected void onResume() {
        super.onResume();
        if (AppData.touchChangePWD) {
            Log.e("返回来了", "fanhui ");
            changePassWord2();
        }
        AppData.setTouchChangePWD(false);
    }
}
