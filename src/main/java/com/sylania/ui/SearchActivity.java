/*
 * Lets the user search their booking orders by time range and status, page through the results
 * with pull-to-refresh and load-more, open an order's details, or cancel an order. Query and
 * cancel parameters are built as JSON, encrypted by AesUtils with the key and IV fields, and sent
 * through HttpUtil as the info query parameter. HttpUtil reports back to onFinish or onError with
 * request code 23 for queries and 37 for cancels. onFinish decrypts the query data, fills
 * orderModelList, which the adapter displays, and posts numbered messages to httpHandler, which
 * swaps the empty view and ends the refresh or load-more spinners. Shared fields pageIndex,
 * isRefresh, state, beginTime and endTime carry the search settings from the listeners into
 * loadData.
 */
package com.sylania.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.sylania.R;
import com.sylania.adapter.OrderListAdapter;
import com.sylania.data.AppData;
import com.sylania.data.model.booking.OrderModel;
import com.sylania.ui.seatactivity.OrderDetailActivity;
import com.sylania.util.AesUtils;
import com.sylania.util.HttpUtil;
import com.scwang.smartrefresh.header.WaveSwipeHeader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.footer.BallPulseFooter;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the HttpListener of every HttpUtil it creates, so all responses for this
 * screen arrive in onFinish or onError.
 */
public class SearchActivity extends BaseActivity implements HttpUtil.HttpListener {

    ListView listView;
    TextView begin_time;// 开始时间
    TextView end_time;
    Button searchBtn;//搜索按钮

    LinearLayout none_searchV;

    /**
     * Backing list shared with orderListAdapter; row positions from clicks index straight into it.
     */
    List<OrderModel> orderModelList;//数据源
    OrderListAdapter orderListAdapter;
    RadioGroup radioGroup;//状态筛选

    SmartRefreshLayout smartRefreshLayout;

