/*
 * Shows a paged list of vouchers filtered by a four-way status tab. Every fetch calls
 * getVocherList with the first four characters of the chosen city code, the user id, the tab index
 * as state, the page index, the page size and an optional "salesn" extra. Responses arrive in
 * onFinish, which parses the rows with Gson and appends them to vocherModels, the same list the
 * adapter displays. It then posts handler messages that update the list or empty view (100) and
 * stop the refresh spinners (101 or 102). A tab change, pull-to-refresh or empty-view retry clears
 * the list and restarts at page 1, while load-more advances the page and appends. Tapping a row's
 * use button opens UseVocherctivity with that voucher as JSON.
 */
package com.sylania.ui.equityactivity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.google.gson.Gson;
import com.sylania.R;
import com.sylania.adapter.equity.VocherAdapter;
import com.sylania.data.AppData;
import com.sylania.data.model.equity.VocherConfig;
import com.sylania.data.model.equity.VocherModel;
import com.sylania.ui.BaseActivity;
import com.sylania.util.LogUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 优惠券列表
 */
public class VoucherActivity extends BaseActivity {
    CommonTabLayout commonTablayout;
    RecyclerView voucher_recyclerView;
    SmartRefreshLayout vocher_smart;
    VocherAdapter vocherAdapter;
    /**
     * The adapter is constructed with this list, so clearing or adding here changes what is shown
     * once the adapter is notified.
     */
    ArrayList<VocherModel> vocherModels;

    /**
     * Pages start at 1. Every reload sets this back to 1, and each load-more adds one.
     */
    int pageIndex=1;
    int pageSize=10;
    /**
     * Holds the selected tab position, 0 to 3, sent as the state argument of each list request.
     */
    int state=0;
    boolean isRefresh=true;

