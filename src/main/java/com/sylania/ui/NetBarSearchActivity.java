/*
 * Runs a search screen for net bars: past keywords load from preferences into a tag cloud, and a
 * tag tap or the keyboard's search action requests the bar list for the chosen city. Replies reach
 * onFinish by request type and are decrypted, parsed and filtered into netBarModels, then shown
 * through handler message 111. Tapping a bar chains requests: member lookup (19), polled member
 * detail (21), open-order check (23), and finally SelectTypeActivity. Fields set at tap time, such
 * as icafe, balance and netBarModelMember, are read back by the later replies, so each chain
 * relies on the values of the latest tap.
 */
package com.sylania.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sylania.R;
import com.sylania.adapter.NearNetBarAdapter;
import com.sylania.data.AppData;
import com.sylania.data.model.main.NearNetBarModel;
import com.sylania.ui.seatactivity.SelectTypeActivity;
import com.sylania.util.AesUtils;
import com.sylania.util.LogUtil;
import com.sylania.util.PerferenceUtil;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetBarSearchActivity extends BaseActivity {



    EditText search_edit;
    /**
     * Rows shown by netBarListAdapter; this one instance is cleared and refilled but never
     * replaced, so the adapter keeps seeing the current rows.
     */
    List<NearNetBarModel> netBarModels;
    /**
     * Search keywords, oldest first, mirrored as a Gson JSON array under the "histroyData"
     * preference; loadHistroy creates it, and the tag adapter wraps this same instance.
     */
    List<String> histroyList;
    TagFlowLayout histroyListView;
    ListView netbarListView;
    NearNetBarAdapter netBarListAdapter;
    /**
     * Panel holding the history tags and the clear button; hidden while the search box has text.
     */
    RelativeLayout relativeLayout;
    ImageView clearBtn;
    TagAdapter tagAdapter;
    /**
     * Shown when a search keeps no rows; hidden again when the search box is emptied.
     */
    LinearLayout none_searchV;


    /**
     * Sent as the only payload field of each member-detail request, the first one and every poll.
     */
    String memberSession;
    /**
     * Member balance as principal plus give from a type 21 reply; -1 until one arrives, and passed
     * to SelectTypeActivity as a string.
     */
    int balance = -1;
    /**
     * Counts code 2 member-detail replies for the current tap; reset to 0 before each member
     * lookup.
     */
    int number = 0;
    int maxtime = 0;
    int isfrom = 0;
    /**
     * Member grade from the type 21 reply; 0 means not a member.
     */
    int is_member;
    String icafe;
    String icafe_name;
    /**
     * Copied from the tapped row's seat map and scene flags and sent on as "1" or "0" extras.
     */
    boolean openPhoto = false;
    boolean openType = false;

    /**
     * Row whose balance or order request is in flight; the type 38 reply writes the balance into
     * it and failure reports read its icafe.
     */
    NearNetBarModel netBarModelMember;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_net_bar_search);

        ImageView backImage = findViewById(R.id.cancleBtn);
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        search_edit=findViewById(R.id.search_edit);
        netBarModels=new ArrayList<>();
        histroyListView=findViewById(R.id.history_list);
        netbarListView=findViewById(R.id.netbar_list);
        relativeLayout=findViewById(R.id.clearView);
        clearBtn=findViewById(R.id.clearBtn);
        none_searchV=findViewById(R.id.none_searchV);

        clearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //做清空历史处理
                Log.e("点击了","清空");
                // Cleared in place so the tag adapter, which holds this instance, sees it empty;
                // the empty preference string makes loadHistroy treat history as absent next time.
                histroyList.clear();
                PerferenceUtil.set(NetBarSearchActivity.this,"histroyData","");
                relativeLayout.setVisibility(View.GONE);
            }
        });



        // Must run before the tag adapter is built, since it creates histroyList and sets the
        // panel's visibility.
        loadHistroy();





        tagAdapter=  new TagAdapter<String>(histroyList) {
            @Override
            public View getView(FlowLayout parent, int position, String taginfo) {
                LogUtil.e("position",""+position);
                LinearLayout tagLayout=(LinearLayout) LayoutInflater.from(NetBarSearchActivity.this).inflate(R.layout.tv,histroyListView, false);
                TextView mTextView=tagLayout.findViewById(R.id.history_text);
                mTextView.setText(histroyList.get(position));
                return tagLayout;
            }


        };
        histroyListView.setAdapter(tagAdapter);


        histroyListView.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                //做搜索请求
                Log.e("点击了第",position+"个");
                showAlert("正在搜索场所");
                // Setting the text fires afterTextChanged, which hides the history panel because
                // the text is non-empty.
                search_edit.setText(histroyList.get(position));
                // Old rows are dropped before the request; the type 18 reply clears the list again
                // before refilling.
                netBarModels.clear();
                getNetBarList(1,""+AppData.chooseCity.getCitycode(),AppData.userMessage.getCert(),histroyList.get(position),"1");
                relativeLayout.setVisibility(View.GONE);



                return false;
            }
        });

        netBarListAdapter=new NearNetBarAdapter(NetBarSearchActivity.this,R.layout.reservation_netbar_item,netBarModels);
        netbarListView.setAdapter(netBarListAdapter);


        netBarListAdapter.setOnItemShowClickListener(new NearNetBarAdapter.onItemShowListener() {
            @Override
            public void onShowClick(int index) {
                NearNetBarModel netBarModel = netBarModels.get(index);

                // Toggles the row's balance display; a balance of -1 means it was never fetched,
                // so the first reveal calls getBlance and the type 38 reply fills it in, while
                // later reveals only redraw.
                if (!netBarModel.isShowBlance()) {
                    netBarModel.setShowBlance(true);
                    if (netBarModel.getBlance() == -1) {
                        //没有请求过余额 这里进行余额请求
                        showAlert("正在获取会员余额");
                        // Remembered so the type 38 reply knows which row to update.
                        netBarModelMember = netBarModel;
                        getBlance(netBarModel.getNetbar_icafe(), AppData.userMessage.getCert(), "");
                    } else {
                        netBarListAdapter.notifyDataSetChanged();
                    }
                } else {
                    netBarModel.setShowBlance(false);
                    netBarListAdapter.notifyDataSetChanged();
                }

            }
        });

        netbarListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                //是会员的话查询订单状态,不是的话先获取会员信息
                Log.e("点击了第几个",""+i);
                NearNetBarModel nearNetBarModel=netBarModels.get(i);
                netBarModelMember = nearNetBarModel;
                // Row settings are copied into fields because the replies that finally open
                // SelectTypeActivity read them from there.
                openPhoto = nearNetBarModel.getSeatmap_enable();
                openType = nearNetBarModel.getScene_enable();
                maxtime = nearNetBarModel.getMaxTime();
                // Member rows go straight to the order check (type 23); balance and is_member are
                // not set on this path, so the intent carries whatever values they already hold,
                // -1 and 0 at first.
                if (nearNetBarModel.isMember()) {
                    showAlert("正在查询订单信息");
                    icafe = nearNetBarModel.getNetbar_icafe();
                    icafe_name = nearNetBarModel.getNetbar_name();
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("cert", AppData.userMessage.getCert());
                        jsonObject.put("icafe", icafe);
                        // Payload is the JSON {cert, icafe}, encrypted with the inherited key and
                        // IV before sending.
                        getOneOrderDetail(AesUtils.aes_encryption_byte(jsonObject.toString(), BYTE_KEY2, BYTE_IV2));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    Log.e("开始获取会员","信息");
                    showAlert("正在获取会员信息");
                    // Restarts the poll counter read by type 21 replies.
                    number = 0;

                    icafe = nearNetBarModel.getNetbar_icafe();
                    icafe_name = nearNetBarModel.getNetbar_name();


                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("cert", AppData.userMessage.getCert());
                        jsonObject.put("icafe", icafe);
                        jsonObject.put("ctype", "111");
                        jsonObject.put("name", AppData.userMessage.getName());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The reply comes back as type 19, which yields the session used for the
                    // detail polls.
                    getMemberDetail(AesUtils.aes_encryption_byte(jsonObject.toString(), BYTE_KEY2, BYTE_IV2));
                }

            }
        });

        search_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Any edit hides the history panel; only an empty box brings it back, hides the
                // no-result view and redraws the tags so keywords added by searches appear.
                relativeLayout.setVisibility(View.GONE);
                if(search_edit.getText().toString().length()==0)
                {
                    relativeLayout.setVisibility(View.VISIBLE);
                    none_searchV.setVisibility(View.GONE);
                    tagAdapter.notifyDataChanged();

                }
            }
        });

        search_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Only the keyboard's search action starts a search; the keyword, even empty or
                // repeated, is appended to history.
                if(i==EditorInfo.IME_ACTION_SEARCH)
                {
                    showAlert("正在搜索场所");
                    getNetBarList(1,""+ AppData.chooseCity.getCitycode(),AppData.userMessage.getCert(),search_edit.getText().toString(),"1");
                    histroyList.add(search_edit.getText().toString());
                    // Keeps the newest 10: with 10 stored, an 11th search pushes the size to 11
                    // and the oldest at index 0 is dropped.
                    if(histroyList.size()>10)
                    {
                        histroyList.remove(0);
                    }
                    // The whole list is rewritten to preferences after each search so loadHistroy
                    // restores it next time.
                    String json=new Gson().toJson(histroyList);
                    Log.e("添加数据",json);
                    PerferenceUtil.set(NetBarSearchActivity.this,"histroyData",json);
                }
                // Returning false leaves the action unconsumed, so the editor's default handling
                // still runs.
                return false;
            }
        });

        // Opens the soft keyboard on the search box 500 ms after onCreate; the task runs on the
        // Timer's own thread.
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                InputMethodManager manager = ((InputMethodManager) search_edit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE));
                manager.showSoftInput(search_edit, 0);
            }
        };
        Timer timer = new Timer();
        timer.schedule(timerTask, 500);

    }

    /**
     * Reads the saved keyword JSON: a non-empty string is parsed with Gson into a List<String> and
     * shows the history panel, while an empty one gives a new empty list and hides it.
     */
    public void loadHistroy()
    {
        if( PerferenceUtil.get(NetBarSearchActivity.this,"histroyData").length()>0)
        {
            Gson gson=new Gson();
            histroyList=gson.fromJson(PerferenceUtil.get(NetBarSearchActivity.this,"histroyData"),new TypeToken<List<String>>() {
            }.getType());
            relativeLayout.setVisibility(View.VISIBLE);
            Log.e("存在历史数据大小",""+histroyList.size());
        }
        else
        {
            Log.e("没有历史数据","没有");
            relativeLayout.setVisibility(View.GONE);
            histroyList=new ArrayList<>();
        }

    }


    /**
     * Handles replies by request type: 18 bar list, 19 member session, 21 member detail, 23 order
     * list, 38 balance. Only isSuccess replies are parsed; each reply's data field is
     * AES-decrypted with the same key and IV used for requests.
     */
    @Override
    public void onFinish(String string, int type, boolean isSuccess) {
        super.onFinish(string, type, isSuccess);
        if(isSuccess)
        {
            if (type == 18) {
                //获取网吧列表结果
                try {
                    JSONObject jsonObject = new JSONObject(string);
                    int code = jsonObject.getInt("code");
                    if (code == 1) {
                        Log.e("解析", AesUtils.aes_decryption_byte(jsonObject.getString("data"), BYTE_KEY2, BYTE_IV2));
                        // The rows array from the decrypted data replaces the current list.
                        JSONArray jsonArray = new JSONObject(AesUtils.aes_decryption_byte(jsonObject.getString("data"), BYTE_KEY2, BYTE_IV2)).getJSONArray("rows");
                        if (netBarModels.size() > 0) {
                            netBarModels.clear();
                        }
                        for (int i = 0; i < jsonArray.length(); i++) {
                            NearNetBarModel nearNetBarModel = new NearNetBarModel();
                            JSONObject object = jsonArray.getJSONObject(i);
                            // tel, name, addr and icafe are required; a missing one throws
                            // JSONException and the catch shows a parse-error toast.
                            nearNetBarModel.setPhone_number(object.getString("tel"));
                            nearNetBarModel.setNetbar_name(object.getString("name"));
                            nearNetBarModel.setNetbar_address(object.getString("addr"));
                            nearNetBarModel.setNetbar_icafe(object.getString("icafe"));
                            // reserve is optional; inside it each flag defaults to false when
                            // absent, and reserve_longest_mins uses optInt, which yields 0 for a
                            // non-numeric value.
                            if (object.has("reserve")) {
                                JSONObject object1 = object.getJSONObject("reserve");
                                if (object1.has("reserve_scene_enable")) {
                                    nearNetBarModel.setScene_enable(object1.getBoolean("reserve_scene_enable"));
                                } else {
                                    nearNetBarModel.setScene_enable(false);
                                }
                                if (object1.has("reserve_seatmap_enable")) {
                                    nearNetBarModel.setSeatmap_enable(object1.getBoolean("reserve_seatmap_enable"));
                                } else {
                                    nearNetBarModel.setSeatmap_enable(false);
                                }
                                if (object1.has("reserve_longest_mins")) {
                                    nearNetBarModel.setMaxTime(object1.optInt("reserve_longest_mins"));
                                }


                            }
                            // is_member 0 or absent means not a member; any other value marks a
                            // member and is kept as memNumber.
                            if (object.has("is_member")) {
                                if (object.getInt("is_member") == 0) {
                                    nearNetBarModel.setMember(false);
                                } else {
                                    nearNetBarModel.setMember(true);
                                    nearNetBarModel.setMemNumber(object.getInt("is_member"));
                                }

                            } else {
                                nearNetBarModel.setMember(false);
                            }
                            // Only member rows with seat map or scene enabled are kept, e.g.
                            // is_member 2 with reserve_scene_enable true stays, while is_member 0
                            // is dropped whatever its flags.
                            if (nearNetBarModel.getSeatmap_enable() || nearNetBarModel.getScene_enable()) {
                                if (nearNetBarModel.isMember()) {
                                    netBarModels.add(nearNetBarModel);
                                }
                            }
                        }
                        // Hands the list refresh to dealDataInMainThread as type 111, which also
                        // hides the progress alert.
                        httpHandler.sendEmptyMessage(111);
                        Log.e("数据大小",""+netBarModels.size());

                    } else {

                        // Any code other than 1 ends the search with the server's msg text.
                        hideAlert();
                        Toast.makeText(this, jsonObject.getString("msg") + "", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    hideAlert();
                    Toast.makeText(this, "解析场所列表数据异常" + e.getMessage(), Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            } else if (type == 19) {
                // First member lookup step. The reply carries a session, which is kept in memberSession
                // so later polls (handler message 50) can reuse it.
                Log.e("获取会员信息结果", string);
                //拿到session后 去请求会员的具体信息
                try {
                    JSONObject jsonObject = new JSONObject(string);
                    JSONObject jsonObject1 = new JSONObject(AesUtils.aes_decryption_byte(jsonObject.getString("data"), BYTE_KEY2, BYTE_IV2));
                    String session = jsonObject1.getString("session");
                    Log.e("session", session);
                    memberSession = session;
                    JSONObject jsonObject2 = new JSONObject();
                    jsonObject2.put("session", memberSession);
                    getMemberDetail2(AesUtils.aes_encryption_byte(jsonObject2.toString(), BYTE_KEY2, BYTE_IV2));
                } catch (JSONException e) {
                    hideAlert();
                    Toast.makeText(this, "解析会员session信息异常" + e.getMessage(), Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            } else if (type == 21) {
                Log.e("获取会员详细信息结果", string);
                try {
                    JSONObject jsonObject = new JSONObject(string);
                    int code = jsonObject.getInt("code");
                    // Code 2 means the detail is not ready: while number is below 10, message 50
                    // is posted 2 s later to poll again. Replies seen with number 0 to 9 each
                    // schedule a poll, and the eleventh code 2 reply sees 10 and stops with a
                    // timeout toast, so polling lasts about 20 s.
                    if (code == 2) {
                        if (number < 10) {
                            //需要轮询去获取会员信息
                            Message message = new Message();
                            message.what = 50;
                            httpHandler.sendMessageDelayed(message, 2 * 1000);

                        } else {

                            hideAlert();
                            Toast.makeText(NetBarSearchActivity.this, "获取会员信息超时", Toast.LENGTH_SHORT).show();

                        }
                        number++;

                    } else if (code == 1) {
                        Log.e("查询会员详细信息", "成功");
                        hideAlert();
                        Log.e("会员信息", AesUtils.aes_decryption_byte(jsonObject.getString("data"), BYTE_KEY2, BYTE_IV2));
                        jsonObject = new JSONObject(AesUtils.aes_decryption_byte(jsonObject.getString("data"), BYTE_KEY2, BYTE_IV2));
                        // Grade 0 ends the chain with a members-only toast; any other grade goes
                        // on to the balance and order check.
                        is_member = jsonObject.getInt("grade");

                        if (is_member == 0) {
                            Toast.makeText(NetBarSearchActivity.this, "只有会员才能订座", Toast.LENGTH_SHORT).show();
                            Log.e("是否是会员", "不是");
                        } else {
                            //是会员,进行查询是否有未完成的订单
                            JSONObject jsonObject1 = new JSONObject();
                            jsonObject1.put("cert", AppData.userMessage.getCert());
                            jsonObject1.put("icafe", icafe);

                            // Balance is principal plus give, e.g. 3000 + 500 gives 3500.
                            balance = jsonObject.getInt("principal") + jsonObject.getInt("give");
                            Log.e("会员x", balance + "");


                            Log.e("查询订单参数", jsonObject1.toString());
                            getOneOrderDetail(AesUtils.aes_encryption_byte(jsonObject1.toString(), BYTE_KEY2, BYTE_IV2));
                        }

                    }
                } catch (JSONException e) {
                    hideAlert();
                    Toast.makeText(NetBarSearchActivity.this, "解析会员详细信息异常" + e.getMessage(), Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            } else if (type == 23) {
                // The alert is hidden up front because every branch below ends the chain.
                hideAlert();
                try {
                    JSONObject jsonObject = new JSONObject(string);
                    int code = jsonObject.getInt("code");
                    if (code == 1) {
                        JSONObject jsonObject2 = new JSONObject(AesUtils.aes_decryption_byte(jsonObject.getString("data"), BYTE_KEY2, BYTE_IV2));
                        JSONArray jsonArray = jsonObject2.getJSONArray("rows");
                        boolean isOrders = false;
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject orderObject = jsonArray.getJSONObject(i);
                            Log.e("订单数据yyyy", orderObject.toString());
                            // Any row with status 0, 1 or 6 counts as an unfinished order and
                            // blocks booking; an empty rows array lets it through.
                            if (orderObject.getInt("status") == 0 || orderObject.getInt("status") == 1 || orderObject.getInt("status") == 6) {
                                isOrders = true;

                            }
                        }
                        if (!isOrders) {
                            //没有未结束的订单 ，开始跳转到选座位界面


                            Intent intent = new Intent(this, SelectTypeActivity.class);
                            intent.putExtra("icafe", icafe);
                            intent.putExtra("icafe_name", icafe_name);
                            Log.e("会员余额为", balance + "");
                            intent.putExtra("maxtime", maxtime + "");
                            intent.putExtra("member", is_member + "");
                            intent.putExtra("balance", balance + "");
                            if (openPhoto) {
                                intent.putExtra("openPhoto", "1");

                            } else {
                                intent.putExtra("openPhoto", "0");

                            }
                            if (openType) {
                                intent.putExtra("openType", "1");
                            } else {
                                intent.putExtra("openType", "0");
                            }


                            startActivity(intent);


                        } else {
                            //存在未结束的订单 不可以再次下单
                            firstSendMessage(-1, type, null, netBarModelMember.getNetbar_icafe());
                            Toast.makeText(this, "您当前有未结束的订单,暂时不能继续下单", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        firstSendMessage(-1, type, null, netBarModelMember.getNetbar_icafe());
                        Toast.makeText(this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    firstSendMessage(-1, type, null, netBarModelMember.getNetbar_icafe());
                    hideAlert();
                    Toast.makeText(NetBarSearchActivity.this, "解析订单数据异常" + e.getMessage(), Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }


            } else if (type == 38) {
                hideAlert();
                try {
                    JSONObject jsonObject = new JSONObject(string);
                    int code = jsonObject.getInt("code");
                    // data is decrypted before code is checked, so a reply without a data field
                    // lands in the catch rather than the else branch.
                    JSONObject jsonObject1 = new JSONObject(AesUtils.aes_decryption_byte(jsonObject.getString("data"), BYTE_KEY2, BYTE_IV2));
                    Log.e("会员信息结果", jsonObject1.toString());
                    if (code == 1) {

                        //会员详情直接赋值给此对象,刷新列表数据即可
                        netBarModelMember.setBlance(jsonObject1.getInt("principal") + jsonObject1.getInt("give"));
                        httpHandler.sendEmptyMessage(111);

                    } else {
                        firstSendMessage(-1, type, null, netBarModelMember.getNetbar_icafe());
                        Toast.makeText(this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    firstSendMessage(-1, type, null, netBarModelMember.getNetbar_icafe());
                    hideAlert();
                    Toast.makeText(this, "解析会员信息异常" + e.getMessage(), Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }


            }


        }
        else
        {
            // netBarModelMember is null until a row is tapped, e.g. when the first search fails,
            // so null is passed as the icafe then.
            firstSendMessage(-1, type, null, netBarModelMember == null ? null : netBarModelMember.getNetbar_icafe());
            Toast.makeText(this,"网络错误",Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void dealDataInMainThread(int type) {
        super.dealDataInMainThread(type);
        // Runs for handler messages: 111 redraws the list, 50 sends the next member-detail poll.
        if(type==111)
        {
            Log.e("数据大小",""+netBarModels.size());
            // The no-result view is only shown here; clearing the search box hides it.
            if(netBarModels.size()==0)
            {
                Log.e("没有搜索到","数据");
                none_searchV.setVisibility(View.VISIBLE);
            }
            hideAlert();

            netBarListAdapter.notifyDataSetChanged();
        }
        else if (type == 50) {
            try {
                Log.e("开始", "轮训");
                JSONObject jsonObject = new JSONObject();
                // Reuses the session from the type 19 reply; the answer returns as type 21 and may
                // schedule the next poll.
                jsonObject.put("session", memberSession);
                getMemberDetail2(AesUtils.aes_encryption_byte(jsonObject.toString(), BYTE_KEY2, BYTE_IV2));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }



}