    /**
     * Key and IV used both to encrypt outgoing parameters and to decrypt the data field of query
     * responses, so both sides must stay in step.
     */
    byte[] BYTE_KEY2 = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0 };

    byte[] BYTE_IV2 = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0 };

    /**
     * Empty means no bound was chosen, and loadData then leaves the matching tm key out of the
     * request.
     */
    String beginTime = "";
    String endTime = "";
    /**
     * Starts at 0, the same value the yixiadan button sets, and is sent as the status filter.
     */
    int state = 0;
    /**
     * Page numbers start at 1; refresh and search reset to 1 and load-more adds 1.
     */
    int pageIndex = 1;

    /**
     * Position of the row whose cancel was last clicked, read back when the cancel response
     * arrives to update that row's state.
     */
    int cancleIndex = 0;

    String cardNumebr = "";

    /**
     * Tells onFinish whether to replace the list (refresh or search) or append to it (load-more).
     */
    boolean isRefresh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search);

        searchBtn = findViewById(R.id.search_btn);
        none_searchV = findViewById(R.id.none_searchV);

        listView = findViewById(R.id.order_list);
        orderModelList = new ArrayList<>();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                OrderModel orderModel = orderModelList.get(position);
                Intent intent = new Intent(SearchActivity.this, OrderDetailActivity.class);
                // The detail screen receives the order number, internet-cafe id and the user's
                // cert rather than the whole model.
                intent.putExtra("rsid", orderModel.getOrderNumber());
                intent.putExtra("icafe", orderModel.getIcafe());
                Log.e("点击的网吧号", orderModel.getIcafe());
                intent.putExtra("cert", cardNumebr);
                intent.putExtra("form", "ordeList");
                startActivity(intent);
            }
        });
        orderListAdapter = new OrderListAdapter(SearchActivity.this, R.layout.order_list_item, orderModelList);
        listView.setAdapter(orderListAdapter);
        orderListAdapter.setOnItemDeleteClickListener(new OrderListAdapter.onItemDeleteListener() {
            @Override
            public void onDeleteClick(int i) {
                OrderModel orderModel = orderModelList.get(i);
                // Saved here because the cancel response carries no position, and onFinish uses
                // this index to mark the row.
                cancleIndex = i;//待删除元素位置
                JSONObject cancleParam = new JSONObject();
                try {
                    cancleParam.put("icafe", orderModel.getIcafe());
                    cancleParam.put("rsid", orderModel.getOrderNumber());
                    // Status 5 requests cancellation; onFinish sets the same value locally when
                    // the server accepts it.
                    cancleParam.put("status", 5);
                } catch (JSONException e) {
                    hideAlert();
                    e.printStackTrace();
                }
                // The alert stays up until onFinish calls hideAlert.
                showAlert("正在撤销订单");
                Log.e("撤销订单参数", cancleParam.toString());
                cancleOrder(AesUtils.aes_encryption_byte(cancleParam.toString(), BYTE_KEY2, BYTE_IV2));
            }
        });

        smartRefreshLayout = findViewById(R.id.SmartRefreshLayout);
        smartRefreshLayout.setRefreshHeader(new WaveSwipeHeader(this));
        smartRefreshLayout.setRefreshFooter(new BallPulseFooter(this).setSpinnerStyle(SpinnerStyle.Scale));//设置 Footer 为 球脉冲
        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {

                Log.e("正在","刷新");
                // Refresh restarts at page 1, and isRefresh makes onFinish clear the old rows
                // before adding the new page.
                pageIndex = 1;
                isRefresh = true;
                loadData();
            }
        });
        smartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                Log.e("正在","加载");
                // Load-more asks for the next page and keeps existing rows, since isRefresh is
                // false.
                pageIndex++;
                isRefresh = false;
                loadData();
            }
        });
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //调用查询
                showAlert("正在搜索订单");
                // A search behaves like a refresh: first page, old rows replaced.
                pageIndex = 1;
                isRefresh = true;
                loadData();
            }
        });
        // Cert of the logged-in user, sent with every query and passed to the detail screen.
        cardNumebr = AppData.userMessage.getCert();
        radioGroup = findViewById(R.id.stateGroup);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Changing the filter empties the list but sends no request; the new state takes
                // effect on the next search or refresh.
                orderModelList.clear();
                orderListAdapter.notifyDataSetChanged();
                switch (checkedId) {
                    case R.id.yixiadan:
                        state = 0;
                        break;
                    case R.id.yijiedan:
                        state = 1;
                        break;
                    case R.id.yijujue:
                        state = 2;
                        break;
                    case R.id.jiedanchaoshi:
                        state = 3;
                        break;
                    case R.id.yijingjiesuan:
                        state = 4;
                        break;
                    case R.id.qingqiuchexiao:
                        state = 5;
                        break;
                    // An unknown id leaves state as it was.
                    default:
                        break;
                }
            }
        });
        begin_time = findViewById(R.id.begin_time2);
        begin_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                TimePickerView pvTime = new TimePickerBuilder(SearchActivity.this, new OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {

                        Calendar calendar=Calendar.getInstance();
                        calendar.setTime(date);
                        int year=calendar.get(Calendar.YEAR);
                        // Calendar months are zero-based, so 1 is added to get the calendar month
                        // number.
                        int month=calendar.get(Calendar.MONTH)+1;
                        int day=calendar.get(Calendar.DAY_OF_MONTH);
                        int hour=calendar.get(Calendar.HOUR_OF_DAY);
                        int minute=calendar.get(Calendar.MINUTE);

                        Log.e("选择开始时间",year+"-"+dataLong(month)+"-"+dataLong(day)+" "+dataLong(hour)+":"+dataLong(minute));
                        // Stored as zero-padded yyyy-MM-dd HH:mm:00, the form the server receives
                        // as tmbegin and the form the end-time check compares against.
                        beginTime = year+"-"+dataLong(month)+"-"+dataLong(day)+" "+dataLong(hour)+":"+ dataLong(minute)+":00";
                        begin_time.setText(beginTime);
                    }
                }).setType(new boolean[]{true, true, true, true, true, false}).build();
                pvTime.show();

            }
        });


        end_time=findViewById(R.id.end_time2);
        end_time.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                TimePickerView pvTime = new TimePickerBuilder(SearchActivity.this, new OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {

                        Calendar calendar=Calendar.getInstance();
                        calendar.setTime(date);
                        int year=calendar.get(Calendar.YEAR);
                        int month=calendar.get(Calendar.MONTH)+1;
                        int day=calendar.get(Calendar.DAY_OF_MONTH);
                        int hour=calendar.get(Calendar.HOUR_OF_DAY);
                        int minute=calendar.get(Calendar.MINUTE);
                        Log.e("选择结束时间",year+"-"+dataLong(month)+"-"+dataLong(day)+" "+dataLong(hour)+":"+dataLong(minute));
                        // Both strings have fixed-width zero-padded fields, so string order
                        // matches time order; with no begin time chosen the empty string sorts
                        // first and any end is accepted.
                        int compareResult = beginTime.compareTo(year+"-"+dataLong(month)+"-"+dataLong(day)+" "+dataLong(hour)+":"+dataLong(minute)+":00");

                        Log.e("时间比较结果",compareResult+"");

                        // Only an end strictly earlier than the begin is rejected; equal times
                        // pass and are stored.
                        if (compareResult>0)
                        {
                            Toast.makeText(SearchActivity.this,"结束时间必须大于开始时间",Toast.LENGTH_SHORT).show();
                            endTime = "";
                            end_time.setText("请选择结束时间");
                        }else {
                            endTime = year+"-"+dataLong(month)+"-"+dataLong(day)+" "+dataLong(hour)+":"+dataLong(minute)+":00";
                            end_time.setText(endTime);
                        }

                    }
                }).setType(new boolean[]{true, true, true, true, true, false}).build();
                pvTime.show();
            }
        });

    }


    /**
     * 拼接参数查询
     */
    public void loadData() {
        JSONObject param = new JSONObject();
        try {
            // Time bounds are optional; status, cert and paging fields are always sent.
            if (beginTime.length() > 0) {
                param.put("tmbegin", beginTime);
            }
            if (endTime.length() > 0) {
                param.put("tmend", endTime);
            }
            param.put("cert", cardNumebr);
            // Page size 10 is the same threshold onFinish uses to decide whether more pages exist.
            param.put("pagesize", 10);
            param.put("pageindex", pageIndex);
            // Status is sent as a string, while page index and size go as numbers.
            param.put("status", state + "");
        } catch (JSONException e) {
            hideAlert();
            e.printStackTrace();
        }

        Log.e("查询订单参数", param.toString());
        getOneOrderDetail(AesUtils
                .aes_encryption_byte(param.toString(), BYTE_KEY2, BYTE_IV2));
    }

    /**
     * 查询订单
     */
    @Override
    public void getOneOrderDetail(String strencrypt) {
        try {
            // The encrypted parameter string is appended directly as the info value of a GET
            // request.
            String url = AppData.getBookingUrl() + "/reserve/order/query" + "?info="
                    + strencrypt;
            // Request code 23 routes the response to the query branch of onFinish.
            HttpUtil httpUtil = new HttpUtil("get", url, 23, null, this);
            httpUtil.sendCommand();
        } catch (Exception e) {
            Toast.makeText(this, "getOneOrderDetail error:" + e.getMessage(),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 撤销订单接口
     */
    public void cancleOrder(String strencrypt) {
        try {
            String url = AppData.getBookingUrl() + "/reserve/order/cancel" + "?info="
                    + strencrypt;
            // Request code 37 routes the response to the cancel branch of onFinish.
            HttpUtil httpUtil = new HttpUtil("post", url, 37, null, this);
            httpUtil.sendCommand();

        } catch (Exception e) {
            Toast.makeText(this, "cancleOrder error:" + e.getMessage(),
                    Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Pads one-digit values with a leading zero: 7 gives "07", 12 gives "12"; used for date parts
     * and for the cents of money amounts.
     */
    public String dataLong(int unit)
    {

        if (unit>=10)
        {
            return String.valueOf(unit);
        }else {
            return "0"+String.valueOf(unit);
        }
    }
    /**
     * Created during construction, so it runs messages on the looper of the thread that builds the
     * activity; each what value stands for one UI action.
     */
    Handler httpHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 10 shows the empty view when the list has no rows, otherwise shows the list
            // and refreshes the adapter.
            if(msg.what == 10){
                if(orderModelList.size()==0){
                    smartRefreshLayout.setVisibility(View.GONE);
                    none_searchV.setVisibility(View.VISIBLE);
                }else{
                    smartRefreshLayout.setVisibility(View.VISIBLE);
                    none_searchV.setVisibility(View.GONE);
                    orderListAdapter.notifyDataSetChanged();
                }
            }else if(msg.what==45){//按证件号查询订单

                // Message 45 queries by cert alone, without time, status or paging fields.
                JSONObject queryParam = new JSONObject();
                try {
                    queryParam.put("cert", cardNumebr);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                getOneOrderDetail(AesUtils
                        .aes_encryption_byte(queryParam.toString(), BYTE_KEY2, BYTE_IV2));
            }else if(msg.what == 320){//没有更多数据
                // 320 tells the footer there are no further pages, so load-more stops offering
                // more.
                smartRefreshLayout.finishLoadMoreWithNoMoreData();
            }else if(msg.what == 321){//加载成功
                smartRefreshLayout.finishLoadMore();
            }else if(msg.what == 322){//刷新成功
                smartRefreshLayout.finishRefresh();
            }
        }
    };

    /**
     * On a failed request both the load-more footer and the refresh header are closed so neither
     * spinner stays running.
     */
    @Override
    public void onError(int requestcode, Exception ex) {
        super.onError(requestcode, ex);
        httpHandler.sendEmptyMessage(321);
        httpHandler.sendEmptyMessage(322);
    }

    @Override
    public void onFinish(String result, int requestcode, boolean isSuccess) {
        // Hides whichever alert was shown for a search or cancel before the response is handled.
        hideAlert();

        if (requestcode == 23) {// 查询订单
            try {
                JSONObject respJson = new JSONObject(result);
                Log.e("查询订单结果", respJson.toString());
                // A code of 1 means success; only then is the data field decrypted and parsed as
                // the page payload.
                if (respJson.getInt("code") == 1) {// 成功
                    JSONObject jsonObject = new JSONObject(AesUtils.aes_decryption_byte(respJson.getString("data"), BYTE_KEY2, BYTE_IV2));
                    // Fewer than 10 in total means the results fit in one page, so load-more is
                    // ended with no more data; for example total 7 sends 320, total 25 sends 321.
                    if(jsonObject.getInt("total") < 10){//没有更多数据
                        httpHandler.sendEmptyMessage(320);
                    }else{
                        httpHandler.sendEmptyMessage(321);
                    }
                    // The refresh header is closed on every successful query, whether it came from
                    // a refresh, a load-more or a search.
                    httpHandler.sendEmptyMessage(322);
                    Log.e("查询订单结果", jsonObject.toString());
                    JSONArray jsonArray = jsonObject.getJSONArray("rows");
                    // Clearing happens only on refresh, so load-more pages are appended after the
                    // rows already shown.
                    if(orderModelList.size() > 0){
                        if(isRefresh){//刷新
                            orderModelList.clear();
                        }
                    }
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject order = jsonArray.getJSONObject(i);
                        OrderModel orderModel = new OrderModel();

                        // The amount arrives in cents and is split into yuan and a padded
                        // two-digit fraction: 12345 becomes "123.45元" and 5 becomes "0.05元".
                        orderModel.setOrderMoney(order.getInt("general") / 100 + "." + dataLong(order.getInt("general") % 100) + "元");
                        orderModel.setOrderNumber(order.getString("rsid"));
                        orderModel.setOrderTime(order.getString("placetm"));
                        orderModel.setState(order.getInt("status") + "");
                        orderModel.setIcafeName(order.getString("icafe_name"));
                        // The cafe id is read as a long and kept as text, the form later sent in
                        // cancel and detail requests.
                        orderModel.setIcafe(order.getLong("icafe") + "");
                        Log.e("网吧号1", orderModel.getIcafe());
                        Log.e("网吧号2", order.getLong("icafe") + "");
                        orderModelList.add(orderModel);
                    }

                    // After the rows are added, message 10 updates the visibility of the list or
                    // the empty view.
                    Message message = new Message();
                    message.what = 10;
                    httpHandler.sendMessage(message);

                } else {
                    // On a non-success code both spinners are closed and the server's msg is
                    // shown.
                    httpHandler.sendEmptyMessage(321);
                    httpHandler.sendEmptyMessage(322);
                    Toast.makeText(this, respJson.getString("msg"),
                            Toast.LENGTH_SHORT).show();
                }

            } catch (JSONException e) {
                hideAlert();
                Toast.makeText(this, "解析查询订单结果异常" + e.getMessage(),
                        Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
        } else if (requestcode == 37) {//撤销订单
            try {
                Log.e("撤销订单结果", result);
                JSONObject respJson = new JSONObject(result);
                // On success the row is not removed; its state is set to "5" and message 10
                // redraws the list.
                if (respJson.getInt("code") == 1) {// 成功
                    Toast.makeText(this,"撤销成功!",Toast.LENGTH_SHORT).show();
                    OrderModel orderModel = orderModelList.get(cancleIndex);
                    orderModel.setState("5");
                    Message message = new Message();
                    message.what = 10;
                    httpHandler.sendMessage(message);
                } else {
                    // A rejected cancel leaves the row as it was and only shows the server's
                    // message.
                    Toast.makeText(this, respJson.getString("msg"),
                            Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                hideAlert();
                Toast.makeText(this, "解析撤销订单结果异常" + e.getMessage(),
                        Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
        }
    }
}
