/*
 * Shows the user's messages as a paged list, fetched with AES-encrypted requests. Each load runs
 * in two stages: unread messages first, and then, from onFinish, read messages starting again at
 * page 1. The rows of both stages go into one list, marked "0" or "1". Refresh and onResume
 * restart at unread page 1, while load-more moves pageIndex forward under the current read flag.
 * If no message key is set, createMessageKey derives one and saves it. Tapping a row sends its
 * model as JSON to MessageDetailActivity.
 */
package com.sylania.ui.messageactivity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.hutool.crypto.SecureUtil;

import com.google.gson.Gson;
import com.sylania.R;
import com.sylania.adapter.MessageAdapter;
import com.sylania.data.AppData;
import com.sylania.data.model.main.MainMessageModel;
import com.sylania.ui.BaseActivity;
import com.sylania.util.AesUtils;
import com.sylania.util.Contant;
import com.sylania.util.LogUtil;
import com.sylania.util.PerferenceUtil;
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

public class MessageActivity extends BaseActivity {
    ListView messageList;
    SmartRefreshLayout smartRefreshLayout;
    /**
     * pageIndex is the 1-based page requested next. It is reset to 1 at the start of each stage
     * and increased by load-more.
     */
    int pageIndex;
    /**
     * read is false while unread messages are being fetched. onFinish sets it to true once the
     * unread page arrives.
     */
    boolean read;
    boolean refresh;
    /**
     * The same list backs messageAdapter, and the click handler looks rows up by position. Any
     * change to it needs notifyDataSetChanged to keep the two in step.
     */
    List<MainMessageModel> mainMessageModelList;
    MessageAdapter messageAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        mainMessageModelList=new ArrayList<>();
        ImageView cancleBtn = findViewById(R.id.cancleBtn);
        cancleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView title = findViewById(R.id.toobar_title);
        title.setText("消息");
        pageIndex=1;
        smartRefreshLayout=findViewById(R.id.SmartRefreshLayout);
        messageList=findViewById(R.id.messageList);
        messageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position maps straight into mainMessageModelList because the adapter shows
                // that same list.
                MainMessageModel mainMessageModel=mainMessageModelList.get(position);
                Intent intent=new Intent(MessageActivity.this, MessageDetailActivity.class);
                intent.putExtra("message",new Gson().toJson(mainMessageModel));
                startActivity(intent);
            }
        });

        smartRefreshLayout.setEnableLoadMore(true); //开启加载
        smartRefreshLayout.setRefreshHeader(new WaveSwipeHeader(this));
        BallPulseFooter ballPulseFooter = new BallPulseFooter(this).setSpinnerStyle(SpinnerStyle.Scale);
        smartRefreshLayout.setRefreshFooter(ballPulseFooter);

        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // A pull-to-refresh empties the list and restarts at unread page 1, so the
                // two-stage load rebuilds the list from scratch.
                read=false;
                pageIndex=1;
                mainMessageModelList.clear();
                messageAdapter.notifyDataSetChanged();
                loadMessages(read);
            }
        });

        //加载更多

        smartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Load-more keeps the current flag, so after the unread stage it asks for the next
                // page of read messages, e.g. page 2 after read page 1.
                pageIndex++;
                loadMessages(read);
            }
        });

        messageAdapter=new MessageAdapter(this,R.layout.main_message,mainMessageModelList);
        messageList.setAdapter(messageAdapter);
    }

    /**
     * Builds the request for one page, sorted by rcvtm descending with 10 rows, encrypts the JSON
     * with the user's key and iv, and passes it with the muid to getMessage. Any exception here is
     * only printed, and no request is sent.
     */
    public void loadMessages(boolean read) {
        JSONObject messageParams = new JSONObject();
        try {
            messageParams.put("order", "rcvtm");
            messageParams.put("page_index", pageIndex);
            messageParams.put("page_size", 10);
            messageParams.put("read", read);
            messageParams.put("sort", "desc");
            LogUtil.e("获取消息参数", messageParams.toString());
            if (TextUtils.isEmpty(AppData.userMessage.getMessageKey())) {
                createMessageKey();
            }
            String getMessageParams = AesUtils.aesEncrypt(AppData.userMessage.getMessageKey(), AppData.userMessage.getMessageIv(), messageParams.toString());

            getMessage(getMessageParams, AppData.userMessage.getMuid());
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Derives a 16-character key and a 16-character iv from the phone number and muid, stores both
     * on AppData.userMessage, and writes the whole object to preferences as JSON. It needs a phone
     * of at least 9 characters and a muid of at least 8, or substring throws.
     */
    public void createMessageKey() {
        Gson gson = new Gson();
        String reversePhone;
        String phone = AppData.userMessage.getPhone();
        LogUtil.e("AppData.userMessage.getMuid()", AppData.userMessage.getMuid());

        //手机号倒序取前9位，拼接手机号md5的前6位
        reversePhone = TextUtils.getReverse(phone, 0, phone.length()).toString().substring(0, 9) + SecureUtil.md5(phone).substring(0, 6);

        String keySeed = AppData.userMessage.getMuid() + Contant.encryptPassword(reversePhone);

        String key = Contant.encryptPassword(keySeed).substring(0, 16);
        // The iv is the muid's first 8 characters followed by the first 8 of the hashed
        // reversePhone, 16 characters in all.
        String iv = AppData.userMessage.getMuid().substring(0, 8) + Contant.encryptPassword(reversePhone).substring(0, 8);
        AppData.userMessage.setMessageKey(key);
        AppData.userMessage.setMessageIv(iv);

        PerferenceUtil.set(this, PerferenceUtil.KEY_USERDATA, gson.toJson(AppData.userMessage));
    }
    @Override
    protected void onResume() {
        super.onResume();
        showAlert("获取消息数据");
        mainMessageModelList.clear();
        messageAdapter.notifyDataSetChanged();
        read=false;
        pageIndex=1;
        // Each return to the screen reloads from unread page 1. setNoMoreData(false) turns
        // load-more back on after an earlier short page had turned it off.
        smartRefreshLayout.setNoMoreData(false);
        loadMessages(read);

    }
    //未读联网结束后再调已读
    @Override
    public void onFinish(String result, int id, boolean ok) {
        if (ok) {
            try {
                JSONObject jsonInfo = new JSONObject(result);
                if (id == 111) {
                    if (jsonInfo.getInt("code") == 600) {
                        JSONObject jsonData = new JSONObject(AesUtils.aesDecrypt(AppData.userMessage.getMessageKey(), AppData.userMessage.getMessageIv(), jsonInfo.getString("info")));

                        JSONArray rows = jsonData.getJSONArray("rows");
                        // Read before the unread branch sets read to true, so this response's rows
                        // are marked by the flag as it was on entry: "0" for unread, "1" for read.
                        boolean rowsRead = read;
                        if (!read) {
                            // Once the unread page arrives, the read stage is requested at page 1
                            // before the unread rows are added below. The alert stays up until a
                            // read response.
                            read=true;
                            pageIndex=1;
                            loadMessages(read);
                        }else
                        {
                            hideAlert();

                            // A read page shorter than the page size of 10 is the last one: 7 rows
                            // turns load-more off, while exactly 10 rows allows another request.
                            if(rows.length()<10)
                                smartRefreshLayout.setNoMoreData(true);
                        }

                        for (int i = 0; i < rows.length(); i++) {

                                JSONObject jsonObject = rows.getJSONObject(i);

                                MainMessageModel mainMessageModel = new MainMessageModel();
                                mainMessageModel.setMessageTime(jsonObject.getString("rcvtm"));
                                mainMessageModel.setMessageTitle(jsonObject.getString("title"));
                                LogUtil.e("getString",""+jsonObject.getString("mid"));

                                if (rowsRead)
                                    mainMessageModel.setRead("1");
                                else
                                    mainMessageModel.setRead("0");

                                mainMessageModel.setMid(jsonObject.getString("mid"));
                                mainMessageModelList.add(mainMessageModel);
                            }
                            messageAdapter.notifyDataSetChanged();
                            // Posts type 506 to httpHandler; dealDataInMainThread below handles
                            // that type by notifying the adapter again.
                            httpHandler.sendEmptyMessage(506);
                            // The spinners finish only on read responses, so a refresh keeps
                            // spinning through the unread stage.
                            if (rowsRead) {
                                smartRefreshLayout.finishRefresh();
                                smartRefreshLayout.finishLoadMore();
                            }


                        LogUtil.e("获得消息数据", jsonData.toString());

                    }else {
                        // Any code other than 600 hides the alert and shows the server's msg text,
                        // leaving the list as it is.
                        hideAlert();
                        showToast(jsonInfo.getString("msg"));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                hideAlert();
                Toast.makeText(this, "处理数据出错(type:" + id + "):" + e.getMessage(), Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // On a failed request, the alert and both spinners are stopped, and the raw result is
            // shown with the request id.
            hideAlert();
            smartRefreshLayout.finishRefresh();
            smartRefreshLayout.finishLoadMore();
            Toast.makeText(this, "获取失败(type:" + id + "):" + result, Toast.LENGTH_SHORT).show();

        }
    }

    @Override
    public void dealDataInMainThread(int type){
        super.dealDataInMainThread(type);
        if(type==506)
        {
            LogUtil.e("pager","开始刷新数据");
            messageAdapter.notifyDataSetChanged();
        }
    }

}
