/*
 * Shows the signed-in user's order history on three top-level tabs: seat bookings, recharge orders
 * and refund orders. It can also finish checking a payment left pending in preferences. Each list
 * is queried page by page (ten rows) with an encrypted JSON payload. Every reply comes back
 * through onFinish, keyed by a numeric flag, which fills the shared model lists. It then posts
 * codes to httpHandler to refresh adapters and end the refresh or load-more spinners. The
 * pending-payment path chains flags 116, 117 and 129: fetch a sign, query the trade status, then
 * buy with the stored payment details.
 */
package com.sylania.ui.seatactivity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.google.gson.Gson;
import com.sylania.R;
import com.sylania.adapter.OrderListAdapter;
import com.sylania.adapter.order.PayOrderAdapter;
import com.sylania.adapter.order.RefundOrderAdapter;
import com.sylania.data.AppData;
import com.sylania.data.model.booking.OrderModel;
import com.sylania.data.model.order.PayOrderModel;
import com.sylania.data.model.order.RefundOrderModel;
import com.sylania.ui.BaseActivity;
import com.sylania.util.AesUtils;
import com.sylania.util.Contant;
import com.sylania.util.HttpUtil;
import com.sylania.util.LogUtil;
import com.sylania.util.PerferenceUtil;
import com.sylania.view.PressImageView;
import com.savvi.rangedatepicker.CalendarPickerView;
import com.scwang.smartrefresh.header.WaveSwipeHeader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.footer.BallPulseFooter;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zyp.cardview.YcCardView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.angmarch.views.NiceSpinner;
import org.angmarch.views.OnSpinnerItemSelectedListener;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderHistoryActivity extends BaseActivity {
    /**
     * Employee id read from the stored pending-payment JSON; it is sent as "employeeid" in the
     * purchase request only when non-empty.
     */
    String uid;
    SmartRefreshLayout smartRefreshLayout;
    Dialog time_dialog;
    CalendarPickerView calendarPickerView;
    TextView begin_text, end_text;
    SwipeMenuListView listView;
    OrderListAdapter orderListAdapter;
    PressImageView cancleBtn;
    NiceSpinner stateSpinner;
    NiceSpinner typeSpinner;
    NiceSpinner soreSpinner;
    /**
     * Status filter for the seat query; an empty string means no filter, so loadData leaves
     * "status" out of the request.
     */
    String state;
    ImageView reloadView;
    /**
     * Pending-payment JSON parsed from preferences in init. The pay-result and purchase branches
     * of onFinish read icafe, ecid, out_trade_no, trade_no and the payment fields from it, so it
     * must be set before the result check runs.
     */
    JSONObject json;
    private ArrayList<RefundOrderModel> refundOrderModels;
    private RefundOrderAdapter refundOrderAdapter;
    /**
     * When true, the next refund reply replaces refundOrderModels; when false (load-more), rows
     * are appended.
     */
    private boolean refund_order_isRefresh;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_history);
        // Binding must come before init(), because init and its helpers use the @BindView tab
        // layouts, recycler views and refresh layouts at once.
        ButterKnife.bind(this);
        cancleBtn = findViewById(R.id.cancleBtn);
        cancleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        init();
    }

    public void init(){
        // Tab index follows this array: 0 seat orders, 1 recharge orders, 2 refund orders,
        // matching the branches in onTabSelect below.
        final ArrayList<CustomTabEntity> tabEntityList = new ArrayList<>();
        String [] tabs = {"订座订单","充值订单","退款订单"};
        for (int i = 0; i <  tabs.length; i++) {
            String title = tabs[i];
            tabEntityList.add(new CustomTabEntity() {
                @Override
                public String getTabTitle() {
                    return  title;
                }

                @Override
                public int getTabSelectedIcon() {
                    return 0;
                }

                @Override
                public int getTabUnselectedIcon() {
                    return 0;
                }
            });
        }
        order_commonTablayout.setTabData(tabEntityList);
        order_commonTablayout.setCurrentTab(0);
        order_commonTablayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // Selecting the seat tab shows only order_view and reloads page 1. With
                // reservation_isRefresh set, the reply clears the old rows before adding the new
                // ones.
                if(position == 0){
                    LogUtil.i("51尚","点击了订座订单");
                    order_view.setVisibility(View.VISIBLE);
                    pay_view.setVisibility(View.GONE);
                    refundView.setVisibility(View.GONE);

                    reservation_pageIndex = 1;
                    reservation_isRefresh = true;
                    showAlert("正在获取订单数据");
                    loadData();
                } else if(position == 1){
                    LogUtil.i("51尚","点击了充值订单");
                    order_view.setVisibility(View.GONE);
                    pay_view.setVisibility(View.VISIBLE);
                    refundView.setVisibility(View.GONE);
                    // Like the seat tab, the recharge and refund tabs reload from page 1 and
                    // replace their lists.
                    pay_order_page = 1;
                    pay_order_isRefresh = true;
                    getPayOrderData();
                } else if (position == 2){
                    LogUtil.i("51尚","点击了退款订单");
                    order_view.setVisibility(View.GONE);
                    pay_view.setVisibility(View.GONE);
                    refundView.setVisibility(View.VISIBLE);
                    refund_order_page = 1;
                    refund_order_isRefresh = true;
                    getrefundOrderData();
                }
                LogUtil.i("51尚","选中"+position);
            }
            @Override
            public void onTabReselect(int position) {

            }
        });

        // Reload button repeats the seat tab's full refresh: page 1, replace mode, busy dialog,
        // new query.
        reloadView = findViewById(R.id.reloadView);
        reloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reservation_pageIndex = 1;
                reservation_isRefresh = true;
                showAlert("正在获取订单数据");
                loadData();
            }
        });
        // init_reservation ends by issuing the first seat query, so the seat list starts loading
        // before the other two tabs are built. The pay and refund lists stay empty until their tab
        // is selected.
        init_reservation();
        init_payOrder();
        init_refundOrder();
        search_pay_result = findViewById(R.id.search_pay_result);
        try {
            // A non-empty KEY_PAY_INFO preference marks a payment whose result was not yet
            // confirmed. Its JSON is kept in json and the "search pay result" card is made
            // visible. Malformed JSON is logged and the card is not shown.
            if (!TextUtils.isEmpty(PerferenceUtil.get(this, PerferenceUtil.KEY_PAY_INFO))) {
                json = new JSONObject(PerferenceUtil.get(this, PerferenceUtil.KEY_PAY_INFO));
                uid = json.optString("uid");
                search_pay_result.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Starts the sign, status query and purchase chain using the stored pending-payment JSON.
        search_pay_result.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlert("正在查询支付结果");
                searchOrder(json);
            }
        });
    }

    List<PayOrderModel> payOrderModels;
    PayOrderAdapter payOrderAdapter;
    /**
     * Page index for recharge orders, 1-based; reset to 1 on refresh or filter change and
     * incremented on load-more.
     */
    int pay_order_page = 1;

    /**
     * Builds the recharge-order query from pay_order_type, the user id and pay_order_page with a
     * page size of 10. It AES-encrypts the query with the user's key and IV and sends it with the
     * user id. The reply is handled in onFinish flag 135, which decides between replace and append
     * from pay_order_isRefresh.
     */
    public void getPayOrderData(){
        showAlert("正在获取充值订单...");
        JSONObject payOrderJson = new JSONObject();
        try {
            // The type goes out as a string: 0, 1 or 2 become "0", "1" or "2".
            payOrderJson.put("order_type",""+pay_order_type);
            payOrderJson.put("userid", AppData.userMessage.getUserid());
            payOrderJson.put("page_size","10");
            payOrderJson.put("page_index",pay_order_page);
            getPayOrderList(AesUtils.aes_encryption_string(payOrderJson.toString(), AppData.userMessage.getUserKey(),AppData.userMessage.getUserIv()),AppData.getUserMessage().getUserid());
        }catch (JSONException e){
            e.printStackTrace();
        }

    }

    private int refund_order_page = 1;

    /**
     * Same shape as getPayOrderData, but the refund query identifies the user by muid under "uid"
     * and uses refund_order_type and refund_order_page. Its reply is handled in onFinish flag 138.
     */
    private void getrefundOrderData() {
        showAlert("正在获取退款订单...");
        JSONObject refundOrderJson = new JSONObject();
        try {
            refundOrderJson.put("order_type",""+refund_order_type);
            refundOrderJson.put("uid", AppData.userMessage.getMuid());
            refundOrderJson.put("page_size","10");
            refundOrderJson.put("page_index",refund_order_page);
            LogUtil.i("51尚","获取退款订单参数"+refundOrderJson.toString());
            getRefunOrderList(AesUtils.aes_encryption_string(refundOrderJson.toString(), AppData.userMessage.getUserKey(),AppData.userMessage.getUserIv()),AppData.getUserMessage().getUserid());
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Sets up the refund tab: a three-way status filter, a vertical list bound to
     * refundOrderModels, and pull-to-refresh and load-more, which reuse getrefundOrderData with
     * different page and replace settings.
     */
    private void init_refundOrder() {
        refundOrderModels = new ArrayList<>();
        final ArrayList<CustomTabEntity> refund_tab = new ArrayList<>();
        String [] refund_tabs = {"全部","已完成","未完成"};
        for (int i = 0; i <  refund_tabs.length; i++) {
            String refund_title = refund_tabs[i];

            refund_tab.add(new CustomTabEntity() {
                @Override
                public String getTabTitle() {
                    return refund_title;
                }

                @Override
                public int getTabSelectedIcon() {
                    return 0;
                }

                @Override
                public int getTabUnselectedIcon() {
                    return 0;
                }
            });
        }
        refundOrderCommonTablayout.setTabData(refund_tab);
        refundOrderCommonTablayout.setCurrentTab(0);
        refundOrderCommonTablayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // The sub-tab position is sent unchanged as the order type: 0 all, 1 finished, 2
                // unfinished.
                if(position == 0){
                    refund_order_type = 0;
                } else if(position == 1){
                    refund_order_type = 1;
                } else if (position == 2){
                    refund_order_type = 2;
                }
                // Any filter change restarts from page 1 in replace mode, so rows of the old
                // filter are dropped when the reply arrives.
                refund_order_page = 1;
                refund_order_isRefresh = true;
                getrefundOrderData();
            }
            @Override
            public void onTabReselect(int position) {

            }
        });

        // The adapter holds the same list object that onFinish fills, so calling
        // notifyDataSetChanged is enough to redraw after a reply.
        refundOrderAdapter = new RefundOrderAdapter(R.layout.refund_order_item,refundOrderModels);

        refundOrderRecyclerView.setAdapter(refundOrderAdapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        refundOrderRecyclerView.setLayoutManager(linearLayoutManager);

        refundSmartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                Log.e("正在","刷新");
                refund_order_page = 1;
                refund_order_isRefresh = true;
                getrefundOrderData();
            }
        });
        // Load-more asks for the next page in append mode; for example, after pages 1 and 2 are
        // shown, page 3's rows are added below them.
        refundSmartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                Log.e("正在","加载");
                refund_order_page++;
                refund_order_isRefresh = false;
                getrefundOrderData();
            }
        });
    }

    /**
     * Mirrors init_refundOrder for recharge orders: a status sub-tab filter, a list bound to
     * payOrderModels, and refresh and load-more over getPayOrderData.
     */
    private void init_payOrder() {
        payOrderModels = new ArrayList<>();
        final ArrayList<CustomTabEntity> tabEntityList = new ArrayList<>();
        String [] tabs = {"全部","已完成","未完成"};
        for (int i = 0; i <  tabs.length; i++) {
            String pay_title = tabs[i];
            tabEntityList.add(new CustomTabEntity() {
                @Override
                public String getTabTitle() {
                    return pay_title;
                }

                @Override
                public int getTabSelectedIcon() {
                    return 0;
                }

                @Override
                public int getTabUnselectedIcon() {
                    return 0;
                }
            });
        }
        payOrderCommonTablayout.setTabData(tabEntityList);
        payOrderCommonTablayout.setCurrentTab(0);
        payOrderCommonTablayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                if(position == 0){
                    pay_order_type = 0;
                } else if(position == 1){
                    pay_order_type = 1;
                } else if ( position == 2){
                    pay_order_type = 2;
                }
                pay_order_page = 1;
                pay_order_isRefresh = true;
                getPayOrderData();
            }
            @Override
            public void onTabReselect(int position) {

            }
        });



        // Shares payOrderModels with onFinish flag 135, which edits the list in place before
        // httpHandler code 400 redraws it.
        payOrderAdapter = new PayOrderAdapter(R.layout.pay_order_item,payOrderModels);

        payOrderRecyclerView.setAdapter(payOrderAdapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        payOrderRecyclerView.setLayoutManager(linearLayoutManager);

        paySmartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                Log.e("正在","刷新");
                pay_order_page = 1;
                pay_order_isRefresh = true;
                getPayOrderData();
            }
        });
        // Load-more bumps pay_order_page and turns replace mode off so the next reply is appended.
        paySmartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                Log.e("正在","加载");
                pay_order_page++;
                pay_order_isRefresh = false;
                getPayOrderData();
            }
        });
    }


    TextView pay_order_time,pay_order_money,pay_order_number;
    @BindView(R.id.pay_order_recyclerView)
    RecyclerView payOrderRecyclerView;
    @BindView(R.id.refund_order_recyclerView)
    RecyclerView refundOrderRecyclerView;
    @BindView(R.id.pay_smartRefreshLayout)
    SmartRefreshLayout paySmartRefreshLayout;
    @BindView(R.id.refund_smartRefreshLayout)
    SmartRefreshLayout refundSmartRefreshLayout;
    YcCardView search_pay_result;
    /**
     * Seat-order page index, 1-based; every filter, sort, date or refresh action resets it to 1,
     * and only load-more increments it.
     */
    int reservation_pageIndex = 1;
    /**
     * Wires the seat tab: sort and status spinners, a date-range dialog, refresh and load-more, a
     * swipe "cancel order" menu and item clicks to the detail screen. It finishes by sending the
     * first query. Each filter change resets paging and calls loadData, which reads the current
     * sortField, sortDirection, state and date range.
     */
    private void init_reservation() {
        orderModelList = new ArrayList<>();
        begin_text = findViewById(R.id.begin_time_text);
        end_text = findViewById(R.id.end_time_text);

        //订单种类选择
        typeSpinner = findViewById(R.id.typeSpinner);
        List<String> type_dataset = new LinkedList<>(Arrays.asList("默认排序", "时间", "状态"));
        typeSpinner.attachDataSource(type_dataset);
        typeSpinner.setOnSpinnerItemSelectedListener(new OnSpinnerItemSelectedListener() {
            @Override
            public void onItemSelected(NiceSpinner parent, View view, int position, long id) {

                LogUtil.e("排序点击", "" + position);
                // Positions 0 and 1 both send "placetm", the same as the initial sortField, so
                // "默认排序" matches the startup query.
                if (position == 0) {
                    sortField = "placetm";
                } else if (position == 1) {
                    sortField = "placetm";
                } else if (position == 2) {
                    sortField = "general";
                }
                // The spinner handlers clear orderModelList themselves instead of setting
                // reservation_isRefresh. The reply then appends page 1 to an empty list, even if
                // replace mode was left off by an earlier load-more.
                reservation_pageIndex = 1;

                showAlert("加载订单数据");
                orderModelList.clear();
                loadData();
            }
        });
        //订单排序
        soreSpinner = findViewById(R.id.sortSpinner);
        List<String> sore_dataset = new LinkedList<>(Arrays.asList("默认排序", "降序", "升序"));
        soreSpinner.attachDataSource(sore_dataset);
        soreSpinner.setOnSpinnerItemSelectedListener(new OnSpinnerItemSelectedListener() {
            @Override
            public void onItemSelected(NiceSpinner parent, View view, int position, long id) {
                // Positions 0 and 1 both send "desc", the same as the initial sortDirection.
                if (position == 0) {
                    sortDirection = "desc";
                } else if (position == 1) {
                    sortDirection = "desc";
                } else if (position == 2) {
                    sortDirection = "asc";
                }
                showAlert("加载订单数据");
                orderModelList.clear();
                reservation_pageIndex = 1;
                loadData();
            }
        });
        //状态选择
        stateSpinner = findViewById(R.id.stateSpinner);
        // Spinner positions do not map to status codes in order. For example, position 4 "已结算"
        // sends "4", position 5 "已撤销" sends "5", and position 6 "接单超时" sends "3". Position 0 sends
        // "" for no filter.
        String[] state = new String[]{"默认状态", "已下单", "已接单", "被拒绝", "已结算", "已撤销", "接单超时"};
        final List<String> dataset = new LinkedList<>(Arrays.asList(state));
        stateSpinner.attachDataSource(dataset);
        stateSpinner.setOnSpinnerItemSelectedListener(new OnSpinnerItemSelectedListener() {
            @Override
            public void onItemSelected(NiceSpinner parent, View view, int position, long id) {
                if (position == 0) {
                    OrderHistoryActivity.this.state = "";
                } else if (position == 1) {
                    OrderHistoryActivity.this.state = "0";
                } else if (position == 2) {
                    OrderHistoryActivity.this.state = "1";
                } else if (position == 3) {
                    OrderHistoryActivity.this.state = "2";
                } else if (position == 4) {
                    OrderHistoryActivity.this.state = "4";
                } else if (position == 5) {
                    OrderHistoryActivity.this.state = "5";
                } else if (position == 6) {
                    OrderHistoryActivity.this.state = "3";
                }
                reservation_pageIndex = 1;
                showAlert("加载订单数据");
                orderModelList.clear();
                loadData();
            }
        });
        // cardNumebr must be set here, before the loadData call at the end of this method, because
        // every seat query sends it as "cert".
        cardNumebr = AppData.userMessage.getCert();
        smartRefreshLayout = findViewById(R.id.SmartRefreshLayout);

        RelativeLayout search_View = findViewById(R.id.search_View);
        search_View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("点击了", "搜索");
                // The date-range dialog is built once and then reused, so the calendar and its
                // earlier selection survive between openings.
                if (time_dialog == null) {
                    View view = LayoutInflater.from(OrderHistoryActivity.this).inflate(R.layout.my_rangepicker, null, false);
                    calendarPickerView = view.findViewById(R.id.calendar_view);

                    // The latest selectable date is one day ahead: 24 × 1000 × 60 × 60 =
                    // 86,400,000 ms added to the current time.
                    Date date = new Date(System.currentTimeMillis() + (24 * 1000 * 60 * 60));
                    // earliest selectable date, about 19.7 days back
                    Date min_date = new Date(System.currentTimeMillis() + -1702967296L);
                    LogUtil.e("当前时间1",""+System.currentTimeMillis());
                    LogUtil.e("当前时间2",""+System.currentTimeMillis());
                    LogUtil.e("最大时间",date.toString());
                    LogUtil.e("最小时间",min_date.toString());

                    // RANGE mode lets the user tap a start and an end date; getSelectedDates then
                    // returns the whole range in order.
                    calendarPickerView.init(min_date, date).inMode(CalendarPickerView.SelectionMode.RANGE);
                    AlertDialog.Builder builder = new AlertDialog.Builder(OrderHistoryActivity.this);

                    builder.setView(view);
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // A single selected date means no end was picked, so filtering is
                            // refused and the previous range stays in effect.
                            if (calendarPickerView.getSelectedDates().size() <= 1) {
                                showToast("没有选择结束时间，不能完成筛选");
                            } else {
                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                beginTime = simpleDateFormat.format(calendarPickerView.getSelectedDates().get(0));
                                // The range end is the last selected date, so a range of 1st to
                                // 5th yields five dates and sends the 1st as tmbegin and the 5th
                                // as tmend.
                                endTime = simpleDateFormat.format(calendarPickerView.getSelectedDates().get(calendarPickerView.getSelectedDates().size() - 1));
                                LogUtil.e("开始时间", beginTime);
                                LogUtil.e("结束时间", endTime);

                                // The labels show only the first ten characters of the "yyyy-MM-dd
                                // HH:mm:ss" string, which is the date part.
                                begin_text.setText(beginTime.substring(0, 10));
                                end_text.setText(endTime.substring(0, 10));
                                reservation_pageIndex = 1;
                                reservation_isRefresh = true;
                                loadData();
                            }
                        }
                    });
                    builder.setNegativeButton("取消", null);
                    time_dialog = builder.show();
                } else {
                    time_dialog.show();
                }
            }
        });


        // The seat list pages with load-more as well as pull-to-refresh; the header and footer are
        // the views shown while each runs.
        smartRefreshLayout.setEnableLoadMore(true);
        smartRefreshLayout.setRefreshHeader(new WaveSwipeHeader(this));
        smartRefreshLayout.setRefreshFooter(new BallPulseFooter(this).setSpinnerStyle(SpinnerStyle.Scale));

        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                Log.e("正在", "刷新");
                reservation_pageIndex = 1;
                reservation_isRefresh = true;
                loadData();
            }
        });
        smartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                Log.e("正在", "加载");
                // Next page in append mode: the reply adds its rows after the existing ones
                // instead of clearing them.
                ++reservation_pageIndex;
                reservation_isRefresh = false;
                loadData();
            }
        });
        // Every row gets the same single swipe action, "撤销订单", so index in onMenuItemClick is
        // always 0 and only position matters.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {

                // create "open" item
                SwipeMenuItem openItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item background
                openItem.setBackground(R.color.red_d);
                // set item title color and width
                openItem.setTitleColor(Color.WHITE);
                openItem.setWidth(Contant.dip2px(OrderHistoryActivity.this, 90));
                // set item title
                openItem.setTitle("撤销订单");
                // set item title fontsize
                openItem.setTitleSize(18);

                // add to menu
                menu.addMenuItem(openItem);
            }
        };
        listView = findViewById(R.id.order_list);
        listView.setMenuCreator(creator);
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                LogUtil.e("点击了第", position + "撤销订单");

                final OrderModel orderModel = orderModelList.get(position);
                // Only orders in status "0", "1" or "6" may be cancelled from the swipe menu; any
                // other status gets an information dialog and no request is sent.
                if (orderModel.getState().equals("0") || orderModel.getState().equals("1") || orderModel.getState().equals("6")) {
                    // Remembered so the cancel reply (flag 37) can mark this row. This relies on
                    // orderModelList keeping the same order until that reply arrives.
                    cancleIndex = position;
                    JSONObject json = new JSONObject();
                    try {
                        json.put("icafe", orderModel.getIcafe());
                        json.put("rsid", orderModel.getOrderNumber());
                        // Status 5 is the value the status filter labels "已撤销", and the same value
                        // onFinish writes into the row after a successful cancel.
                        json.put("status", 5);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    showAlert("正在撤销订单");
                    Log.e("撤销订单参数", json.toString());
                    cancleOrder(AesUtils.aes_encryption_byte(json.toString(), BYTE_KEY2, BYTE_IV2));
                } else {
                    showDialog("当前订单不支持撤销", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                }
                return false;
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the detail screen for the tapped order, passing its rsid, icafe, the
                // user's cert and a "form" marker. It also stores the icafe in the icafe field.
                OrderModel model = orderModelList.get(position);
                Intent intent = new Intent(OrderHistoryActivity.this, OrderDetailActivity.class);
                intent.putExtra("rsid", model.getOrderNumber());
                intent.putExtra("icafe", icafe = model.getIcafe());
                intent.putExtra("cert", cardNumebr);
                intent.putExtra("form", "ordeList");
                startActivity(intent);
            }
        });
        // The adapter and onFinish flag 23 share orderModelList, so handler code 10 only needs to
        // call notifyDataSetChanged.
        orderListAdapter = new OrderListAdapter(this, R.layout.order_list_item, orderModelList);
        listView.setAdapter(orderListAdapter);

        // The adapter's delete callback sends the same cancel request (status 5, same key and IV)
        // as the swipe menu. It does this without checking the order's current status first.
        orderListAdapter.setOnItemDeleteClickListener(new OrderListAdapter.onItemDeleteListener() {
            @Override
            public void onDeleteClick(int position) {
                final OrderModel orderModel = orderModelList.get(position);
                cancleIndex = position;
                JSONObject json = new JSONObject();
                try {
                    json.put("icafe", orderModel.getIcafe());
                    json.put("rsid", orderModel.getOrderNumber());
                    json.put("status", 5);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                showAlert("正在撤销订单");
                Log.e("撤销订单参数", json.toString());
                cancleOrder(AesUtils.aes_encryption_byte(json.toString(), BYTE_KEY2, BYTE_IV2));
            }
        });
        // Initial load of page 1; with the list still empty, replace mode makes no difference
        // here.
        showAlert("正在获取订单列表");
        loadData();
    }

    //请求获取订单
    public void loadData() {
        // Collects the current seat filters into one request: cert, page size 10, page index, sort
        // field and direction. It adds the date range only when both ends are set and the status
        // only when a filter is chosen. The request is encrypted with BYTE_KEY2/BYTE_IV2 and sent
        // through getOneOrderDetail.
        JSONObject json = new JSONObject();
        try {
            json.put("cert", cardNumebr);
            json.put("pagesize", 10);
            json.put("pageindex", reservation_pageIndex);
            json.put("sort", sortField);
            json.put("direction", sortDirection);


            // beginTime and endTime stay null until the date dialog is confirmed once, so the
            // first queries carry no time range.
            if (!TextUtils.isEmpty(beginTime) && !TextUtils.isEmpty(endTime)) {
                json.put("tmbegin", beginTime);
                json.put("tmend", endTime);
            }
            if (!TextUtils.isEmpty(state)) {
                json.put("status", state);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("查询订单参数", json.toString());
        getOneOrderDetail(AesUtils.aes_encryption_byte(json.toString(), BYTE_KEY2, BYTE_IV2));
    }

    /**
     * Seat orders shown by listView; filled by onFinish flag 23 and read by the swipe, delete and
     * item-click handlers by position.
     */
    List<OrderModel> orderModelList;
    /**
     * Runs UI work by message code: 10 redraws seat rows; 45 re-queries seat orders with only the
     * cert; 320, 321 and 322 end the seat list's load-more or refresh; 323 hides the
     * pending-payment card. Codes 400 and 401 redraw the recharge or refund list, or show an empty
     * view.
     */
    Handler httpHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 10) {
                orderListAdapter.notifyDataSetChanged();
            }
            // This query carries only "cert", with no paging or filters, so the server's defaults
            // decide which page comes back.
            if (msg.what == 45) {
                JSONObject json1 = new JSONObject();
                try {
                    json1.put("cert", cardNumebr);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                getOneOrderDetail(AesUtils.aes_encryption_byte(json1.toString(), BYTE_KEY2, BYTE_IV2));
            } else if (msg.what == 320) {
                /* 设置$状态为无更多数据 */
                smartRefreshLayout.finishLoadMoreWithNoMoreData();
            } else if (msg.what == 321) {
                /* 关闭加载更多 */
                smartRefreshLayout.finishLoadMore();
            } else if (msg.what == 322) {
                /* 关闭下拉刷新 */
                smartRefreshLayout.finishRefresh();
            } else if (msg.what == 323) {
                search_pay_result.setVisibility(View.GONE);
            } else if (msg.what == 400) {
                // An empty recharge list shows the empty view, whose click clears the list, resets
                // to page 1 and queries again. A non-empty list is just redrawn.
                if (payOrderModels.size() == 0) {
                    showEmptyView(payOrderAdapter, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            payOrderModels.clear();
                            pay_order_page = 1;
                            getPayOrderData();
                        }
                    });
                } else {
                    payOrderAdapter.notifyDataSetChanged();
                }
            } else if (msg.what == 401) {
                if (refundOrderModels.size() == 0) {
                    showEmptyView(refundOrderAdapter, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            refundOrderModels.clear();
                            refund_order_page = 1;
                            getrefundOrderData();
                        }
                    });
                } else {
                    refundOrderAdapter.notifyDataSetChanged();
                }
            }

        }
    };


    /**
     * Position of the row being cancelled; set before cancleOrder and read when the flag 37 reply
     * succeeds.
     */
    int cancleIndex = 0;

    @Override
    public void getOneOrderDetail(String info) {
        try {
            // The encrypted payload is passed in the query string; the response comes back to
            // onFinish with flag 23.
            String urllink2 = AppData.getBookingUrl() + "/reserve/order/query?info=" + info;
            HttpUtil mHttpUtil = new HttpUtil("get", urllink2, 23, null, OrderHistoryActivity.this);
            mHttpUtil.sendCommand();
        } catch (Exception e) {
            Toast.makeText(this, "getOneOrderDetail error:" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    public void cancleOrder(String info) {
        try {
            String urllink2 = AppData.getBookingUrl() + "/reserve/order/cancel?info=" + info;
            LogUtil.i("撤销订单url", urllink2);
            // Cancel is sent as a POST whose payload is also in the URL; its reply arrives in
            // onFinish with flag 37.
            HttpUtil mHttpUtil = new HttpUtil("post", urllink2, 37, null, OrderHistoryActivity.this);
            mHttpUtil.sendCommand();
        } catch (Exception e) {
            Toast.makeText(this, "cancleOrder error:" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onFinish(String result, int flag, boolean isSuccess) {
        // Any busy dialog is closed first for every reply, whatever its flag or outcome.
        hideAlert();
        JSONObject response = null;

        try {
            // The reply is parsed once for the flags in this first switch. A JSONException at any
            // point skips the rest of that case, but the second switch below still runs.
            response = new JSONObject(result);
            switch (flag) {
//获取支付sign
                case 116:
                    LogUtil.e("获取支付sign", result);
                    // code 1 means the sign came back. The decrypted sign is added to the payment
                    // query stored by searchOrder, and that signed query is then sent with
                    // getPayResult.
                    if (response.getInt("code") == 1) {
                        JSONObject jsonObject = new JSONObject(AesUtils.aes_decryption_string(response.getString("data"), AppData.userMessage.getUserKey(), AppData.userMessage.getUserIv()));
                        String sign = jsonObject.getString("sign");
                        // AppData.getPayJson() is the object searchOrder stored, so this mutates
                        // that shared query before it is sent.
                        AppData.getPayJson().put("sign", sign);
                        getPayResult(AppData.getPayJson());
                    } else {
                        sendStatisticsMessage(-1, 5, null, json.getString("icafe"));
                        showToast(response.getString("msg"));
                    }
                    break;

//获取支付结果
                case 117:
                    LogUtil.e("获取支付结果",result);
                    JSONObject json1 = response.getJSONObject("ysepay_online_trade_query_response");
                    // Inside the trade-query response, "10000" marks a successful query.
                    // trade_status then says whether the money arrived: TRADE_SUCCESS starts the
                    // purchase, and WAIT_BUYER_PAY only informs the user.
                    if (json1.getString("code").equals("10000")) {

                        if (json1.getString("trade_status").equals("TRADE_SUCCESS")) {
                            hideAlert();
                            getIntent();
                            final JSONObject json11 = new JSONObject();
                            json11.put("icafe", json.getString("icafe"));
                            json11.put("ecid", json.getString("ecid"));
                            json11.put("muid", AppData.userMessage.getMuid());
                            json11.put("cert", AppData.userMessage.getCert());
                            json11.put("salesn", json.getString("out_trade_no"));
                            // The employee id is added only when the stored pending payment had a
                            // non-empty uid.
                            if (!TextUtils.isEmpty(uid)) {
                                LogUtil.i("51尚", "uid:" + getIntent().getStringExtra("uid"));
                                json11.put("employeeid", uid);
                            }
                            // Payment details for the purchase come from the pending-payment JSON,
                            // except for the user ids above, which come from AppData.userMessage.
                            JSONObject payinfo = new JSONObject();
                            payinfo.put("type", json.getString("type"));
                            payinfo.put("merchantNo", json.getString("merchantNo"));
                            payinfo.put("payMoney", json.getString("payMoney"));
                            payinfo.put("payType", json.getString("payType"));
                            payinfo.put("payOrderNo", json.getString("trade_no"));
                            payinfo.put("gmtPayment", json.getString("gmtPayment"));
                            payinfo.put("name", json.getString("name"));
                            payinfo.put("cert", json.getString("cert"));

                            json11.put("payinfo", payinfo);
                            LogUtil.i("51尚", "加密前" + json11);
                            showAlert("正在购买");
                            // The purchase request is encrypted with the user's key and IV, passed
                            // through replaceBlank, and its reply is handled under flag 129.
                            buyEquityCard(replaceBlank(AesUtils.aes_encryption_string(json11.toString(), AppData.userMessage.getUserKey(), AppData.userMessage.getUserIv())), AppData.userMessage.getUserid());


                        } else if (json1.getString("trade_status").equals("WAIT_BUYER_PAY")) {
                            showDialog("未完成支付", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });

                        }
                    } else {
                        sendStatisticsMessage(-1, 5, null, json.getString("icafe"));
                        hideAlert();
                        httpHandler.sendEmptyMessage(512);
                    }
                    break;
//购买权益卡
                case 129:
                    hideAlert();
                    LogUtil.i("51尚","购买结果"+response.toString());
                    // Both code 1 and code 0 count as a successful purchase here; any other code
                    // shows the failure dialog.
                    if (response.getInt("code") == 1||response.getInt("code") == 0) {
                        httpHandler.sendEmptyMessage(511);
                        // Clearing KEY_PAY_INFO means the next init finds no pending payment, so
                        // the search card is not shown again.
                        if (!TextUtils.isEmpty(PerferenceUtil.get(this, PerferenceUtil.KEY_PAY_INFO)))
                            PerferenceUtil.set(this, PerferenceUtil.KEY_PAY_INFO, "");

                        firstSendMessage(1, flag, null, json.getString("icafe"));
                        // Hides the pending-payment card now that the purchase went through.
                        httpHandler.sendEmptyMessage(323);
                        showDialog("购买成功", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                    } else {
                        sendStatisticsMessage(-1, 5, null, json.getString("icafe"));
                        showDialog("购买失败", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                    }

                    break;

                case 135:
                    hideAlert();
                    LogUtil.i("51尚", "获取支付订单结果:" + response.toString());
                    if (response.getInt("code") == 1) {

                        Gson gson = new Gson();
                        JSONArray array = null;
                        // In replace mode (refresh, tab or filter change) the old rows are dropped
                        // and the refresh spinner stops before page rows are added.
                        if (pay_order_isRefresh) {
                            payOrderModels.clear();
                            paySmartRefreshLayout.finishRefresh();
                        }
                        // Rows live under data.row; each row is mapped by Gson straight onto
                        // PayOrderModel.
                        array = response.getJSONObject("data").getJSONArray("row");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            PayOrderModel payOrderModel = gson.fromJson(object.toString(), PayOrderModel.class);
                            payOrderModels.add(payOrderModel);
                        }
                        // The same page-size-of-10 rule as the seat orders: a short page stops
                        // load-more, a full one keeps it on; either way a running load-more ends.
                        if (array.length() < 10) {
                            paySmartRefreshLayout.finishLoadMore();
                        } else {
                            paySmartRefreshLayout.finishLoadMore();
                            paySmartRefreshLayout.setNoMoreData(false);
                        }
                        // Code 400 decides between the empty view and a plain redraw after the
                        // list has been updated.
                        httpHandler.sendEmptyMessage(400);
                    } else {
                        showToast(response.getString("msg"));
                    }
                    break;
                case 138:
                    LogUtil.i("51尚", "获取退款订单结果:" + response.toString());
                    if (response.getInt("code") == 1) {
                        Gson gson = new Gson();
                        JSONArray array = null;
                        // Same replace-or-append rule as the recharge list, driven by
                        // refund_order_isRefresh.
                        if (refund_order_isRefresh) {
                            refundOrderModels.clear();
                            refundSmartRefreshLayout.finishRefresh();
                        }
                        array = response.getJSONObject("data").getJSONArray("row");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            RefundOrderModel refunOrderModel = gson.fromJson(object.toString(), RefundOrderModel.class);
                            refundOrderModels.add(refunOrderModel);
                        }
                        LogUtil.i("51尚","退款订单个数:"+refundOrderModels.size());
                        // For example, a page of 7 rows only ends load-more, while a page of 10
                        // also calls setNoMoreData(false) so the footer can load again.
                        if (array.length() < 10) {
                            refundSmartRefreshLayout.finishLoadMore();
                        } else {
                            refundSmartRefreshLayout.finishLoadMore();
                            refundSmartRefreshLayout.setNoMoreData(false);
                        }
                        httpHandler.sendEmptyMessage(401);
                    } else {
                        showToast(response.getString("msg"));
                    }
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Seat-list and cancel replies are handled here and parse result again on their own, so a
        // bad body is reported with its own toast and the spinners are still stopped.
        switch (flag) {
            case 23:
                try {
                    JSONObject root = new JSONObject(result);
                    if (root.getInt("code") == 1) {
                        JSONObject json1 = new JSONObject(AesUtils.aes_decryption_byte(root.getString("data"), BYTE_KEY2, BYTE_IV2));
                        // "total" decides the footer: below 10 marks no more data (320), otherwise
                        // load-more just ends (321). Refresh is always ended (322).
                        if (json1.getInt("total") < 10) {
                            httpHandler.sendEmptyMessage(320);
                        } else {
                            httpHandler.sendEmptyMessage(321);
                        }
                        httpHandler.sendEmptyMessage(322);
                        Log.e("查询订单结果", json1.toString());
                        JSONArray array = null;
                        array = json1.getJSONArray("rows");
                        // Old rows are cleared only in replace mode and only when there is
                        // something to clear; load-more replies keep them and append.
                        if (orderModelList.size() > 0 && reservation_isRefresh) {
                            orderModelList.clear();
                        }
                        // A page shorter than 10 rows ends load-more at once; a full page
                        // re-enables more loading.
                        if (array.length() < 10) {
                            smartRefreshLayout.finishLoadMore();
                        } else {
                            smartRefreshLayout.setNoMoreData(false);
                        }
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            OrderModel orderModel = new OrderModel();
                            // "general" is an amount in cents, padded to two decimals: 1234 gives
                            // "12.34元", and 1205 gives "12.05元" because 5 is below 10 and gets a
                            // leading zero.
                            int cents = object.getInt("general") % 100;
                            orderModel.setOrderMoney(object.getInt("general") / 100 + "." + (cents < 10 ? "0" : "") + cents + "元");
                            orderModel.setOrderNumber(object.getString("rsid"));
                            orderModel.setOrderTime(object.getString("placetm"));
                            // The numeric status is stored as a string, which is what the swipe
                            // menu's cancel check and the status filter compare against.
                            orderModel.setState(object.getInt("status") + "");
                            orderModel.setIcafeName(object.getString("icafe_name"));
                            orderModel.setIcafe(object.getString("icafe"));
                            orderModelList.add(orderModel);
                        }

                        // Code 10 redraws the list after all rows of this page have been added.
                        Message msg = new Message();
                        msg.what = 10;
                        httpHandler.sendMessage(msg);
                    } else {
                        // On a non-1 code the list keeps its current rows; only the spinners are
                        // stopped and the server message is shown.
                        httpHandler.sendEmptyMessage(321);
                        httpHandler.sendEmptyMessage(322);
                        Toast.makeText(this, root.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A parse failure also stops both spinners so the list does not stay stuck in
                    // its loading state.
                    hideAlert();
                    httpHandler.sendEmptyMessage(321);
                    httpHandler.sendEmptyMessage(322);
                    Toast.makeText(this, "解析订单列表数据异常" + e.getMessage(), Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
                break;

            case 37:
                try {
                    Log.e("撤销订单结果", result);
                    JSONObject root = new JSONObject(result);
                    if (root.getInt("code") != 1) {
                        Toast.makeText(this, root.getString("msg"), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(this, "撤销成功!", Toast.LENGTH_SHORT).show();
                        // On success the row at cancleIndex is set to status 5 and redrawn
                        // locally, without reloading the list.
                        orderModelList.get(cancleIndex).setState("5");
                        Message msg = new Message();
                        msg.what = 10;
                        httpHandler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    hideAlert();
                    Toast.makeText(this, "解析撤销订单结果异常" + e.getMessage(), Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
                break;
        }

    }

    @Override
    public void onError(int flag, Exception e) {
        super.onError(flag, e);
    }

    /**
     * Shows a one-button message dialog; the listener runs when "我知道了" is pressed, and null-like
     * empty listeners just close it.
     */
    private void showDialog(String msg, DialogInterface.OnClickListener listener) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setMessage(msg);
        builder.setPositiveButton("我知道了",listener);
        builder.create().show();
    }
    /**
     * Empty until init_reservation copies the user's cert into it.
     */
    String cardNumebr = "";
    String icafe = "";
    String beginTime;
    String endTime;
    /**
     * Default sort sent before any spinner choice: newest first by "placetm", combined with
     * sortDirection "desc".
     */
    String sortField = "placetm";
    int pay_order_type = 0;//0为全部，1为完成，2为未完成
    private int refund_order_type = 0;//0为全部，1为完成，2为未完成
    String sortDirection = "desc";
    /**
     * Both flags start false; only pay_order_isRefresh and reservation_isRefresh are declared
     * here, and Java's default makes the first one false too.
     */
    boolean pay_order_isRefresh,reservation_isRefresh = false;
    @BindView(R.id.order_commonTablayout)
    CommonTabLayout order_commonTablayout;
    @BindView(R.id.pay_order_commonTablayout)
    CommonTabLayout payOrderCommonTablayout;
    @BindView(R.id.refund_order_commonTablayout)
    CommonTabLayout refundOrderCommonTablayout;
    @BindView(R.id.pay_view)
    LinearLayout pay_view;
    @BindView(R.id.refund_view)
    LinearLayout refundView;
    @BindView(R.id.order_view)
    RelativeLayout order_view;


    /**
     * Builds the payment-status query from the pending-payment JSON: method, partner_id,
     * timestamp, charset, sign_type and version, plus biz_content holding out_trade_no, shopdate
     * and trade_no. It stores the unsigned query in AppData for flag 116 to sign and send. It then
     * sends the sign-content string, encrypted with the user's key and IV, through getSignOrder.
     */
    private void searchOrder(JSONObject json) {
        getIntent();
        final JSONObject payJson = new JSONObject();
        try {
            Gson gson = new Gson();
            JSONObject finalJson = new JSONObject();
            payJson.put("method", "ysepay.online.trade.query");
            payJson.put("partner_id", json.getString("partner_id"));
            payJson.put("timestamp", Contant.getTime());
            payJson.put("charset", "GBK");
            payJson.put("sign_type", "RSA");
            payJson.put("version", "3.0");
            JSONObject biz_content = new JSONObject();
            biz_content.put("out_trade_no", json.getString("out_trade_no"));
            biz_content.put("shopdate", Contant.getTimeX());
            biz_content.put("trade_no", json.getString("trade_no"));
            // biz_content is nested as a JSON string, not an object, so it enters the sign content
            // as one value.
            payJson.put("biz_content", biz_content.toString());
            // The query is turned into a HashMap through Gson so Contant.getSignContent can build
            // the content to be signed from its entries.
            finalJson.put("content", Contant.getSignContent((HashMap) gson.fromJson(payJson.toString(), HashMap.class)));

            // Must be stored before getSignOrder runs, since the flag 116 branch adds the sign to
            // this same object.
            AppData.setPayJson(payJson);

            getSignOrder(replaceBlank(AesUtils.aes_encryption_string(finalJson.toString(), AppData.userMessage.getUserKey(), AppData.userMessage.getUserIv())));


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