    /**
     * Messages from onFinish and onError are handled here, so all list and refresh-layout updates
     * run on this handler's looper thread.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 100:
                    // Code 100 is sent after rows are appended. An empty list after a response
                    // shows the empty view, whose click starts a fresh page-1 request.
                    if(vocherModels.size()==0){
                        showEmptyView(vocherAdapter, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showAlert("正在获取优惠券信息");
                                vocherModels.clear();
                                pageIndex=1;
                                if(!TextUtils.isEmpty(getIntent().getStringExtra("salesn"))){
                                    // substring(0,4) keeps the first four characters of the city
                                    // code, so "123456" becomes "1234". A code shorter than four
                                    // characters would throw.
                                    getVocherList(AppData.chooseCity.getCitycode().substring(0,4),AppData.getUserMessage().getMuid(),state,pageIndex,pageSize,getIntent().getStringExtra("salesn"));
                                } else {
                                    getVocherList(AppData.chooseCity.getCitycode().substring(0,4),AppData.getUserMessage().getMuid(),state,pageIndex,pageSize,"");
                                }
                            }
                        });
                    } else {
                        vocherAdapter.notifyDataSetChanged();
                    }

                    break;
                case 101:
                    // Code 101 stops both spinners and turns load-more off. It is used on the last
                    // page and on every failure.
                    vocher_smart.finishRefresh();
                    vocher_smart.finishLoadMoreWithNoMoreData();
                    break;
                case 102:
                    // Code 102 stops both spinners but keeps load-more available for the next
                    // page.
                    vocher_smart.finishRefresh();
                    vocher_smart.finishLoadMore();
                    break;
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voucher);
        // The list must exist before initView, because the adapter there wraps it.
        vocherModels=new ArrayList<>();
        initView();
        // When the "salesn" extra is non-empty, it is passed as the last argument. Otherwise an
        // empty string is sent.
        if(!TextUtils.isEmpty(getIntent().getStringExtra("salesn"))){
            getVocherList(AppData.chooseCity.getCitycode().substring(0,4),AppData.getUserMessage().getMuid(),state,pageIndex,pageSize,getIntent().getStringExtra("salesn"));
        } else {
            getVocherList(AppData.chooseCity.getCitycode().substring(0,4),AppData.getUserMessage().getMuid(),state,pageIndex,pageSize,"");
        }
    }

    private void initView() {
        findViewById(R.id.cancleBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView)findViewById(R.id.toobar_title)).setText("优惠券");
        commonTablayout = findViewById(R.id.commonTablayout);
        final ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();
        // The order of these titles sets the state value sent: 0 all, 1 used, 2 unused, 3 expired.
        String[] mTitles={"全部","已使用","未使用","已过期"};
        for(String title:mTitles){
            mTabEntities.add(new CustomTabEntity() {
                @Override
                public String getTabTitle() {
                    // Each anonymous entry captures its own loop variable, so every tab keeps its
                    // own title.
                    return title;
                }

                @Override
                public int getTabSelectedIcon() {
                    // Icon resource 0 is returned for both states.
                    return 0;
                }

                @Override
                public int getTabUnselectedIcon() {
                    return 0;
                }
            });
        }
        commonTablayout.setTabData(mTabEntities);
        commonTablayout.setCurrentTab(0);
        commonTablayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                showAlert("正在获取优惠券信息");
                state=position;
                vocherModels.clear();
                // The adapter is notified right after clearing, so the previous tab's rows
                // disappear before the new response arrives.
                vocherAdapter.notifyDataSetChanged();
                pageIndex=1;
                if(!TextUtils.isEmpty(getIntent().getStringExtra("salesn"))){
                    getVocherList(AppData.chooseCity.getCitycode().substring(0,4),AppData.getUserMessage().getMuid(),state,pageIndex,pageSize,getIntent().getStringExtra("salesn"));
                } else {
                    getVocherList(AppData.chooseCity.getCitycode().substring(0,4),AppData.getUserMessage().getMuid(),state,pageIndex,pageSize,"");
                }
                LogUtil.i("DemoTag","选中"+position);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });

        //优惠券列表
        voucher_recyclerView=findViewById(R.id.voucher_recyclerView);
        vocher_smart=findViewById(R.id.voucher_smartRefreshLayout);
        vocher_smart.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                showAlert("正在获取优惠券信息");
                vocherModels.clear();
                vocherAdapter.notifyDataSetChanged();
                pageIndex=1;
                if(!TextUtils.isEmpty(getIntent().getStringExtra("salesn"))){
                    getVocherList(AppData.chooseCity.getCitycode().substring(0,4),AppData.getUserMessage().getMuid(),state,pageIndex,pageSize,getIntent().getStringExtra("salesn"));
                } else {
                    getVocherList(AppData.chooseCity.getCitycode().substring(0,4),AppData.getUserMessage().getMuid(),state,pageIndex,pageSize,"");
                }
            }
        });
        vocher_smart.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                showAlert("正在获取优惠券信息");
                // Load-more does not clear the list, so the next page's rows are appended after
                // the existing ones.
                isRefresh=false;
                pageIndex=pageIndex+1;
                if(!TextUtils.isEmpty(getIntent().getStringExtra("salesn"))){
                    getVocherList(AppData.chooseCity.getCitycode().substring(0,4),AppData.getUserMessage().getMuid(),state,pageIndex,pageSize,getIntent().getStringExtra("salesn"));
                } else {
                    getVocherList(AppData.chooseCity.getCitycode().substring(0,4),AppData.getUserMessage().getMuid(),state,pageIndex,pageSize,"");
                }
            }
        });
        // The adapter is created before onCreate issues its first request, so the handler and
        // listeners can rely on it.
        vocherAdapter=new VocherAdapter(R.layout.voucher_item,vocherModels);
        voucher_recyclerView.setAdapter(vocherAdapter);
        LinearLayoutManager LayoutManager = new LinearLayoutManager(this);
        LayoutManager.setOrientation(RecyclerView.VERTICAL);
        voucher_recyclerView.setLayoutManager(LayoutManager);
        // Only views registered here trigger onItemChildClick, so the use button must be added for
        // the click below to fire.
        vocherAdapter.addChildClickViewIds(R.id.use_text);
        vocherAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                if(view.getId()==R.id.use_text){
                    // The adapter position indexes the shared list directly.
                    VocherModel model=vocherModels.get(position);
                    Intent i=new Intent(VoucherActivity.this, UseVocherctivity.class);
                    // The voucher is serialized with Gson under "vocherModel", the key
                    // UseVocherctivity reads and parses back.
                    i.putExtra("vocherModel",new Gson().toJson(model));
                    startActivity(i);
                }
            }
        });
    }

    /**
     * Fills the list with ten fixed sample vouchers, each with a random state, and then refreshes
     * the adapter.
     */
    private void initData() {
        for (int i=0;i<10;i++){
            // nextInt(3) returns 0 to 2, so adding 1 gives a state of 1 to 3.
            int state=new Random().nextInt(3)+1;//1,2,3
            VocherModel model=new VocherModel("测试网吧","水吧免费券","No:1234567SDFGTWSDF","2021年01月01日","2021年01月06日",state,"2021年01月01日-2021年01月06日有效");
            vocherModels.add(model);
        }
        vocherAdapter.notifyDataSetChanged();
    }

