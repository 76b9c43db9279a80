/*
 * Shows a booking summary taken from intent extras and, on submit, first asks a remote timestamp
 * service for the current time (request id 39). It then checks the chosen start time against that
 * time, builds the order JSON, AES-encrypts it with BYTE_KEY2/BYTE_IV2 and hands it to sendOrder.
 * Replies come back through the BaseActivity callbacks onFinish and onError, which branch on the
 * request id; the order reply is handled under id 22. On an accepted order the decrypted reply
 * supplies rsid, and OrderDetailActivity is opened with the booking extras. The live screen is
 * exposed through the static instance field, which onDestroy clears.
 */
package com.sylania.ui.seatactivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sylania.R;
import com.sylania.data.model.booking.ComputerModel;
import com.sylania.data.model.booking.SceneModel;
import com.sylania.ui.BaseActivity;
import com.sylania.util.AesUtils;
import com.sylania.util.HttpUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SeatsDetailActivity extends BaseActivity {
    /**
     * Set in onCreate and cleared in onDestroy only when it still points at the activity being
     * destroyed.
     */
    public static Activity instance = null;
    Button submit;
    TextView time_text,long_text,type_text,number_text,all_money_text;
    /**
     * Server time in milliseconds from the timestamp reply; 0 means no usable time, and the order
     * is refused while it is 0.
     */
    long  bjTime=0;
    /**
     * Copied only when the extra is non-empty; the order code reads the "icafe" extra directly
     * rather than this field.
     */
    String icafe;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seats_detail);
        init();
        instance=this;
        if(!TextUtils.isEmpty(getIntent().getStringExtra("icafe"))){
            icafe=getIntent().getStringExtra("icafe");
        }
    }
    /**
     * Fills the summary views straight from the string extras and wires both buttons. Submit does
     * not send the order itself: it shows a progress alert and starts the time check, and the
     * reply to that check drives the rest of the flow.
     */
    public void init(){
        ImageView imageView = findViewById(R.id.cancleBtn);
        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        TextView textView = findViewById(R.id.toobar_title);
        textView.setText("提交订单");
        Log.e("开始时间",getIntent().getStringExtra("btm"));
        Intent intent=getIntent();
        type_text = findViewById(R.id.type_text);
        type_text.setText(intent.getStringExtra("type"));
        number_text = findViewById(R.id.number_text);
        number_text.setText(intent.getStringExtra("number"));
        time_text = findViewById(R.id.time_text);
        time_text.setText(intent.getStringExtra("time"));
        long_text = findViewById(R.id.long_text);
        long_text.setText(intent.getStringExtra("longTime"));
        all_money_text = findViewById(R.id.all_money);
        all_money_text.setText(intent.getStringExtra("allMoney"));
        submit = findViewById(R.id.submit);
        submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                showAlert("正在验证时间");
                getBJtime();
            }
        });
    }
    /**
     * Branches on the request id: 22 is the order reply and 39 the timestamp reply. Any
     * unsuccessful request hides the alert and shows a generic failure toast instead.
     */
    public void onFinish(String result, int requestId, boolean isSuccess) {
        super.onFinish(result, requestId, isSuccess);
        if (isSuccess) {
            if (requestId == 22) {
                Log.e("下单结果", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    // Only code 1 counts as accepted. Its data field is AES-encrypted with the
                    // same key and IV used for the request and must decrypt to JSON holding rsid.
                    // Any other code shows the server's msg.
                    if (code == 1) {
                        Toast.makeText(SeatsDetailActivity.this, "下单成功", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(SeatsDetailActivity.this, OrderDetailActivity.class);
                        String data = jsonObject.getString("data");
                        data=AesUtils.aes_decryption_byte(data, BYTE_KEY2, BYTE_IV2);
                        JSONObject jsonObject_data_data = new JSONObject(data);
                        // The detail screen gets a first page (index 1, size 5), the booking
                        // window btm to etm and the new rsid, plus the original icafe, cert,
                        // seats_text and code extras.
                        intent.putExtra("pagesize", "5");
                        intent.putExtra("pageindex", "1");
                        intent.putExtra("tmbegin", getIntent().getStringExtra("btm"));
                        intent.putExtra("tmend", getIntent().getStringExtra("etm"));
                        intent.putExtra("rsid", jsonObject_data_data.getString("rsid"));
                        intent.putExtra("icafe", getIntent().getStringExtra("icafe"));
                        intent.putExtra("cert", getIntent().getStringExtra("cert"));
                        intent.putExtra("seats_text", getIntent().getStringExtra("seats_text"));
                        intent.putExtra("code", getIntent().getIntExtra("code", 0));
                        intent.putExtra("form", "netbar");
                        // The outcome is reported with the icafe id: 1 here, -1 on the rejected
                        // and unparsable paths.
                        firstSendMessage(1, requestId, null, getIntent().getStringExtra("icafe"));
                        startActivity(intent);
                        // Finishing removes this summary from the back stack, so going back from
                        // the order detail does not return to an already submitted order.
                        finish();

                    } else {
                        firstSendMessage(-1, requestId, null, getIntent().getStringExtra("icafe"));
                        Toast.makeText(SeatsDetailActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();

                    }
                } catch (JSONException e) {
                    firstSendMessage(-1, requestId, null,  getIntent().getStringExtra("icafe"));
                    hideAlert();
                    Toast.makeText(SeatsDetailActivity.this, "下单结果数据解析异常" + e.getMessage(), Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
            // The alert is hidden first because every path below either returns with a toast or
            // goes on to sendOrder.
            if (requestId == 39) {
                hideAlert();
                try {
                    JSONObject jsonObject=new JSONObject(result);
                    JSONObject jsonObjectData=jsonObject.getJSONObject("data");
                    // data.t is read as a millisecond epoch string so that it can be compared with
                    // startTime, which dateToStamp also gives in milliseconds.
                    bjTime=Long.parseLong(jsonObjectData.getString("t"));
                    Intent intent=getIntent();
                    JSONObject jsonObjectParams = new JSONObject();
                    // btm must match "yyyy-MM-dd HH:mm:ss" and is read in the device's default
                    // time zone; any other format raises the ParseException caught below.
                    long startTime=Long.parseLong(dateToStamp(intent.getStringExtra("btm")));
                    Log.e("所选时间",startTime+"");
                    Log.e("北京时间",bjTime+"");
                    // The code extra picks the order shape: 2 sends scene orders with rtype 11, 1
                    // sends per-computer orders with rtype 12, and any other value sends no
                    // scene_orders.
                    int netbarStyle=intent.getIntExtra("code",0);
                    if(bjTime==0){
                        Toast.makeText(SeatsDetailActivity.this,"时间效验失败，请检查网络",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // the chosen start time may lag the server time by at most 30 seconds
                    if((bjTime-startTime)>30000){
                        // Example: a server time of 10:00:45 against a start of 10:00:00 gives
                        // 45000 ms, which is over the limit, so no order is sent. A start in the
                        // future gives a negative gap and passes. The message depends on code: 2
                        // asks for a new start time, and other values call the machine data stale.
                        if(netbarStyle==2){
                            Toast.makeText(SeatsDetailActivity.this,"所选开始时间无效，所选时间必须大于当前时间,请返回重新选择开始时间",Toast.LENGTH_SHORT).show();
                        }else{
                            Toast.makeText(SeatsDetailActivity.this,"在该界面停留时间太长，机器信息已经失效，请返回刷新机器信息",Toast.LENGTH_SHORT).show();
                        }
                        return;
                    }
                    // Int extras fall back to 0 when absent; string extras are stored as they
                    // come.
                    jsonObjectParams.put("icafe",intent.getStringExtra("icafe"));
                    jsonObjectParams.put("tmlen",intent.getIntExtra("tmlen",0));
                    jsonObjectParams.put("grade",intent.getIntExtra("member",0));
                    jsonObjectParams.put("ctype","111");
                    jsonObjectParams.put("name",intent.getStringExtra("name"));
                    jsonObjectParams.put("tel",intent.getStringExtra("tel"));
                    jsonObjectParams.put("pjt", intent.getIntExtra("pjt", 0));
                    jsonObjectParams.put("btm", intent.getStringExtra("btm"));
                    // This default rtype is replaced by 12 in the computer branch, since put on an
                    // existing key overwrites it.
                    jsonObjectParams.put("rtype", 11);
                    jsonObjectParams.put("cert", intent.getStringExtra("cert"));
                    jsonObjectParams.put("icafe_name", getIntent().getStringExtra("icafe_name"));
                    JSONArray jsonArrayOrders=new JSONArray();
                    if (netbarStyle==2){
                        // An unchecked cast: scene_orders must hold a serializable List of
                        // SceneModel when code is 2 and of ComputerModel when code is 1, and it
                        // must be present, because the loop dereferences it.
                        List<SceneModel> sceneModels = (List<SceneModel>) intent.getSerializableExtra("scene_orders");
                        for (SceneModel scenes : sceneModels) {
                            JSONObject jsonObjectOrders=new JSONObject();
                            jsonObjectOrders.put("scene_type", scenes.getScene_type());
                            jsonObjectOrders.put("area",scenes.getArea());
                            jsonArrayOrders.put(jsonObjectOrders);

                        }
                        jsonObjectParams.put("scene_orders",jsonArrayOrders);
                    } else if (netbarStyle==1){
                        List<ComputerModel> computerModels = (List<ComputerModel>) intent.getSerializableExtra("scene_orders");
                        for (ComputerModel computers : computerModels) {
                            JSONObject jsonObjectOrders=new JSONObject();
                            // Every computer entry is sent with the fixed scene_type "4" plus its
                            // area, seat number and scene_id.
                            jsonObjectOrders.put("scene_type","4");
                            jsonObjectOrders.put("area",computers.getArea());
                            jsonObjectOrders.put("seat", computers.getNumber());
                            jsonObjectOrders.put("scene_id",computers.getScene_id());
                            jsonArrayOrders.put(jsonObjectOrders);
                        }
                        jsonObjectParams.put("rtype",12);
                        jsonObjectParams.put("scene_orders",jsonArrayOrders);
                    }
                    // Only the seats are logged: the rest holds the user's name, phone and cert.
                    Log.e("下单参数",jsonArrayOrders.toString());
                    String orderJson = jsonObjectParams.toString();

                    // It uses the same key and IV that decrypt the data field of the order reply.
                    String encryptedOrder = AesUtils.aes_encryption_byte(orderJson, BYTE_KEY2, BYTE_IV2);
                    sendOrder(encryptedOrder);


                } catch (JSONException e) {
                    // The alert is already hidden; no order is sent, and the user is told why.
                    Toast.makeText(SeatsDetailActivity.this,"时间效验结果解析异常"+e.getMessage(),Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }catch (ParseException e){
                    Toast.makeText(SeatsDetailActivity.this,"开始时间格式有误，请返回重新选择",Toast.LENGTH_SHORT).show();
                    e.printStackTrace();

                }
            }
        }
        else {
            hideAlert();
            Toast.makeText(SeatsDetailActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only the alert is dismissed here; everything else is left to the base class.
     */
    public void onError(int what, Exception exception) {
        super.onError(what, exception);
        hideAlert();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // instance is static; cleared so the finished screen is not kept alive.
        if(instance==this){
            instance=null;
        }
    }
    /**
     * Sends a GET tagged with request id 39 and this activity as the callback target, so the reply
     * arrives in onFinish. A failure while building or sending the request is shown as a toast.
     */
    public void getBJtime(){

            try {
                HttpUtil command = new HttpUtil("get", "http://api.m.taobao.com/rest/api3.do?api=mtop.common.getTimestamp",
                        39, null, SeatsDetailActivity.this);
                command.sendCommand();
            } catch (Exception e) {
                Toast.makeText(SeatsDetailActivity.this, "getBJtime error:" + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
    }
    /**
     * Returns epoch milliseconds as a decimal string. A new SimpleDateFormat is built on each call
     * because the class is not thread-safe to share.
     */
    public  String dateToStamp(String s) throws ParseException {
        String res;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = simpleDateFormat.parse(s);
        long ts = date.getTime();
        res = String.valueOf(ts);
        return res;
    }
    /**
     * Formats epoch milliseconds with the same pattern and default time zone that dateToStamp
     * parses.
     */
    public  String stampToDate(long timestamp) {
        String res;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date(timestamp);
        res = simpleDateFormat.format(date);
        return res;
    }
}
