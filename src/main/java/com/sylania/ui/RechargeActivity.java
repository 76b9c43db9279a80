/*
 * Runs the internet-fee recharge screen: the user picks a venue, picks a preset offer or a custom
 * amount, and picks a payment method, then the screen takes an order through a chain of encrypted
 * server calls. All replies come back through onFinish, keyed by an integer type, and each reply
 * starts the next step. The order of steps is: a venue-state check, signing the gateway request,
 * sending it, uploading the order, and launching the Alipay or UnionPay wallet. The fields
 * ysPayModel, selectPayTextModel, pay_type and tradetype, together with AppData's custom amount
 * and stored pay JSON, carry state between these steps. Wallet results arrive in onActivityResult,
 * which opens PayResultActivity.
 */
package com.sylania.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import cn.hutool.core.codec.Base64;

import com.google.gson.Gson;
import com.sylania.R;
import com.sylania.adapter.PayMoneyAdapter;
import com.sylania.data.AppData;
import com.sylania.data.NetbarModel;
import com.sylania.data.model.pay.PayEditModel;
import com.sylania.data.model.pay.PayTextModel;
import com.sylania.data.model.pay.YSPayModel;
import com.sylania.util.AesUtils;
import com.sylania.util.AmountUtil;
import com.sylania.util.Contant;
import com.sylania.util.LogUtil;
import com.unionpay.UPPayAssistEx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Works through BaseActivity hooks: onFinish receives network replies, dealDataInMainThread
 * handles handler messages 507 and 510, and helpers such as showAlert, getSign and sendOrderMsg
 * send the requests.
 */
