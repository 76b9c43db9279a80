/*
 * Collects a user's name, ID number and phone number, checks them locally, then runs server
 * lookups and camera face checks to mark the account as real-name verified. A normal submit first
 * sends an encrypted lookup through get_hb_wx. Replies arrive in onFinish keyed by id: failures
 * under ids 201 and 11 fall back to a second lookup through getApp, and failures under id 10 go to
 * the liveness screen through goto_photo. A matching record either starts the face check, whose
 * success callback posts its result through setAppAuth, or is saved at once to AppData and sent
 * through changeUserMessage. The text watchers keep the typed values in fields, so every request
 * reads what the user last entered.
 */
package com.sylania.ui.passauthactivity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.sylania.R;
import com.sylania.data.AppData;
import com.sylania.ui.BaseActivity;
import com.sylania.util.AesUtils;
import com.sylania.util.GZipUtil;
import com.sylania.util.IDCardUtil;
import com.sylania.util.LogUtil;
import com.sylania.util.interfaces.BaiDuAuthResultInterface;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.OnPermissionPageCallback;
import com.hjq.permissions.XXPermissions;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NoAuthActivity extends BaseActivity {

    /**
     * Static handle to the most recently created instance; it is assigned in onCreate and not
     * reset in this class.
     */
    public static Activity instance;

    /**
     * Current name text. It starts empty so the submit check can call length() before any typing,
     * and it is updated by the name watcher and by the prefill in onCreate.
     */
    String nameText = "";

    /**
     * Current ID number. It is null until the card watcher or the prefill sets it, which is why
     * submit tests it with TextUtils.isEmpty rather than length.
     */
    String cardNumber;

    /**
     * Current phone number. Like cardNumber, it is null until the phone watcher or the prefill
     * sets it.
     */
    String phoneNumber;

    EditText nameEdit;

    EditText cardEdit;

    EditText phoneEdit;

    Spinner typeSpinner;

    LinearLayout submit;

    /**
     * Sent as the "flag" field of the 1033 request built in gotoBaiDuAuth. get_hb_wx sets it to
     * "1"; if only the getApp or photo path ran, it keeps its initial value.
     */
    String auth_type = "";

    final Message message = new Message();

    /**
     * Photo string taken from a matching lookup reply. It is sent with the face-check result and
     * stored in AppData on success.
     */
    String photoData;

    String photoDataX;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_auth);
        // When the chosen city lacks the feature, a dialog appears whose button finishes the
        // activity. Setup below still runs, so the form is built behind the dialog until the user
        // taps the button.
        if(!AppData.chooseCity.isHasAuthF()){
            showDialog("当前城市未开通实名认证功能", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                       finish();
                }
            });
        }
        instance = this;
        init();
        // A "restart" extra means only the phone is prefilled and locked, and submit later skips
        // the lookup and goes straight to the photo check. actionStart sends no extra, so it takes
        // the else branch.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("message")) && getIntent().getStringExtra("message").equals("restart")) {
            //  不能修改账户本身的数据
            if (AppData.userMessage != null) {
                phoneEdit.setText(AppData.userMessage.getPhone());
                // setKeyListener(null) stops keyboard input, so the account's phone cannot be
                // edited. init already ran, so setText also fires the watcher, which sets
                // phoneNumber and colors the text.
                phoneEdit.setKeyListener(null);
                phoneNumber = AppData.userMessage.getPhone();
            }
        } else {
            if (AppData.userMessage != null) {
                LogUtil.e("phone", AppData.userMessage.getPhone());
                // Outside restart, the cert and name are also copied from the stored user and
                // locked when present, so only missing values stay editable.
                phoneEdit.setText(AppData.userMessage.getPhone());
                phoneEdit.setKeyListener(null);
                phoneNumber = AppData.userMessage.getPhone();
                if (!TextUtils.isEmpty(AppData.userMessage.getCert())) {
                    cardEdit.setText(AppData.userMessage.getCert());
                    cardEdit.setKeyListener(null);
                    cardNumber = AppData.userMessage.getCert();
                }
                if (!TextUtils.isEmpty(AppData.userMessage.getName())) {
                    nameEdit.setText(AppData.userMessage.getName());
                    nameEdit.setKeyListener(null);
                    nameText = AppData.userMessage.getName();
                }
            }
        }
    }

    /**
     * Binds the views and wires the listeners. It must run after setContentView and before the
     * prefill in onCreate, because the watchers it attaches keep the fields in step with the
     * EditTexts.
     */
    public void init() {
        ImageView cancleBtn = findViewById(R.id.cancleBtn);
        cancleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView title = findViewById(R.id.toobar_title);
        title.setText("实名认证");
        nameEdit = findViewById(R.id.name_edit);
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any change, including clearing the field, is taken as the name and shown in
                // green; the name is checked only for emptiness at submit.
                nameText = s.toString();
                nameEdit.setTextColor(Color.rgb(0, 255, 0));
            }

        });

        cardEdit = findViewById(R.id.card_edit);
        cardEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Colors the field on every keystroke: an 18-digit number matches
                // personIdValidation and turns green, while a 17-digit partial input turns red.
                String card = s.toString();
                cardNumber = card;
                if (personIdValidation(card)) {
                    cardEdit.setTextColor(Color.rgb(0, 255, 0));
                } else {
                    cardEdit.setTextColor(Color.rgb(255, 0, 0));
                }
            }
        });
        phoneEdit = findViewById(R.id.phone_edit);
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // For example, "13800000000" is 11 characters starting with 1 and shows green,
                // while "1380000000" has only 10 characters and shows red.
                String phone = s.toString();
                phoneNumber = phone;
                if (isPhoneNumber(phone)) {
                    phoneEdit.setTextColor(Color.rgb(0, 255, 0));
                } else {
                    phoneEdit.setTextColor(Color.rgb(255, 0, 0));
                }
            }
        });


        typeSpinner = findViewById(R.id.typeSpinner);

        submit = findViewById(R.id.submit_Auth);

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in a fixed order and stop at the first failure with a toast:
                // empty name, empty ID, empty phone, ID pattern, phone pattern, then the
                // IDCardUtil check.
                Log.e("点击了", "提交");
                if (nameText.length() == 0) {
                    Toast.makeText(NoAuthActivity.this, "请输入姓名", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(cardNumber)) {
                    Toast.makeText(NoAuthActivity.this, "请输入证件号", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(phoneNumber)) {
                    Toast.makeText(NoAuthActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!personIdValidation(cardNumber)) {
                    Toast.makeText(NoAuthActivity.this, "证件号格式不正确", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!isPhoneNumber(phoneNumber)) {
                    Toast.makeText(NoAuthActivity.this, "手机号格式不正确", Toast.LENGTH_SHORT).show();
                    return;
                }
                //  校验身份证号
                String result = IDCardUtil.IDCardValidate(cardNumber);
                // IDCardValidate returns a string; only "1" counts as valid here, and any other
                // value shows a generic error toast.
                Log.e("result", result);
                if (result.equals("1")) {
                    // Restart accounts go directly to the camera liveness flow. Others first try
                    // the server lookup, whose replies are handled in onFinish.
                    if (!TextUtils.isEmpty(getIntent().getStringExtra("message")) && getIntent().getStringExtra("message").equals("restart")) {
                        goto_photo();
                    } else {
                        get_hb_wx();
                    }
                } else {
                    showToast("证件号不正确");
                }
            }
        });

        // The type selector offers a single option, and its selection listener is empty, so the
        // chosen item never reaches any request.
        List<String> datalist = new ArrayList<>();
        datalist.add("身份证");
        ArrayAdapter adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, datalist);
        typeSpinner.setAdapter(adapter);
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    /**
     * Builds the action 1020 lookup body by inserting the cert into a JSON string, which submit
     * has already limited to digits and an optional trailing X. It encrypts the body with the
     * shared key and IV, sends it through get_hb_wx_states, shows a progress alert and sets
     * auth_type to "1".
     */
    private void get_hb_wx() {
        String sendData = "{\"action\":\"1020\",\"body\":{\"type\":\"0\",\"cert\":\"" + cardNumber + "\"}}";
        get_hb_wx_states(AesUtils.aes_encryption_byte(sendData, BYTE_KEY, BYTE_IV));
        showAlert("正在获取实名信息.");
        auth_type = "1";
    }


    /**
     * Opens FaceLivenessExpActivity with the typed name, ID, phone and livefrom "auth". The same
     * intent is built in three places, depending on how camera permission was obtained, so any
     * change to its extras must be repeated in each.
     */
    public void goto_photo() {
        //  使用无磁认证，需要使用相机
        if (XXPermissions.isGranted(this, Manifest.permission.CAMERA)) {
            Intent intent = new Intent(NoAuthActivity.this, FaceLivenessExpActivity.class);
            intent.putExtra("nameText", nameText);
            intent.putExtra("livefrom", "auth");
            intent.putExtra("cardNumber", cardNumber);
            intent.putExtra("phoneNumber", phoneNumber);
            startActivity(intent);
        } else {
            // Without camera permission, an explanation dialog comes first. Only its "允许" button
            // triggers the system request; "拒绝" just closes the dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("使用无磁认证功能需要使用您的相机，请问您是否允许App向您请求相机权限？");
            builder.setPositiveButton("允许", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    XXPermissions.with(NoAuthActivity.this).permission(Manifest.permission.CAMERA).request(new OnPermissionCallback() {
                        @Override
                        public void onGranted(List<String> permissions, boolean all) {
                            // all is true only when every requested permission was granted; with
                            // only CAMERA requested, that means the camera was allowed.
                            if (all) {
                                Intent intent = new Intent(NoAuthActivity.this, FaceLivenessExpActivity.class);
                                intent.putExtra("nameText", nameText);
                                intent.putExtra("livefrom", "auth");
                                intent.putExtra("cardNumber", cardNumber);
                                intent.putExtra("phoneNumber", phoneNumber);
                                startActivity(intent);
                            }
                        }
                        @Override
                        public void onDenied(final List<String> permissions, boolean never) {
                            // never means a permanent denial, where the system dialog will not
                            // show again, so the user is offered the settings page instead. A
                            // plain denial only shows a toast.
                            if (never) {
                                new XPopup.Builder(NoAuthActivity.this).asConfirm("提示", "相机权限已被永久拒绝，是否跳转到权限设置界面，手动打开？（个别手机可能打不开，如打不开请清除51尚App所有数据后重新获取权限）", "取消", "确定",
                                        new OnConfirmListener() {
                                            @Override
                                            public void onConfirm() {
                                                XXPermissions.startPermissionActivity(NoAuthActivity.this, permissions, new OnPermissionPageCallback() {

                                                    @Override
                                                    public void onGranted() {
                                                        Intent intent = new Intent(NoAuthActivity.this, FaceLivenessExpActivity.class);
                                                        intent.putExtra("nameText", nameText);
                                                        intent.putExtra("cardNumber", cardNumber);
                                                        intent.putExtra("phoneNumber", phoneNumber);
                                                        intent.putExtra("livefrom", "auth");
                                                        startActivity(intent);
                                                    }

                                                    @Override
                                                    public void onDenied() {

                                                    }
                                                });
                                            }
                                        }, new OnCancelListener() {
                                            @Override
                                            public void onCancel() {

                                            }
                                        }, false).show();
                            } else {
                                showToast("获取相机权限失败");
                            }
                        }
                    });
                }
            });
            builder.setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.create().show();
        }
    }

    /**
     * Sends the same 1020 body as get_hb_wx, but the ciphertext passes through replaceBlank and
     * goes out through getAPPstates.
     */
    public void getApp() {
        String sendData = "{\"action\":\"1020\",\"body\":{\"type\":\"0\",\"cert\":\"" + cardNumber + "\"}}";
        getAPPstates(replaceBlank(AesUtils.aes_encryption_byte(sendData, BYTE_KEY, BYTE_IV)));
        showAlert("正在获取实名信息...");
    }

    /**
     * Starts the face check for the lookup photo. Unlike goto_photo, it requests camera permission
     * at once, with no explanation dialog.
     */
    public void setAppAuth2() {
        //  开始人脸识别
        if (XXPermissions.isGranted(this, Manifest.permission.CAMERA)) {
            gotoBaiDuAuth(photoData);
        } else {
            XXPermissions.with(this).permission(Manifest.permission.CAMERA).request(new OnPermissionCallback() {
                @Override
                public void onGranted(List<String> permissions, boolean all) {
                    if (all) {
                        gotoBaiDuAuth(photoData);
                    }
                }

                @Override
                public void onDenied(final List<String> permissions, boolean never) {
                    if (never) {
                        new XPopup.Builder(NoAuthActivity.this).asConfirm("提示", "相机权限已被永久拒绝，是否跳转到权限设置界面，手动打开？（个别手机可能打不开，如打不开请清除51尚App所有数据后重新获取权限）", "取消", "确定",
                                new OnConfirmListener() {
                                    @Override
                                    public void onConfirm() {
                                        XXPermissions.startPermissionActivity(NoAuthActivity.this, permissions, new OnPermissionPageCallback() {

                                            @Override
                                            public void onGranted() {
                                                gotoBaiDuAuth(photoData);
                                            }

                                            @Override
                                            public void onDenied() {

                                            }
                                        });
                                    }
                                }, new OnCancelListener() {
                                    @Override
                                    public void onCancel() {

                                    }
                                }, false).show();
                    } else {
                        showToast("获取相机权限失败");
                    }
                }
            });
        }
    }

    /**
     * Stores the lookup photo on AppData.userMessage, which must be non-null here. It then opens
     * FaceLivenessExpActivity and registers a result callback through that activity's static
     * setter.
     */
    private void gotoBaiDuAuth(String photoData) {
        AppData.userMessage.setAuthPhoto(photoData);
        startActivity(FaceLivenessExpActivity.class);
        FaceLivenessExpActivity.setBaiDuAuthResultInterface(new BaiDuAuthResultInterface() {
            @Override
            public void authSuccess(String authResult) {
                // The 1033 body carries type "111", the typed identity, auth_type as flag, and
                // explicitly the field NoAuthActivity.this.photoData. The parameter shadows that
                // field, but callers pass the field, so both hold the same value at call time.
                String sendData = "";
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("action", 1033);
                    JSONObject jsonObject2 = new JSONObject();
                    jsonObject2.put("type", "111");
                    jsonObject2.put("name", nameText);
                    jsonObject2.put("cert", cardNumber);
                    jsonObject2.put("phone", phoneNumber);
                    jsonObject2.put("photo", NoAuthActivity.this.photoData);
                    jsonObject2.put("flag", auth_type);
                    jsonObject.put("body", jsonObject2);
                    sendData = jsonObject.toString();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The JSON is GZip-compressed as UTF-8 and then AES-encrypted with the shared key
                // and IV, and the raw bytes are sent through setAppAuth.
                byte[] srcb = GZipUtil.compress(sendData, "UTF-8");
                byte[] aesb = AesUtils.encryption(srcb, BYTE_KEY, BYTE_IV);
                setAppAuth(aesb);
            }

            // A failed face check does nothing here, so the user stays on this screen and can
            // submit again.
            @Override
            public void authError() {

            }
        });
    }

    @Override
    public void onFinish(String response, int id, boolean success) {
        // Ids other than 201, 11, 10 and 13 are left to the base class.
        super.onFinish(response, id, success);
        if (id == 201) {
            hideAlert();
            if (success) {
                LogUtil.i("恒邦网络微信无磁返回结果:" + response);
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(response);
                    // Here code is read with getString and compared to "1"; the org.json getter
                    // also turns a numeric 1 into "1". A success without an info key is treated
                    // like a failure and retries through getApp.
                    if ("1".equals(jsonObject.getString("code"))) {
                        if (!jsonObject.has("info")) {
                            getApp();
                        } else {
                            String info = jsonObject.getString("info");
                            // info is decrypted with decryption_gzip and turned into text with the
                            // platform default charset. The 11 and 10 branches instead pass the
                            // decrypted bytes through GZipUtil.uncompressToString.
                            byte[] infob = AesUtils.decryption_gzip(info, BYTE_KEY, BYTE_IV);
                            String infoString = new String(infob);
                            JSONObject infojson = new JSONObject(infoString);
                            String name = infojson.getString("name");
                            String cert = infojson.getString("cert");
                            // The photo is accepted only if both name and cert exactly equal the
                            // typed values. For example, a trailing space in the typed name fails
                            // the check and shows the mismatch toast without any fallback.
                            if (nameText.equals(name) && (cardNumber.equals(cert))) {
                                photoData = infojson.getString("photo");
                                setAppAuth2();
                            } else {
                                Toast.makeText(NoAuthActivity.this, "认证失败，姓名和身份证号不匹配", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        getApp();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse failure, including a missing name, cert or photo key, shows a toast
                    // and then falls back to getApp.
                    showToast("解析恒邦网络微信认证失败");
                    getApp();
                }
            } else {
                getApp();
            }
        } else if (id == 11) {
            hideAlert();
            LogUtil.i("微信认证返回结果", response);
            String errerCode;
            JSONObject json = null;
            if (success) {
                try {
                    json = new JSONObject(response);
                    // Here code is read with getInt. Any other value logs msg and falls back to
                    // getApp, and a missing msg key lands in the catch, which does the same.
                    if (json.getInt("code") == 1) {
                        String info = json.getString("info");
                        String resultInfo = GZipUtil.uncompressToString(AesUtils.decryption_gzip(info, BYTE_KEY, BYTE_IV));
                        JSONObject infojson = new JSONObject(resultInfo);
                        String name = infojson.getString("name");
                        String cert = infojson.getString("cert");
                        if (nameText.equals(name) && (cardNumber.equals(cert))) {
                            photoData = infojson.getString("photo");
                            setAppAuth2();
                        } else {
                            Toast.makeText(NoAuthActivity.this, "认证失败，姓名和身份证号不匹配", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        errerCode = json.getString("msg");
                        Log.e("获取微信消磁认证错误信息", errerCode);
                        getApp();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    getApp();
                }
            } else {
                getApp();
            }
        }
        else if (id == 10) {
            LogUtil.i("APP返回结果:" + response);
            hideAlert();
            if (success) {
                try {
                    JSONObject json = new JSONObject(response);
                    // A success with a non-empty info is final: a matching record is saved
                    // straight to AppData and to the server, with no face check.
                    if (json.getInt("code") == 1) {
                        String info = json.getString("info");
                        if (info.length() != 0) {
                            String resultInfo = GZipUtil.uncompressToString(AesUtils.decryption_gzip(info, BYTE_KEY, BYTE_IV));
                            JSONObject infojson = new JSONObject(resultInfo);
                            String name = infojson.getString("name");
                            String cert = infojson.getString("cert");
                            if (nameText.equals(name) && (cardNumber.equals(cert))) {
                                photoData = infojson.getString("photo");
                                AppData.setName(nameText);
                                AppData.setCert(cardNumber);
                                AppData.setAuth_photo(photoData);
                                AppData.setAuth("1");
                                // The update body holds name, cert, auth "1" and the stored phone.
                                // It is encrypted with the per-user key and IV rather than the
                                // shared ones and sent with the user id.
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("name", nameText);
                                jsonObject.put("cert", cardNumber);
                                jsonObject.put("auth", "1");
                                jsonObject.put("phone", AppData.userMessage.getPhone());
                                showAlert("认证成功，更新信息");
                                changeUserMessage(AesUtils.aes_encryption_string(jsonObject.toString(), AppData.userMessage.getUserKey(), AppData.userMessage.getUserIv()), AppData.userMessage.getUserid());
                            } else {
                                Toast.makeText(NoAuthActivity.this, "认证失败，姓名和身份证号不匹配", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            //  没有实名信息时，请求相机权限后进入拍照认证
                            AlertDialog.Builder builder = new AlertDialog.Builder(NoAuthActivity.this);
                            // goto_photo checks permission again itself, so after the grant here
                            // it opens the liveness screen directly.
                            builder.setMessage("使用无磁人证功能需要使用您的相机，请问您是否允许App向您请求相机权限？");
                            builder.setPositiveButton("允许", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    XXPermissions.with(NoAuthActivity.this).permission(Manifest.permission.CAMERA).request(new OnPermissionCallback() {
                                        @Override
                                        public void onGranted(List<String> permissions, boolean all) {
                                            if (all) {
                                                goto_photo();
                                            }
                                        }

                                        @Override
                                        public void onDenied(final List<String> permissions, boolean never) {
                                            if (never) {
                                                new XPopup.Builder(NoAuthActivity.this).asConfirm("提示", "相机权限已被永久拒绝，是否跳转到权限设置界面，手动打开？（个别手机可能打不开，如打不开请清除51尚App所有数据后重新获取权限）", "取消", "确定",
                                                        new OnConfirmListener() {
                                                            @Override
                                                            public void onConfirm() {
                                                                XXPermissions.startPermissionActivity(NoAuthActivity.this, permissions, new OnPermissionPageCallback() {

                                                                    @Override
                                                                    public void onGranted() {
                                                                        goto_photo();
                                                                    }

                                                                    @Override
                                                                    public void onDenied() {

                                                                    }
                                                                });
                                                            }
                                                        }, new OnCancelListener() {
                                                            @Override
                                                            public void onCancel() {

                                                            }
                                                        }, false).show();
                                            } else {
                                                showToast("获取相机权限失败");
                                            }
                                        }
                                    });
                                }
                            });
                            builder.setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                            builder.create().show();
                        }

                    } else {
                        // Any other code, a parse error or a failed request sends the user to the
                        // photo flow, the last step of the chain.
                        goto_photo();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    goto_photo();
                }
            } else {
                goto_photo();
            }
        }
        else if (id == 13) {
            // On code 1 this applies the same AppData and server update as the direct success in
            // the 10 branch. Any other code is ignored once the alert is closed, and a parse error
            // is only printed.
            Log.e("APP保存返回结果", response);
            hideAlert();
            JSONObject json;
            try {
                json = new JSONObject(response);
                if (json.getInt("code") == 1) {
                    //  改变用户个人信息
                    AppData.setName(nameText);
                    AppData.setCert(cardNumber);
                    AppData.setAuth_photo(photoData);
                    AppData.setAuth("1");
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("name", nameText);
                    jsonObject.put("cert", cardNumber);
                    jsonObject.put("auth", "1");
                    jsonObject.put("phone", AppData.userMessage.getPhone());
                    showAlert("认证成功，更新信息");
                    changeUserMessage(AesUtils.aes_encryption_string(jsonObject.toString(), AppData.userMessage.getUserKey(), AppData.userMessage.getUserIv()), AppData.userMessage.getUserid());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void dealDataInMainThread(int id) {
        super.dealDataInMainThread(id);
        if (id == 105) {
            //  认证成功后关闭认证界面
            LogUtil.e("认证成功", "关闭认证界面");
            // Closing here returns to the previous screen; every AppData field was already set
            // before changeUserMessage was sent.
            finish();
        }
    }

    @Override
    public void onError(int id, Exception e) {
        // Errors follow the same failure routes as onFinish: ids 201 and 11 retry through getApp,
        // and id 10 goes to goto_photo. The alert is hidden for every id, including ones with no
        // route.
        super.onError(id, e);
        hideAlert();
        if (id == 201) {
            getApp();
        }
        if (id == 11) {
            getApp();
        }
        if (id == 10) {
            goto_photo();
        }
    }

    /**
     * Launches with no "message" extra, so onCreate and submit follow the non-restart path.
     */
    public static void actionStart(Context context) {
        Intent intent = new Intent(context, NoAuthActivity.class);
        context.startActivity(intent);
    }

    /**
     * Checks only the length and the first character. For example, "13800000000" passes, while
     * "23800000000" and "1380000000" fail.
     */
    private boolean isPhoneNumber(String phone) {
        if (phone.length() != 11) {
            return false;
        }
        String sub = phone.substring(0, 1);
        if (sub.equals("1")) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Accepts 18 digits, or 17 digits followed by an uppercase X. A lowercase x or a 15-digit
     * number fails, and IDCardUtil.IDCardValidate runs its own check at submit.
     */
    public boolean personIdValidation(String idCard) {
        String regularExpression = "[0-9]{17}X";
        String regularExpression2 = "[0-9]{18}";
        if (idCard.matches(regularExpression) || idCard.matches(regularExpression2)) {
            return true;
        }
        return false;
    }

    public static Bitmap base64ToBitmap(String base64String) {
        // Decodes with Base64.DEFAULT, which throws IllegalArgumentException on bad Base64 input;
        // BitmapFactory returns null when the bytes are not a decodable image.
        byte[] decode = Base64.decode(base64String, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decode, 0, decode.length);
    }


    /**
     * Shows a one-button message dialog whose listener runs on "我知道了"; onCreate passes a listener
     * that finishes the activity.
     */
    private void showDialog(String contentStr, DialogInterface.OnClickListener onclick){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(contentStr);
        builder.setPositiveButton("我知道了",onclick);
        builder.create().show();
    }
}
