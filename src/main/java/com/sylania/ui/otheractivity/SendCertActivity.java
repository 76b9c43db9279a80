/*
 * Checks a user's identity by comparing a face photo handed in by the previous screen with an
 * ID-card photo the user picks from the gallery. Each remote step is a BaiDuHttp request tagged
 * with a request code, and onFinish routes the reply by that code to start the next step: first
 * token (301), card OCR (303), second token (310), then face match (302). A match scoring at least
 * 65 sends the registration through setAppAuth2. A code-1 reply handled under request code 13
 * stores the identity in AppData and pushes an encrypted profile update. Signal 105 then closes
 * both this screen and NoAuthActivity.
 */
package com.sylania.ui.otheractivity;

import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sylania.R;
import com.sylania.data.AppData;
import com.sylania.ui.BaseActivity;
import com.sylania.ui.passauthactivity.NoAuthActivity;
import com.sylania.util.AesUtils;
import com.sylania.util.BaiDuHttp;
import com.sylania.util.GZipUtil;
import com.sylania.util.GlideEngine;
import com.sylania.util.LogUtil;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Chains its network calls through the BaseActivity callbacks onFinish and dealDataInMainThread,
 * so each step starts only when the previous reply arrives and parses.
 */
public class SendCertActivity extends BaseActivity {

