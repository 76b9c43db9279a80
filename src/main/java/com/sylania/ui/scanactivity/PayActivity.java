/*
 * Runs the payment as a fixed chain of requests. getFee loads the fee and merchant and enables the
 * pay button. A tap builds a gateway trade request, has it signed, fetches the pay data, records
 * the order, then opens GoToAliPayActivity; its return triggers a trade query that is signed and
 * sent the same way. onFinish moves the chain on by request id, and each failure ends in failed,
 * which shows the message in result_text. payJson, outTradeNo and tradeNo are shared between the
 * steps; a successful query sets AppData's pay-success flag and scan order before finishing.
 */
package com.sylania.ui.scanactivity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sylania.R;
import com.sylania.data.AppData;
import com.sylania.data.model.scan.VerKeyModel;
import com.sylania.ui.BaseActivity;
import com.sylania.ui.GoToAliPayActivity;
import com.sylania.util.AesUtils;
import com.sylania.util.AmountUtil;
import com.sylania.util.Contant;
import com.sylania.util.OkHttp;
import com.sylania.util.interfaces.HttpCallBack;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 扫码上机的上机费支付（icafe、scankey）：支付宝收银台付款后查单，已支付时记下订单号并返回扫码上机
 */
public class PayActivity extends BaseActivity {
    /**
     * gatewayRequest puts these constants into every gateway request.
     */
    private static final String VERSION = "3.0";
    private static final String PARTNER_ID = "YOUR_PARTNER_ID";
    private static final String NOTIFY_URL = "https://cloud.netbar-pay.example/mobilepay/payresult";
    private static final String TIMEOUT_EXPRESS = "5m";
    private static final String SIGN_TYPE = "RSA";
    private static final String CHARSET = "utf-8";
    private static final String CURRENCY = "CNY";
    /**
     * Request code for the cashier screen, matched in onActivityResult.
     */
    private static final int CASHIER = 0xff00;

