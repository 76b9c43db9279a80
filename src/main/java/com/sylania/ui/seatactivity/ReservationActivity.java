/*
 * Shows a paged, pull-to-refresh list of venues for the chosen city and leads the user from a
 * tapped venue into seat booking. Requests go out through HttpUtil and come back to onFinish,
 * which branches on request code. Code 18 fills the list. Code 110 checks the venue's reserve
 * setting and then asks for the user's orders. Code 23 opens SelectTypeActivity only when no open
 * order exists, and code 38 stores a member balance. List and balance updates are posted to
 * httpHandler by message number, and netBarModelMember carries the tapped venue between these
 * asynchronous steps.
 */
package com.sylania.ui.seatactivity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.google.gson.Gson;
import com.sylania.R;
import com.sylania.adapter.NearNetBarAdapter;
import com.sylania.data.AppData;
import com.sylania.data.model.NetbarSettingModel;
import com.sylania.data.model.main.NearNetBarModel;
import com.sylania.ui.BaseActivity;
import com.sylania.ui.NetBarSearchActivity;
import com.sylania.util.AesUtils;
import com.sylania.util.HttpUtil;
import com.sylania.util.LogUtil;
import com.scwang.smartrefresh.header.WaveSwipeHeader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.footer.BallPulseFooter;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//座位预定首页（Activity），此类主要是对选择场所界面的管理
public class ReservationActivity extends BaseActivity {

    /**
     * Venue id and name, copied from netBarModelMember once the detail response allows booking,
     * then passed as extras to SelectTypeActivity.
     */
    String icafe = "";
    String icafe_name = "";

    NearNetBarAdapter nearNetBarAdapter;

    /**
     * The 1-based page of the list request: reset to 1 on refresh and incremented before each
     * load-more request.
     */
    int pageIndex = 1;

    //存放列表数据
    List netBarModels;
    ListView netbarListView;
    LinearLayout none_searchV;

    /**
     * The venue most recently tapped or expanded. The detail, order and balance responses read or
     * write this object rather than one passed along with the request, so each response applies to
     * whichever venue was tapped last.
     */
    NearNetBarModel netBarModelMember;

    SmartRefreshLayout smartRefreshLayout;
    /**
     * Set true only by a refresh, so that the code-18 handler clears the old rows before adding
     * the new page; load-more sets it false so rows are appended. It starts false, so the first
     * load appends to the empty list.
     */
    boolean isRefresh = false;
    CardView serachview;

    //是否开启座位地图
    boolean openPhoto = false;
    //是否开启场景选择
    boolean openType = false;
    //用户所选场所的最大可预留时长
    int maxtime=0;

