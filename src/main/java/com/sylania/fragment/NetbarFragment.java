/*
 * Shows a paged list of nearby venues fetched from an encrypted endpoint, with pull-to-refresh and
 * load-more. getData and the refresh listener ask for page 1 with isRefresh set, while load-more
 * asks for the next page. Each builds the same JSON parameters, AES-encrypts them with the
 * inherited BYTE_KEY2/BYTE_IV2 and passes them to getNearNetbar. Replies come back through
 * onFinish or onError, which fill the shared netbarModelList, adjust page and post message 503.
 * dealDataInMainThread handles 503 by stopping the spinners and redrawing the adapter, and the
 * list instance is never replaced, only cleared and appended to.
 */
package com.sylania.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.google.gson.Gson;
import com.sylania.R;
import com.sylania.adapter.NearNetBarAdapter;
import com.sylania.data.AppData;
import com.sylania.data.NetbarModel;
import com.sylania.ui.NetbarDetailActivity;
import com.sylania.ui.SearchNetbarActivity;
import com.sylania.util.AesUtils;
import com.sylania.util.Contant;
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

public class NetbarFragment extends BaseFragment {
    RelativeLayout areaView;
    ImageView locationView;

    /**
     * Same instance the adapter is built over, so item positions in the ListView index straight
     * into it.
     */
    List<NetbarModel> netbarModelList;
    NearNetBarAdapter netBarAdapter;
    TextView cityText;