    @Override
    public void onFinish(String response, int type, boolean isSuccess) {
        if(isSuccess){
            LogUtil.i("DemoTag","返回数据"+response);
            try {
                JSONObject jsonObject = new JSONObject(response);
                Gson gson=new Gson();
                switch (type){
                    // Only response type 131 is handled. Any other type is only logged, and its
                    // alert is not hidden here.
                    case 131:
                        hideAlert();
                        // A code other than 1 is treated as a failure, and the server's "msg"
                        // field is shown as a toast.
                        if(jsonObject.getInt("code")==1){
                            JSONArray rowsArray = jsonObject.getJSONObject("data").getJSONArray("rows");
                            // A short page marks the end of the data. With pageSize 10, a response
                            // of 7 rows sends 101 and turns load-more off, while 10 rows send 102.
                            // If the last page holds exactly 10 rows, the next load-more returns 0
                            // rows and then sends 101.
                            if(rowsArray.length()<pageSize){
                                handler.sendEmptyMessage(101);
                            } else {
                                handler.sendEmptyMessage(102);
                            }
                            for (int i=0;i<rowsArray.length();i++){
                                JSONObject jsonObject1 = rowsArray.getJSONObject(i);
                                VocherModel model = gson.fromJson(jsonObject1.toString(), VocherModel.class);
                                // The nested "config" value is read as a string and parsed
                                // separately with Gson into the model's config object.
                                if(jsonObject1.has("config")){
                                    model.setVocherConfig(gson.fromJson(jsonObject1.getString("config"),VocherConfig.class));
                                }
                                vocherModels.add(model);
                            }
                            // Sent after all rows are appended, so the handler sees the complete
                            // list when it decides between the empty view and a refresh.
                            handler.sendEmptyMessage(100);
                        } else {
                            handler.sendEmptyMessage(101);
                            showToast(jsonObject.getString("msg"));
                        }
                        break;
                }
            } catch (JSONException e){
                e.printStackTrace();
                // A malformed response or a missing field stops the spinners, hides the alert, and
                // shows the JSON error with its type.
                handler.sendEmptyMessage(101);
                hideAlert();
                Toast.makeText(VoucherActivity.this, "处理数据出错(type:" + type + "):" + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        } else {
            // On a transport failure, the raw response text is shown as the error message.
            handler.sendEmptyMessage(101);
            hideAlert();
            Toast.makeText(VoucherActivity.this, "获取失败(type:" + type + "):" +response, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onError(int id, Exception ex) {
        super.onError(id, ex);
        // Runs after the base class handling and stops both spinners, so the refresh layout does
        // not stay in its loading state.
        handler.sendEmptyMessage(101);
    }
}
