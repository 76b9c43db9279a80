/*
 * Shows a paged list of internet cafes for the user's city, fetched ten rows at a time with
 * AES-encrypted parameters. Depending on the "from" extra, tapping a row either opens the cafe's
 * detail screen or picks the cafe for payment. Requests go through BaseActivity calls
 * (searchNetbarM, getNetBarDetail, getBlance2). Their replies come back through onFinish, told
 * apart by type: 107 is read as a list page, 110 as cafe details and 38 as member info. List
 * changes reach the screen by posting 508 or 111 to httpHandler, which are handled in
 * dealDataInMainThread. A payment pick runs 110 and then 38, and ends by handing the cafe and
 * member grade back to the caller with result code 515.
 */
package com.sylania.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.sylania.R;
import com.sylania.adapter.main.MNAdapter;
import com.sylania.data.AppData;
import com.sylania.data.MemberConfigModel;
import com.sylania.data.NetbarModel;
import com.sylania.data.model.NetbarSettingModel;
import com.sylania.util.AesUtils;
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

/**
 * 会员网吧管理类
 */
public class MemberNetBarActivity extends BaseActivity {
    /**
     * Set to the running screen in onCreate so code elsewhere can reach it; nothing here clears
     * it.
     */
    public static Activity instance;

    ListView member_netbar_list;
    SmartRefreshLayout smartRefreshLayout;
    /**
     * Backing list shared with mnAdapter: 107 replies append to it and a refresh clears it first,
     * so the adapter must be notified through message 508 after each change.
     */
    List<NetbarModel> netbarModels;
    /**
     * One-based page number sent as pageindex; a refresh resets it to 1 and load-more adds 1, which
     * a failed load-more takes back.
     */
    int pageIndex = 1;
    /**
     * True for a pull-to-refresh so the next 107 reply replaces the list instead of appending to
     * it; load-more sets it back to false.
     */
    boolean isRefresh = false;
    MNAdapter mnAdapter;
    ImageView open_member_imageview; //开会员图标
    /**
     * Row whose balance was requested; the type 38 reply stores the balance in it when isPay is
     * false.
     */
    NetbarModel netBarModelMember;
    /**
     * Read after the first load is started; "1" makes a row tap open the detail screen, "2" starts
     * the payment pick, and any other value makes a tap do nothing.
     */
    String from;
    /**
     * Filled in by the 110 reply and sent back whole as JSON once the 38 reply confirms the pick.
     */
    NetbarModel selectNetbar;//选中的网吧


    /**
     * Grade from the last 38 reply, or -1 for a non-member; it is passed back as text under
     * "grade".
     */
    int gradle = -1; //默认是用户是非会员

