/*
 * Shows the outcome of a recharge by walking one payment through a chain of requests and reacting
 * to each tagged reply in onFinish. onCreate turns the payment model passed in the intent into a
 * trade-query request, keeps it in AppData and asks for it to be signed. The signed query is then
 * passed to getPayResult, and a successful trade status triggers an encrypted recharge notice. The
 * notice reply either reports success at once or yields a uuid that is polled until the recharge
 * settles or the retry limit runs out. Most bodies built here are AES-encrypted with the user's
 * key and IV, and most outcomes end with a statistics message, a toast and a 511 or 512 message
 * that switches the status image.
 */
package com.sylania.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.sylania.R;
import com.sylania.data.AppData;
import com.sylania.data.model.pay.YSPayModel;
import com.sylania.util.AesUtils;
import com.sylania.util.Contant;
import com.sylania.util.LogUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PayResultActivity extends BaseActivity {

    /**
     * Header fields of the trade-query request built in onCreate; they also go into the content
     * that is sent for signing.
     */
    private static final String VERSION = "3.0";
    private static final String SIGN_TYPE = "RSA";
    private static final String METHOD = "ysepay.online.trade.query";
    private static final String CHARSET = "utf-8";
    private static final String NOTIFY_URL = "https://cloud.northwind.example/mobilepay/payresult";//异步通知地址
    private static final String PARTNER_ID = "YOUR_PARTNER_ID";
    private static final String CURRENCY = "CNY";
    private static final String TIMEOUT_EXPRESS = "5m";
    ImageView state_image;
    /**
     * Payment details parsed from the intent extra. Every reply branch reads it for order numbers,
     * amounts and the icafe value sent with statistics.
     */
    private YSPayModel ysPayModel;
    /**
     * Count of delayed re-polls after a code 2 reply. It starts at 0 and retrying stops once it
     * reaches 19, so at most 19 re-polls follow the first result query.
     */
    int payNumber = 0;
    /**
     * Defaults to "1" unless the model carries a non-empty value. Only "1" and "7" produce
     * statistics messages, with category 4 and 3 respectively; any other value skips them.
     */
    private String tradetype="1";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_result);
        state_image = findViewById(R.id.state_image);
        findViewById(R.id.cancleBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.toobar_title)).setText("充值结果");
        JSONObject jsonObject=new JSONObject();
        // Without the serialized model there is nothing to query, so the screen closes; the return
        // keeps later code from using a null ysPayModel.
        if (TextUtils.isEmpty(getIntent().getExtras().getString("yspaymodel"))){
            showToast("数据异常");
            finish();
            return;
        }else {
            Gson gson=new Gson();
            ysPayModel=gson.fromJson(getIntent().getExtras().getString("yspaymodel"),YSPayModel.class);
            // An empty tradetype in the model keeps the default "1".
            if (!TextUtils.isEmpty(ysPayModel.getTradetype())){
                tradetype=ysPayModel.getTradetype();
            }
        }
        try {
            Gson gson = new Gson();
            JSONObject signContent = new JSONObject();
            jsonObject.put("method", METHOD);
            jsonObject.put("partner_id", PARTNER_ID);
            jsonObject.put("timestamp", Contant.getTime());
            jsonObject.put("charset", CHARSET);
            jsonObject.put("sign_type", SIGN_TYPE);
            jsonObject.put("version", VERSION);
            // The business fields are stored as a JSON string, not a nested object, so after the
            // Gson conversion below they reach getSignContent as one string value.
            JSONObject biz_content = new JSONObject();
            //商户订单号
            biz_content.put("out_trade_no", ysPayModel.getOut_trade_no());
            biz_content.put("shopdate", Contant.getTimeX());
            biz_content.put("trade_no", ysPayModel.getTrade_no());
            jsonObject.put("biz_content", biz_content.toString());
            // Gson turns the whole request into a HashMap of its top-level keys for
            // getSignContent, and the result is wrapped under "content" for the signing request.
            signContent.put("content", Contant.getSignContent(gson.fromJson(jsonObject.toString(), HashMap.class)));
            // The unsigned request is kept in AppData so the 116 reply handler can add the
            // returned sign to this same object and send it. It has to be stored before
            // getSignOrder is called.
            AppData.setPayJson(jsonObject);
            showAlert("正在获取充值结果");
            // The signing request is AES-encrypted with the user's key and IV and passed through
            // replaceBlank before sending.
            getSignOrder(replaceBlank(AesUtils.aes_encryption_string(signContent.toString(),AppData.userMessage.getUserKey(),AppData.userMessage.getUserIv())));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Dispatches each network reply on resultCode: 116 carries the sign, 117 the trade query, 120
     * the recharge notice and 121 the polled recharge result, while 133 and 136 are only logged. A
     * failed transport or a JSON error sends failure statistics, hides the alert and shows a toast
     * with the code. Neither of those paths posts 512, so the status image stays as it was.
     */
    @Override
    public void onFinish(String response, int resultCode, boolean isSuccess) {
        getIntent();
        if (isSuccess) {
            try {
                JSONObject jsonObject=new JSONObject(response);
                switch (resultCode) {
                    case 133:
                        LogUtil.i("Northwind", "日志上传结果" + response);
                        break;
                    case 116:
                        LogUtil.e("获取支付sign",response);
                        // Code 1 means the data field holds AES-encrypted JSON containing the
                        // sign. Any other code counts as a failure and shows the server's msg.
                        if (jsonObject.getInt("code")==1){
                            JSONObject data=new JSONObject(AesUtils.aes_decryption_string(jsonObject.getString("data"), AppData.userMessage.getUserKey(),AppData.userMessage.getUserIv()));
                            String sign = data.getString("sign");
                            // Mutates the request object stored in onCreate, so the query goes out
                            // with the original header, the biz_content and now the sign.
                            AppData.getPayJson().put("sign",sign);
                            getPayResult(AppData.getPayJson());
                        }else {
                            if (tradetype.equals("1")){
                                sendStatisticsMessage(-1,4,null,ysPayModel.getIcafe());
                            }else if (tradetype.equals("7")){
                                sendStatisticsMessage(-1,3,null,ysPayModel.getIcafe());
                            }
                            showToast(jsonObject.getString("msg"));
                        }
                        break;
                    //获取支付结果
                    case 117:
                        LogUtil.e("获取支付结果",response);
                        JSONObject jsonObject1=jsonObject.getJSONObject("ysepay_online_trade_query_response");
                        // Success needs both code "10000" and trade_status "TRADE_SUCCESS". A
                        // "10000" reply with any other status and any other code both take the
                        // failure path.
                        if (jsonObject1.getString("code").equals("10000")){
                            if (jsonObject1.getString("trade_status").equals("TRADE_SUCCESS")){
                                JSONObject uNotify=new JSONObject();
                                uNotify.put("icafe",ysPayModel.getIcafe());
                                uNotify.put("sn",ysPayModel.getOut_trade_no());
                                uNotify.put("tradetype",tradetype);
                                uNotify.put("merchantNo",ysPayModel.getMerchantNo());
                                // Amounts are converted from yuan strings to whole cents and sent
                                // as strings. For example, "12.34" times 100 is 1233.9999999999998
                                // in double arithmetic; Math.round brings it to 1234, where
                                // truncation would give 1233.
                                uNotify.put("payMoney",""+Math.round(Double.parseDouble(ysPayModel.getPayMoney())*100));
                                uNotify.put("payType",ysPayModel.getPayType());
                                uNotify.put("gmtPayment",ysPayModel.getGmtPayment());
                                uNotify.put("name",ysPayModel.getName());
                                uNotify.put("cert",ysPayModel.getCert());
                                // The bonus amount is converted to cents the same way as payMoney.
                                uNotify.put("give",""+Math.round(Double.parseDouble(ysPayModel.getGive())*100));
                                uNotify.put("type",ysPayModel.getType());
                                uNotify.put("payOrderNo",ysPayModel.getTrade_no());
                                LogUtil.e("充值通知参数",uNotify.toString());
                                // The notice is encrypted and whitespace-stripped in the same way
                                // as the signing request.
                                getPayNotify(replaceBlank(AesUtils.aes_encryption_string(uNotify.toString(),AppData.userMessage.getUserKey(),AppData.userMessage.getUserIv())));
                            }else {
                                if (tradetype.equals("1")){
                                    sendStatisticsMessage(-1,4,null,ysPayModel.getIcafe());
                                }else if (tradetype.equals("7")){
                                    sendStatisticsMessage(-1,3,null,ysPayModel.getIcafe());
                                }
                                hideAlert();
                                httpHandler.sendEmptyMessage(512);
                                showToast("充值失败");
                            }
                        }else {
                            if (tradetype.equals("1")){
                                sendStatisticsMessage(-1,4,null,ysPayModel.getIcafe());
                            }else if (tradetype.equals("7")){
                                sendStatisticsMessage(-1,3,null,ysPayModel.getIcafe());
                            }
                            hideAlert();
                            httpHandler.sendEmptyMessage(512);
                            showToast("充值失败");
                        }
                        break;
                    case 120:
                        LogUtil.e("充值通知结果",response);
                        // Code 1 returns an encrypted uuid that identifies the recharge for
                        // polling. It is saved in AppData because the delayed re-poll in
                        // dealDataInMainThread reads it from there.
                        if (jsonObject.getInt("code")==1){
                            JSONObject data=new JSONObject(AesUtils.aes_decryption_string(jsonObject.getString("data"), AppData.userMessage.getUserKey(),AppData.userMessage.getUserIv()));
                            String uuid=data.getString("uuid");
                            AppData.setPayUUid(uuid);
                            JSONObject uResult=new JSONObject();
                            uResult.put("uuid",AppData.getPayUUid());
                            getPayResult(replaceBlank(AesUtils.aes_encryption_string(uResult.toString(),AppData.userMessage.getUserKey(),AppData.userMessage.getUserIv())));
                        }else if (jsonObject.getInt("code")==111){
                            if (tradetype.equals("1")){
                                sendStatisticsMessage(1,4,null,ysPayModel.getIcafe());
                            }else if (tradetype.equals("7")){
                                sendStatisticsMessage(1,3,null,ysPayModel.getIcafe());
                            }
                            hideAlert();
                            httpHandler.sendEmptyMessage(511);
                            showToast("充值成功");
                            JSONObject jUpdate=new JSONObject();
                            jUpdate.put("sn",ysPayModel.getOut_trade_no());
                            // Unlike the other encrypted bodies, this one is not passed through
                            // replaceBlank, and the user id is sent alongside it.
                            updatePayOrder(AesUtils.aes_encryption_string(jUpdate.toString(), AppData.userMessage.getUserKey(), AppData.userMessage.getUserIv()), AppData.getUserMessage().getUserid());
                        }else {
                            if (tradetype.equals("1")){
                                sendStatisticsMessage(-1,4,null,ysPayModel.getIcafe());
                            }else if (tradetype.equals("7")){
                                sendStatisticsMessage(-1,3,null,ysPayModel.getIcafe());
                            }
                            hideAlert();
                            httpHandler.sendEmptyMessage(512);
                            showDialog("充值失败,请联系网吧进行退款", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int i) {

                                }
                            });
                        }
                        break;
                    //查询充值结果,处理中时每2秒重试一次
                    case 121:
                        LogUtil.e("获取充值结果",response);
                        // Code 1 is handled like code 111 in the notice reply: success statistics,
                        // the 511 image, a toast and the order update by sn.
                        if (jsonObject.getInt("code")==1){
                            if (tradetype.equals("1")){
                                sendStatisticsMessage(1,4,null,ysPayModel.getIcafe());
                            }else if (tradetype.equals("7")){
                                sendStatisticsMessage(1,3,null,ysPayModel.getIcafe());
                            }
                            hideAlert();
                            httpHandler.sendEmptyMessage(511);
                            showToast("充值成功");
                            JSONObject jUpdate=new JSONObject();
                            jUpdate.put("sn",ysPayModel.getOut_trade_no());
                            updatePayOrder(AesUtils.aes_encryption_string(jUpdate.toString(), AppData.userMessage.getUserKey(), AppData.userMessage.getUserIv()), AppData.getUserMessage().getUserid());
                        }else if (jsonObject.getInt("code")==2){
                            if (payNumber<19){
                                payNumber++;
                                httpHandler.sendEmptyMessageDelayed(513,2000L);
                            }else {
                                if (tradetype.equals("1")){
                                    sendStatisticsMessage(-1,4,null,ysPayModel.getIcafe());
                                }else if (tradetype.equals("7")){
                                    sendStatisticsMessage(-1,3,null,ysPayModel.getIcafe());
                                }
                                hideAlert();
                                // A timeout shows both a dialog and a failure toast, and the image
                                // switches to the error drawable.
                                showDialog("充值超时", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int i) {

                                    }
                                });
                                httpHandler.sendEmptyMessage(512);
                                showToast("充值失败");
                            }
                        }else {
                            if (tradetype.equals("1")){
                                sendStatisticsMessage(-1,4,null,ysPayModel.getIcafe());
                            }else if (tradetype.equals("7")){
                                sendStatisticsMessage(-1,3,null,ysPayModel.getIcafe());
                            }
                            hideAlert();
                            httpHandler.sendEmptyMessage(512);
                            // Uses the server's msg when it is present, and a generic failure
                            // toast otherwise.
                            if (jsonObject.has("msg")){
                                showToast(jsonObject.getString("msg"));
                            }else {
                                showToast("充值失败");
                            }
                        }
                        break;
                    //更新支付结果
                    case 136:
                        LogUtil.i("Northwind", "更新充值订单结果" + response);
                        break;

                }
            } catch (JSONException e) {
                e.printStackTrace();
                if (tradetype.equals("1")){
                    sendStatisticsMessage(-1,4,null,ysPayModel.getIcafe());
                }else if (tradetype.equals("7")){
                    sendStatisticsMessage(-1,3,null,ysPayModel.getIcafe());
                }
                hideAlert();
                Toast.makeText(PayResultActivity.this, "处理数据出错(type:" + resultCode + "):" + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        } else {
            if (tradetype.equals("1")){
                sendStatisticsMessage(-1,4,null,ysPayModel.getIcafe());
            }else if (tradetype.equals("7")){
                sendStatisticsMessage(-1,3,null,ysPayModel.getIcafe());
            }
            hideAlert();
            Toast.makeText(PayResultActivity.this, "获取失败(type:" + resultCode + "):" + response, Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Shows a one-button dialog with title as its message body; the listener runs when the button
     * is pressed.
     */
    private void showDialog(String title,DialogInterface.OnClickListener listener){
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setMessage(title);
        builder.setPositiveButton("我知道了", listener);
        AlertDialog ap=builder.create();
        ap.show();
    }

    /**
     * Handles the codes posted on httpHandler above. 511 and 512 swap the status image to the
     * success or error drawable, and 513 issues the next result poll.
     */
    @Override
    public void dealDataInMainThread(int what) {
        super.dealDataInMainThread(what);
        switch (what){
            case 511:
                state_image.setBackgroundResource(R.drawable.pay_success);
                break;
            case 512:
                state_image.setBackgroundResource(R.drawable.pay_error);
                break;
            case 513:
                try {
                    JSONObject uResult=new JSONObject();
                    // Reads the uuid saved from the 120 reply and encrypts it with the current
                    // user key and IV on each attempt, so every poll sends a freshly built body.
                    uResult.put("uuid",AppData.getPayUUid());
                    LogUtil.e("获取充值结果参数",uResult.toString());
                    getPayResult(replaceBlank(AesUtils.aes_encryption_string(uResult.toString(),AppData.userMessage.getUserKey(),AppData.userMessage.getUserIv())));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }
}
