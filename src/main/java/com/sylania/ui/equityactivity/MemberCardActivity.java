/*
 * Lists the user's equity cards in a pull-to-refresh list. getMemberCard shows a progress alert
 * and requests cards for the chosen city and user. The type 130 branch of onFinish appends each
 * parsed card to allEquityCardModels, the list equityCardAdapter wraps, then posts message 100 so
 * handler ends the refresh, hides the alert and redraws. A pull clears the list and repeats the
 * request, and every failure path, including onError, calls finishRefresh so the refresh indicator
 * stops.
 */
package com.sylania.ui.equityactivity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.sylania.R;
import com.sylania.adapter.equity.EquityCardAdapter;
import com.sylania.data.AppData;
import com.sylania.data.model.equity.AllEquityCardModel;
import com.sylania.ui.BaseActivity;
import com.sylania.util.LogUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberCardActivity extends BaseActivity {

    RecyclerView member_card_recyclerView;
    EquityCardAdapter equityCardAdapter;

    /**
     * Owned by this activity and shared by reference with equityCardAdapter; it is only added to
     * in the 130 branch and cleared on pull.
     */
    ArrayList<AllEquityCardModel> allEquityCardModels;

    SmartRefreshLayout member_card_smartRefreshLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_card);
        allEquityCardModels=new ArrayList<>();
        getMemberCard();
        initView();
    }

    private void initView(){
        ImageView cancleBtn1=findViewById(R.id.cancleBtn);
        cancleBtn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        TextView toobar_title=findViewById(R.id.toobar_title);
        toobar_title.setText("卡包");

        member_card_smartRefreshLayout=findViewById(R.id.member_card_smartRefreshLayout);
        member_card_smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Clearing and notifying before the new request keeps the adapter in step with the
                // now-empty list while loading, so old cards are not shown twice once the new
                // results are appended.
                allEquityCardModels.clear();
                equityCardAdapter.notifyDataSetChanged();
                getMemberCard();
            }
        });

        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        member_card_recyclerView=findViewById(R.id.member_card_recyclerView);
        member_card_recyclerView.setLayoutManager(linearLayoutManager);
        equityCardAdapter=new EquityCardAdapter(allEquityCardModels,this);
        member_card_recyclerView.setAdapter(equityCardAdapter);


    }
    /**
     * Built on the main thread during field setup, so handleMessage runs on that thread; only
     * what==100 is handled.
     */
    private Handler handler=new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100:
                    member_card_smartRefreshLayout.finishRefresh();
                    hideAlert();
                    equityCardAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };


    private void getMemberCard(){
        showAlert("正在获取权益卡信息");
        // Only the first four characters of the chosen city code are sent, so "440300" gives
        // "4403". A code shorter than four characters makes substring throw
        // StringIndexOutOfBoundsException.
        memberEquityCard(AppData.chooseCity.getCitycode().substring(0,4),AppData.getUserMessage().getMuid());
    }



    @Override
    public void onFinish(final String response, int type, boolean isSuccess) {
        if (isSuccess) {
            LogUtil.i("ExampleApp", "返回数据" + response);
            try {
                JSONObject jsonObject = new JSONObject(response);//对数据进行再次处理
                Gson gson=new Gson();
                switch (type) {
                    case 130:
                        hideAlert();
                        // The alert is hidden before the code check, so the failure branch only
                        // needs to end the refresh and show the server msg.
                        if (jsonObject.getInt("code") == 1) {

                            JSONArray jsonArray=jsonObject.getJSONArray("data");
                            for(int i=0;i<jsonArray.length();i++){
                                JSONObject jsonObject1=jsonArray.getJSONObject(i);
                                AllEquityCardModel allEquityCardModel=gson.fromJson(jsonObject1.toString(),AllEquityCardModel.class);
                                allEquityCardModels.add(allEquityCardModel);
                            }
                            handler.sendEmptyMessage(100);
                        } else {
                            member_card_smartRefreshLayout.finishRefresh();
                            showToast(jsonObject.getString("msg"));
                        }
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                member_card_smartRefreshLayout.finishRefresh();
                hideAlert();
                Toast.makeText(this, "处理数据出错(type:"+type+"):"+e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        } else {
            member_card_smartRefreshLayout.finishRefresh();
            hideAlert();
            Toast.makeText(this, "获取失败(type:"+type+"):"+response, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onError(int id, Exception ex) {
        // Base error handling runs first, then the refresh indicator is stopped so a failed pull
        // does not keep spinning.
        super.onError(id, ex);
        member_card_smartRefreshLayout.finishRefresh();
    }
}