    /**
     * The four intent extras, which later steps compare against and send on. cerdNumber and
     * nameText must equal the OCR result, and photoData is the face image used in the match and
     * the registration.
     */
    String photoData, nameText, phoneNumber, cerdNumber;
    /**
     * gather_image shows the passed-in face photo; select_cert is both the gallery trigger and the
     * preview of the chosen card photo.
     */
    ImageView gather_image,select_cert;
    /**
     * cert_photo holds the converted card image and is read again by the OCR and face-match steps,
     * so a new gallery pick replaces it for every later step.
     */
    String access_token, cert_photo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_cert);
        // All four extras are required. If any is null or empty, an alert is shown and the
        // activity finishes, and the return keeps initView from running with null fields.
        if (TextUtils.isEmpty(getIntent().getStringExtra("photoData")) || TextUtils.isEmpty(getIntent().getStringExtra("cert")) ||
                TextUtils.isEmpty(getIntent().getStringExtra("name")) || TextUtils.isEmpty(getIntent().getStringExtra("phone"))) {
            showAlert("认证信息异常!!!");
            finish();
            return;
        }
        cerdNumber = getIntent().getStringExtra("cert");
        nameText = getIntent().getStringExtra("name");
        phoneNumber = getIntent().getStringExtra("phone");
        photoData = getIntent().getStringExtra("photoData");
        initView();
    }

    private void initView() {
        findViewById(R.id.cancleBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.toobar_title)).setText("人证比对");
        gather_image = findViewById(R.id.gather_image);
        // photoData is shown before any check, so the user sees which face the card photo will be
        // matched against.
        gather_image.setImageBitmap(base64ToBitmap(photoData));
        select_cert = findViewById(R.id.select_cert);
        select_cert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a single-image picker with compression at quality 50.
                // minimumCompressSize(500) asks the library to skip compressing images under 500
                // KB.
                PictureSelector.create(SendCertActivity.this)
                        .openGallery(PictureMimeType.ofImage())
                        .selectionMode(PictureConfig.SINGLE)
                        .imageEngine(GlideEngine.createGlideEngine())
                        .isCompress(true)
                        .minimumCompressSize(500)
                        .compressQuality(50)
                        .forResult(new OnResultCallbackListener<LocalMedia>() {
                            @Override
                            public void onResult(List<LocalMedia> result) {
                                // Only the first selected item is used, matching SINGLE selection
                                // mode.
                                LocalMedia media = result.get(0);
                                LogUtil.i("图片路径1" + media.getPath());//选中图片的路径
                                LogUtil.i("图片路径2" + media.getRealPath());
                                // The preview loads from getPath, while the bytes sent come from
                                // decoding getRealPath.
                                Glide.with(SendCertActivity.this).load(media.getPath()).into(select_cert);
                                cert_photo = convertIconToString(BitmapFactory.decodeFile(media.getRealPath()));
                                // An empty conversion result stops the chain with a toast, so no
                                // token is requested for an unusable image.
                                if (TextUtils.isEmpty(cert_photo)) {
                                    showToast("身份证照片异常...");
                                } else {
                                    // The trailing dots in this and the later progress alerts grow
                                    // by stage (one, two, three), showing how far the chain has
                                    // got.
                                    showAlert("正在验证身份信息.");
                                    get_baidu_token();
                                }
                            }
                            @Override
                            public void onCancel() {

                            }
                        });
            }
        });
    }

    /**
     * The first token, tagged 301, is used only for the ID-card OCR call.
     */
    private void get_baidu_token() {
        String url = "https://aip.baidubce.com/oauth/2.0/token?grant_type=client_credentials" +
                "&client_id=YOUR_CLIENT_ID_1&client_secret=YOUR_CLIENT_SECRET_1";
        BaiDuHttp baiDuHttp = new BaiDuHttp("get", url, 301, null, this);
        baiDuHttp.sendCommand();
    }

    /**
     * A separate token, tagged 310, is fetched after the OCR check passes and is used only for the
     * face match.
     */
    private void get_baidu_token2() {
        String url = "https://aip.baidubce.com/oauth/2.0/token?grant_type=client_credentials" +
                "&client_id=YOUR_CLIENT_ID_2&client_secret=YOUR_CLIENT_SECRET_2";
        BaiDuHttp baiDuHttp = new BaiDuHttp("get", url, 310, null, this);
        baiDuHttp.sendCommand();
    }

    /**
     * Builds a two-entry JSON array in the order captured face first, card second, with both
     * images sent as BASE64, low quality control and no liveness check, and posts it as JSON under
     * request code 302.
     */
    private void get_baidu_auth(String image1, String image2, String token) {
        try {
            // Logs the length of the encoded text, not decoded bytes, using integer division: a
            // 150000-character string logs as 146k.
            LogUtil.i("AuthApp", "采集到的图片大小:" + image1.length() / 1024 + "k");
            LogUtil.i("AuthApp", "身份证图片大小:" + image2.length() / 1024 + "k");
            //调用人脸比对接口
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject1 = new JSONObject();
            JSONObject jsonObject2 = new JSONObject();
            jsonObject1.put("image", image1);
            jsonObject1.put("image_type", "BASE64");
            jsonObject1.put("face_type", "LIVE");
            jsonObject1.put("quality_control", "LOW");
            jsonObject1.put("liveness_control", "NONE");
            jsonObject2.put("image", image2);
            jsonObject2.put("image_type", "BASE64");
            jsonObject2.put("face_type", "LIVE");
            jsonObject2.put("quality_control", "LOW");
            jsonObject2.put("liveness_control", "NONE");
            jsonArray.put(jsonObject1);
            jsonArray.put(jsonObject2);
            String url = "https://aip.baidubce.com/rest/2.0/face/v3/match?access_token=" + token;
            BaiDuHttp baiDuHttp = new BaiDuHttp("json", url, 302, jsonArray.toString(), this);
            baiDuHttp.sendCommand();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the card image as form parameters asking for the front side. The reply comes back
     * under request code 303.
     */
    public void verifyCardImage(String idCardBase64, String token) {
        String url = "https://aip.baidubce.com/rest/2.0/ocr/v1/idcard?access_token=" + token;

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("image", idCardBase64);
        params.put("id_card_side", "front");

        BaiDuHttp baiDuHttp = new BaiDuHttp("post", url, 303, params, null, this);
        baiDuHttp.sendCommand();
    }

    @Override
    public void onFinish(String response, int requestCode, boolean isSuccess) {
        super.onFinish(response, requestCode, isSuccess);
        // Failed requests are left to super.onFinish. Any missing key in a successful reply throws
        // JSONException, which is printed at the end, and the chain stops at that step.
        if (isSuccess == true) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                switch (requestCode) {
                    case 301:
                        hideAlert();
                        showAlert("正在验证身份信息..");
                        // The token is stored in access_token here, but the OCR call is passed the
                        // value read straight from the reply.
                        access_token = jsonObject.getString("access_token");
                        verifyCardImage(cert_photo, jsonObject.getString("access_token"));
                        break;
                    case 302:
                        LogUtil.i("百度比对结果:" + response);
                        hideAlert();
                        // A nonzero error_code falls through silently after hideAlert, leaving the
                        // user on this screen.
                        if (jsonObject.getInt("error_code") == 0) {
                            JSONObject jsonObject1 = jsonObject.getJSONObject("result");
                            double score = jsonObject1.getDouble("score");
                            LogUtil.i("AuthApp", "人证比对相似度:" + score);
                            // The cutoff is 65: a score of 72.5 goes on to registration, while
                            // 64.9 shows the retry dialog. Its empty listener leaves the screen
                            // open so another card photo can be picked.
                            if (score < 65) {
                                showDialogX("人证比对相似度过低，请重新比对", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });
                            } else {
                                showAlert("正在更新用户信息.");
                                setAppAuth2();
                            }
                        }
                        break;

                    //身份证认证结果
                    case 303:
                        LogUtil.i("AuthApp", "身份证识别返回结果:" + response);
                        hideAlert();
                        // Only a normal image_status with idcard_number_type 1 can continue. Every
                        // other combination ends in a dialog or in nothing.
                        if (jsonObject.getString("image_status").equals("normal")) {
                            if (jsonObject.getInt("idcard_number_type") == 1) {
                                JSONObject jsonObject1 = jsonObject.getJSONObject("words_result");
                                // Both the ID number and the name read from the card must equal
                                // the intent extras exactly, as strings. Otherwise the mismatch
                                // dialog is shown and no face match is attempted.
                                if (cerdNumber.equals(jsonObject1.getJSONObject("公民身份号码").getString("words")) && nameText.equals(jsonObject1.getJSONObject("姓名").getString("words"))) {
                                    showAlert("正在验证身份信息...");
                                    get_baidu_token2();
                                } else {
                                    showDialogX("证件号/姓名与输入不匹配", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    });
                                }
                                // Returns from onFinish entirely rather than breaking, skipping
                                // the idcard_number_type switch below.
                                return;
                            }
                            // Maps the remaining idcard_number_type values to messages. A value
                            // not listed here shows nothing after hideAlert.
                            switch (jsonObject.getInt("idcard_number_type")) {
                                case -1:
                                    showDialogX("身份证正面所有字段全为空", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    });
                                    break;
                                case 0:
                                    showDialogX("身份证证号不合法", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    });
                                    break;
                                case 2:
                                    showDialogX("身份证证号和性别、出生信息都不一致", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    });
                                    break;
                                case 3:
                                    showDialogX("身份证证号和出生信息不一致", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    });
                                    break;
                                case 4:
                                    showDialogX("身份证证号和性别信息不一致", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    });
                                    break;
                            }
                        } else {
                            // Maps each rejected image_status to its own message. A status not
                            // listed shows nothing.
                            switch (jsonObject.getString("image_status")) {
                                case "reversed_side":
                                    showDialogX("身份证正反面颠倒", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    });
                                    break;
                                case "non_idcard":
                                    showDialogX("上传的图片中不包含身份证", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    });
                                    break;
                                case "blurred":
                                    showDialogX("身份证模糊", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    });
                                    break;
                                case "other_type_card":
                                    showDialogX("其他类型证照", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    });
                                    break;
                                case "over_exposure":
                                    showDialogX("身份证关键字段反光或过曝", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    });
                                    break;
                                case "over_dark":
                                    showDialogX("身份证欠曝（亮度过低）", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    });
                                    break;
                                case "unknown":
                                    showDialogX("未知状态", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    });
                                    break;
                            }
                        }
                        break;

                    //APP保存个人认证信息结果
                    case 13:
                        Log.e("APP保存返回结果", response);
                        hideAlert();
                        try {
                            // Only code 1 updates state. Any other code just hides the alert and
                            // leaves the user here.
                            if (jsonObject.getInt("code") == 1) {
                                // Writes the verified name, ID number and face photo into AppData
                                // and marks auth as "1" before the profile update is sent.
                                AppData.setName(nameText);
                                AppData.setCert(cerdNumber);
                                AppData.setAuth_photo(photoData);
                                AppData.setAuth("1");
                                JSONObject jsonObject1 = new JSONObject();
                                jsonObject1.put("name", nameText);
                                jsonObject1.put("cert", cerdNumber);
                                jsonObject1.put("auth", "1");
                                jsonObject1.put("phone", AppData.userMessage.getPhone());
                                showAlert("认证成功，更新信息");
                                // The profile JSON is encrypted with the current user's own key
                                // and IV, not BYTE_KEY and BYTE_IV, and is sent with that user's
                                // id.
                                changeUserMessage(AesUtils.aes_encryption_string(jsonObject1.toString(), AppData.userMessage.getUserKey(), AppData.userMessage.getUserIv()), AppData.userMessage.getUserid());

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;

                    //人脸比对所用token的获取结果
                    case 310:
                        hideAlert();
                        showAlert("正在验证身份信息..");
                        // Runs the face match with the second token. The images come from fields,
                        // so they are the ones current at reply time.
                        get_baidu_auth(photoData, cert_photo, jsonObject.getString("access_token"));
                        break;
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Wraps the verified identity and face photo in an action/body envelope, gzips it as UTF-8,
     * then AES-encrypts it with the shared BYTE_KEY and BYTE_IV before passing it to setAppAuth.
     * The receiving side must reverse this order: decrypt first, then decompress.
     */
    public void setAppAuth2() {
        String sendResult = "";

        try {
            JSONObject jsonObject = new JSONObject();
            // action 1033 and the type and flag values are fixed as written.
            jsonObject.put("action", 1033);
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("type", "111");
            jsonObj.put("name", nameText);
            jsonObj.put("cert", cerdNumber);
            jsonObj.put("phone", phoneNumber);
            jsonObj.put("photo", photoData);
            jsonObj.put("flag", "4");
            jsonObject.put("body", jsonObj);
            sendResult = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        byte[] enData = AesUtils.encryption(GZipUtil.compress(sendResult, "UTF-8"), BYTE_KEY, BYTE_IV);
        setAppAuth(enData);
    }

    @Override
    public void dealDataInMainThread(int signal) {
        super.dealDataInMainThread(signal);
        // On signal 105, finishes the earlier NoAuthActivity through its static instance field as
        // well as this screen, so going back after authentication returns to neither.
        if (signal == 105) {
            LogUtil.e("认证成功", "关闭认证界面");
            NoAuthActivity.instance.finish();
            finish();
        }
    }
}
