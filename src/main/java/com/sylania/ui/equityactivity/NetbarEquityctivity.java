/*
 * Shows the promotional activities of one netbar and opens EquityCardActivity for the tapped one.
 * With a NetbarModel in the intent it requests the activity list at once. With only an icafe extra
 * it first requests the netbar detail (type 110); that branch builds the NetbarModel and calls
 * getBlance2, and the member-info branch (type 38) then sets gradle and calls getActivityList. The
 * type 126 branch fills netbarActivityModelArrayList, which activityAdapter wraps, and posts
 * message 1 so activityHandler either redraws or shows an empty view with a retry.
 */
package com.sylania.ui.equityactivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.google.gson.Gson;
import com.sylania.R;
import com.sylania.adapter.ActivityAdapter;
import com.sylania.data.AppData;
import com.sylania.data.NetbarModel;
import com.sylania.data.model.equity.NetbarActivityModel;
import com.sylania.ui.BaseActivity;
import com.sylania.util.AesUtils;
import com.sylania.util.LogUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetbarEquityctivity extends BaseActivity {

    ArrayList<NetbarActivityModel>netbarActivityModelArrayList;

    RecyclerView activity_recyclerView;
    ActivityAdapter activityAdapter;
    NetbarModel netbarModel;
    /**
     * Static reference to the most recently created instance, set in onCreate.
     */
    public static Activity instance;

    /**
     * Member grade passed on to EquityCardActivity; -1 means no grade, either because the intent
     * carried none or because the 38 branch found is_member not equal to 1.
     */
    int gradle=-1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_netbar_equityctivity);

        // When netbarModel is passed in, this intent value is the grade used; otherwise the 38
        // branch overwrites it.
        gradle = getIntent().getIntExtra("gradle",-1);

        instance=this;
        netbarActivityModelArrayList=new ArrayList<>();
        // Gson returns null when the extra is missing, which selects the icafe path in initView.
        netbarModel=new Gson().fromJson(getIntent().getStringExtra("netbarModel"),NetbarModel.class);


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
        toobar_title.setText("活动权益");

        activity_recyclerView=findViewById(R.id.activity_recyclerView);
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        activity_recyclerView.setLayoutManager(linearLayoutManager);
        activityAdapter=new ActivityAdapter(R.layout.activity_item,netbarActivityModelArrayList);
        activity_recyclerView.setAdapter(activityAdapter);

        // The alert shown here stays up through the 110 step. It is hidden in the 38 branch or on
        // any failure, and the 126 branch hides it again.
        showAlert("正在获取活动信息");
        if (netbarModel!=null){
            getActivityList(netbarModel.getIcafe());
        }else{
            JSONObject jsonObject=new JSONObject();
            try{
                // The icafe is wrapped as {"icafe": ...}, encrypted with BYTE_KEY2/BYTE_IV2 and
                // sent. An empty or missing icafe stops here with an error toast and no request.
                if (!TextUtils.isEmpty(getIntent().getStringExtra("icafe"))){
                    jsonObject.put("icafe",getIntent().getStringExtra("icafe"));
                    getNetBarDetail(AesUtils.aes_encryption_byte(jsonObject.toString(),BYTE_KEY2,BYTE_IV2));
                }else{
                    hideAlert();
                    showToast("参数异常（网吧编号为空）");
                }

            }catch (JSONException e){
                e.printStackTrace();
            }
        }

        activityAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // The next screen gets the activity, the current gradle and the netbar as JSON,
                // plus the uid extra only when this intent carried a non-empty one.
                NetbarActivityModel netbarActivityModel=netbarActivityModelArrayList.get(position);
                Intent intent=new Intent(NetbarEquityctivity.this,EquityCardActivity.class);
                intent.putExtra("activityModel",new Gson().toJson(netbarActivityModel));
                intent.putExtra("gradle",gradle);
                if (!TextUtils.isEmpty(getIntent().getStringExtra("uid"))){
                    intent.putExtra("uid",getIntent().getStringExtra("uid"));
                }
                intent.putExtra("netbarModel",new Gson().toJson(netbarModel));
                startActivity(intent);
            }
        });
    }

    @Override
    public void onFinish(final String response, int type, boolean isSuccess) {
        if (isSuccess) {
            LogUtil.i("ExampleApp", "返回数据" + response);
            try {
                Gson gson=new Gson();
                JSONObject jsonObject = new JSONObject(response);//对数据进行再次处理
                switch (type){
                    case 126:
                        hideAlert();
                        if (jsonObject.getInt("code")==1){
                            JSONArray jsonArray=jsonObject.getJSONArray("data");
                            for(int i=0;i<jsonArray.length();i++){
                                JSONObject jsonObject1=jsonArray.getJSONObject(i);
                                NetbarActivityModel netbarActivityModel=gson.fromJson(jsonObject1.toString(),NetbarActivityModel.class);
                                // Each activity is stamped with the netbar's icafe and name so the
                                // model passed on tap carries them. netbarModel is set by now,
                                // because getActivityList is only called after it came from the
                                // intent or from the 110 branch.
                                netbarActivityModel.setIcafe(netbarModel.getIcafe());
                                netbarActivityModel.setNetbarName(netbarModel.getName());
                                netbarActivityModelArrayList.add(netbarActivityModel);
                            }
                            activityHandler.sendEmptyMessage(1);
                        }else{
                            hideAlert();
                            showToast(jsonObject.getString("msg"));
                        }

                        break;
                    case 110:    //获取网吧详情
                        if (jsonObject.getInt("code")==1){
                            // The detail payload is decrypted with the same BYTE_KEY2/BYTE_IV2
                            // pair used to encrypt the request.
                            JSONObject jsonObject1=new JSONObject(AesUtils.aes_decryption_byte(jsonObject.getString("data"),BYTE_KEY2,BYTE_IV2));
                            LogUtil.e("获取网吧详情结果",jsonObject1.toString());
                            netbarModel=new NetbarModel();
                            netbarModel.setIcafe(jsonObject1.getString("icafe"));
                            netbarModel.setName(jsonObject1.getString("name"));
                            JSONObject fundObject=jsonObject1.getJSONObject("fun");
                            JSONObject payObject=fundObject.getJSONObject("pay");
                            // Pay status 0 leaves payment off. Any other value turns it on and
                            // requires config and config.clientpay objects; if either is absent, a
                            // JSONException sends control to the catch below, which shows a toast.
                            if (payObject.getInt("status")==0){
                                netbarModel.setPay(0);
                            }else{
                                netbarModel.setPay(1);
                                netbarModel.setPayConfig(payObject.getJSONObject("config"));
                                netbarModel.setClientpay(payObject.getJSONObject("config").getJSONObject("clientpay"));
                            }
                            // No alert is hidden on this success path; the chain continues with
                            // the member query.
                            getBlance2(netbarModel.getIcafe(),AppData.userMessage.getCert(),"");

                        }else{
                            hideAlert();
                            showToast(jsonObject.getString("msg"));
                        }

                        break;
                    case 38:
                        hideAlert();      //获取会员信息
                        if (jsonObject.getInt("code")==1){
                            JSONObject jsonObject1=new JSONObject(AesUtils.aes_decryption_byte(jsonObject.getString("data"),BYTE_KEY2,BYTE_IV2));
                            LogUtil.e("获取会员信息结果",jsonObject1.toString());
                            // is_member equal to 1 takes the returned grade; any other value
                            // resets gradle to -1, overriding the intent value.
                            if (jsonObject1.getInt("is_member")==1){
                                gradle=jsonObject1.getInt("grade");
                            }else{
                                gradle=-1;
                            }
                            getActivityList(netbarModel.getIcafe());
                        }else{
                            hideAlert();
                            showToast(jsonObject.getString("msg"));
                        }
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                hideAlert();
                Toast.makeText(this, "处理数据出错(type:"+type+"):"+e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        } else {
            hideAlert();
            Toast.makeText(this, "获取失败(type:"+type+"):"+response, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Created during field setup on the main thread, so handleMessage runs there; only what==1 is
     * handled.
     */
    private Handler activityHandler=new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // An empty result shows the adapter's empty view. Tapping it shows the alert,
                    // clears the list and requests the activities again, which posts message 1
                    // once more.
                    if (netbarActivityModelArrayList.size()==0){
                        showEmptyView(activityAdapter, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                showAlert("正在获取活动信息");
                                netbarActivityModelArrayList.clear();
                                getActivityList(netbarModel.getIcafe());
                            }
                        });
                    }else{
                        activityAdapter.notifyDataSetChanged();
                    }

                    break;
            }
        }
    };
}