    SmartRefreshLayout smartRefreshLayout;
    ListView listView;
    CardView search_View;
    /**
     * The page index is 1-based. Refresh and getData reset it to 1, and load-more increments it
     * before building the request; a load-more that fails or is refused takes it back.
     */
    int page = 1;
    /**
     * Set true by first-page requests and false by load-more; onFinish reads it to decide whether
     * to clear the list, and failure paths read it to decide whether to step page back.
     */
    boolean isRefresh;
    /**
     * When true, load-more shows a no-more-data toast and stops before sending any request.
     */
    boolean hasData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_netbar, container, false);
        // Created before initView so the adapter built there wraps this exact list.
        netbarModelList = new ArrayList<>();
        locationView = view.findViewById(R.id.locationView);
        // Tapping the location icon re-runs the full first-page fetch, including its location and
        // city checks.
        locationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getData();
            }
        });

        initView(view);

        // Runs after initView because the reply handlers touch smartRefreshLayout and
        // netBarAdapter.
        getData();
        return view;
    }

    @Override
    public void onFinish(String response, int type, boolean isSuccess) {
        if (isSuccess) {
            try {
                Gson gson = new Gson();
                JSONObject result = new JSONObject(response);
                JSONObject object1;
                switch (type) {
                    case 108:
                        hideAlert();
                        // Clearing happens before the response code is checked, so a refresh that
                        // returns an error code still empties the list; for example, code 0 on a
                        // refresh leaves an empty list, page 1 and the server's msg shown as a
                        // toast.
                        if (isRefresh) {
                            netbarModelList.clear();
                        }
                        if (result.getInt("code") == 1) {
                            // The data field is ciphertext, decrypted with the same key and IV
                            // used for requests, and must decode to an object holding a rows
                            // array.
                            object1 = new JSONObject(AesUtils.aes_decryption_byte(result.getString("data"), BYTE_KEY2, BYTE_IV2));

                            JSONArray jsonArray = object1.getJSONArray("rows");
                            // Page size is 10 to match the pagesize sent. A page of 7 rows marks
                            // the last page and stops load-more events. A full page of 10 keeps
                            // load-more on even if the next page turns out empty.
                            if (jsonArray.length() < 10) {
                                smartRefreshLayout.setNoMoreData(true);//将不会再次触发加载更多事件
                            } else {
                                smartRefreshLayout.setNoMoreData(false);
                            }
                            for (int i = 0; i < jsonArray.length(); i++) {
                                NetbarModel netbarModel = gson.fromJson(jsonArray.getJSONObject(i).toString(), NetbarModel.class);
                                netbarModelList.add(netbarModel);
                            }
                            httpHandler.sendEmptyMessage(503);

                        } else {
                            // Undoes the increment made by load-more, e.g. a failed request for
                            // page 3 returns page to 2, so the next pull asks for page 3 again.
                            if (!isRefresh) {
                                page--;
                            }
                            // Posted on the error-code path too, so the spinners stop and the list
                            // redraws after any clear.
                            httpHandler.sendEmptyMessage(503);
                            showToast(result.getString("msg"));
                        }
                        break;
                }

            } catch (JSONException e) {
                e.printStackTrace();
                hideAlert();
                httpHandler.sendEmptyMessage(503);
                Toast.makeText(getActivity(), "处理数据出错(type:" + type + "):" + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        } else {
            // On transport failure response carries the error text, which is shown in the toast.
            hideAlert();
            httpHandler.sendEmptyMessage(503);
            Toast.makeText(getActivity(), "获取失败(type:" + type + "):" + response, Toast.LENGTH_SHORT).show();
        }
    }

    public void initView(View v) {
        areaView = v.findViewById(R.id.areaView);
        areaView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showToast("请前往首页切换城市!!!");
            }
        });
        cityText = v.findViewById(R.id.cityText);

        smartRefreshLayout = v.findViewById(R.id.SmartRefreshLayout);
        smartRefreshLayout.setEnableLoadMore(true);
        smartRefreshLayout.setRefreshHeader(new WaveSwipeHeader(getActivity()));
        smartRefreshLayout.setRefreshFooter(new BallPulseFooter(getActivity()).setSpinnerStyle(SpinnerStyle.Scale));
        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                Log.e("正在", "刷新");
                // The user's pull has already started the spinner, so each early return must call
                // finishRefresh or it keeps spinning.
                if (AppData.chooseCity == null) {
                    showDialogX("请先选择城市或者打开定位", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    smartRefreshLayout.finishRefresh();
                    return;

                }
                if (!AppData.chooseCity.isCan_use_app()) {
                    showDialogX("当前城市未开通此功能", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    smartRefreshLayout.finishRefresh();
                    return;
                }
                // Same request as getData, but this path does not check for an empty latitude or
                // longitude.
                page = 1;
                isRefresh = true;
                showAlert("获取场所列表");
                JSONObject object2 = new JSONObject();
                try {
                    object2.put("latitude", AppData.getLatitude());
                    object2.put("longitude", AppData.getLongitude());
                    object2.put("type", "1");
                    object2.put("pagesize", "10");
                    object2.put("pageindex", page + "");
                    LogUtil.e("获取附近网吧列表参数", object2.toString());
                    getNearNetbar(AesUtils.aes_encryption_byte(object2.toString(), BYTE_KEY2, BYTE_IV2));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        smartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                Log.e("正在", "加载");
                if (AppData.chooseCity == null) {
                    showDialogX("请打开定位", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    smartRefreshLayout.finishLoadMore();
                    return;

                }


                // Advanced before the request so pageindex names the next page, e.g. after page 1
                // has loaded this sends 2.
                page++;
                isRefresh = false;
                if (hasData) {
                    showToast("没有更多数据了");
                    smartRefreshLayout.finishLoadMore();
                    return;
                }
                showAlert("获取场所列表");
                JSONObject object2 = new JSONObject();
                try {
                    object2.put("latitude", AppData.getLatitude());
                    object2.put("longitude", AppData.getLongitude());
                    object2.put("type", "1");
                    object2.put("pagesize", "10");
                    object2.put("pageindex", page + "");
                    LogUtil.e("获取附近网吧列表参数", object2.toString());
                    getNearNetbar(AesUtils.aes_encryption_byte(object2.toString(), BYTE_KEY2, BYTE_IV2));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });


        listView = v.findViewById(R.id.netbar_list_f);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position maps directly into netbarModelList because the adapter shares it; the
                // chosen model travels to the detail screen as JSON under the netbarMessage extra.
                NetbarModel netbarModel = netbarModelList.get(position);
                Intent intent = new Intent(getActivity(), NetbarDetailActivity.class);
                intent.putExtra("netbarMessage", new Gson().toJson(netbarModel));
                startActivity(intent);
            }
        });
        netBarAdapter = new NearNetBarAdapter(getActivity(), R.layout.main_nearnetbar, netbarModelList);
        listView.setAdapter(netBarAdapter);


        search_View = v.findViewById(R.id.search_View);
        search_View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Search opens only when a city is chosen and that city allows app use, the same
                // gate as refresh.
                if(AppData.chooseCity==null)
                {


                    showDialogX("请先选择城市或者打开定位", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    return;
                }
                if(!AppData.chooseCity.isCan_use_app())
                {

                    showDialogX("当前城市未开通此功能", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    return ;
                }
                Intent intent = new Intent(getActivity(), SearchNetbarActivity.class);
                intent.setAction("main");
                startActivity(intent);
            }
        });


    }

    @Override
    public void dealDataInMainThread(int message) {
        super.dealDataInMainThread(message);
        switch (message) {
            case 503:
                // Both finish calls are made because the handler is not told which gesture started
                // the request.
                smartRefreshLayout.finishLoadMore();
                smartRefreshLayout.finishRefresh();
                netBarAdapter.notifyDataSetChanged();
                break;
        }

    }

    @Override
    public void onError(int type, Exception error) {
        super.onError(type, error);
        hideAlert();
        // Network errors roll back a load-more page just like an error response code, and leave
        // page at 1 for a first-page request.
        if (!isRefresh) {
            page--;
        }
        httpHandler.sendEmptyMessage(503);

    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        // Runs when the fragment is shown or hidden, e.g. when switching tabs with show/hide.
        super.onHiddenChanged(hidden);//hidden这个参数代表当前Fragment是否被隐藏，false表示显示，true表示隐藏
        // On becoming visible again the city label is refreshed and page 1 is refetched, so a city
        // changed on another screen shows up here.
        if (!hidden) {//当前Fragment显示时调用自己写的方法
            cityText.setText(Contant.selectCityName(getActivity()));
            getData();
        }
    }

    private void getData() {
        // With no location fix it returns after a toast, before any city checks, and no loading
        // alert is shown.
        if (TextUtils.isEmpty(AppData.getLatitude()) || TextUtils.isEmpty(AppData.getLongitude())) {
            showToast("定位错误或者请打开手机定位");
            return;
        } else {
            if (AppData.chooseCity == null) {
                showDialogX("请先选择城市或者打开定位", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                return;
            }

            if (!AppData.chooseCity.isCan_use_app()) {
                showDialogX("当前城市未开通此功能", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                return;
            }
            // Resetting page here also drops any load-more position, so the next load-more asks
            // for page 2.
            page = 1;
            isRefresh = true;
            showAlert("获取场所列表");
            JSONObject object2 = new JSONObject();
            try {
                object2.put("latitude", AppData.getLatitude());
                object2.put("longitude", AppData.getLongitude());
                object2.put("type", "1");
                object2.put("pagesize", "10");
                object2.put("pageindex", page + "");
                LogUtil.e("获取附近网吧列表参数", object2.toString());
                // The reply arrives later in onFinish or onError with response type 108.
                getNearNetbar(AesUtils.aes_encryption_byte(object2.toString(), BYTE_KEY2, BYTE_IV2));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the label is updated on resume; fetching happens on create, on the location tap and
        // when the fragment is shown.
        cityText.setText(Contant.selectCityName(getActivity()));
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtil.e("index", "不可见");
    }
}
