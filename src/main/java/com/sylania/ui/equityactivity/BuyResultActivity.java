/*
 * Confirms a payment and then records an equity card purchase through a chain of server calls
 * whose replies arrive in onFinish, keyed by id. On open, searchOrder builds a trade-query
 * request, stores it in AppData and asks for a signature. The signature reply (case 116) adds the
 * sign to that stored request and sends it as the trade query (case 117). A successful trade sends
 * the encrypted purchase (case 129), while a waiting trade is polled. Results and errors send
 * message codes through httpHandler, and dealDataInMainThread maps those codes to the success,
 * failure and waiting screens and to retry dialogs, all of which reuse the stored request.
 */
package com.sylania.ui.equityactivity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;

import com.google.gson.Gson;
import com.sylania.R;
import com.sylania.data.AppData;
import com.sylania.data.model.equity.EquityCardModel;
import com.sylania.ui.BaseActivity;
import com.sylania.ui.GoToAliPayActivity;
import com.sylania.ui.MemberNetBarActivity;
import com.sylania.ui.NetbarDetailActivity;
import com.sylania.util.AesUtils;
import com.sylania.util.Contant;
import com.sylania.util.LogUtil;
import com.sylania.util.PerferenceUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BuyResultActivity extends BaseActivity {
    ImageView buy_image;
    TextView down_title,top_title;
    CardView look_vocher,continue_pay;
    CardView cancle_index;
    EquityCardModel equityCardModel;
    /**
     * Set only when the "uid" extra is non-empty; whether it is set decides if the purchase
     * request carries an employeeid.
     */
    String uid;
    private String currChannel;
    /**
     * Counts automatic re-queries while the trade is still waiting; continue_pay and the timeout
     * dialog's continue button reset it to 0.
     */
    int payNumber=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_result);
        Gson gson=new Gson();
        equityCardModel=gson.fromJson(getIntent().getStringExtra("equityCardModel"),EquityCardModel.class);
        if(!TextUtils.isEmpty(getIntent().getStringExtra("uid"))){
            uid=getIntent().getStringExtra("uid");
        }
        ImageView back_btn=findViewById(R.id.cancleBtn);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back also finishes the two equity screens through their static instance fields,
                // when set, so they leave the stack together with this screen.
                if(NetbarEquityctivity.instance!=null){
                    NetbarEquityctivity.instance.finish();
                }
                if(EquityCardActivity.instance!=null){
                    EquityCardActivity.instance.finish();
                }
                finish();
            }
        });
        TextView toobar_title=findViewById(R.id.toobar_title);
        toobar_title.setText("支付结果");
        buy_image=findViewById(R.id.buy_image);
        down_title=findViewById(R.id.buy_bottom_title);
        look_vocher=findViewById(R.id.look_vocher);
        look_vocher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent voucherIntent=new Intent(BuyResultActivity.this,VoucherActivity.class);
                // The voucher screen is keyed by out_trade_no, the same value sent as salesn in
                // the purchase request.
                voucherIntent.putExtra("salesn",getIntent().getStringExtra("out_trade_no"));
                startActivity(voucherIntent);
                finish();
            }
        });
        cancle_index=findViewById(R.id.cancel_index);
        cancle_index.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This closes four screens, two more than the back button: the netbar detail and
                // member netbar screens as well.
                if(NetbarEquityctivity.instance!=null){
                    NetbarEquityctivity.instance.finish();
                }
                if(EquityCardActivity.instance!=null){
                    EquityCardActivity.instance.finish();
                }
                if(NetbarDetailActivity.instance!=null){
                    NetbarDetailActivity.instance.finish();
                }
                if(MemberNetBarActivity.instance!=null){
                    MemberNetBarActivity.instance.finish();
                }
                finish();
            }
        });
        continue_pay=findViewById(R.id.continue_pay);
        continue_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Paying again restarts the polling budget before sending the user back to the
                // payment screen.
                payNumber=0;
                gotoPay(getIntent().getStringExtra("pay_info"),getIntent().getStringExtra("trade_no"),getIntent().getStringExtra("out_trade_no"));
            }
        });
        // The alert stays up until one of the reply paths calls hideAlert.
        showAlert("正在获取支付结果");
        searchOrder();
    }
    //查单
    private void searchOrder() {
        Intent intent = getIntent();
        //获取查单Json
        JSONObject resultJson  = new JSONObject();
        Gson gson=new Gson();
        try {

            JSONObject json = new JSONObject();
            // Request fields go into resultJson; the order fields go into a separate object that
            // is nested as a string under biz_content.
            resultJson.put("method", "ysepay.online.trade.query");
            resultJson.put("partner_id",intent.getStringExtra("partner_id"));
            resultJson.put("timestamp",Contant.getTime());
            resultJson.put("charset", "GBK");
            resultJson.put("sign_type", "RSA");
            resultJson.put("version", "3.0");
            json.put("out_trade_no", intent.getStringExtra("out_trade_no"));
            json.put("shopdate",Contant.getTimeX());
            json.put("trade_no",intent.getStringExtra("trade_no"));
            resultJson.put("biz_content", json.toString());
            JSONObject object=new JSONObject();
            // The sign content is built from resultJson, converted to a HashMap, before any sign
            // field exists, so it covers only these fields; case 116 adds sign afterwards.
            object.put("content",Contant.getSignContent(gson.fromJson(resultJson.toString(),HashMap.class)));
            // The unsigned request is kept in AppData because the sign reply, polling, retries and
            // the return from payment all reuse it instead of rebuilding it.
            AppData.setPayJson(resultJson);
            // Only the content object is encrypted with the user's key and IV and sent for
            // signing.
            getSignOrder(replaceBlank(AesUtils.aes_encryption_string(object.toString(), AppData.userMessage.getUserKey(),AppData.userMessage.getUserIv())));
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onFinish(String json, int id, boolean success) {
        if (success) {
            try {
                JSONObject jObject = new JSONObject(json);
                switch (id) {
                    case 117://获取支付结果
                        LogUtil.e("获取支付结果",json);
                        JSONObject json_result=jObject.getJSONObject("ysepay_online_trade_query_response");
                        // The reply must carry code "10000" before trade_status is read; any other
                        // code records statistics and shows failure (512).
                        if(json_result.getString("code").equals("10000")){
                            // TRADE_SUCCESS leads to the purchase. WAIT_BUYER_PAY leaves the alert
                            // up and hands off to polling through 513. Any other status shows
                            // failure.
                            if(json_result.getString("trade_status").equals("TRADE_SUCCESS")){
                                hideAlert();
                                Intent buyIntent=getIntent();
                                JSONObject json1=new JSONObject();
                                json1.put("icafe",buyIntent.getStringExtra("icafe"));
                                json1.put("ecid",buyIntent.getStringExtra("ecid"));
                                json1.put("muid", AppData.userMessage.getMuid());
                                json1.put("cert", AppData.userMessage.getCert());
                                json1.put("salesn",buyIntent.getStringExtra("out_trade_no"));
                                // employeeid is added only when uid was captured in onCreate; the
                                // value is read again from the intent extra.
                                if(!TextUtils.isEmpty(uid)){
                                    LogUtil.i("AppTag","uid:"+getIntent().getStringExtra("uid"));
                                    json1.put("employeeid",buyIntent.getStringExtra("uid"));
                                }
                                // payinfo copies the payment details from intent extras:
                                // payOrderNo takes trade_no, while salesn above takes
                                // out_trade_no.
                                JSONObject payinfo=new JSONObject();
                                payinfo.put("type",buyIntent.getStringExtra("type"));
                                payinfo.put("merchantNo",buyIntent.getStringExtra("merchantNo"));
                                payinfo.put("payMoney",buyIntent.getStringExtra("payMoney"));
                                payinfo.put("payType",buyIntent.getStringExtra("payType"));
                                payinfo.put("payOrderNo",buyIntent.getStringExtra("trade_no"));
                                payinfo.put("gmtPayment",buyIntent.getStringExtra("gmtPayment"));
                                payinfo.put("name",buyIntent.getStringExtra("name"));
                                payinfo.put("cert",buyIntent.getStringExtra("cert"));
                                json1.put("payinfo", payinfo);
                                LogUtil.i("AppTag","加密前"+json1);
                                showAlert("正在购买");
                                // The purchase body is encrypted with the user's key and IV, and
                                // the user id is passed as a separate argument.
                                buyEquityCard(replaceBlank(AesUtils.aes_encryption_string(json1.toString(), AppData.userMessage.getUserKey(),AppData.userMessage.getUserIv())),
                                        AppData.userMessage.getUserid());
                            }else if(json_result.getString("trade_status").equals("WAIT_BUYER_PAY")){
                                httpHandler.sendEmptyMessage(513);
                            }else{
                                hideAlert();
                                httpHandler.sendEmptyMessage(512);
                            }
                        }else{
                            hideAlert();
                            sendStatisticsMessage(-1,5,null,getIntent().getStringExtra("icafe"));
                            httpHandler.sendEmptyMessage(512);
                        }
                        break;
                    case 116://获取支付sign
                        LogUtil.e("获取支付sign",json);
                        // Code 1 means data holds encrypted JSON whose sign is attached to the
                        // stored request, which is then sent as the trade query. Anything else
                        // records statistics, shows the server's msg and opens the retry dialog
                        // (520).
                        if(jObject.getInt("code")==1){
                            String sign=new JSONObject(AesUtils.aes_decryption_string(jObject.getString("data"), AppData.userMessage.getUserKey(),AppData.userMessage.getUserIv())).getString("sign");
                            AppData.getPayJson().put("sign", sign);
                            getPayResult(AppData.getPayJson());
                        }else {
                            sendStatisticsMessage(-1,5,null,getIntent().getStringExtra("icafe"));
                            showToast(jObject.getString("msg"));
                            httpHandler.sendEmptyMessage(520);
                        }
                        break;
                    case 129://购买权益卡
                        hideAlert();
                        LogUtil.i("AppTag","购买结果"+jObject.toString());
                        // Both code 1 and code 0 count as a successful purchase.
                        if(jObject.getInt("code")==1||jObject.getInt("code")==0){
                            httpHandler.sendEmptyMessage(511);
                            // A saved pay-info preference is cleared once the purchase succeeds,
                            // and it is written only when non-empty.
                            if(!TextUtils.isEmpty(PerferenceUtil.get(this,PerferenceUtil.KEY_PAY_INFO))){
                                PerferenceUtil.set(this, PerferenceUtil.KEY_PAY_INFO, "");
                            }
                            firstSendMessage(1,id,null,getIntent().getStringExtra("icafe"));
                            showToast("购买成功");
                        }else {
                            firstSendMessage(-1,id,null,getIntent().getStringExtra("icafe"));
                            httpHandler.sendEmptyMessage(512);
                            showToast("购买失败");
                        }
                        break;

                }
            } catch (JSONException e) {
                // A malformed reply in any case hides the alert, records statistics and shows a
                // toast with the request id and the exception message.
                e.printStackTrace();
                hideAlert();
                sendStatisticsMessage(-1,5,null,getIntent().getStringExtra("icafe"));
                Toast.makeText(BuyResultActivity.this, "处理数据出错("+"type:"+id+"):" + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        } else {
            // An unsuccessful reply shows the raw reply text together with the request id.
            hideAlert();
            sendStatisticsMessage(-1,5,null,getIntent().getStringExtra("icafe"));
            Toast.makeText(BuyResultActivity.this, "获取失败("+"type:"+id+"):" + json, Toast.LENGTH_SHORT).show();
        }
    }
    @Override
    public void onError(int id, Exception ex) {
        super.onError(id, ex);
        LogUtil.i("AppTag","支付错误type:"+id);
        // A signing error opens 520, which restarts from searchOrder because no sign exists yet. A
        // query error opens 521, which resends only the stored, already signed request. Other ids
        // get only the base handling.
        switch (id){
            case 116://获取签名
                firstSendMessage(-1,id,null,getIntent().getStringExtra("icafe"));
                httpHandler.sendEmptyMessage(520);
                break;
            case 117:
                firstSendMessage(-1,id,null,getIntent().getStringExtra("icafe"));
                httpHandler.sendEmptyMessage(521);
                break;
        }
    }



    /**
     * 显示弹窗
     * @param mes
     * @param listener
     */
    private void showDialog(String mes, DialogInterface.OnClickListener listener){
        // Builds a one-button message dialog that runs the given listener.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(mes);
        builder.setPositiveButton("我知道了", listener);
        builder.create().show();
    }
    /**
     * Only alipay_token_id from the pay_info JSON is used; it opens the payment screen for a
     * result under request code 0xff00. A malformed pay_info only prints the exception.
     */
    public void gotoPay(String json,String trade_no,String out_trade_No) {
        Intent intent = new Intent(this, GoToAliPayActivity.class);
        try {
            JSONObject item = new JSONObject(json);
            intent.putExtra("ali_url",item.getString("alipay_token_id"));
            startActivityForResult(intent,0xff00);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from the payment screen re-queries with the stored request, whatever
        // resultCode or data hold.
        switch (requestCode){
            case 0xff00:
                showAlert("正在获取支付结果");
                getPayResult(AppData.getPayJson());
                break;
        }
    }

    @Override
    public void dealDataInMainThread(int what) {
        super.dealDataInMainThread(what);
        switch (what){
            // 511 and 512 swap the result image and text, and toggle between the voucher button
            // and the pay-again button.
            case 511:
                down_title.setText("支付成功");
                buy_image.setBackgroundResource(R.drawable.buy_success);
                look_vocher.setVisibility(View.VISIBLE);
                continue_pay.setVisibility(View.GONE);
                break;
            case 512:
                down_title.setText("支付失败");
                buy_image.setBackgroundResource(R.drawable.buy_error);
                look_vocher.setVisibility(View.GONE);
                continue_pay.setVisibility(View.VISIBLE);
                break;
            case 513:
                down_title.setText("等待支付");
                buy_image.setBackgroundResource(R.drawable.buy_waitting);
                look_vocher.setVisibility(View.GONE);
                continue_pay.setVisibility(View.VISIBLE);
                // At payNumber 0 a waiting reply schedules 519 after 2000 ms, which raises the
                // count to 1 and re-queries. After the fifth re-query payNumber is 5, so the next
                // waiting reply shows the timeout dialog instead: five retries, about ten seconds
                // of delay.
                if(payNumber<5){
                    httpHandler.sendEmptyMessageDelayed(519,2000);
                }else{
                    hideAlert();
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage("获取支付结果超时，是否继续");
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.setPositiveButton("继续", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Continuing resets the count so that another five polls can run.
                            payNumber=0;
                            showAlert("正在获取支付结果");
                            getPayResult(AppData.getPayJson());
                        }
                    });
                    builder.create().show();
                }
                break;
            case 519:
                payNumber++;
                getPayResult(AppData.getPayJson());
                break;
            // 520 retries from searchOrder, rebuilding and re-signing the request with a fresh
            // timestamp.
            case 520:
                hideAlert();
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("获得支付结果失败，是否重试");
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.setPositiveButton("重试", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showAlert("正在获取支付结果");
                        searchOrder();
                    }
                });
                builder.create().show();
                break;
            // 521 retries only the trade query, reusing the stored signed request.
            case 521:
                hideAlert();
                AlertDialog.Builder buil = new AlertDialog.Builder(this);
                buil.setMessage("获取支付结果失败，是否重试");
                buil.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                buil.setPositiveButton("重试", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showAlert("正在获取支付结果");
                        getPayResult(AppData.getPayJson());
                    }
                });
                buil.create().show();
                break;
        }
    }
}