    public static Activity instance = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reservation);
        init();
    }

    /**
     * Wires up the views and listeners and sends the first page request. The loading alert shown
     * here is hidden when the code-18 result is handled, either through message 111 or directly on
     * an error or failed request.
     */
    public void init(){
        ImageView cancle= findViewById(R.id.cancleBtn);
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        none_searchV=findViewById(R.id.none_searchV);
        // Created before the adapter, so the adapter and the response handler share this one list.
        // Clearing or adding rows here and then notifying the adapter is how the screen updates.
        netBarModels=new ArrayList();
        showAlert("正在获取场所列表");

        //跳转到搜索界面
        serachview=findViewById(R.id.search_View);
        serachview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(ReservationActivity.this,NetBarSearchActivity.class);
                startActivity(intent);
            }
        });

        //获取场所列表（http参数地点）
        getNetBarList(pageIndex,""+AppData.chooseCity.getCitycode(),AppData.userMessage.getCert(),"","0");

        smartRefreshLayout=findViewById(R.id.SmartRefreshLayout);
        smartRefreshLayout.setEnableLoadMore(true);

        smartRefreshLayout.setRefreshHeader(new WaveSwipeHeader(this));
        smartRefreshLayout.setRefreshFooter(new BallPulseFooter(this).setSpinnerStyle(SpinnerStyle.Scale));

        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                Log.e("正在","刷新");
                // A refresh restarts at page 1 and flags the next code-18 result to replace the
                // list instead of extending it.
                pageIndex=1;
                isRefresh=true;
                getNetBarList(pageIndex,""+AppData.chooseCity.getCitycode(),AppData.userMessage.getCert(),"","0");
            }
        });

        smartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                Log.e("正在","加载");
                // For example, after pages 1 and 2 have loaded, this requests page 3, and its rows
                // are appended to the existing ones.
                pageIndex++;
                isRefresh=false;
                getNetBarList(pageIndex,""+AppData.chooseCity.getCitycode(),AppData.userMessage.getCert(),"","0");
            }
        });


        netbarListView=findViewById(R.id.netbar_list);
        nearNetBarAdapter=new NearNetBarAdapter(this,R.layout.reservation_netbar_item, netBarModels);
        netbarListView.setAdapter(nearNetBarAdapter);

        // Toggles the balance row of one item. A balance of -1 marks it as not yet fetched, so the
        // first expand sends getBlance and the code-38 handler fills it in and redraws. Later
        // expands and every collapse only redraw.
        nearNetBarAdapter.setOnItemShowClickListener(new NearNetBarAdapter.onItemShowListener() {
            @Override
            public void onShowClick(int position) {
                NearNetBarModel  netbarModel =(NearNetBarModel) netBarModels.get(position);
                if(!netbarModel.isShowBlance()){
                    netbarModel.setShowBlance(true);
                    if(netbarModel.getBlance()==-1){
                        showAlert("正在获取会员信息");
                        // Remembered so that the code-38 handler knows which row receives the
                        // balance.
                        netBarModelMember=netbarModel;
                        getBlance(netbarModel.getNetbar_icafe(), AppData.userMessage.getCert(),"");
                    }else{
                        nearNetBarAdapter.notifyDataSetChanged();
                    }
                }else{
                    netbarModel.setShowBlance(false);
                    nearNetBarAdapter.notifyDataSetChanged();
                }
            }
        });

        // Tapping a row starts the booking check. The venue is remembered, its id is sent
        // encrypted to getNetBarDetail, and the chain continues in onFinish.
        netbarListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.e("点击了", "网吧");
                NearNetBarModel  netbarModel =(NearNetBarModel) netBarModels.get(position);
                netBarModelMember=netbarModel;
                showAlert("正在获取场所详细配置...");
                JSONObject jsonObject=new JSONObject();
                try {
                    jsonObject.put("icafe",netbarModel.getNetbar_icafe());
                    LogUtil.i("获取网吧详情参数",jsonObject.toString());
                    // The query is AES-encrypted with BYTE_KEY2 and BYTE_IV2, the same key pair
                    // this class uses for every request and response.
                    String explain= AesUtils.aes_encryption_byte(jsonObject.toString(), BYTE_KEY2,BYTE_IV2);
                    getNetBarDetail(explain);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //已知会员信息列表
    @Override
    public void getBlance(String icafeid,String cert,String phone){
        // Builds the query object. icafe is always included, cert only when non-empty, and phone
        // under the session key only when its length is above zero, so phone must be non-null. The
        // JSON is encrypted and sent as the info query parameter with request code 38.
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("icafe",icafeid);
            if(!TextUtils.isEmpty(cert)){
                jsonObject.put("cert",cert);
            }
            if(phone.length()>0){
                jsonObject.put("session",phone);
            }
            Log.e("获取已知会员信息参数",jsonObject.toString());
            String explain= AesUtils.aes_encryption_byte(jsonObject.toString(), BYTE_KEY2,BYTE_IV2);
            String url=AppData.getBookingUrl()+"/reserve/member/query?info="+explain;
            new HttpUtil("get", url, 38,null, this).sendCommand();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //获取已有订单详情
    @Override
    public void getOneOrderDetail(String detail){
        try {
            // detail must already be the encrypted query string; it is appended as is, and the
            // result returns under request code 23.
            String url=AppData.getBookingUrl()+"/reserve/order/query?info="+detail;
            new HttpUtil("get",url,23,null,this).sendCommand();//此处请求多一次订单详情，返回后判断情况
        }catch (Exception e){
            // Any exception while building or sending the request is shown as a toast instead of
            // propagating.
            Toast.makeText(this,"getOneOrderDetail error:"+e.getMessage(),Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void onFinish(final String response, int requestCode, boolean isSuccess) {
        // Each request code is tested with its own if, and the codes differ, so at most one branch
        // runs. When the request fails, only the alert is hidden and a generic toast is shown.
        if (isSuccess) {
            if(requestCode==110){
                hideAlert();
                try{
                    JSONObject re=new JSONObject(response);
                    if(re.getInt("code")==1){
                        // Responses use code 1 for success with an encrypted data string; any
                        // other code shows the server's msg instead.
                        JSONObject data=new JSONObject(AesUtils.aes_decryption_byte(re.getString("data"),BYTE_KEY2,BYTE_IV2));
                        LogUtil.e("获取网吧详情结果",data.toString());
                        List<String> netImages=new ArrayList<>();
                        JSONArray images=data.getJSONArray("imgs");



                        // Default used when the response has no setting object: every flag is
                        // true, so booking goes ahead unless the server says otherwise.
                        NetbarSettingModel settingModel=new NetbarSettingModel(true,true,true,true, true);
                        if(data.has("setting")){
                            JSONObject setting=data.getJSONObject("setting");
                            settingModel=new Gson().fromJson(setting.toString(),NetbarSettingModel.class);
                        }

                        // Booking stops here with a dialog, and the order query is never sent.
                        if(!settingModel.isReserve()){
                            showDialogX("当前场所没有开通APP订座功能，快去联系场所开通吧", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                            return;
                        }

                        // Copies the tapped venue's flags, maximum hold time and identity into
                        // fields, so that the code-23 handler can build the next screen's intent
                        // after the order query returns.
                        showAlert("正在查询订单信息");
                        openPhoto = netBarModelMember.getSeatmap_enable();
                        openType = netBarModelMember.getScene_enable();
                        maxtime=netBarModelMember.getMaxTime();
                        Log.e("最大预留时长",maxtime+"");
                        icafe=netBarModelMember.getNetbar_icafe();
                        icafe_name=netBarModelMember.getNetbar_name();

                        //判断已有订单情况，有未结束的订单，则不能继续下单
                        JSONObject jsonObject=new JSONObject();
                        try {
                            // Orders are queried for this user's cert at this venue, and the
                            // encrypted query goes to getOneOrderDetail.
                            jsonObject.put("cert",AppData.userMessage.getCert());
                            jsonObject.put("icafe",icafe);
                            LogUtil.e("获取单个网吧订单列表参数",jsonObject.toString());
                            String explain=AesUtils.aes_encryption_byte(jsonObject.toString(),BYTE_KEY2,BYTE_IV2);
                            getOneOrderDetail(explain);//此处请求多一次订单详情，返回后判断情况
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else{
                        showToast(re.getString("msg"));
                    }
                }catch(JSONException jsonException){
                    jsonException.printStackTrace();
                }
            }
            // List page result: it sets the paging state, optionally clears the old rows, appends
            // the filtered venues and asks the handler to redraw.
            if (requestCode == 18) {
                try {
                    JSONObject re = new JSONObject(response);
                    if (re.getInt("code") == 1) {
                        JSONObject data = new JSONObject(AesUtils.aes_decryption_byte(re.getString("data"),BYTE_KEY2,BYTE_IV2));
                        Log.e("获取网吧列表结果",AesUtils.aes_decryption_byte(re.getString("data"),BYTE_KEY2,BYTE_IV2));
                        // The total under the key toatl decides paging. Under 10 ends load-more
                        // with no more data (message 222); otherwise load-more finishes normally
                        // (223). The refresh spinner is stopped in both cases (228). For example,
                        // toatl 7 sends 222 and then 228.
                        if(data.getInt("toatl")<10){
                            httpHandler.sendEmptyMessage(222);
                        }else{
                            httpHandler.sendEmptyMessage(223);
                        }
                        httpHandler.sendEmptyMessage(228);
                        JSONArray places = data.getJSONArray("rows");
                        // Old rows are dropped only on refresh; the size check just skips clearing
                        // a list that is already empty.
                        if(isRefresh&&netBarModels.size()>0){
                            netBarModels.clear();
                        }
                        for (int i = 0; i < places.length(); i++) {
                            NearNetBarModel nearNetBarModel = new NearNetBarModel();
                            JSONObject place = places.getJSONObject(i);
                            nearNetBarModel.setPhone_number(place.getString("tel"));
                            nearNetBarModel.setNetbar_name(place.getString("name"));
                            nearNetBarModel.setNetbar_address(place.getString("addr"));
                            nearNetBarModel.setNetbar_icafe(place.getString("icafe"));

                            // A missing flag counts as false, while the maximum hold time is set
                            // only when reserve_longest_mins is present.
                            if (place.has("reserve")) {
                                JSONObject reserve = place.getJSONObject("reserve");
                                if (reserve.has("reserve_scene_enable")) {
                                    nearNetBarModel.setScene_enable(reserve.getBoolean("reserve_scene_enable"));
                                } else {
                                    nearNetBarModel.setScene_enable(false);
                                }

                                if (reserve.has("reserve_seatmap_enable")) {
                                    nearNetBarModel.setSeatmap_enable(reserve.getBoolean("reserve_seatmap_enable"));
                                } else {
                                    nearNetBarModel.setSeatmap_enable(false);
                                }

                                if (reserve.has("reserve_longest_mins")) {
                                    nearNetBarModel.setMaxTime(reserve.optInt("reserve_longest_mins"));
                                }
                            }
                            nearNetBarModel.setMember(true);
                            nearNetBarModel.setMemNumber(place.getInt("is_member"));
                            nearNetBarModel.setNearNetBarMoney("");
                            // Venues with neither seat map nor scene selection enabled are left
                            // out, so a page can add fewer rows than it returned, or none at all.
                            if(nearNetBarModel.getSeatmap_enable()||nearNetBarModel.getScene_enable()){
                                netBarModels.add(nearNetBarModel);
                            }
                        }
                        // Message 111 hides the alert and shows either the list or the empty view,
                        // depending on how many rows survived filtering.
                        httpHandler.sendEmptyMessage(111);
                        Log.e("数据大小",netBarModels.size()+"");
                    } else {
                        hideAlert();
                        Toast.makeText(this, "" + re.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    hideAlert();
                    Toast.makeText(this, "解析场所数据异常" + e.getMessage(), Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
            if (requestCode == 23) {
                hideAlert();
                try {
                    JSONObject re = new JSONObject(response);
                    if (re.getInt("code") == 1) {
                        JSONObject data = new JSONObject(AesUtils.aes_decryption_byte(re.getString("data"), BYTE_KEY2,BYTE_IV2));
                        JSONArray rows = data.getJSONArray("rows");
                        int orderlength = 0;
                        for (int i = 0; i < rows.length(); i++) {
                            JSONObject orderdata = rows.getJSONObject(i);
                            Log.e("订单数据xxxx", orderdata.toString());
                            // Any row with status 0, 1 or 6 counts as an unfinished order and
                            // blocks a new booking. orderlength works as a flag, not a count.
                            if (orderdata.getInt("status") == 0 || orderdata.getInt("status") == 1 || orderdata.getInt("status") == 6) {
                                orderlength = 1;
                            }
                        }
                        if (orderlength == 0) {
                            //跳转到选择模式界面
                            Intent intent1 = new Intent(this, SelectTypeActivity.class);
                            // Every extra is a string: maxtime as text, balance fixed at -1, and
                            // each flag as 1 or 0. For example, maxtime 120 with seat map on and
                            // scene off gives maxtime "120", openPhoto "1" and openType "0".
                            intent1.putExtra("icafe", icafe);
                            intent1.putExtra("icafe_name", icafe_name);
                            intent1.putExtra("maxtime", maxtime + "");
                            intent1.putExtra("balance", "-1");
                            if (openPhoto) {
                                intent1.putExtra("openPhoto", "1");
                            } else {
                                intent1.putExtra("openPhoto", "0");
                            }
                            if (openType) {
                                intent1.putExtra("openType", "1");
                            } else {
                                intent1.putExtra("openType", "0");
                            }
                            Log.e("openPhoto", intent1.getStringExtra("openPhoto"));
                            Log.e("xxxxx","从这进入选择方式界面");
                            startActivity(intent1);
                        } else {
                            Toast.makeText(this, "您当前有未结束的订单,暂时不能继续下单", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(this, re.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                }catch (JSONException e) {
                    hideAlert();
                    Toast.makeText(this, "解析订单数据异常" + e.getMessage(), Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }

            // Balance result for netBarModelMember, stored as principal plus give, so 50 and 10
            // become 60. Message 111 then redraws the list with that row's balance.
            if(requestCode==38){
                hideAlert();
                try {
                    JSONObject obj=new JSONObject(response);
                    int code=obj.getInt("code");
                    if(code==1){
                        String obdata=obj.getString("data");
                        JSONObject data=new JSONObject(AesUtils.aes_decryption_byte(obdata, BYTE_KEY2,BYTE_IV2));
                        Log.e("会员信息结果",data.toString());
                        netBarModelMember.setBlance(data.getInt("principal")+data.getInt("give"));
                        httpHandler.sendEmptyMessage(111);
                    }else{
                        Toast.makeText(ReservationActivity.this,obj.getString("msg"),Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    hideAlert();
                    Toast.makeText(this, "解析会员余额信息异常" + e.getMessage(), Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }

        } else {
            hideAlert();
            Toast.makeText(this, "请求失败", Toast.LENGTH_SHORT).show();

        }
    }

    @Override
    public void onError(int requestCode, Exception e) {
        super.onError(requestCode, e);
    }

    /**
     * Starts this screen from the given context with a plain explicit intent.
     */
    public static void actionStart(Context context){
        Intent intent=new Intent(context,ReservationActivity.class);
        context.startActivity(intent);
    }


    /**
     * The Handler is built during construction with no Looper argument, so it runs on the thread
     * that creates the activity and applies view changes there. Messages 222 and 223 end load-more
     * with or without more data, and 228 ends the refresh.
     */
    Handler httpHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what==111){
                hideAlert();
                Log.e("数据大小",netBarModels.size()+"");
                // When filtering leaves no rows, none_searchV replaces the ListView; otherwise the
                // list is shown and the adapter redraws from the shared list.
                if(netBarModels.size()==0){
                    netbarListView.setVisibility(View.GONE);
                    none_searchV.setVisibility(View.VISIBLE);
                }else{
                    netbarListView.setVisibility(View.VISIBLE);
                    none_searchV.setVisibility(View.GONE);


                    nearNetBarAdapter.notifyDataSetChanged();
                }
            }

            if(msg.what==222){
                smartRefreshLayout.finishLoadMoreWithNoMoreData();
            }
            if(msg.what==223){
                smartRefreshLayout.finishLoadMore();
            }
            if(msg.what==228){
                smartRefreshLayout.finishRefresh();
            }
        }
    };
}
