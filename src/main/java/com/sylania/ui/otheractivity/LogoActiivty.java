/*
 * Splash screen that waits out a countdown and then opens MainActivity. It shows an opening-ad
 * image if the cached ad settings enable one. On first run, or after a refusal, a popup that
 * cannot be dismissed asks the user to accept the privacy policy. The countdown starts only after
 * the user agrees or if agreement is already stored. At the same time it requests fresh ad
 * settings, parses them into a new AdverModel, stores it in AppData and preferences, and uses it
 * from the next launch on. Tapping skip or the ad cancels the countdown at once.
 */
package com.sylania.ui.otheractivity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.sylania.R;
import com.sylania.data.AppData;
import com.sylania.data.model.adver.AdverModel;
import com.sylania.data.model.adver.AdverModel1;
import com.sylania.data.model.adver.AdverModel2;
import com.sylania.data.model.adver.AdverModel3;
import com.sylania.ui.BaseActivity;
import com.sylania.ui.GameDetailActivity;
import com.sylania.ui.MainActivity;
import com.sylania.util.AesUtils;
import com.sylania.util.Contant;
import com.sylania.util.LogUtil;
import com.sylania.util.PerferenceUtil;
import com.sylania.util.interfaces.PrivacyInterface;
import com.sylania.view.PrivacyView;
import com.lxj.xpopup.XPopup;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogoActiivty extends BaseActivity {

    ImageView logo_imageView;
    TextView txt_lastseconds;
    /**
     * Countdown start value. It becomes the ad's configured seconds when an opening ad is shown,
     * and 3 otherwise or when the ad gives 0.
     */
    int lastSeconds = 3;
    TextView tiaoguoText;
    List adverList;
    /**
     * Message code for the countdown. It is used both to schedule ticks and to cancel them with
     * removeMessages.
     */
    private static int GOTO_MAIN = 22;
    private static int REQUEST_PERS_CODE =1;
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logo);
        Contant.transparencyBar(this);
        // initView runs before getAdver, so the splash image comes from whatever
        // AppData.adverModel held beforehand. The reply parsed in onFinish takes effect only
        // later.
        initView();
        getAdver();

        //没有同意过隐私策略，就弹框
        if (TextUtils.isEmpty(PerferenceUtil.get(this,PerferenceUtil.KET_AGREE_PRIVACY)) || "0".equals(PerferenceUtil.get(this,PerferenceUtil.KET_AGREE_PRIVACY))){
            LogUtil.i("51尚","用户没有同意隐私政策或者是第一次启动");
            PrivacyView privacyView = new PrivacyView(this);
            new XPopup.Builder(this)
                    .dismissOnBackPressed(false)
                    .dismissOnTouchOutside(false)
                    .asCustom(privacyView).show();

            privacyView.setPrivacyInterface(new PrivacyInterface() {
                @Override
                public void readPrivacy() {
                    //查看
                    startActivity(PrivacyActivity.class);
                }

                @Override
                public void dontArgee() {
                    //不同意
                    PerferenceUtil.set(LogoActiivty.this,PerferenceUtil.KET_AGREE_PRIVACY,"0");
                    finish();
                }

                @Override
                public void argee() {
                    //同意
                    PerferenceUtil.set(LogoActiivty.this,PerferenceUtil.KET_AGREE_PRIVACY,"1");
                    // Agreement starts the countdown. Until then no GOTO_MAIN message exists, so
                    // the app waits on the popup.
                    mhandler.sendEmptyMessageDelayed(GOTO_MAIN,0);

                }
            });

        }else {
            LogUtil.i("51尚","用户已经同意隐私政策");
            mhandler.sendEmptyMessageDelayed(GOTO_MAIN, 0);

        }


    }

    private void initView() {
        logo_imageView = findViewById(R.id.logo_imageView);

        //开屏广告
        if(AppData.adverModel!= null && AppData.adverModel.getOpen_adver3().equals("1") && AppData.adverModel.getAdverModel3()!= null &&
                !TextUtils.isEmpty(AppData.adverModel.getAdverModel3().getImage())){
            Glide.with(this).load(AppData.adverModel.getAdverModel3().getImage()).into(logo_imageView);
            LogUtil.i("51尚","开屏广告时间是:"+ AppData.adverModel.getAdverModel3().getSecond());
            if(AppData.adverModel.getAdverModel3().getSecond() == 0){
                lastSeconds = 3;
            }else {
                lastSeconds = AppData.adverModel.getAdverModel3().getSecond();
            }


        }

        logo_imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.i("51尚","点击了开屏广告");
                // The countdown is cancelled first so a pending tick cannot start MainActivity a
                // second time.
                mhandler.removeMessages(GOTO_MAIN);
                gotoMain();

                // GameDetailActivity is started after MainActivity, so the detail screen opens
                // above it, and leaving it returns to the main screen.
                if(AppData.adverModel != null && AppData.adverModel.getOpen_adver3().equals("1") && AppData.adverModel.getAdverModel3() != null &&
                        !TextUtils.isEmpty(AppData.adverModel.getAdverModel3().getUrl())){
                    Intent intent = new Intent(LogoActiivty.this, GameDetailActivity.class);
                    intent.putExtra("gameUrl", AppData.adverModel.getAdverModel3().getUrl());

                    intent.putExtra("gameName", AppData.adverModel.getAdverModel3().getName());

                    startActivity(intent);
                }

            }
        });
        txt_lastseconds = findViewById(R.id.txt_lastseconds);
        tiaoguoText = findViewById(R.id.tiaoguo);
        tiaoguoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mhandler.removeMessages(GOTO_MAIN);
                gotoMain();

            }
        });

    }


    /**
     * Each GOTO_MAIN tick decrements before checking. With lastSeconds 3 the first tick shows 2s,
     * one second later 1s, and a second after that it reaches 0 and opens MainActivity. The total
     * wait is lastSeconds minus one second.
     */
    Handler mhandler = new Handler(){

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == GOTO_MAIN){
                lastSeconds--;
                if(lastSeconds == 0){
                    txt_lastseconds.setText(lastSeconds+"s");
                    gotoMain();
                }else {
                    mhandler.sendEmptyMessageDelayed(GOTO_MAIN,1000);
                    txt_lastseconds.setText(lastSeconds+"s");
                }
            }

            if(msg.what == 4){
                log("请求广告数据失败");
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending ticks are dropped so a destroyed splash cannot still launch MainActivity.
        mhandler.removeMessages(GOTO_MAIN);
    }

    private void gotoMain() {
        Intent intent = new Intent(LogoActiivty.this, MainActivity.class);
        startActivity(intent);
        finish();
    }


    @Override
    public void onFinish(String response, int id, boolean isSuccess) {
        if(isSuccess) {
            // Reply 123 carries an AES-encrypted "data" array that uses BYTE_KEY2 and BYTE_IV2.
            // Each entry's "type" picks the slot: 1 for game, 2 for carousel list, 3 for opening
            // ad. "open" 1 maps to "1", and any other value maps to "0".
            if (id == 123) {
                try {
                    JSONObject json = new JSONObject(response);

                    if (json.getInt("code") == 1) {
                        String data = json.getString("data");
                        data = AesUtils.aes_decryption_byte(data,BYTE_KEY2,BYTE_IV2);
                        LogUtil.e("广告结果", data);
                        JSONArray jsonArray = new JSONArray(data);
                        AdverModel adverModel = new AdverModel();
                        Gson gson = new Gson();
                        // Later entries of the same type overwrite earlier ones. Types other than
                        // 1, 2 and 3 are ignored.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            if (jsonObject.getInt("type") == 1) {
                                //游戏
                                if (jsonObject.getInt("open") == 1) {
                                    adverModel.setOpen_adver1("1");
                                } else {
                                    adverModel.setOpen_adver1("0");
                                }
                                if (jsonObject.has("config")) {
                                    adverModel.setAdverModel1(gson.fromJson(jsonObject.getString("config"), AdverModel1.class));
                                    // A game entry with no title gets the default "玩游戏".
                                    if (TextUtils.isEmpty(adverModel.getAdverModel1().getTitle())) {
                                        adverModel.getAdverModel1().setTitle("玩游戏");
                                    }
                                }
                            } else if (jsonObject.getInt("type") == 2) {
                                //轮播图
                                if (jsonObject.getInt("open") == 1) {
                                    adverModel.setOpen_adver2("1");
                                } else {
                                    adverModel.setOpen_adver2("0");
                                }
                                if (jsonObject.has("config")) {
                                    JSONArray jsonArray1 = jsonObject.getJSONArray("config");
                                    List<AdverModel2> adverModel2s = new ArrayList<>();
                                    for (int j = 0; j < jsonArray1.length(); j++) {
                                        JSONObject jsonObject1 = jsonArray1.getJSONObject(j);
                                        adverModel2s.add(gson.fromJson(jsonObject1.toString(), AdverModel2.class));
                                    }
                                    adverModel.setAdverModel2List(adverModel2s);
                                    LogUtil.i("51尚","App轮播图数量:" + adverModel.getAdverModel2List().size());
                                }
                            } else if (jsonObject.getInt("type") == 3) {
                                //开屏广告
                                if (jsonObject.getInt("open") == 1) {
                                    adverModel.setOpen_adver3("1");
                                } else {
                                    adverModel.setOpen_adver3("0");
                                }
                                if (jsonObject.has("config")) {
                                    adverModel.setAdverModel3(gson.fromJson(jsonObject.getString("config"), AdverModel3.class));
                                }
                            }
                        }

                        // The model is replaced whole, so slots missing from this reply end up
                        // null, not keeping older values.
                        AppData.adverModel = adverModel;
                        PerferenceUtil.set(this, PerferenceUtil.KEY_ADVERDATA,  gson.toJson(adverModel));

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }

    }


    public void log(String str){
        LogUtil.e(getClass().getSimpleName(),str);
    }

}