public class RechargeActivity extends BaseActivity {
    RadioButton alipay_btn;
    RelativeLayout alipay_view;
    GridView payGridView;
    EditText account_edit;
    RadioGroup pay_type_group;
    RadioButton wechat_btn;
    RelativeLayout wechat_view;
    RadioButton unionpay_btn;
    RelativeLayout unionpay_view;
    PayMoneyAdapter payMoneyAdapter;
    TextView pay_money;
    TextView get_money;
    TextView go_to_pay;
    TextView netbar_view;
    /**
     * Raw list for the grid. It holds one PayTextModel per offer from payJsonArray, with a single
     * PayEditModel always added last, so the grid shows the custom amount cell at the end.
     */
    List dataList;
    NetbarModel netbarModel;
    /**
     * Passed unchanged as the mode argument of UPPayAssistEx.startPay in gotoUnionPay.
     */
    private final String mMode = "00";
    /**
     * -1 means no method is chosen and blocks ordering. 0 is WeChat, which only logs in every
     * later switch. 1 is Alipay and 2 is UnionPay; these two pick the signing, paying and
     * launching branches in onFinish.
     */
    private int pay_type = -1;
    /**
     * Set when the launching intent already carried a venue. While it is true, tapping netbar_view
     * no longer opens the venue picker.
     */
    boolean selectNetbar;
    /**
     * Decrypted offer list from the type 115 reply. Each entry must have int "cash" and "give"
     * fields, which case 507 reads.
     */
    JSONArray payJsonArray;
    /**
     * Last preset tapped in the grid. It stays null until a tap, and it is read whenever
     * AppData.getCoustomPay() is 0.
     */
    PayTextModel selectPayTextModel;
    /**
     * Compared against "1" and "7" throughout. Those two values pick the statistics code (4 or 3)
     * and the amount limits, and they map to "1" or "2" in send_Order_Msg.
     */
    String tradetype;
    /**
     * Built per venue in onResume and stays null until a venue is known. It carries the gateway
     * pay-type code, the amount strings, the order numbers and pay_info between the request steps
     * and on to PayResultActivity.
     */
    private YSPayModel ysPayModel;
    /**
     * Order token from the UnionPay gateway reply in case 114. It is kept until case 134 passes it
     * to gotoUnionPay.
     */
    String tn;
    /**
     * Constants shared by get_Sign, get_bank_sign and send_Order_Msg as fixed fields of every
     * gateway request.
     */
    private static final String VERSION = "3.0";
    private static final String PARTNER_ID = "YOUR_PARTNER_ID";
    private static final String NOTIFY_URL = "https://cloud.netbar-pay.example/mobilepay/payresult";
    private static final String TIMEOUT_EXPRESS = "5m";
    private static final String SIGN_TYPE = "RSA";
    private static final String CHARSET = "utf-8";
    private static final String CURRENCY = "CNY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        // The trade type must come from the launcher. Without it the screen shows a data-error
        // toast and closes.
        if (TextUtils.isEmpty(getIntent().getStringExtra("tradetype"))){
            showToast("数据异常");
            finish();
        }
        tradetype = getIntent().getStringExtra("tradetype");
        // Zero means no custom amount is active, so the preset offer drives the amount in every
        // later check.
        AppData.setCoustomPay(0);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Gson gson = new Gson();
        Intent intent = getIntent();
        // A venue passed in by the launcher skips the picker. onResume runs on each return to the
        // foreground, so the offers are fetched again each time with the type and grade extras.
        if (!TextUtils.isEmpty(intent.getStringExtra("paymessage"))) {
            netbarModel = gson.fromJson(intent.getStringExtra("paymessage"), NetbarModel.class);
            selectNetbar = true;
            if (netbarModel != null) {
                netbar_view.setText(netbarModel.getName());
            }

            // Starts the offer request. Its reply is handled in onFinish case 115, which then
            // builds the grid through message 507.
            getPayGive(getIntent().getStringExtra("type"), getIntent().getStringExtra("grade"));

        }
        // This also runs after the venue picker returns, because Android delivers onActivityResult
        // before onResume. The model is therefore built for a venue chosen either way.
        if (netbarModel != null) {
            if (TextUtils.isEmpty(getIntent().getStringExtra("tradetype"))) {
                showToast("数据异常");
                finish();
            }
            tradetype = getIntent().getStringExtra("tradetype");
            // Rebuilds the model only on the first venue or on a change of venue (icafe). The
            // earlier pay-type code is kept, and "18" is the default, which matches Alipay being
            // preselected in initView.
            if (ysPayModel == null || !ysPayModel.getIcafe().equals(netbarModel.getIcafe())) {
                try {
                    // getString and getInt throw JSONException when merchantNo or the type field
                    // is missing. In that case ysPayModel keeps its previous value, which is null
                    // for the first venue.
                    ysPayModel = new YSPayModel("", "", netbarModel.getIcafe(), tradetype, "",
                            netbarModel.getClientpay().getString("merchantNo"), ysPayModel == null ? "18" : ysPayModel.getPayType(), "", AppData.getUserMessage().getName(),
                            AppData.getUserMessage().getCert(), AppData.getUserMessage().getPhone(), netbarModel.getPayConfig().getInt("type") + "", "",
                            "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void initView() {
        wechat_view = findViewById(R.id.weChat);
        wechat_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checking the button fires the group listener below, which also sets the gateway
                // code "19". pay_type is set after it so the row click always ends with WeChat
                // chosen.
                wechat_btn.setChecked(true);
                pay_type = 0;
            }
        });
        alipay_view = findViewById(R.id.alipay);
        alipay_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.i("NetPay", "点击了支付宝支付方式");
                alipay_btn.setChecked(true);
                pay_type = 1;
            }
        });
        unionpay_view = findViewById(R.id.unionpay);
        unionpay_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The wallet app must be installed before UnionPay can be selected. Otherwise the
                // choice is cleared to -1 and a dialog asks the user to install it or pick another
                // method.
                if (UPPayAssistEx.checkWalletInstalled(RechargeActivity.this)) {
                    LogUtil.i("NetPay", "安装了云闪付APP");
                    unionpay_btn.setChecked(true);
                    pay_type = 2;
                } else {
                    LogUtil.i("NetPay", "没有安装云闪付APP");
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
        // Alipay is hidden when the app is absent. When present it is preselected here, before the
        // group listener is attached, so this first check never shows the choose-a-venue dialog.
        if (!Contant.isAliPayInstalled(this)) {
            alipay_view.setVisibility(View.GONE);
            alipay_btn.setVisibility(View.GONE);
        } else {
            LogUtil.i("安装了支付宝");
            pay_type = 1;
            alipay_btn.setChecked(true);

        }
        pay_type_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Each gateway code is stored in ysPayModel, which needs a venue first. Until one
                // exists, any radio change only shows a dialog asking for a venue.
                if (ysPayModel == null) {
                    showDialogX("请先选择场所哦", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    return;
                }
                // Radio ids map to gateway pay-type codes: WeChat "19", Alipay "18", UnionPay
                // "26". The code set here travels inside ysPayModel to PayResultActivity.
                switch (i) {
                    case R.id.weChatBtn:
                        ysPayModel.setPayType("19");
                        pay_type = 0;
                        break;
                    case R.id.alipayBtn:
                        ysPayModel.setPayType("18");
                        pay_type = 1;
                        break;
                    case R.id.unionpayBtn:
                        // Checks the wallet again because the radio can be checked directly, not
                        // only through the row. Without the wallet, the selection falls back to
                        // the Alipay button and code "18".
                        if (UPPayAssistEx.checkWalletInstalled(RechargeActivity.this)) {
                            pay_type = 2;
                            ysPayModel.setPayType("26");
                        } else {
                            pay_type = -1;
                            unionpay_btn.setChecked(false);
                            alipay_btn.setChecked(true);
                            ysPayModel.setPayType("18");
                            showDialogX("未安装云闪付APP，请先下载云闪付APP或者选择其他支付方式",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    });
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        pay_money = findViewById(R.id.pay_money);
        get_money = findViewById(R.id.get_money);
        payGridView = findViewById(R.id.payGridView);

        findViewById(R.id.cancleBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.toobar_title)).setText("网费充值");
        go_to_pay = findViewById(R.id.go_to_pay);
        go_to_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtil.e("点击了", "立即支付");
                // Guards run in this order: venue, then non-zero amount, then pay method, then
                // per-method and per-trade-type amount limits. The first guard that fails shows a
                // dialog and stops.
                if (netbarModel == null) {
                    showDialog("请选择充值场所", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                } else {
                    // The amount label is the only amount check here. It is written by the grid
                    // tap (changeF2Y plus "元") or by message 510, so these three strings are the
                    // zero forms it can take.
                    if (pay_money.getText().toString().equals("0.00元") || pay_money.getText().toString().equals("0元") || pay_money.getText().toString().equals("0.0元")) {
                        showDialog("请选择或者输入充值金额", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                    } else {
                        if (pay_type == -1) {
                            LogUtil.i("NetPay", "未选择支付方式");
                            showDialog("请选择支付方式", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                        } else {
                            if (pay_type == 2) {
                                // UnionPay needs at least 25 yuan. The custom amount is already in
                                // yuan, while a preset's cash is converted; for example, cash 2000
                                // becomes 20 and is refused. A parse failure leaves 0, which also
                                // refuses.
                                double payMoney = 0;
                                if (AppData.getCoustomPay() != 0) {
                                    payMoney = AppData.getCoustomPay();
                                } else {
                                    try {
                                        payMoney = Double.parseDouble(AmountUtil.changeF2Y(selectPayTextModel.getCash_money()));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                if (payMoney < 25){
                                    showDialog("云闪付支付方式的实际支付金额必须大于RMB25元，请选择其他支付方式", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    });
                                    return;
                                }
                            }
                            // Trade type "7" enforces the venue's minimum for a new member. Only
                            // custom amounts are checked, scaled ×100 to the server's units;
                            // presets skip the check because payMoney stays 0.
                            if ("7".equals(tradetype)) {
                                int payMoney = 0;
                                if (AppData.getCoustomPay() != 0) {
                                    payMoney = AppData.getCoustomPay() * 100;
                                }
                                // Example: custom 30 becomes 3000. Against a minimum of 5000, that
                                // is below it, so the dialog shows changeF2Y(5000) yuan. A null or
                                // 0 minimum disables the check.
                                if (payMoney != 0 && netbarModel.getMemberConfigModel().getBecome_member_min() != null
                                        && netbarModel.getMemberConfigModel().getBecome_member_min() != 0 && payMoney < netbarModel.getMemberConfigModel().getBecome_member_min()) {
                                    try {
                                        showDialog("当前场所新办会员最小金额为：" + AmountUtil.changeF2Y(netbarModel.getMemberConfigModel().getBecome_member_min()) + "元",
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                    }
                                                });
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    return;
                                }
                            } else if ("1".equals(tradetype)) {
                                // Trade type "1" checks the recharge minimum first and then the
                                // maximum, with the same ×100 scaling. A null or 0 limit disables
                                // that side of the check.
                                int payMoney = 0;
                                if (AppData.getCoustomPay() != 0) {
                                    payMoney = AppData.getCoustomPay() * 100;
                                }
                                if (payMoney != 0 && netbarModel.getMemberConfigModel().getRecharge_amount_min() != null && netbarModel
                                        .getMemberConfigModel().getRecharge_amount_min() != 0 && payMoney < netbarModel.getMemberConfigModel().getRecharge_amount_min
                                        ()) {
                                    try {
                                        showDialog("当前场所网费充值最小金额为：" + AmountUtil.changeF2Y(netbarModel.getMemberConfigModel().getRecharge_amount_min()) +
                                                "元", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        });
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    return;
                                } else if (payMoney != 0 && netbarModel.getMemberConfigModel().getRecharge_amount_max() != null && netbarModel
                                        .getMemberConfigModel().getRecharge_amount_max() != 0 && payMoney > netbarModel.getMemberConfigModel().getRecharge_amount_max
                                        ()) {
                                    try {
                                        showDialog("当前场所网费充值最大金额为：" + AmountUtil.changeF2Y(netbarModel.getMemberConfigModel().getRecharge_amount_max()) +
                                                "元", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        });
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    return;
                                }
                            }
                            // The progress dialog stays open across the whole request chain. Each
                            // failure branch in onFinish hides it again.
                            showAlert("正在下单");

                            JSONObject jsonObject1 = new JSONObject();
                            try {
                                jsonObject1.put("icafe", netbarModel.getIcafe());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Asks the server about the venue's state with an encrypted {"icafe"}
                            // body. The reply lands in onFinish; in case 119, status 1 starts
                            // signing for the chosen method.
                            getPayState(AesUtils.aes_encryption_string(jsonObject1.toString(), AppData.getUserMessage().getUserKey(), AppData.getUserMessage().getUserIv()));
                        }
                    }
                }

            }
        });
        account_edit = findViewById(R.id.account_edit);
        // Shows the user's cert in the account field. A null key listener makes it read-only while
        // it still displays.
        account_edit.setText(AppData.getUserMessage().getCert());
        account_edit.setKeyListener(null);
        netbar_view = findViewById(R.id.netbar_view);
        if (netbarModel != null) {
            netbar_view.setText(netbarModel.getName());
        }

        netbar_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens with from="2" and request code 0. Its answer is matched in
                // onActivityResult by result code 515, not by request code.
                if (selectNetbar) {
                    LogUtil.e("点击", "已选择网吧");
                } else {
                    Intent intent = new Intent(RechargeActivity.this, MemberNetBarActivity.class);
                    intent.putExtra("from", "2");
                    startActivityForResult(intent, 0);
                    LogUtil.e("点击", "选择网吧");
                }
            }
        });
    }

    /**
     * 开启充值界面
     */
    public static void actionStart(Context context) {
        Intent intent = new Intent(context, RechargeActivity.class);
        context.startActivity(intent);
    }

    public void bank_pay() {
    }

    /**
     * 获取签名信息
     */
    public void get_Sign() {
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonObject1 = new JSONObject();
        JSONObject jsonObject3;
        try {
            // Stamps a fresh timestamp and order number into ysPayModel first, so the request, the
            // later trade query and the result screen all use the same values.
            ysPayModel.setGmtPayment(Contant.getTime());
            ysPayModel.setOut_trade_no(Contant.getOrder());
            // Outer gateway fields. The business fields go into biz_content as a JSON string,
            // because the signature content is built from the flattened map of this object.
            jsonObject.put("method", "ysepay.online.sdkpay");
            jsonObject.put("partner_id", PARTNER_ID);
            jsonObject.put("timestamp", ysPayModel.getGmtPayment());
            jsonObject.put("charset", CHARSET);
            jsonObject.put("sign_type", SIGN_TYPE);
            jsonObject.put("notify_url", NOTIFY_URL);
            jsonObject.put("version", VERSION);
            jsonObject3 = new JSONObject();
            jsonObject3.put("out_trade_no", ysPayModel.getOut_trade_no());
            jsonObject3.put("shopdate", Contant.getTimeX());
            jsonObject3.put("subject", "网费充值-支付宝");
            // Amount rule shared with get_bank_sign. A custom amount is sent as a yuan string with
            // give "0"; otherwise the preset's cash and give are converted from server units.
            if (AppData.getCoustomPay() != 0) {
                ysPayModel.setPayMoney(AppData.getCoustomPay() + "");
                ysPayModel.setGive("0");
            } else {
                ysPayModel.setPayMoney(AmountUtil.changeF2Y(selectPayTextModel.getCash_money()));
                ysPayModel.setGive(AmountUtil.changeF2Y(selectPayTextModel.getGive_money()));
            }
            jsonObject3.put("total_amount", ysPayModel.getPayMoney());
            jsonObject3.put("currency", CURRENCY);
            jsonObject3.put("seller_id", ysPayModel.getMerchantNo());
            // getString throws when the venue has no merchantName. The catch below then hides the
            // progress dialog and shows the error text.
            jsonObject3.put("seller_name", netbarModel.getClientpay().getString("merchantName"));
            jsonObject3.put("timeout_express", TIMEOUT_EXPRESS);
            jsonObject3.put("business_code", "00510030");
            jsonObject3.put("bank_type", "1903000");
            jsonObject.put("biz_content", jsonObject3.toString());
            Gson gson = new Gson();
            // Gson reads the JSON back as a HashMap so Contant.getSignContent can build the
            // content string. That string, not the JSON itself, is what the server signs.
            Map<String, Object> map = gson.fromJson(jsonObject.toString(),HashMap.class);
            String sign = Contant.getSignContent(map);

            // Keeps the unsigned request in AppData. Cases 113 and 116 later add the returned
            // "sign" to this same object before sending it on.
            AppData.setPayJson(jsonObject);
            jsonObject1.put("content", sign);
            // The content is wrapped as {"content": ...}, encrypted with the user's key and IV,
            // and passed through replaceBlank. The signed reply returns through onFinish.
            getSign(replaceBlank(AesUtils.aes_encryption_string(jsonObject1.toString(), AppData.getUserMessage().getUserKey(), AppData.getUserMessage().getUserIv()))
            );

        } catch (JSONException e) {
            e.printStackTrace();
            hideAlert();
            showToast("处理数据出错:" + e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            hideAlert();
            showToast("处理数据出错:" + e.getMessage());
        }

    }

    @Override
    public void onFinish(String response, int type, boolean isHttpOK) {
        // Every failure path, whether a network error, a code other than 1, a gateway error or bad
        // JSON, reports statistics with -1 and 4 for trade type "1" or 3 for "7", keyed by the
        // venue's icafe.
        if (isHttpOK) {
            try {
                switch (type) {
                    case 119:
                        JSONObject jsonObject12 = new JSONObject(response);
                        if (jsonObject12.getInt("code") == 1) {
                            // A successful reply has code 1 and an AES-encrypted "data" string. It
                            // is decrypted with the same user key and IV used for the request.
                            JSONObject jsonObject1 = new JSONObject(AesUtils.aes_decryption_string(jsonObject12.getString("data"), AppData.getUserMessage().getUserKey(), AppData.getUserMessage().getUserIv()));
                            LogUtil.e("获取计费服务状态", jsonObject1.toString());
                            // Status 1 means the venue accepts recharges. Alipay goes to get_Sign
                            // and UnionPay to get_bank_sign; WeChat only logs, so the chain stops
                            // there.
                            if (jsonObject1.getInt("status") == 1) {
                                switch (pay_type) {
                                    case 0:
                                        LogUtil.i("NetPay", "选择了微信支付");
                                        break;
                                    case 1:
                                        LogUtil.i("NetPay", "选择了支付宝支付");
                                        get_Sign();
                                        break;
                                    case 2:
                                        LogUtil.i("NetPay", "选择了云闪付支付");
                                        get_bank_sign();
                                        break;
                                    default:
                                        break;
                                }
                            } else {
                                // The venue refused the recharge. The code records statistics,
                                // closes the progress dialog and tells the user this venue cannot
                                // be recharged now.
                                if (tradetype.equals("1")) {
                                    sendStatisticsMessage(-1, 4, null ,netbarModel.getIcafe());
                                } else if (tradetype.equals("7")) {
                                    sendStatisticsMessage(-1, 3, null ,netbarModel.getIcafe());
                                }
                                hideAlert();
                                showDialog("当前场所不可以进行充值", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                            }
                        } else {
                            if (tradetype.equals("1")) {
                                sendStatisticsMessage(-1, 4, null ,netbarModel.getIcafe());
                            } else if (tradetype.equals("7")) {
                                sendStatisticsMessage(-1, 3, null ,netbarModel.getIcafe());
                            }
                            showToast(jsonObject12.getString("msg"));
                        }
                        break;
                    case 113:
                        JSONObject jsonObject3 = new JSONObject(response);
                        if (jsonObject3.getInt("code") == 1) {
                            // The decrypted data holds the signature. It is added to the stored
                            // request, which is then sent as it stands: Alipay through getPaydata,
                            // UnionPay through getUnionPaydata.
                            String sign = new JSONObject(AesUtils.aes_decryption_string(jsonObject3.getString("data"), AppData.getUserMessage().getUserKey(), AppData.getUserMessage().getUserIv())).getString("sign");
                            AppData.getPayJson().put("sign", sign);
                            switch (pay_type) {
                                case 0:
                                    LogUtil.i("NetPay", "微信支付");
                                    break;
                                case 1:
                                    getPaydata(AppData.getPayJson());
                                    break;
                                case 2:
                                    getUnionPaydata(AppData.getPayJson());
                                    break;
                                default:
                                    break;
                            }
                        } else {
                            if (tradetype.equals("1")) {
                                sendStatisticsMessage(-1, 4, null ,netbarModel.getIcafe());
                            } else if (tradetype.equals("7")) {
                                sendStatisticsMessage(-1, 3, null ,netbarModel.getIcafe());
                            }
                            showToast(jsonObject3.getString("msg"));
                        }
                        break;
                    case 114:
                        // This reply arrives unencrypted and is read directly. Its response object
                        // name depends on the method, so pay_type chooses which key to read.
                        LogUtil.e("NetPay", "获取支付信息结果" + response);
                        JSONObject jsonObject4 = new JSONObject(response);
                        switch (pay_type) {
                            case 0:
                                LogUtil.i("NetPay", "微信支付");
                                break;
                            case 1:
                                LogUtil.i("NetPay", "支付宝支付");
                                JSONObject result = jsonObject4.getJSONObject("ysepay_online_sdkpay_response");
                                // Only code "10000" takes the success path. pay_info is parsed as
                                // JSON because gotoPay later reads alipay_token_id from it.
                                if (result.getString("code").equals("10000")) {
                                    ysPayModel.setOut_trade_no(result.getString("out_trade_no"));
                                    ysPayModel.setTrade_no(result.getString("trade_no"));
                                    ysPayModel.setPay_info(new JSONObject(result.getString("pay_info")));
                                    hideAlert();
                                    if (tradetype.equals("1")) {
                                        // The first argument maps trade type "1" to "1" and "7" to
                                        // "2". The second is the pay type recorded with the order,
                                        // "18" here and "20" for UnionPay.
                                        send_Order_Msg("1", "18");
                                    } else if (tradetype.equals("7")) {
                                        send_Order_Msg("2", "18");
                                    }
                                } else {
                                    if (tradetype.equals("1")) {
                                        sendStatisticsMessage(-1, 4, null ,netbarModel.getIcafe());
                                    } else if (tradetype.equals("7")) {
                                        sendStatisticsMessage(-1, 3, null ,netbarModel.getIcafe());
                                    }
                                    showDialog("该场所暂时不能充值，请联系场所管理员", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    });
                                    hideAlert();
                                }
                                break;
                            case 2:
                                LogUtil.i("NetPay", "银联支付");
                                JSONObject jsonObject5 = jsonObject4.getJSONObject("ysepay_online_mobile_controls_pay_response");
                                // UnionPay success also requires msg "Success". The tn token is
                                // kept for case 134, which opens the wallet.
                                if (jsonObject5.getString("code").equals("10000") && jsonObject5.getString("msg").equals("Success")) {
                                    hideAlert();
                                    ysPayModel.setOut_trade_no(jsonObject5.getString("out_trade_no"));
                                    ysPayModel.setTrade_no(jsonObject5.getString("trade_no"));
                                    tn = jsonObject5.getString("tn");
                                    if (tradetype.equals("1")) {
                                        send_Order_Msg("1", "20");
                                    } else if (tradetype.equals("7")) {
                                        send_Order_Msg("2", "20");
                                    }
                                } else {
                                    if (tradetype.equals("1")) {
                                        sendStatisticsMessage(-1, 4, null ,netbarModel.getIcafe());
                                    } else if (tradetype.equals("7")) {
                                        sendStatisticsMessage(-1, 3, null ,netbarModel.getIcafe());
                                    }
                                    showDialog("该场所暂时不能充值，请联系场所管理员", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    });
                                    hideAlert();
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    case 115://获取冲送信息返回
                        hideAlert();

                        JSONObject jsonObject6 = new JSONObject(response);
                        if (jsonObject6.getInt("code") == 1) {
                            // The decrypted data is the offer array. Both branches post 507, so
                            // the grid is built even with no offers and then shows only the custom
                            // cell.
                            payJsonArray = new JSONArray(AesUtils.aes_decryption_string(jsonObject6.getString("data"), AppData.getUserMessage().getUserKey(), AppData
                                    .getUserMessage
                                            ().getUserIv()));
                            if (payJsonArray.length() == 0) {
                                LogUtil.e("当前会员等级在这个网吧", "没有充值优惠");
                                httpHandler.sendEmptyMessage(507);
                            } else {
                                httpHandler.sendEmptyMessage(507);
                            }

                            LogUtil.e("获取冲送信息结果", payJsonArray.toString());
                        } else {
                            if (tradetype.equals("1")) {
                                sendStatisticsMessage(-1, 4, null ,netbarModel.getIcafe());
                            } else if (tradetype.equals("7")) {
                                sendStatisticsMessage(-1, 3, null ,netbarModel.getIcafe());
                            }
                            showToast(jsonObject6.getString("msg"));
                        }

                        break;
                    case 116:
                        JSONObject jsonObject14 = new JSONObject(response);
                        if (jsonObject14.getInt("code") == 1) {
                            // Same shape as case 113: the decrypted sign is put into the stored
                            // request. The request then goes to getPayResult or getUnionPayResult
                            // instead of the pay calls.
                            String resultSign = new JSONObject(AesUtils.aes_decryption_string(jsonObject14.getString("data"), AppData.getUserMessage().getUserKey(), AppData.getUserMessage().getUserIv())).getString("sign");
                            AppData.getPayJson().put("sign", resultSign);
                            switch (pay_type) {
                                case 0:
                                    LogUtil.i("NetPay", "微信支付");
                                    break;
                                case 1:
                                    getPayResult(AppData.getPayJson());
                                    break;
                                case 2:
                                    getUnionPayResult(AppData.getPayJson());
                                    break;
                                default:
                                    break;
                            }
                        } else {
                            if (tradetype.equals("1")) {
                                sendStatisticsMessage(-1, 4, null ,netbarModel.getIcafe());
                            } else if (tradetype.equals("7")) {
                                sendStatisticsMessage(-1, 3, null ,netbarModel.getIcafe());
                            }
                            showToast(jsonObject14.getString("msg"));
                        }
                        break;
                    case 117:
                        // Only logs the reply; nothing else reads it.
                        LogUtil.e("获取支付结果",response);
                        break;
                    case 134:
                        hideAlert();
                        JSONObject jsonObject7 = new JSONObject(response);
                        // Code 1 means send_Order_Msg's upload succeeded, and only then does the
                        // wallet open. Alipay goes through gotoPay, which can throw JSONException
                        // into the catch below; UnionPay starts with tn and mMode.
                        if (jsonObject7.getInt("code") == 1) {
                            switch (pay_type) {
                                case 0:
                                    LogUtil.i("NetPay", "微信支付");
                                    break;
                                case 1:
                                    LogUtil.i("NetPay", "支付宝支付");
                                    gotoPay();
                                    break;
                                case 2:
                                    gotoUnionPay(tn, mMode);
                                    break;
                                default:
                                    break;
                            }
                        } else {
                            showToast(jsonObject7.getString("msg"));
                        }
                        break;
                    default:
                        break;
                }
            } catch (JSONException e) {
                // Any missing or ill-typed JSON field in these branches lands here. The toast
                // includes the reply type so the failing step can be told apart.
                e.printStackTrace();
                if (tradetype.equals("1")) {
                    sendStatisticsMessage(-1, 4, null ,netbarModel.getIcafe());
                } else if (tradetype.equals("7")) {
                    sendStatisticsMessage(-1, 3, null ,netbarModel.getIcafe());
                }
                hideAlert();
                Toast.makeText(this, "处理数据出错" + "(type:" + type + "):" + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        } else {
            // The request itself failed. The raw response text is shown alongside the type.
            if (tradetype.equals("1")) {
                sendStatisticsMessage(-1, 4, null ,netbarModel.getIcafe());
            } else if (tradetype.equals("7")) {
                sendStatisticsMessage(-1, 3, null ,netbarModel.getIcafe());
            }
            hideAlert();
            Toast.makeText(this, "获取失败" + "(type:" + type + "):" + response, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The tradetype parameter shadows the field and takes "1" or "2". paytype is "18" or "20" from
     * case 114. One timestamp serves as the query timestamp, intime and gmtPayment.
     */
    private void send_Order_Msg(String tradetype, String paytype) {
        Gson gson = new Gson();
        JSONObject jsonObject = new JSONObject();
        JSONObject request_json = new JSONObject();
        JSONObject biz_json;
        try {
            String time = Contant.getTime();
            // Builds a trade query for the order numbers the gateway returned. The content is
            // signed while biz_content is still a string; afterwards the object form replaces it
            // in the payload that is sent.
            request_json.put("method", "ysepay.online.trade.query");
            request_json.put("partner_id", PARTNER_ID);
            request_json.put("timestamp", time);
            request_json.put("charset", CHARSET);
            request_json.put("sign_type", SIGN_TYPE);
            request_json.put("version", VERSION);
            biz_json = new JSONObject();
            biz_json.put("out_trade_no", ysPayModel.getOut_trade_no());
            biz_json.put("shopdate", Contant.getTimeX());
            biz_json.put("trade_no", ysPayModel.getTrade_no());
            request_json.put("biz_content", biz_json.toString());

            Map<String, Object> map = gson.fromJson(request_json.toString(),HashMap.class);
            String sign = Contant.getSignContent(map);
            request_json.put("biz_content", biz_json);
            // The signature content string is sent Base64-encoded with UTF-8, next to the request
            // it came from.
            jsonObject.put("sign_msg", Base64.encode(sign,"utf-8"));
            jsonObject.put("request_json", request_json);
            jsonObject.put("sn", ysPayModel.getOut_trade_no());
            jsonObject.put("tradeno", ysPayModel.getTrade_no());
            jsonObject.put("userid", AppData.getUserMessage().getUserid());
            jsonObject.put("tradetype", tradetype);
            jsonObject.put("paytype", paytype);
            jsonObject.put("intime", time);
            jsonObject.put("icafe", netbarModel.getIcafe());
            jsonObject.put("merchantNo", netbarModel.getClientpay().getString("merchantNo"));

            JSONObject jsonObject1 = new JSONObject();
            jsonObject1.put("icafe", netbarModel.getIcafe());
            jsonObject1.put("sn", ysPayModel.getOut_trade_no());
            // The inner record maps "2" back to "7", so the server sees the activity's own trade
            // type there. The outer payload keeps "1" or "2".
            if ("1".equals(tradetype)) {
                jsonObject1.put("tradetype", "1");
            } else if ("2".equals(tradetype)) {
                jsonObject1.put("tradetype", "7");
            }
            jsonObject1.put("merchantNo", netbarModel.getClientpay().getString("merchantNo"));
            // Amounts are in server units. A custom 50 yuan is sent as 5000 with give "0"; a
            // preset sends its stored cash and give unchanged. Both the inner and outer objects
            // get the same values.
            if (AppData.getCoustomPay() != 0) {
                jsonObject1.put("payMoney", AppData.getCoustomPay() * 100);
                jsonObject1.put("give", "0");
                jsonObject.put("payMoney", AppData.getCoustomPay() * 100);
                jsonObject.put("give", "0");
            } else {
                jsonObject1.put("payMoney", selectPayTextModel.getCash_money());
                LogUtil.i("NetPay", "Cash_money:" + selectPayTextModel.getCash_money());
                jsonObject1.put("give", selectPayTextModel.getGive_money());
                jsonObject.put("payMoney", selectPayTextModel.getCash_money());
                jsonObject.put("give", selectPayTextModel.getGive_money());
            }
            jsonObject1.put("paytype", paytype);
            jsonObject1.put("gmtPayment", time);
            jsonObject1.put("name", AppData.getUserMessage().getName());
            jsonObject1.put("cert", AppData.getUserMessage().getCert());
            jsonObject1.put("type", netbarModel.getPayConfig().getInt("type"));
            jsonObject1.put("payOrderNo", ysPayModel.getOut_trade_no());

            JSONObject jsonObject2 = new JSONObject();
            // The inner record is encrypted on its own and nested as params_json. The whole outer
            // payload is then encrypted again before sendOrderMsg, whose reply is handled in case
            // 134.
            jsonObject2.put("info", replaceBlank(AesUtils.aes_encryption_string(jsonObject1.toString(), AppData.getUserMessage().getUserKey(), AppData
                    .getUserMessage().getUserIv())));
            jsonObject2.put("userid", AppData.getUserMessage().getUserid());
            jsonObject.put("params_json", jsonObject2);
            LogUtil.i("NetPay","上传订单参数:"+jsonObject);
            showAlert("正在获取充值结果");
            sendOrderMsg(replaceBlank(AesUtils.aes_encryption_string(jsonObject.toString(), AppData.getUserMessage().getUserKey(), AppData
                    .getUserMessage().getUserIv())),AppData.getUserMessage().getUserid());

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void dealDataInMainThread(int what) {
        super.dealDataInMainThread(what);
        switch (what) {
            case 507:
                try {
                    // One PayTextModel per offer, unselected ("0"). cash and give stay in server
                    // units, and the label reads as "recharge X yuan, get Y yuan" using changeF2Y.
                    for (int i = 0; i < payJsonArray.length(); i++) {
                        JSONObject j = payJsonArray.getJSONObject(i);
                        PayTextModel model = new PayTextModel();
                        model.setState("0");
                        model.setCash_money(j.getInt("cash"));
                        model.setGive_money(j.getInt("give"));
                        model.setText("充" + AmountUtil.changeF2Y(model.getCash_money()) + "元送" + AmountUtil.changeF2Y(model.getGive_money()) + "元");
                        dataList.add(model);
                    }
                    // The custom-amount cell is always last. The click handler depends on this
                    // position when it casts earlier entries.
                    PayEditModel model = new PayEditModel();
                    dataList.add(model);
                    // The adapter gets httpHandler, which lets the grid post messages such as 510
                    // back to this screen.
                    payMoneyAdapter = new PayMoneyAdapter(this, dataList, httpHandler);
                    payGridView.setAdapter(payMoneyAdapter);
                    payGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Tapping the last cell, the custom entry, does nothing here. Every
                            // other position holds a PayTextModel, so the cast is valid, and all
                            // of them are reset before the tapped one is marked "1".
                            if (position < dataList.size() - 1) {
                                for (int i = 0; i < dataList.size() - 1; i++) {
                                    PayTextModel model1 = (PayTextModel) dataList.get(i);
                                    model1.setState("0");
                                }
                                PayTextModel payTextModel = (PayTextModel) dataList.get(position);
                                try {
                                    pay_money.setText(AmountUtil.changeF2Y(payTextModel.getCash_money()) + "元");
                                    // The get label shows cash plus give. For example, cash 10000
                                    // and give 2000 are shown as changeF2Y(12000) yuan.
                                    get_money.setText(AmountUtil.changeF2Y(payTextModel.getCash_money() + payTextModel.getGive_money()) + "元");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                selectPayTextModel = payTextModel;
                                payTextModel.setState("1");
                                // Zeroing the custom amount makes every later
                                // AppData.getCoustomPay() check fall through to
                                // selectPayTextModel.
                                AppData.setCoustomPay(0);
                                payMoneyAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) payGridView.getLayoutParams();
                    // One row per four cells, counting the custom cell, plus one, 40dp each. With
                    // 5 offers, (6 / 4 + 1) = 2 rows; with 8 offers, (9 / 4 + 1) = 3 rows.
                    params.height = ((payJsonArray.length() + 1) / 4 + 1) * Contant.dip2px(this, 40);

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 510:
                // The custom amount is in yuan and gets no bonus, so both labels show the same
                // value. Later steps send it with give "0".
                pay_money.setText(AppData.getCoustomPay() + "元");
                get_money.setText(AppData.getCoustomPay() + "元");
                break;
        }
    }

    /**
     * 银联支付
     */
    public void gotoUnionPay(String tn, String mode) {
        // Opens the UnionPay wallet with the tn from case 114, passing null for the two provider
        // arguments. The wallet reports back through onActivityResult's last branch via the
        // "pay_result" extra.
        UPPayAssistEx.startPay(this, null, null, tn, mode);
    }

    /**
     * 支付宝支付 alipay
     */
    public void gotoPay() throws JSONException {
        // Hands the alipay_token_id stored from case 114 to GoToAliPayActivity. Request code
        // 0xff00 marks this return in onActivityResult.
        Intent intent = new Intent(RechargeActivity.this, GoToAliPayActivity.class);
        intent.putExtra("ali_url", ysPayModel.getPay_info().getString("alipay_token_id"));
        startActivityForResult(intent, 0xff00);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.e("xxxxx", "2222");
        // On return from the Alipay screen, PayResultActivity opens with ysPayModel as JSON
        // whatever the result code; the outcome is checked there.
        if (requestCode == 0xff00) {

            Bundle bundle = new Bundle();
            LogUtil.i("tag","获取支付结果前订单号1"+ysPayModel.getOut_trade_no());
            LogUtil.i("tag","获取支付结果前订单号2"+ysPayModel.getTrade_no());
            bundle.putString("yspaymodel",new Gson().toJson(ysPayModel));
            startActivity(PayResultActivity.class,bundle);
        } else if (resultCode == 515) {
            Gson gson = new Gson();
            Bundle bundle = data.getExtras();
            if (!TextUtils.isEmpty(bundle.getString("paymessage"))) {
                netbarModel = gson.fromJson(bundle.getString("paymessage"), NetbarModel.class);
                if (netbarModel != null) {
                    netbar_view.setText(netbarModel.getName());
                }
                getPayGive(getIntent().getStringExtra("type"), bundle.getString("grade"));
            }
        } else {
            // Any other return is treated as the UnionPay wallet's. A null intent records a
            // failure statistic, only when a venue exists, and stops.
            if (data == null) {
                getIntent();
                if (netbarModel != null) {
                    if (tradetype.equals("1")) {
                        sendStatisticsMessage(-1, 4, null, netbarModel.getIcafe());
                    } else if (tradetype.equals("7")) {
                        sendStatisticsMessage(-1, 3, null, netbarModel.getIcafe());
                    }
                }
                return;
            }

            for (String key : data.getExtras().keySet()) {
                LogUtil.e("NetPay", "Key=" + key + ", value=" + data.getExtras().get(key));
            }
            String result = data.getExtras().getString("pay_result");
            // Only a "success" result with result_data goes on; any other value ends here with
            // nothing more done. On success, PayResultActivity receives the order numbers, the
            // venue, the user and the amount, and this screen closes.
            if (result.equalsIgnoreCase("success")) {
                if (data.hasExtra("result_data")) {
                    String resultJson = data.getExtras().getString("result_data");
                    try {
                        JSONObject resultObj = new JSONObject(resultJson);
                        LogUtil.i("NetPay", "支付返回结果" + resultObj);
                        Intent intent1 = new Intent(RechargeActivity.this, PayResultActivity.class);
                        intent1.putExtra("partner_id", PARTNER_ID);
                        intent1.putExtra("out_trade_no", ysPayModel.getOut_trade_no());
                        intent1.putExtra("icafe", netbarModel.getIcafe());
                        intent1.putExtra("tradetype", tradetype);
                        intent1.putExtra("trade_no", ysPayModel.getTrade_no());
                        intent1.putExtra("sn", ysPayModel.getOut_trade_no());
                        intent1.putExtra("merchantNo", netbarModel.getClientpay().getString("merchantNo"));
                        intent1.putExtra("payType", "26");
                        // The gateway timestamp is taken from the request stored in AppData during
                        // get_bank_sign.
                        intent1.putExtra("gmtPayment", AppData.getPayJson().getString("timestamp"));
                        intent1.putExtra("name", AppData.getUserMessage().getName());
                        intent1.putExtra("cert", AppData.getUserMessage().getCert());
                        intent1.putExtra("type", netbarModel.getPayConfig().getInt("type") + "");
                        if (AppData.getCoustomPay() != 0) {
                            // Sent in server units, matching send_Order_Msg: a custom amount is
                            // ×100 with give "0", and a preset's cash and give are sent as stored.
                            intent1.putExtra("payMoney", AppData.getCoustomPay() * 100 + "");
                            intent1.putExtra("give", "0");
                        } else {
                            intent1.putExtra("payMoney", selectPayTextModel.getCash_money() + "");
                            intent1.putExtra("give", selectPayTextModel.getGive_money() + "");
                        }
                        intent1.putExtra("yspaymodel", new Gson().toJson(ysPayModel));
                        startActivity(intent1);
                        finish();
                    } catch (JSONException e) {
                        getIntent();
                        if (tradetype.equals("1")) {
                            sendStatisticsMessage(-1, 4, null, netbarModel.getIcafe());
                        } else if (tradetype.equals("7")) {
                            sendStatisticsMessage(-1, 3, null, netbarModel.getIcafe());
                        }
                        e.printStackTrace();
                    }

                }
            }
        }

    }


    /**
     * Needs netbarModel set, since icafe is read first. dataList is created or emptied here, so
     * the 507 rebuild after the case 115 reply does not append to an older venue's offers.
     */
    private void getPayGive(String type, String grade) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("icafe", netbarModel.getIcafe());
            jsonObject.put("type", type);
            jsonObject.put("grade", grade);
            LogUtil.e("获取优惠参数", jsonObject.toString());
            showAlert("正在获取优惠");
            getPayDetail(AesUtils.aes_encryption_string(jsonObject.toString(), AppData.getUserMessage().getUserKey(), AppData.getUserMessage().getUserIv()));
            if (dataList == null) {
                dataList = new ArrayList();
            } else {
                dataList.clear();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * A one-button dialog whose button reads as "got it". Every caller here passes an empty
     * listener, so it only informs.
     */
    private void showDialog(String msg, DialogInterface.OnClickListener clickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg);
        builder.setPositiveButton("我知道了", clickListener);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }


    //---------------------------------------------------------------银联接口------------------------------------------------------------------//


    public void get_bank_sign() {
        // Mirrors get_Sign for UnionPay, using a different method name, bank type and card fields.
        // The order numbers kept in ysPayModel come from the gateway reply in case 114.
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonObject3 = new JSONObject();
        JSONObject jsonObject2;
        try {
            jsonObject.put("method", "ysepay.online.mobile.controls.pay");
            jsonObject.put("partner_id", PARTNER_ID);
            jsonObject.put("timestamp", Contant.getTime());
            jsonObject.put("charset", CHARSET);
            jsonObject.put("sign_type", SIGN_TYPE);
            jsonObject.put("notify_url", NOTIFY_URL);
            jsonObject.put("version", VERSION);
            jsonObject3.put("out_trade_no", Contant.getOrder());
            jsonObject3.put("shopdate", Contant.getTimeX());
            jsonObject3.put("subject", "网费充值-" + "云闪付");
            // Same amount rule as get_Sign. UnionPay was already required to reach 25 yuan by the
            // order button.
            if (AppData.getCoustomPay() != 0) {
                ysPayModel.setPayMoney(AppData.getCoustomPay() + "");
                ysPayModel.setGive("0");
            } else {
                ysPayModel.setPayMoney(AmountUtil.changeF2Y(selectPayTextModel.getCash_money()));
                ysPayModel.setGive(AmountUtil.changeF2Y(selectPayTextModel.getGive_money()));
            }
            jsonObject3.put("total_amount", ysPayModel.getPayMoney());
            jsonObject3.put("currency", CURRENCY);
            jsonObject3.put("seller_id", netbarModel.getClientpay().getString("merchantNo"));
            jsonObject3.put("seller_name", netbarModel.getClientpay().getString("merchantName"));
            jsonObject3.put("timeout_express", TIMEOUT_EXPRESS);
            jsonObject3.put("business_code", "00510030");
            jsonObject3.put("bank_type", "9001000");
            jsonObject3.put("bank_account_type", "personal");
            jsonObject3.put("support_card_type", "debit");
            jsonObject.put("biz_content", jsonObject3.toString());
            Gson gson = new Gson();
            Map<String, Object> map = gson.fromJson(jsonObject.toString(),HashMap.class);
            String sign = Contant.getSignContent(map);

            // Stored for cases 113 and 116, which add the returned sign before sending.
            // onActivityResult also reads its timestamp.
            AppData.setPayJson(jsonObject);
            jsonObject2 = new JSONObject();
            jsonObject2.put("content", sign);
            getSign(replaceBlank(AesUtils.aes_encryption_string(jsonObject2.toString(), AppData.getUserMessage().getUserKey(), AppData.getUserMessage().getUserIv()))
            );
        } catch (JSONException e) {
            // Unlike get_Sign, failures here also report statistics before hiding the progress
            // dialog and showing the error.
            if (tradetype.equals("1")){
                sendStatisticsMessage(-1, 4, null ,netbarModel.getIcafe());
            }else if (tradetype.equals("7")){
                sendStatisticsMessage(-1, 3, null ,netbarModel.getIcafe());
            }
            e.printStackTrace();
            hideAlert();
            showToast("处理数据出错:" + e.getMessage());
        } catch (Exception e) {
            if (tradetype.equals("1")){
                sendStatisticsMessage(-1, 4, null ,netbarModel.getIcafe());
            }else if (tradetype.equals("7")){
                sendStatisticsMessage(-1, 3, null ,netbarModel.getIcafe());
            }
            e.printStackTrace();
            hideAlert();
            showToast("处理数据出错:" + e.getMessage());
        }
    }
}