    /**
     * Set once a row is tapped with from = "2"; it sends the type 38 reply down the payment branch
     * instead of the balance branch. A balance toggle clears it.
     */
    boolean isPay = false;//是否为支付而选择网吧
    /**
     * The first page is requested before the views are set up, and the 107 handler uses
     * smartRefreshLayout and mnAdapter, so it relies on initView having run by the time that reply
     * is handled.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_net_bar);
        instance = this;
        netbarModels = new ArrayList<>();
        showAlert("正在获取场所列表");
        loadData();
        initView();
        from = getIntent().getStringExtra("from");
    }

    private void initView(){
        //返回
        ImageView cancleBtn = findViewById(R.id.cancleBtn);
        cancleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //定义标题
        TextView toobar_title = findViewById(R.id.toobar_title);
        toobar_title.setText("会员网吧");
        open_member_imageview = findViewById(R.id.open_member_image);
        findViewById(R.id.search_View).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MemberNetBarActivity.this, SearchNetbarActivity.class);
                intent.setAction("member");
                startActivity(intent);
            }
        });

        member_netbar_list = findViewById(R.id.member_netbar_list);
        smartRefreshLayout = findViewById(R.id.SmartRefreshLayout);
        smartRefreshLayout.setEnableLoadMore(true);
        smartRefreshLayout.setRefreshHeader(new WaveSwipeHeader(this));
        smartRefreshLayout.setRefreshFooter(new BallPulseFooter(this).setSpinnerStyle(SpinnerStyle.Scale));
        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                Log.e("正在", "刷新");
                // A refresh starts over at page 1 and marks the reply to replace the list.
                pageIndex = 1;
                isRefresh = true;
                 loadData();
            }
        });
        smartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                Log.e("正在", "加载");
                // Load-more asks for the next page; onFinish and onError step pageIndex back if
                // that page fails.
                pageIndex += 1;
                isRefresh = false;
                loadData();
            }
        });
        mnAdapter = new MNAdapter(this, R.layout.mn_list_item, netbarModels);
        mnAdapter.setOnItemShowClickListener(new MNAdapter.onItemShowListener() {
            @Override
            public void onShowClick(int position) {
                // Each tap flips the row's balance visibility. A balance of -1 means it was never
                // fetched, so the first show sends a type 38 request and later shows only redraw.
                // Example: a fresh row is tapped, showBlance becomes true with the balance still
                // -1, and the reply then sets principal + give and posts 111 to redraw.
                NetbarModel item = netbarModels.get(position);
                if (!item.isShowBlance()){
                    item.setShowBlance(true);
                    if (item.getBlance() == -1){
                        showAlert("正在获取会员信息");
                        // The row is remembered so the 38 reply knows where to store the balance.
                        netBarModelMember = item;
                        isPay = false;
                        getBlance2(item.getIcafe(), AppData.userMessage.getCert(), "");
                    }else{
                        mnAdapter.notifyDataSetChanged();
                    }
                }else{
                    item.setShowBlance(false);
                    mnAdapter.notifyDataSetChanged();
                }

            }
        });
        member_netbar_list.setAdapter(mnAdapter);
        //列表子项
        member_netbar_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // For "1" the row goes to the detail screen as JSON. For "2" the full details are
                // requested with an encrypted {"icafe": ...} body, and the 110 reply carries the
                // pick on. isPay is set after that request, and the 38 branch only reads it once
                // the 110 reply has sent the member request.
                NetbarModel netbarMessage = netbarModels.get(position);
                Gson gson = new Gson();
                if (from.equals("1")){
                    Intent intent = new Intent(MemberNetBarActivity.this, NetbarDetailActivity.class);
                    intent.putExtra("netbarMessage", gson.toJson(netbarMessage));
                    startActivity(intent);
                }else if (from.equals("2")){
                    JSONObject jsonObject = new JSONObject();
                    selectNetbar = netbarMessage;
                    try {
                        jsonObject.put("icafe", netbarMessage.getIcafe());
                        showAlert("正在获取网吧详细信息");
                        getNetBarDetail(AesUtils.aes_encryption_byte(jsonObject.toString(), BYTE_KEY2, BYTE_IV2));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    isPay = true;
                }
            }
        });

    }

    /**
     * Builds the list query from the user cert, the chosen city, type "3", a page size of ten and
     * the current pageIndex, then encrypts it with BYTE_KEY2/BYTE_IV2. The page size matches the
     * fewer-than-10 check in the 107 reply that ends load-more.
     */
    public void loadData(){

        JSONObject params = new JSONObject();
        try {
            params.put("cert", AppData.userMessage.getCert());
            params.put("citycode", AppData.chooseCity.getCitycode());
            params.put("type", "3");
            params.put("pagesize", "10");
            params.put("pageindex", pageIndex);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        searchNetbarM(AesUtils.aes_encryption_byte(params.toString(), BYTE_KEY2, BYTE_IV2));
    }

    @Override
    public void onFinish(String data, int type, boolean isSuccess) {
        // isSuccess false means the request failed, and data is then shown as the error text.
        if (isSuccess) {
            try {
                Gson gson = new Gson();
                JSONObject jsonObject = new JSONObject(data);
                switch (type) {
                    // Cafe detail reply: the decrypted data fills the image list, settings, member
                    // config and the scan, pay and reserve flags on selectNetbar, then asks for
                    // member info if mobile pay is on.
                    case 110:
                        hideAlert();
                        int resultCode = jsonObject.getInt("code");
                        if(resultCode == 1){
                            JSONObject result = new JSONObject(AesUtils.aes_decryption_byte(jsonObject.getString("data"), BYTE_KEY2, BYTE_IV2));
                            LogUtil.e("获取网吧详情结果", result.toString());
                            List<String> imageList = new ArrayList<>();
                            JSONArray imgs = result.getJSONArray("imgs");
                            for (int i = 0 ; i < imgs.length() ; ++i){
                                String img_url = imgs.getJSONObject(i).getString("img_url");
                                imageList.add(img_url);
                            }
                            selectNetbar.setImgs(imageList);

                            //获取场所配置信息
                            NetbarSettingModel netbarSettingModel = new NetbarSettingModel(true, true, true, true, true);

                            if (result.has("setting")){
                                JSONObject setting = result.getJSONObject("setting");
                                netbarSettingModel = new Gson().fromJson(setting.toString(), NetbarSettingModel.class);
                            }

                            //获取会员配置
                            MemberConfigModel memberConfigModel = new MemberConfigModel();
                            if (result.has("fun")){
                                JSONObject fun = result.getJSONObject("fun");
                                if (fun.has("member")){
                                    //获取会员配置
                                    JSONObject member = fun.getJSONObject("member");
                                    JSONObject config = member.getJSONObject("config");
                                    memberConfigModel = new Gson().fromJson(config.toString(), MemberConfigModel.class);
                                }
                            }
                            selectNetbar.setMemberConfigModel(memberConfigModel);
                            selectNetbar.setNetbarSettingModel(netbarSettingModel);

                            //获取场所配置信息
                            JSONObject funResult = result.getJSONObject("fun");
                            int scanStatus = funResult.getInt("scan");
                            selectNetbar.setOpenscan(scanStatus);

                            //支付
                            JSONObject payObject = funResult.getJSONObject("pay");
                            // A pay status of 0 marks the cafe as having no mobile pay; any other
                            // status stores the pay config and its clientpay part.
                            if ((payObject.getInt("status") == 0)){
                                //不支持移动支付
                                selectNetbar.setPay(0);
                            }else{
                                selectNetbar.setPay(1);//支持支付
                                selectNetbar.setPayConfig(payObject.getJSONObject("config"));
                                selectNetbar.setClientpay(payObject.getJSONObject("config").getJSONObject("clientpay"));
                            }

                            //会员预约信息
                            JSONObject reserveObject = funResult.getJSONObject("reserve");
                            // Reserve works the same way, except its config is optional.
                            if (reserveObject.getInt("status") == 0 ){
                                selectNetbar.setReserve(0);
                            }else{
                                selectNetbar.setReserve(1);
                                if (reserveObject.has("config")){
                                    selectNetbar.setReserveConfig(reserveObject.getJSONObject("config"));
                                }
                            }

                            // Without mobile pay the pick stops here with a dialog: no member
                            // request is sent and the screen stays open.
                            if (selectNetbar.getPay() == 0){
                                showDialogX("当前网吧没有开通移动支付的功能，快去找老板开通吧", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                                return;
                            }
                            showAlert("获取会员信息");
                            // The 38 reply to this request sees isPay true and completes the pick.
                            getBlance2(selectNetbar.getIcafe(), AppData.userMessage.getCert(), "");
                        }else{
                            showToast(jsonObject.getString("msg"));
                        }
                        break;
                    // Member info reply. The data is decrypted before code is checked, so a
                    // missing data field ends in the inner catch.
                    case 38:
                      hideAlert();
                      try{
                        int result = jsonObject.getInt("code");
                        JSONObject memberInfo = new JSONObject(AesUtils.aes_decryption_byte(jsonObject.getString("data"), BYTE_KEY2, BYTE_IV2));
                        Log.e("会员信息结果", memberInfo.toString());
                        if (result == 1){
                            // Only is_member 1 takes the grade; anything else resets gradle to -1
                            // so a grade from an earlier cafe is not reused.
                            if (memberInfo.getInt("is_member")== 1){
                                gradle = memberInfo.getInt("grade");
                            }else{
                                gradle = -1;
                            }
                            if (isPay){
                                //直接支付,传递会员信息回去
                                if (!selectNetbar.getNetbarSettingModel().isRecharge()){
                                    showDialogX("当前网吧没有开通网费充值的功能，快去联系网吧开通吧", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    });
                                    return;
                                }

                                // The launching intent is reused as the result, carrying the cafe
                                // as JSON and the grade as text, with 515 as the result code.
                                Intent intent = getIntent();
                                Bundle bundle = new Bundle();
                                bundle.putString("paymessage", gson.toJson(selectNetbar));
                                bundle.putString("grade", "" + gradle);
                                intent.putExtras(bundle);
                                setResult(515, intent);
                                finish();
                            }else{
                                //显示余额
                                if (memberInfo.has("principal") && memberInfo.has("give")){
                                    int blance = memberInfo.getInt("principal") + memberInfo.getInt("give");
                                    netBarModelMember.setBlance(blance);
                                    httpHandler.sendEmptyMessage(111);
                                }
                            }
                        }else{
                            Toast.makeText(this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        }}catch (JSONException e){
                          hideAlert();
                          Toast.makeText(this, "解析会员余额信息异常" + e.getMessage(), Toast.LENGTH_LONG).show();
                          e.printStackTrace();
                      }
                        break;
                    case 107:
                        hideAlert();
                        int code = jsonObject.getInt("code");
                        if (code == 1){
                            JSONObject result = new JSONObject(AesUtils.aes_decryption_byte(jsonObject.getString("data"), BYTE_KEY2, BYTE_IV2));
                            LogUtil.e("获取会员网吧列表结果", result.toString());
                            JSONArray rows = result.getJSONArray("rows");

                            if (isRefresh){
                                netbarModels.clear();
                            }

                            // A full page has ten rows, and fewer means the end, so load-more is
                            // turned off until a full page arrives again. Example: pages of 10 and
                            // then 4 rows leave 14 items with no more loading.
                            if (rows.length() < 10){
                                //没有更多数据
                                smartRefreshLayout.setNoMoreData(true);
                            }else{
                                smartRefreshLayout.setNoMoreData(false);
                            }
                            for (int i = 0 ; i < rows.length() ; ++i){
                               JSONObject item = rows.getJSONObject(i);
                               NetbarModel netbarModel = gson.fromJson(item.toString(), NetbarModel.class);
                               netbarModel.setOl(1);
                               netbarModels.add(netbarModel);
                            }
                            // 508 redraws the list and stops both the refresh and load-more
                            // spinners.
                            httpHandler.sendEmptyMessage(508);
                        }else{
                            // A failed load-more gives its page back so the next try asks for the
                            // same page; page 1 stays 1.
                            if (pageIndex > 1){
                                pageIndex -= 1;
                            }
                            httpHandler.sendEmptyMessage(508);
                            showToast(jsonObject.getString("msg"));
                        }
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                hideAlert();
                if (type == 107 && pageIndex > 1){
                    pageIndex -= 1;
                }
                httpHandler.sendEmptyMessage(508);
                Toast.makeText(this, "处理数据出错(type:"+type+"):"+e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        } else {
            hideAlert();
            Toast.makeText(this, "获取失败(type:"+type+"):"+data, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void dealDataInMainThread(int type) {
        super.dealDataInMainThread(type);
        switch (type){
            case 508:
                mnAdapter.notifyDataSetChanged();
                smartRefreshLayout.finishLoadMore();
                smartRefreshLayout.finishRefresh();
                break;
            case 111:
                mnAdapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public void onError(int type, Exception e) {
        super.onError(type, e);
        if (type == 107 && pageIndex > 1){
            pageIndex -= 1;
        }
        httpHandler.sendEmptyMessage(508);
    }
}
