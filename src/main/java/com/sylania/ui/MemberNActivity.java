/*
 * Lists member netbars page by page behind a SmartRefreshLayout. Pulling down resets pageIndex to
 * 1 and pulling up advances it by one. Both gestures call loadData, which encrypts the cert, city
 * code, type and page into a request passed to searchNetbarM. onFinish handles the reply for
 * request code 107 by decrypting its data field with the same second key pair and logging it. Both
 * onFinish and onError end the header and footer animations so that neither stays spinning.
 */
package com.sylania.ui;

import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;
import android.widget.Toast;

import com.sylania.R;
import com.sylania.data.AppData;
import com.sylania.util.AesUtils;
import com.sylania.util.LogUtil;
import com.scwang.smartrefresh.header.WaveSwipeHeader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.footer.BallPulseFooter;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberNActivity extends BaseActivity {

    SmartRefreshLayout smartRefreshLayout;
    ListView netbarList;

    /**
     * Page numbers start at 1; a refresh resets the value and each load-more adds one before the
     * request is sent.
     */
    int pageIndex = 1;

    boolean isRefresh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_n);

        netbarList = findViewById(R.id.netbar_member_list);
        smartRefreshLayout = findViewById(R.id.SmartRefreshLayout);
        smartRefreshLayout.setEnableLoadMore(true);
        smartRefreshLayout.setRefreshHeader(new WaveSwipeHeader(this));
        smartRefreshLayout.setRefreshFooter(new BallPulseFooter(this).setSpinnerStyle(SpinnerStyle.Scale));
        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                Log.e("正在","刷新");
                pageIndex = 1;
                isRefresh = true;
                loadData();
            }
        });
        smartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                Log.e("正在","加载");
                pageIndex+=1;
                isRefresh = false;
                loadData();
            }
        });
    }

    public void loadData(){

        JSONObject jsonObject = new JSONObject();
        try {
            // AppData.userMessage and AppData.chooseCity must already be set; if either is null a
            // NullPointerException is thrown, which the JSONException catch does not stop.
            jsonObject.put("cert", AppData.userMessage.getCert());
            jsonObject.put("citycode", AppData.chooseCity.getCitycode());
            jsonObject.put("type","3");
            jsonObject.put("pageindex", pageIndex);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("查询订单参数",jsonObject.toString());
        // The request body is the JSON text encrypted with BYTE_KEY2 and BYTE_IV2, the same pair
        // onFinish uses to decrypt the reply.
        String params = AesUtils.aes_encryption_byte(jsonObject.toString(),BYTE_KEY2,BYTE_IV2);
        searchNetbarM(params);


    }


    @Override
    public void onFinish(String content, int requestCode, boolean isSuccess) {
        // Both indicators are finished on every reply, because the same callback serves both
        // refresh and load-more.
        smartRefreshLayout.finishRefresh();
        smartRefreshLayout.finishLoadMore();
        if (isSuccess) {
            try {
                JSONObject back_json = new JSONObject(content);
                //获取返回网吧列表
                if (requestCode == 107) {
                    hideAlert();
                    // Success here is code 1. The decrypted list is only logged; this method does
                    // not fill the ListView.
                    if(back_json.getInt("code")==1){
                        JSONObject netbarM_json = new JSONObject(AesUtils.aes_decryption_byte(back_json.getString("data"), BYTE_KEY2, BYTE_IV2));
                        LogUtil.e("获取会员网吧列表结果",netbarM_json.toString());
                    }else {
                        showToast(back_json.getString("msg"));
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
                hideAlert();
                Toast.makeText(this, "处理数据出错(type:" + requestCode + "):" + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        } else {
            hideAlert();
            Toast.makeText(this, "获取失败(type:" + requestCode + "):" + content, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onError(int requestCode, Exception e) {
        // Stops both animations after a request error as well, so the header or footer does not
        // keep spinning.
        super.onError(requestCode, e);
        smartRefreshLayout.finishRefresh();
        smartRefreshLayout.finishLoadMore();
    }
}