    String icafe;
    String scankey;
    /**
     * Integer from the fee reply. AmountUtil.changeF2Y formats it for display and for
     * total_amount, and it is sent unchanged as payMoney.
     */
    int fee;
    String merchantNo;
    String merchantName;
    /**
     * A new value is set on each tap in get_Sign and reused by the order record, the query and the
     * success step.
     */
    String outTradeNo;
    /**
     * Taken from the 114 reply; the query sends it, so the query only makes sense after that
     * reply.
     */
    String tradeNo;
    /**
     * Holds the request being signed; the sign and later pay_info are added to it.
     * onActivityResult replaces it with the query request.
     */
    JSONObject payJson;
    TextView fee_text;
    TextView result_text;
    View pay_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_pay);
        findViewById(R.id.cancleBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.toobar_title)).setText("支付上机费");
        fee_text = findViewById(R.id.scan_fee_text);
        result_text = findViewById(R.id.scan_pay_result);
        pay_btn = findViewById(R.id.scan_pay_btn);
        icafe = getIntent().getStringExtra("icafe");
        scankey = getIntent().getStringExtra("scankey");
        // Both extras are required; without them the screen closes before any request is sent.
        if (TextUtils.isEmpty(icafe) || TextUtils.isEmpty(scankey)) {
            showToast("数据异常");
            finish();
            return;
        }
        pay_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                result_text.setText("");
                // The old error text is cleared before each new attempt.
                get_Sign();
            }
        });
        getFee();
    }

    /**
     * 获取上机费及收款商户
     */
    private void getFee() {
        try {
            JSONObject jsonObject = new JSONObject();
            // Sends the first four characters of the chosen city's code; a chosen city and a
            // logged-in user are needed here.
            jsonObject.put("citycode", AppData.chooseCity.getCitycode().substring(0, 4));
            jsonObject.put("phone", AppData.userMessage.getPhone());
            jsonObject.put("scankey", scankey);
            jsonObject.put("icafe", icafe);
            Map<String, String> params = new HashMap<>();
            // The body is the JSON, AES-encrypted, in the form field info; the reply's info is
            // decrypted with the same key and IV.
            params.put("info", AesUtils.aesEncrypt("AES_KEY_PLACEHOLDER", "AES_IV_PLACEHOLDER", jsonObject.toString()));
            showAlert("正在获取上机费");
            OkHttp.post(AppData.chooseCity.getSmclient() + "/qrcode/fee").add(params).buildByForm(new HttpCallBack<VerKeyModel>() {
                @Override
                public void success(VerKeyModel model) {
                    hideAlert();
                    try {
                        // A code other than 1 shows the server's message; the pay button is not
                        // enabled.
                        if (model.getCode() != 1) {
                            result_text.setText(model.getMsg());
                            return;
                        }
                        JSONObject info = new JSONObject(AesUtils.aesDecrypt("AES_KEY_PLACEHOLDER", "AES_IV_PLACEHOLDER", model.getInfo()));
                        fee = info.getInt("fee");
                        merchantNo = info.getString("merchantNo");
                        merchantName = info.getString("merchantName");
                        fee_text.setText("上机费：" + AmountUtil.changeF2Y(fee) + "元");
                        // The button is enabled only here, after fee and merchant are set.
                        pay_btn.setEnabled(true);
                    } catch (Exception e) {
                        result_text.setText("处理数据出错:" + e.getMessage());
                    }
                }

                @Override
                public void error(String msg) {
                    hideAlert();
                    result_text.setText(msg);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 支付宝下单签名
     */
    private void get_Sign() {
        try {
            // Each tap makes a new order number, so a retry starts a new trade.
            outTradeNo = Contant.getOrder();
            payJson = gatewayRequest("ysepay.online.sdkpay");
            payJson.put("notify_url", NOTIFY_URL);
            JSONObject biz = new JSONObject();
            biz.put("out_trade_no", outTradeNo);
            biz.put("shopdate", Contant.getTimeX());
            biz.put("subject", "扫码上机-支付宝");
            // Uses the same formatted amount as the fee label.
            biz.put("total_amount", AmountUtil.changeF2Y(fee));
            biz.put("currency", CURRENCY);
            biz.put("seller_id", merchantNo);
            biz.put("seller_name", merchantName);
            biz.put("timeout_express", TIMEOUT_EXPRESS);
            biz.put("business_code", "00510030");
            biz.put("bank_type", "1903000");
            payJson.put("biz_content", biz.toString());
            // payJson has no sign field yet at this point; it is added from the 113 reply.
            sign(payJson, false);
        } catch (Exception e) {
            showToast("下单失败:" + e.getMessage());
        }
    }

    /** The fields every gateway request carries, for the given method. */
    private static JSONObject gatewayRequest(String method) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("method", method);
        json.put("partner_id", PARTNER_ID);
        json.put("timestamp", Contant.getTime());
        json.put("charset", CHARSET);
        json.put("sign_type", SIGN_TYPE);
        json.put("version", VERSION);
        return json;
    }

    /** Signs payJson (113 for a new trade, 116 for a query). */
    private void sign(JSONObject json, boolean query) throws JSONException {
        JSONObject content = new JSONObject();
        // payJson is turned into a map through Gson, made into a content string by getSignContent,
        // wrapped as {"content": ...} and AES-encrypted with the user's key and IV.
        content.put("content", Contant.getSignContent(new Gson().fromJson(json.toString(), HashMap.class)));
        String info = replaceBlank(AesUtils.aes_encryption_string(content.toString(), AppData.userMessage.getUserKey(), AppData.userMessage.getUserIv()));
        showAlert(query ? "正在获取支付结果" : "正在下单");
        // Both calls report back to onFinish, where 113 and 116 are handled by the same case.
        if (query) {
            getSignOrder(info);
        } else {
            getSign(info);
        }
    }

    /**
     * 记录扫码上机订单（tradetype 5，支付宝 18）
     */
    private void sendOrder() throws Exception {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("sn", outTradeNo);
        jsonObject.put("tradeno", tradeNo);
        jsonObject.put("userid", AppData.userMessage.getUserid());
        jsonObject.put("tradetype", "5");
        jsonObject.put("paytype", "18");
        // intime reuses the trade request's timestamp. payJson must still be that request here,
        // which holds because the order is recorded before the cashier opens.
        jsonObject.put("intime", payJson.getString("timestamp"));
        jsonObject.put("icafe", icafe);
        jsonObject.put("merchantNo", merchantNo);
        jsonObject.put("payMoney", fee);
        jsonObject.put("give", "0");
        sendOrderMsg(replaceBlank(AesUtils.aes_encryption_string(jsonObject.toString(), AppData.userMessage.getUserKey(), AppData.userMessage.getUserIv())), AppData.userMessage.getUserid());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked: however the cashier screen closes, the trade is queried.
        if (requestCode == CASHIER) {
            try {
                // A fresh payJson drops the earlier sign and pay_info, so the query signs only its
                // own fields.
                payJson = gatewayRequest("ysepay.online.trade.query");
                JSONObject biz = new JSONObject();
                biz.put("out_trade_no", outTradeNo);
                biz.put("shopdate", Contant.getTimeX());
                biz.put("trade_no", tradeNo);
                payJson.put("biz_content", biz.toString());
                sign(payJson, true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onFinish(String response, int id, boolean isSuccess) {
        if (!isSuccess) {
            // A transport failure shows the request id with the raw response.
            failed("获取失败(type:" + id + "):" + response);
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(response);
            switch (id) {
                case 113:
                case 116:
                    if (jsonObject.getInt("code") != 1) {
                        failed(jsonObject.getString("msg"));
                        break;
                    }
                    // The sign sits in the encrypted data and is added to payJson before it is
                    // sent on: to getPaydata for a new trade, to getPayResult for a query.
                    payJson.put("sign", new JSONObject(AesUtils.aes_decryption_string(jsonObject.getString("data"), AppData.userMessage.getUserKey(), AppData.userMessage.getUserIv())).getString("sign"));
                    if (id == 113) {
                        getPaydata(payJson);
                    } else {
                        getPayResult(payJson);
                    }
                    break;
                case 114:
                    JSONObject trade = jsonObject.getJSONObject("ysepay_online_sdkpay_response");
                    // Any code other than "10000" stops the chain before an order is recorded.
                    if (!"10000".equals(trade.getString("code"))) {
                        failed("该场所暂时不能支付，请联系场所管理员");
                        break;
                    }
                    tradeNo = trade.getString("trade_no");
                    // pay_info arrives as a string and is parsed and kept in payJson for the 134
                    // step.
                    payJson.put("pay_info", new JSONObject(trade.getString("pay_info")));
                    // The order is recorded before the cashier opens; the 134 reply is what starts
                    // it.
                    sendOrder();
                    break;
                case 134:
                    hideAlert();
                    if (jsonObject.getInt("code") != 1) {
                        failed(jsonObject.getString("msg"));
                        break;
                    }
                    Intent intent = new Intent(this, GoToAliPayActivity.class);
                    // alipay_token_id goes to GoToAliPayActivity as ali_url; the return comes back
                    // through CASHIER.
                    intent.putExtra("ali_url", payJson.getJSONObject("pay_info").getString("alipay_token_id"));
                    startActivityForResult(intent, CASHIER);
                    break;
                case 117:
                    hideAlert();
                    JSONObject result = jsonObject.getJSONObject("ysepay_online_trade_query_response");
                    // Success needs both code "10000" and TRADE_SUCCESS; anything else shows
                    // "支付未完成", and a new tap starts a new order.
                    if ("10000".equals(result.getString("code")) && "TRADE_SUCCESS".equals(result.getString("trade_status"))) {
                        AppData.setPaySuccess(true);
                        AppData.setScan_order(outTradeNo);
                        showToast("支付成功");
                        finish();
                    } else {
                        failed("支付未完成");
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            // Any JSON, decryption or missing-field error, and any failure in sendOrder, ends here
            // with the request id.
            failed("处理数据出错(type:" + id + "):" + e.getMessage());
        }
    }

    private void failed(String msg) {
        // Hides any running alert so the message is not left behind it.
        hideAlert();
        result_text.setText(msg);
    }
}
