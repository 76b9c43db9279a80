/*
 * Lets a member pick an equity card for a venue, see its prices and bundled vouchers, and pay for
 * it with Alipay or the UnionPay wallet before moving on to BuyResultActivity. onCreate requests
 * the card list, and the reply fills the banner through equityHandler. Each page change waits one
 * second and then runs mRunnable, which shows that card's prices and requests its vouchers. The
 * pay button checks the payment method, membership and the venue's pay config, then starts a
 * series of server calls whose replies all arrive in onFinish, keyed by request type: a
 * billing-status check, a signing request, then the gateway order. The selected page index,
 * pay_type, pay_json and the envelope kept in AppData.getPayJson() are shared by every step, and
 * onActivityResult reads them to build the result screen.
 */
package com.sylania.ui.equityactivity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.sylania.R;
import com.sylania.adapter.equity.VocherCardAdapter;
import com.sylania.data.AppData;
import com.sylania.data.NetbarModel;
import com.sylania.data.model.equity.EquityCardModel;
import com.sylania.data.model.equity.NetbarActivityModel;
import com.sylania.data.model.equity.VocherCardModel;
import com.sylania.data.model.equity.VocherConfig;
import com.sylania.ui.BaseActivity;
import com.sylania.ui.GoToAliPayActivity;
import com.sylania.util.AesUtils;
import com.sylania.util.AmountUtil;
import com.sylania.util.Contant;
import com.sylania.util.HttpUtil;
import com.sylania.util.LogUtil;
import com.sylania.util.PerferenceUtil;
import com.unionpay.UPPayAssistEx;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EquityCardActivity extends BaseActivity {

    RelativeLayout wechat_view, alipay_view,unionpay_view;
    RadioButton wechat_btn, alipay_btn,unionpay_btn;
    RecyclerView vocher_card_recyclerView;
    VocherCardAdapter vocherCardAdapter;
    ArrayList<VocherCardModel> vocherCardModelArrayList;
    ArrayList<EquityCardModel> equityCardModelArrayList;
    TextView equity_name_text, netbar_name_text, o_price, n_price, open_text;
    CardView equity_pay;
    /**
     * Member grade from the launching intent. -1 is the default when the extra is missing, and the
     * pay button refuses to buy at that value.
     */
    int gradle = -1;
    /**
     * Position of the selected banner page. Each later step reads
     * equityCardModelArrayList.get(index) again, so it uses whichever page is selected when that
     * step runs.
     */
    int index;
    //-1：未选择支付方式，-2：支付宝和云闪付都未安装，0：微信，1：支付宝，2：云闪付
    private int pay_type = -1;

    NetbarActivityModel netbarActivityModel;
    NetbarModel netbarModel;

    Banner equityCard_banner;
    RadioGroup pay_type_group;
    /**
     * Purchase record that is saved to preferences under KEY_PAY_INFO. It holds the uid from
     * onCreate, the Alipay fields from getSign_one and, after the Alipay order reply, both order
     * numbers.
     */
    JSONObject pay_json;
    /**
     * pay_info, outOrderId and trade_no come from the gateway order reply and are passed on to the
     * result screen in onActivityResult.
     */
    String pay_info;
    String outOrderId;
    String trade_no;
    public static Activity instance;
    private String currChannel;

    /**
     * Reads the activity, member grade, venue and optional uid from the intent, starts the
     * card-list request and then builds the views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equity_card);
        Gson gson = new Gson();
        // The caller passes the activity as a JSON string. Its venue id and activity id are sent
        // with the card-list request below.
        netbarActivityModel = gson.fromJson(getIntent().getStringExtra("activityModel"), NetbarActivityModel.class);
        showAlert("正在获取权益卡信息");
        getEquityCardList(netbarActivityModel.getIcafe(), netbarActivityModel.getAid());


        // The adapter keeps this same voucher list object, so later code clears and refills it in
        // place rather than replacing it.
        vocherCardModelArrayList = new ArrayList<>();
        equityCardModelArrayList = new ArrayList<>();

        gradle = getIntent().getIntExtra("gradle", -1);
        netbarModel = new Gson().fromJson(getIntent().getStringExtra("netbarModel"), NetbarModel.class);
        instance = this;
        // initView reads netbarActivityModel for the venue name, so the model must already be
        // parsed here.
        initView();

        pay_json = new JSONObject();
        // uid is added only when it is non-empty. The result intent copies it under the same
        // condition.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("uid"))) {
            try {
                pay_json.put("uid", getIntent().getStringExtra("uid"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        LogUtil.i("AppLog", "手机屏幕的宽度" + Contant.px2dip(this, Contant.getWindowWidth(this)));
    }

    /**
     * Mode argument that gotoUnionPay passes unchanged to UPPayAssistEx.startPay.
     */
    final private String mMode = "00";

    /**
     * Binds the views and ties the three payment rows and the radio group to pay_type. It also
     * sets up the card banner and voucher list, sizes the banner, installs the pay button checks
     * and picks a default method from the installed apps.
     */
    private void initView() {

        wechat_view = findViewById(R.id.weChat);
        // Tapping anywhere on the WeChat row checks its button. pay_type 0 passes the pay button
        // checks, but the billing-status case in onFinish then stops with a toast.
        wechat_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                wechat_btn.setChecked(true);
                pay_type = 0;//微信支付
            }
        });
        alipay_view = findViewById(R.id.alipay);
        alipay_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                LogUtil.i("AppLog", "点击了支付宝支付方式");
                alipay_btn.setChecked(true);
                pay_type = 1;//支付宝支付
            }
        });
        unionpay_view = findViewById(R.id.unionpay);
        unionpay_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The wallet is checked when the row is tapped. If it is missing, pay_type drops
                // to -1, so the pay button refuses to go on until another method is chosen.
                if (UPPayAssistEx.checkWalletInstalled(EquityCardActivity.this)) {//安装了云闪付APP
                    LogUtil.i("AppLog", "安装了云闪付APP");
                    unionpay_btn.setChecked(true);
                    pay_type = 2;
                } else {
                    LogUtil.i("AppLog", "没有安装云闪付APP");
                    pay_type = -1;
                    unionpay_btn.setChecked(false);
                    showDialogX("未安装云闪付APP，请先下载云闪付APP或者选择其他支付方式", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                }
            }
        });


        wechat_btn = findViewById(R.id.weChatBtn);
        alipay_btn = findViewById(R.id.alipayBtn);
        unionpay_btn = findViewById(R.id.unionpayBtn);
        pay_type_group = findViewById(R.id.pay_type_group);
        // The group listener repeats the row logic, so picking a radio button directly sets the
        // same pay_type. If the UnionPay wallet is missing, it unchecks that button, checks Alipay
        // and shows the install prompt.
        pay_type_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.weChatBtn:
                        pay_type = 0;
                        break;
                    case R.id.alipayBtn:
                        pay_type = 1;
                        break;
                    case R.id.unionpayBtn:
                        if (UPPayAssistEx.checkWalletInstalled(EquityCardActivity.this)) {//安装了云闪付APP
                            pay_type = 2;
                        } else {
                            pay_type = -1;
                            unionpay_btn.setChecked(false);
                            alipay_btn.setChecked(true);
                            showDialogX("未安装云闪付APP，请先下载云闪付APP或者选择其他支付方式", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                        }
                        break;
                }
            }
        });
        // Rows use vocher_card_item. The list starts empty and is filled by the voucher reply in
        // onFinish.
        vocherCardAdapter = new VocherCardAdapter(R.layout.vocher_card_item, vocherCardModelArrayList);
        //设置适配器
        vocher_card_recyclerView = findViewById(R.id.vocher_card_recyclerView);
        LinearLayoutManager linear_manage = new LinearLayoutManager(EquityCardActivity.this);
        linear_manage.setOrientation(OrientationHelper.VERTICAL);
        vocher_card_recyclerView.setLayoutManager(linear_manage);
        vocher_card_recyclerView.setAdapter(vocherCardAdapter);

        equityCard_banner = findViewById(R.id.equityCard_banner);
        equityCard_banner.setImageLoader(new MyLoader());
        //设置banner样式
        equityCard_banner.setBannerStyle(5);
        // With auto-play off, pages change only when the user swipes, and each change leads to a
        // voucher request.
        equityCard_banner.isAutoPlay(false);
        equityCard_banner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Clearing the list and reposting the runnable debounces swipes. removeCallbacks
                // drops any pending load, so three swipes within a second cause only one voucher
                // request, for the last page. The cleared list is not redrawn until message 2
                // arrives.
                vocherCardModelArrayList.clear();
                index = i;
                equityHandler.removeCallbacks(mRunnable);
                equityHandler.postDelayed(mRunnable, 1000);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        RelativeLayout.LayoutParams equityCard_banner_params = (RelativeLayout.LayoutParams) equityCard_banner.getLayoutParams();
        // The banner spans the screen minus 40dp on each side, with a 10:6 aspect ratio. On a
        // 1080px screen where 40dp is 120px, the width is 1080 - 240 = 840 and the height is 840 *
        // 6 / 10 = 504.
        equityCard_banner_params.width = Contant.getWindowWidth(EquityCardActivity.this) - Contant.dip2px(EquityCardActivity.this, 40) * 2;
        equityCard_banner_params.height = equityCard_banner_params.width * 6 / 10;
        equityCard_banner_params.leftMargin = Contant.dip2px(EquityCardActivity.this, 40);
        equityCard_banner_params.rightMargin = Contant.dip2px(EquityCardActivity.this, 40);

        equity_name_text = findViewById(R.id.equity_card_name);
        netbar_name_text = findViewById(R.id.netbar_name_text);
        netbar_name_text.setText(netbarActivityModel.getNetbarName());
        equityCard_banner.setLayoutParams(equityCard_banner_params);
        o_price = findViewById(R.id.o_price);
        n_price = findViewById(R.id.distance_price);
        // setFlags replaces all of the paint's flags, so anti-aliasing is set again together with
        // the strike-through.
        o_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);//中划线
        open_text = findViewById(R.id.open_text);
        equity_pay = findViewById(R.id.equity_pay);
        equity_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The checks run in a fixed order: no method chosen, no usable wallet app at all,
                // not a member, then the venue's pay config. Each failure shows a dialog and
                // returns before any request is sent.
                if (pay_type == -1) {
                    showDialogX("请先选择支付方式", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    return;
                }
                if (pay_type == -2) {
                    showDialogX("请先安装支付宝APP或者云闪付APP后，在进行购买", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    return;
                }
                if (gradle == -1) {
                    showDialogX("只有会员才能购买权益卡", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    return;
                }
                try {
                    // Purchase goes on only when the pay config has type 3 and clientpay with
                    // merchantNo and merchantName. The signing methods and onActivityResult read
                    // those merchant values later.
                    if (netbarModel.getPayConfig() != null && netbarModel.getPayConfig().has("type")) {

                        if (3 == netbarModel.getPayConfig().getInt("type")) {
                            LogUtil.i("AppLog", "移动支付配置" + netbarModel.getPayConfig().toString());
                            if (!netbarModel.getPayConfig().has("clientpay") || !netbarModel.getClientpay().has("merchantNo") || !netbarModel.getClientpay().has("merchantName")) {
                                showDialogX("当前场所移动支付配置异常，请联系场所", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });
                                return;
                            }
                            if (pay_type == 2) {//银联支付
                                // UnionPay minimum: the sale value is passed through
                                // AmountUtil.changeF2Y and parsed as a double. Anything below 25
                                // is refused, and exactly 25 passes.
                                double account = Double.parseDouble(AmountUtil.changeF2Y(equityCardModelArrayList.get(index).getSale()));
                                LogUtil.i("AppLog", "实际支付金额:"+account);
                                if (account < 25) {
                                    showDialogX("云闪付支付方式的实际支付金额必须大于RMB25元，请选择其他支付方式", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    });
                                    return;
                                }
                            }
                            LogUtil.i("AppLog", "可以进行支付");
                            // Only the positive button of this dialog starts the order. Cancel
                            // leaves the screen unchanged.
                            AlertDialog.Builder alert_box = new AlertDialog.Builder(EquityCardActivity.this);
                            alert_box.setMessage("支付完成后，请返回APP完成购买");
                            alert_box.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    showAlert("正在下单");
                                    JSONObject js = new JSONObject();
                                    try {
                                        js.put("icafe", netbarModel.getIcafe());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    // The venue id is wrapped as {"icafe": ...} and AES-encrypted
                                    // with the logged-in user's key and IV before getPayState is
                                    // called.
                                    getPayState(AesUtils.aes_encryption_string(js.toString(), AppData.userMessage.getUserKey(), AppData.userMessage.getUserIv()));
                                }
                            });
                            alert_box.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                            alert_box.create().show();
                        } else {
                            showDialogX("当前网吧没有开通移动支付，快去找老板开通吧", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                        }
                    } else {
                        showDialogX("该场所没有开通移动支付功能，请联系场所", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        findViewById(R.id.cancleBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        TextView toobar_title = findViewById(R.id.toobar_title);
        toobar_title.setText("权益活动");

        // Default method: Alipay if some app answers its URI scheme, otherwise the UnionPay wallet
        // if installed. If neither is present, pay_type is -2 and the pay button asks the user to
        // install one.
        if (isAliPayInstalled(EquityCardActivity.this)) {
            pay_type = 1;
            alipay_btn.setChecked(true);

        } else {
            alipay_btn.setChecked(false);
            if (UPPayAssistEx.checkWalletInstalled(EquityCardActivity.this)) {//安装了云闪付APP
                unionpay_btn.setChecked(true);
            } else {
                unionpay_btn.setChecked(false);
                pay_type = -2;
            }
        }
    }

    /**
     * Banner image loader. Each path is a card's photo value, in list order, which Glide loads
     * straight into the page's ImageView.
     */
    private class MyLoader extends ImageLoader {
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            Glide.with(context).load(path).into(imageView);
        }
    }

    @Override
    public void onFinish(String response, int requestType, boolean success) {
        if (success) {
            LogUtil.i("AppLog", "返回数据" + response + requestType);
            try {
                Gson gson = new Gson();
                JSONObject js = new JSONObject(response);
                switch (requestType) {
                    case 127://权益卡列表
                        hideAlert();
                        // Every server reply here treats code 1 as success. The cards are appended
                        // and message 1 builds the banner. On failure, the message is shown and
                        // message 3 hides the pay button, so no purchase can start.
                        if (js.getInt("code") == 1) {
                            JSONArray js_data = js.getJSONArray("data");
                            for (int i = 0; i < js_data.length(); i++) {
                                EquityCardModel equityCardModel = gson.fromJson(js_data.getJSONObject(i).toString(), EquityCardModel.class);
                                equityCardModelArrayList.add(equityCardModel);
                            }
                            equityHandler.sendEmptyMessage(1);
                        } else {
                            showLongToast(js.getString("msg"));
                            equityHandler.sendEmptyMessage(3);
                        }
                        break;
                    // Voucher reply for the card at index. It is added to the list that
                    // onPageSelected cleared.
                    case 128://权益卡优惠券列表
                        hideAlert();
                        if (js.getInt("code") == 1) {
                            JSONArray js_data = js.getJSONArray("data");
                            // Two built-in rows come first: the card's net fee with type -1 and
                            // its discount with type -2. The server's vouchers follow, so three
                            // vouchers make five rows.
                            EquityCardModel equityCardModel = equityCardModelArrayList.get(index);
                            VocherCardModel vocherCardModel = new VocherCardModel();
                            vocherCardModel.setName("包含网费");
                            vocherCardModel.setAmount(equityCardModel.getNet());
                            vocherCardModel.setType(-1);
                            VocherCardModel vocherCardModel_discount = new VocherCardModel();
                            vocherCardModel_discount.setName("上网折扣");
                            vocherCardModel_discount.setType(-2);
                            vocherCardModel_discount.setAmount(equityCardModel.getDiscount());
                            vocherCardModelArrayList.add(vocherCardModel);
                            vocherCardModelArrayList.add(vocherCardModel_discount);
                            for (int i = 0; i < js_data.length(); i++) {
                                JSONObject js_vocher_card = js_data.getJSONObject(i);
                                vocherCardModel = gson.fromJson(js_vocher_card.toString(), VocherCardModel.class);
                                // config is read as a string and parsed into VocherConfig
                                // separately. It is set only when the key is present.
                                if (js_vocher_card.has("config"))
                                    vocherCardModel.setVocherConfig(gson.fromJson(js_vocher_card.getString("config"), VocherConfig.class));
                                vocherCardModelArrayList.add(vocherCardModel);
                            }
                            equityHandler.sendEmptyMessage(2);
                        } else {
                            // On failure the list stays empty, and no redraw message is sent.
                            showLongToast(js.getString("msg") + requestType);
                        }
                        break;
                    case 119://计费服务状态
                        if (js.getInt("code") == 1) {
                            // The data field is AES-encrypted with the user's key and IV and must
                            // be decrypted before status is read. Any status other than 1 stops
                            // the purchase with a dialog.
                            js = new JSONObject(AesUtils.aes_decryption_string(js.getString("data"), AppData.userMessage.getUserKey(), AppData.userMessage.getUserIv()));
                            LogUtil.e("获取计费服务状态", js.toString());
                            if (js.getInt("status") != 1) {
                                firstSendMessage(-1, requestType, null, netbarModel.getIcafe());
                                hideAlert();
                                showDialogX("当前场所不可以进行充值", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });
                                return;
                            }
                            EquityCardModel equityCardModel = equityCardModelArrayList.get(index);
                            if (pay_type == 1) {
                                // The sale is formatted from hundredths into a decimal string. For
                                // 2590: 2590 / 100 = 25, 2590 / 10 % 10 = 9 and 2590 % 10 = 0,
                                // giving 25.90. A value of 2505 gives 25.05. pay_type 1 signs an
                                // Alipay order, 2 signs a UnionPay order, and WeChat stops here.
                                getSign_one(equityCardModel.getSale() / 100 + "." + equityCardModel.getSale() / 10 % 10 + equityCardModel.getSale() % 10);
                            } else if (pay_type == 2) {
                                get_bank_sign(equityCardModel.getSale() / 100 + "." + equityCardModel.getSale() / 10 % 10 + equityCardModel.getSale() % 10);
                            } else {
                                hideAlert();
                                showToast("暂不支持微信支付，请选择其他支付方式");
                            }
                        } else {
                            firstSendMessage(-1, requestType, null, netbarModel.getIcafe());
                            hideAlert();
                            showToast(js.getString("msg"));
                        }
                        break;
                    case 113://签名
                        if (js.getInt("code") == 1) {
                            if (pay_type == 1) {
                                // The signature comes back encrypted. It is added to the envelope
                                // saved with AppData.setPayJson during signing, and the completed
                                // envelope goes to the gateway call for the chosen method.
                                String sign = new JSONObject(AesUtils.aes_decryption_string(js.getString("data"), AppData.userMessage.getUserKey(), AppData.userMessage.getUserIv())).getString("sign");

                                AppData.getPayJson().put("sign", sign);
                                getPaydata(AppData.getPayJson());
                            } else if (pay_type == 2) {
                                String sign = new JSONObject(AesUtils.aes_decryption_string(js.getString("data"), AppData.userMessage.getUserKey(), AppData.userMessage.getUserIv())).getString("sign");

                                AppData.getPayJson().put("sign", sign);
                                getUnionPaydata(AppData.getPayJson());
                            }

                        } else {
                            firstSendMessage(-1, requestType, null, netbarModel.getIcafe());
                            hideAlert();
                            showToast(js.getString("msg") + requestType);
                        }
                        break;
                    case 114://支付信息
                        LogUtil.e("获取支付信息结果", response);
                        // pay_type is read again here, so switching methods between steps sends
                        // this reply down the other branch. Each method's reply is wrapped in a
                        // differently named object.
                        if (pay_type == 1) {//支付宝支付
                            JSONObject ysepay_online_sdkpay_response = js.getJSONObject("ysepay_online_sdkpay_response");
                            // Only code 10000 continues. pay_info and both order numbers are kept
                            // in fields and in pay_json, which is saved to preferences again
                            // before gotoPay opens the Alipay screen.
                            if (ysepay_online_sdkpay_response.getString("code").equals("10000")) {
                                hideAlert();
                                pay_info = ysepay_online_sdkpay_response.getString("pay_info");
                                pay_json.put("out_trade_no", ysepay_online_sdkpay_response.getString("out_trade_no"));
                                pay_json.put("trade_no", ysepay_online_sdkpay_response.getString("trade_no"));
                                PerferenceUtil.set(this, PerferenceUtil.KEY_PAY_INFO, pay_json.toString());
                                outOrderId = ysepay_online_sdkpay_response.getString("out_trade_no");
                                trade_no = ysepay_online_sdkpay_response.getString("trade_no");
                                gotoPay(ysepay_online_sdkpay_response.getString("pay_info"), ysepay_online_sdkpay_response.getString("trade_no"), ysepay_online_sdkpay_response.getString("out_trade_no"));
                            } else {
                                hideAlert();
                                firstSendMessage(-1, requestType, null, netbarModel.getIcafe());
                                showDialogX("该场所暂时不能充值，请联系场所管理员", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });
                            }
                        } else if (pay_type == 2) {
                            LogUtil.i("AppLog", "银联支付");
                            JSONObject ysepay_online_mobile_controls_pay_response = js.getJSONObject("ysepay_online_mobile_controls_pay_response");
                            // UnionPay needs code 10000 and msg "Success". The tn from the reply
                            // is what gotoUnionPay hands to the wallet SDK.
                            if (ysepay_online_mobile_controls_pay_response.getString("code").equals("10000") && ysepay_online_mobile_controls_pay_response.getString("msg").equals("Success")) {
                                hideAlert();
                                outOrderId = ysepay_online_mobile_controls_pay_response.getString("out_trade_no");
                                trade_no = ysepay_online_mobile_controls_pay_response.getString("trade_no");
                                gotoUnionPay(ysepay_online_mobile_controls_pay_response.getString("tn"), mMode);
                            } else {
                                firstSendMessage(-1, requestType, null, netbarModel.getIcafe());
                                showDialogX("该场所暂时不能充值，请联系场所管理员", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });
                                hideAlert();
                            }
                        }
                        break;
                }
            } catch (JSONException e) {
                // A malformed reply at any step is treated like a failed request.
                firstSendMessage(-1, requestType, null, netbarModel.getIcafe());
                e.printStackTrace();
                hideAlert();
                Toast.makeText(this, "处理数据出错(type:" + requestType + "):" + e.getMessage(), Toast.LENGTH_SHORT).show();

            }
        } else {
            firstSendMessage(-1, requestType, null, netbarModel.getIcafe());
            hideAlert();
            Toast.makeText(this, "获取失败(type:" + requestType + "):" + response, Toast.LENGTH_SHORT).show();

        }
    }


    /**
     * Starts the UnionPay wallet with the order's tn and the mode. The else branch of
     * onActivityResult reads its pay_result extra.
     */
    public void gotoUnionPay(String tn, String mode) {
        UPPayAssistEx.startPay(this, null, null, tn, mode);
    }

    /**
     * 获取支付宝支付签名
     *
     * @param total_amount 交易金额
     */
    public void getSign_one(String total_amount) {
        JSONObject js = new JSONObject();
        // This one timestamp is used for the envelope, for pay_json's timestamp and gmtPayment,
        // and later, through AppData.getPayJson(), for gmtPayment in the result intent.
        String timeStampSrc = Contant.getTime();
        JSONObject biz_content_js = new JSONObject();
        JSONObject js_biz = new JSONObject();
        Intent intent = getIntent();
        try {
            EquityCardModel equityCardModel = equityCardModelArrayList.get(index);
            js.put("method", "ysepay.online.sdkpay");
            js.put("partner_id", "YOUR_PARTNER_ID");//银商合作号：
            js.put("timestamp", timeStampSrc);//时间戳
            js.put("charset", "utf-8");
            js.put("sign_type", "RSA");
            js.put("notify_url", "https://cloud.payhost.example/mobilepay/payresult");
            js.put("version", "3.0");

            biz_content_js.put("out_trade_no", Contant.getOrder());//订单号：
            biz_content_js.put("shopdate", Contant.getTimeX());//交易日期
            biz_content_js.put("subject", "权益卡购买");//订单标题：
            biz_content_js.put("total_amount", total_amount);//支付金额：
            biz_content_js.put("currency", "CNY");
            biz_content_js.put("seller_id", netbarModel.getClientpay().getString("merchantNo"));//商户编号
            biz_content_js.put("seller_name", netbarModel.getClientpay().getString("merchantName"));//商户名称
            biz_content_js.put("timeout_express", "5m");
            biz_content_js.put("business_code", "00510030");//业务代码
            biz_content_js.put("bank_type", "1903000");//银行类型
            // biz_content is nested in the envelope as a serialized string, not as a JSON object.
            js.put("biz_content", biz_content_js.toString());

        // pay_json keeps the purchase details. payMoney is the raw sale value and total_amount is
        // the decimal string, for example 2590 and 25.90. salesn comes from the launching intent's
        // out_trade_no extra.
        pay_json.put("timestamp", js.getString("timestamp"));
        pay_json.put("partner_id", "YOUR_PARTNER_ID");//银商合作号：
        pay_json.put("icafe", netbarModel.getIcafe());
        pay_json.put("type", netbarModel.getPayConfig().getInt("type") + "");
        pay_json.put("ecid", equityCardModelArrayList.get(index).getEcid());
        pay_json.put("salesn", intent.getStringExtra("out_trade_no"));
        pay_json.put("merchantNo", netbarModel.getClientpay().getString("merchantNo"));
        pay_json.put("payMoney", equityCardModel.getSale() + "");//支付金额：
        pay_json.put("payType", "18");//支付宝支付的交易类型
        pay_json.put("gmtPayment", js.getString("timestamp"));//支付时间
        pay_json.put("name", AppData.userMessage.getName());//真实姓名
        pay_json.put("cert", AppData.userMessage.getCert());//身份证
        pay_json.put("total_amount", total_amount);

        // The record is saved before signing, so it stays in preferences even if a later step
        // fails.
        PerferenceUtil.set(this, PerferenceUtil.KEY_PAY_INFO, pay_json.toString());


        // Gson turns the envelope into a map, which Contant.getSignContent flattens into the text
        // to sign. The envelope is kept in AppData so the signature case in onFinish can add sign
        // and send it on.
        String content = Contant.getSignContent(new Gson().fromJson(js.toString(), HashMap.class));
        AppData.setPayJson(js);
        js_biz.put("content", content);
        // The content is wrapped as {"content": ...}, AES-encrypted with the user's key and IV,
        // passed through replaceBlank and sent with getSign.
        getSign(replaceBlank(AesUtils.aes_encryption_string(js_biz.toString(), AppData.userMessage.getUserKey(), AppData.userMessage.getUserIv())));
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 获取银联支付签名
     *
     * @param total_amount 交易金额
     */
    public void get_bank_sign(String total_amount) {
        // Builds the same envelope as getSign_one but for the UnionPay wallet. It differs in
        // method name, subject, bank type and the two card-type fields. It neither writes pay_json
        // nor saves anything to preferences.
        JSONObject data_js = new JSONObject();
        String timeStampSrc = Contant.getTime();
        JSONObject biz_content_js = new JSONObject();
        JSONObject js_biz = new JSONObject();
        try {
            data_js.put("method", "ysepay.online.mobile.controls.pay");
            data_js.put("partner_id", "YOUR_PARTNER_ID");//银商合作号：
            data_js.put("timestamp", timeStampSrc);//时间戳
            data_js.put("charset", "utf-8");
            data_js.put("sign_type", "RSA");
            data_js.put("notify_url", "https://cloud.payhost.example/mobilepay/payresult");
            data_js.put("version", "3.0");

            biz_content_js.put("out_trade_no", Contant.getOrder());//订单号：
            biz_content_js.put("shopdate", Contant.getTimeX());//交易日期
            biz_content_js.put("subject", "网费充值-云闪付");//订单标题：
            biz_content_js.put("total_amount", total_amount);//支付金额：
            biz_content_js.put("currency", "CNY");
            biz_content_js.put("seller_id", netbarModel.getClientpay().getString("merchantNo"));//商户编号
            biz_content_js.put("seller_name", netbarModel.getClientpay().getString("merchantName"));//商户名称
            biz_content_js.put("timeout_express", "5m");
            biz_content_js.put("business_code", "00510030");//业务代码
            biz_content_js.put("bank_type", "9001000");//银行类型
            biz_content_js.put("bank_account_type", "personal");//卡户类型
            biz_content_js.put("support_card_type", "debit");//银行卡类型
            data_js.put("biz_content", biz_content_js.toString());

            String content = Contant.getSignContent(new Gson().fromJson(data_js.toString(), HashMap.class));
            AppData.setPayJson(data_js);
            js_biz.put("content", content);
            getSign(replaceBlank(AesUtils.aes_encryption_string(js_biz.toString(), AppData.userMessage.getUserKey(), AppData.userMessage.getUserIv())));
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取银联支付链接
     */
    @Override
    public void getUnionPaydata(JSONObject data_js) {
        // Copies the nine signed envelope fields into a string map and posts them tagged with
        // request type 114, the type onFinish handles as the order reply. A missing field throws,
        // and then only a toast appears.
        try {
            HashMap<String, String> data = new HashMap<>();
            data.put("method", data_js.getString("method"));
            data.put("partner_id", data_js.getString("partner_id"));
            data.put("timestamp", data_js.getString("timestamp"));
            data.put("charset", data_js.getString("charset"));
            data.put("sign_type", data_js.getString("sign_type"));
            data.put("sign", data_js.getString("sign"));
            data.put("notify_url", data_js.getString("notify_url"));
            data.put("version", data_js.getString("version"));
            data.put("biz_content", data_js.getString("biz_content"));
            LogUtil.e("AppLog", "银联支付参数:" + data.toString());
            HttpUtil httpUtil = new HttpUtil("post", "https://openapi.ysepay.com/gateway.do", 114, data, this);
            httpUtil.sendCommand();
        } catch (Exception e) {
            Toast.makeText(this, "getPaydata error:" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * pay_info is itself JSON, and only its alipay_token_id is passed on, as the ali_url extra.
     * Request code 65280 identifies this return in onActivityResult.
     */
    public void gotoPay(String pay_info, String trade_no, String out_trade_no) throws JSONException {
        hideAlert();
        Intent intent = new Intent(EquityCardActivity.this, GoToAliPayActivity.class);
        intent.putExtra("ali_url", new JSONObject(pay_info).getString("alipay_token_id"));
        startActivityForResult(intent, 65280);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return from the Alipay screen, whatever its resultCode, opens BuyResultActivity with
        // the order details and closes this screen. The trade type comes from this screen's own
        // launching intent.
        if (requestCode == 65280) { //如果是支付宝一键支付返回
            try {
                EquityCardModel equityCardModel = equityCardModelArrayList.get(index);
                Intent intent = new Intent(EquityCardActivity.this, BuyResultActivity.class);
                intent.putExtra("equityCardModel", new Gson().toJson(equityCardModel));
                intent.putExtra("partner_id", AppData.getPayJson().getString("partner_id"));
                intent.putExtra("out_trade_no", outOrderId);
                intent.putExtra("trade_no", trade_no);
                intent.putExtra("icafe", netbarModel.getIcafe());
                intent.putExtra("sn", outOrderId);
                intent.putExtra("tradetype", getIntent().getStringExtra("tradetype"));
                intent.putExtra("merchantNo", netbarModel.getClientpay().getString("merchantNo"));
                intent.putExtra("payType", "18");//支付宝支付的交易类型
                intent.putExtra("gmtPayment", AppData.getPayJson().getString("timestamp"));//支付时间
                intent.putExtra("name", AppData.userMessage.getName());//真实姓名
                intent.putExtra("cert", AppData.userMessage.getCert());//身份证
                intent.putExtra("type", netbarModel.getPayConfig().getInt("type") + "");
                intent.putExtra("ecid", equityCardModelArrayList.get(index).getEcid());
                intent.putExtra("pay_info", pay_info);
                if (!TextUtils.isEmpty(getIntent().getStringExtra("uid"))) {
                    intent.putExtra("uid", getIntent().getStringExtra("uid"));
                }
                intent.putExtra("payMoney", equityCardModel.getSale() + "");
                startActivity(intent);
                finish();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // UnionPay return: without data nothing happens. Only a pay_result of "success", in
            // any letter case, together with result_data leads to the same result screen as
            // Alipay.
            if (data == null) {
                return;
            }
            //如果结果包含在银联APP中的信息，则走这个流程
            for (String key : data.getExtras().keySet()) {
                LogUtil.e("AppLog", "Key=" + key + ", value=" + data.getExtras().get(key));
            }
            //付款结果返回成功后
            if (data.getExtras().getString("pay_result").equalsIgnoreCase("success")) {
                if (data.hasExtra("result_data")) {
                    String result = data.getExtras().getString("result_data");
                    try {
                        JSONObject result_js = new JSONObject(result);
                        LogUtil.i("AppLog", "支付返回结果" + result_js);
                        try {
                            EquityCardModel equityCardModel = equityCardModelArrayList.get(index);
                            Intent intent = new Intent(EquityCardActivity.this, BuyResultActivity.class);
                            intent.putExtra("equityCardModel", new Gson().toJson(equityCardModel));
                            intent.putExtra("partner_id", AppData.getPayJson().getString("partner_id"));
                            intent.putExtra("out_trade_no", outOrderId);
                            intent.putExtra("trade_no", trade_no);
                            intent.putExtra("icafe", netbarModel.getIcafe());
                            intent.putExtra("sn", outOrderId);
                            intent.putExtra("tradetype", getIntent().getStringExtra("tradetype"));
                            intent.putExtra("merchantNo", netbarModel.getClientpay().getString("merchantNo"));
                            intent.putExtra("payType", "26");//云闪付支付的交易类型
                            intent.putExtra("gmtPayment", AppData.getPayJson().getString("timestamp"));//支付时间
                            intent.putExtra("name", AppData.userMessage.getName());//真实姓名
                            intent.putExtra("cert", AppData.userMessage.getCert());//身份证
                            intent.putExtra("type", netbarModel.getPayConfig().getInt("type") + "");
                            intent.putExtra("ecid", equityCardModelArrayList.get(index).getEcid());
                            intent.putExtra("pay_info", pay_info);
                            if (!TextUtils.isEmpty(getIntent().getStringExtra("uid"))) {
                                intent.putExtra("uid", getIntent().getStringExtra("uid"));
                            }
                            intent.putExtra("payMoney", equityCardModel.getSale() + "");
                            startActivity(intent);
                            finish();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * 是否安装了支付宝APP
     */
    public static boolean isAliPayInstalled(Context context) {
        // Returns true when some installed activity resolves a VIEW intent for the alipays scheme.
        // Nothing is launched.
        Uri uri = Uri.parse("alipays://platformapi/startApp");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);

        ComponentName componentName = intent.resolveActivity(context.getPackageManager());
        return componentName != null;
    }

    /**
     * Runs one second after a page change. It shows the card's total struck through and its sale
     * price, both formatted from hundredths (a total of 3000 shows ￥30.00), then requests that
     * card's vouchers.
     */
    private Runnable mRunnable = new Runnable() {
        public void run() {
            LogUtil.i("AppLog", "滚动到" + index);
            EquityCardModel equityCardModel = equityCardModelArrayList.get(index);
            o_price.setText("￥" + equityCardModel.getTotal() / 100 + "." + equityCardModel.getTotal() / 10 % 10 + equityCardModel.getTotal() % 10);
            n_price.setText("￥" + equityCardModel.getSale() / 100 + "." + equityCardModel.getSale() / 10 % 10 + equityCardModel.getSale() % 10);
            open_text.setText("立即购买");
            equity_name_text.setText(equityCardModel.getName());
            showAlert("正在获取优惠券信息");
            getEquityVocherList(equityCardModel.getIcafe(), equityCardModel.getEcid());
        }
    };

    /**
     * Message 1 builds the banner from each card's photo and name in list order and starts it.
     * Message 2 resizes and redraws the voucher list. Message 3 hides the pay button after the
     * card list fails.
     */
    private Handler equityHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:


                    ArrayList bannerList = new ArrayList();
                    ArrayList equityNameList = new ArrayList();
                    for (EquityCardModel equityCardModel : equityCardModelArrayList) {
                        bannerList.add(equityCardModel.getPhoto());
                        equityNameList.add(equityCardModel.getName());
                    }
                    equityCard_banner.setImages(bannerList);
                    equityCard_banner.setBannerTitles(equityNameList);
                    //设置指示器位置
                    equityCard_banner.setIndicatorGravity(6).setOnBannerListener(new OnBannerListener() {
                        @Override
                        public void OnBannerClick(int position) {
                            LogUtil.i("tag", "你点了第" + position + "张轮播图");
                        }
                    }).start();

                    break;
                case 2:
                    RelativeLayout.LayoutParams vocher_card_recyclerView_params = (RelativeLayout.LayoutParams) vocher_card_recyclerView.getLayoutParams();
                    // Height is 27dp per row plus 10dp, so five rows give 145dp, which dip2px
                    // converts to pixels.
                    vocher_card_recyclerView_params.height = Contant.dip2px(EquityCardActivity.this, vocherCardModelArrayList.size() * 27 + 10);
                    vocher_card_recyclerView.setLayoutParams(vocher_card_recyclerView_params);

                    vocherCardAdapter.notifyDataSetChanged();
                    break;
                case 3:
                    equity_pay.setVisibility(View.GONE);
                    break;
            }
        }
    };

}
