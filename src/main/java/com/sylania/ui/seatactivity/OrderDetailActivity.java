/*
 * Shows one order's details and keeps them fresh while the screen is open. onCreate builds the
 * query from the Intent's icafe, cert and rsid extras, encrypts it with BYTE_KEY2/BYTE_IV2 and
 * sends it through getOneOrderDetail. When onFinish gets result code 23, it decrypts the reply and
 * stores its fields in the String fields. It then posts message 44, which dealDataInMainThread
 * uses to copy those fields into the views, and posts message 45 ten seconds later, which sends
 * the same query again. As long as replies keep arriving with rows, the page re-queries every ten
 * seconds until onDestroy clears the handler.
 */
package com.sylania.ui.seatactivity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sylania.R;
import com.sylania.ui.BaseActivity;
import com.sylania.util.AesUtils;
import com.sylania.util.AmountUtil;
import com.sylania.view.PressImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单详情
 */
public class OrderDetailActivity extends BaseActivity {
    /**
     * Display fields for the order; they are filled in only by the message-44 branch of
     * dealDataInMainThread.
     */
    TextView rsid_text, icafe_text, seats_text, money_text,
            begin_text, end_text, state_text, payType_text, jihuoText;
    PressImageView reloadImage;
    ImageView showError;//查看错误详情
    /**
     * Values parsed from the latest reply. They start empty, so the error-detail request sends an
     * empty icafe until the first parse succeeds.
     */
    String rsid = "", icafe = "", seatNumber = "", money = "", payType = "", state = "",
            beginTime = "", endTime = "", vcode = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        // Closes the page; onDestroy then drops any queued refresh.
        ImageView cancleBtn = findViewById(R.id.cancleBtn);
        cancleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tv_title = findViewById(R.id.toobar_title);
        tv_title.setText("订单详情");
        reloadImage = findViewById(R.id.reloadImage);
        reloadImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Triggers an immediate re-query through the same message-45 path that the timed
                // refresh uses.
                showAlert("正在查询订单状态");
                httpHandler.sendEmptyMessage(45);
            }
        });
        // The spinner stays up until onFinish or the message-44 branch calls hideAlert.
        showAlert("正在查询订单状态");
        rsid_text = findViewById(R.id.rsid_text);
        icafe_text = findViewById(R.id.icafe_text);
        seats_text = findViewById(R.id.seat_text);
        money_text = findViewById(R.id.money_text);
        payType_text = findViewById(R.id.payType_text);
        state_text = findViewById(R.id.state_text);
        begin_text = findViewById(R.id.begintime2);
        end_text = findViewById(R.id.endtime2);
        jihuoText = findViewById(R.id.jihuo_text);
        showError = findViewById(R.id.showErrorMsg);
        showError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//获取错误信息详情
                JSONObject json = new JSONObject();
                try {
                    json.put("icafe", icafe);
                    json.put("rsid", rsid);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.e("请求错误信息参数:", json.toString());
                showAlert("获取错误详情信息");
                getErrorDetail(AesUtils.aes_encryption_byte(json.toString(), BYTE_KEY2, BYTE_IV2));
            }
        });
        Intent intent = getIntent();
        // The intent's rsid is used here for logging only; every query reads the extra again, and
        // the field is later overwritten from the reply.
        rsid = intent.getStringExtra("rsid");
        Log.e("rsidrsid", rsid);
        //关闭上个activity
        if (SeatsTypeActivity.instance != null) {
            SeatsTypeActivity.instance.finish();
        }
        if (SelectTypeActivity.instance != null) {
            SelectTypeActivity.instance.finish();
        }
        if (BSPhotoActivity.instance != null) {
            BSPhotoActivity.instance.finish();
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("icafe", intent.getStringExtra("icafe"));
            jsonObject.put("cert", intent.getStringExtra("cert"));
            jsonObject.put("rsid", intent.getStringExtra("rsid"));
            // With code 1, the caller's seat text is shown before the reply arrives; the
            // message-44 branch replaces it once data is parsed.
            if (intent.getIntExtra("code", 0) == 1) {
                seats_text.setText(intent.getStringExtra("seats_text"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("查询订单参数", jsonObject.toString());
        getOneOrderDetail(AesUtils.aes_encryption_byte(jsonObject.toString(), BYTE_KEY2, BYTE_IV2));
    }

    @Override
    public void onFinish(String result, int what, boolean isSuccess) {
        super.onFinish(result, what, isSuccess);
        if (what == 23) {//订单详情
            try {
                JSONObject response = new JSONObject(result);
                // The reply's "data" string is decrypted with the same key and IV that encrypted
                // the request, then parsed as JSON.
                JSONObject json = new JSONObject(AesUtils.aes_decryption_byte(response.getString("data"), BYTE_KEY2, BYTE_IV2));
                hideAlert();
                Log.e("查询订单结果x", json.toString());
                JSONArray jsonArray = json.getJSONArray("rows");
                // Only the first row is used. An empty array shows a toast and schedules no
                // refresh, so polling stops.
                if (jsonArray.length() > 0) {
                    JSONObject jsonDetail = jsonArray.getJSONObject(0);
                    rsid = jsonDetail.getString("rsid");
                    // icafe comes from the Intent, not from the reply.
                    icafe = getIntent().getStringExtra("icafe");
                    beginTime = jsonDetail.getString("btm");

                    // endtm is optional; if it is missing, endTime keeps its previous value.
                    if (jsonDetail.has("endtm")) {
                        endTime = jsonDetail.getString("endtm");
                    }
                    // Each amount is an integer passed through AmountUtil.changeF2Y, with the unit
                    // suffix appended.
                    payType = AmountUtil.changeF2Y(jsonDetail.getInt("pjt")) + "元";
                    money = AmountUtil.changeF2Y(jsonDetail.getInt("general")) + "元";
                    vcode = jsonDetail.getString("vcode");

                    // Maps the numeric status to a label. A status not listed here leaves state
                    // unchanged from the last parse.
                    if (jsonDetail.getInt("status") == 0) {
                        state = "已下单";
                    } else if (jsonDetail.getInt("status") == 1) {
                        state = "已接单";
                    } else if (jsonDetail.getInt("status") == 2) {
                        state = "已被拒绝";
                    } else if (jsonDetail.getInt("status") == 3) {
                        state = "接单超时";
                    } else if (jsonDetail.getInt("status") == 4) {
                        state = "已结算";
                    } else if (jsonDetail.getInt("status") == 5) {
                        state = "已完成";
                    } else if (jsonDetail.getInt("status") == 99) {
                        state = "下单失败";
                    } else if (jsonDetail.getInt("status") == 6) {
                        state = "等待接单";
                    }
                    JSONArray arrayData = jsonDetail.getJSONArray("rmachine_orders");
                    // Reset before concatenating, so each refresh rebuilds the list. For example,
                    // seats A1 and A2 give "A1;A2;", with a trailing separator.
                    seatNumber = "";
                    for (int i = 0; i < arrayData.length(); i++) {
                        JSONObject object = arrayData.getJSONObject(i);
                        seatNumber += object.getString("seat") + ";";
                    }
                    // Message 44 updates the views, and the delayed message 45 re-runs this query
                    // in ten seconds, which keeps the refresh loop going.
                    httpHandler.sendEmptyMessage(44);
                    httpHandler.sendEmptyMessageDelayed(45, 10000);
                } else {
                    Toast.makeText(this, "查询无果", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                hideAlert();
                Toast.makeText(this, "解析订单数据异常" + e.getMessage(), Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
        }
        // The error-detail reply is read as plain JSON without decryption, and its "msg" is shown.
        if (what == 40) {//获取错误详情信息
            hideAlert();
            try {
                JSONObject json = new JSONObject(result);
                Toast.makeText(this, json.getString("msg"), Toast.LENGTH_LONG).show();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes queued messages, including the pending delayed re-query, so nothing is sent or
        // updated after the page is gone.
        httpHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void dealDataInMainThread(int what) {
        super.dealDataInMainThread(what);
        if (what == 44) {
            hideAlert();
            rsid_text.setText(rsid);
            icafe_text.setText(icafe);
            int code = getIntent().getIntExtra("code", 0);
            if (code == 2) {
                seats_text.setText(seatNumber);
            }
            seats_text.setText(seatNumber);
            money_text.setText(money);
            state_text.setText(state);
            begin_text.setText(beginTime);
            end_text.setText(endTime);
            payType_text.setText(payType);

            // Shows the vcode from the reply.
            jihuoText.setText(vcode);
            // Only status 99 makes the error-detail icon visible and colours the state red.
            // Nothing in this page hides the icon again.
            if (state.equals("下单失败")) {
                showError.setVisibility(View.VISIBLE);
                state_text.setTextColor(getResources().getColor(R.color.red_d));
            }
        }
        if (what == 45) {//等待10秒独到该页面需要刷新UI
            // Rebuilds the query from the Intent extras rather than from parsed fields, so every
            // refresh asks for the same order.
            JSONObject jsonObject = new JSONObject();
            try {
                Intent intent = getIntent();
                jsonObject.put("icafe", intent.getStringExtra("icafe"));
                jsonObject.put("cert", intent.getStringExtra("cert"));
                jsonObject.put("rsid", intent.getStringExtra("rsid"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            getOneOrderDetail(AesUtils.aes_encryption_byte(jsonObject.toString(), BYTE_KEY2, BYTE_IV2));
        }
    }
}
