/*
 * Searches for netbars by name and keeps a list of recent searches. A search can start from the
 * search button, the keyboard's search key or a history tag. Each search clears the shared result
 * list, builds a JSON request whose fields depend on the launching Intent's action ("main" or
 * "member"), encrypts it with AesUtils and passes it to searchNetbar or searchNetbarM. For action
 * ids 106 and 107, onFinish decrypts the reply, appends each row to nearNetBarModelList and posts
 * message 501, which dealDataInMainThread answers by refreshing the list adapter. Typed searches
 * are added to histroyList, capped at ten entries, and saved as a JSON array under "histroyData",
 * which onCreate reads back.
 */
package com.sylania.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sylania.R;
import com.sylania.adapter.NearNetBarAdapter;
import com.sylania.data.AppData;
import com.sylania.data.NetbarModel;
import com.sylania.util.AesUtils;
import com.sylania.util.LogUtil;
import com.sylania.util.PerferenceUtil;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchNetbarActivity extends BaseActivity {
    ListView netbar_List;
    EditText search_edit;
    ImageView searchImage;
    NearNetBarAdapter nearNetBarAdapter;
    /**
     * The same list object is handed to nearNetBarAdapter, so it is cleared before each search,
     * filled in onFinish and read again on item clicks; replacing it with a new list would leave
     * the adapter showing the old one.
     */
    List<NetbarModel> nearNetBarModelList;
    TagFlowLayout historyLayout;
    TagAdapter tagAdapter;
    /**
     * Backs the history tags; tagAdapter is built over this exact list in init, so later changes
     * must modify it in place rather than reassign it.
     */
    List<String> histroyList;
    ImageView cancleImgae,celarBtn;
    /**
     * Page size sent with every search; each request asks only for page "1".
     */
    String pagesize;
    /**
     * Panel holding the history tags and the clear button; it is shown or hidden as the search box
     * gains focus or its text changes.
     */
    RelativeLayout relaLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_netbar);
        histroyList=new ArrayList<>();
        nearNetBarModelList=new ArrayList<>();
        relaLayout=findViewById(R.id.relaLayout);
        pagesize="20";
        // An empty or absent "histroyData" value leaves histroyList as an empty list and hides the
        // history panel. Otherwise the stored JSON array is parsed back into a list of strings.
        if (!TextUtils.isEmpty(PerferenceUtil.get(this,"histroyData"))){
            histroyList=new Gson().fromJson(PerferenceUtil.get(this,"histroyData"), new TypeToken<ArrayList<String>>(){}.getType());
        }else {
            relaLayout.setVisibility(View.GONE);
        }
        LogUtil.e("histroyList",histroyList.toString());
        // Runs after histroyList is loaded because the tag adapter created in init wraps whatever
        // list the field holds at that moment.
        init();
    }
    public  void  init(){
        celarBtn=findViewById(R.id.celarBtn);
        celarBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After the user confirms, the stored value is set to an empty string, so the next
                // onCreate takes the hidden-panel branch. The in-memory list is cleared and the
                // tags are redrawn.
                showDialog("确定要删除全部历史记录？", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PerferenceUtil.set(SearchNetbarActivity.this,"histroyData","");
                        histroyList.clear();
                        tagAdapter.notifyDataChanged();
                    }
                });

            }
        });
        netbar_List=findViewById(R.id.netbar_List);
      netbar_List.setOnItemClickListener(new AdapterView.OnItemClickListener() {
          @Override
          public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
              // The position indexes the same list the adapter displays, so the clicked row's
              // model is serialized with Gson and passed to the detail screen under
              // "netbarMessage".
              NetbarModel model= nearNetBarModelList.get(position);
              Intent intent=new Intent(SearchNetbarActivity.this,NetbarDetailActivity.class);
              intent.putExtra("netbarMessage",new Gson().toJson(model));
              startActivity(intent);
          }
      });
        nearNetBarAdapter=new NearNetBarAdapter(this,R.layout.main_nearnetbar,nearNetBarModelList);
        netbar_List.setAdapter(nearNetBarAdapter);
        historyLayout=findViewById(R.id.flowlayout);
        tagAdapter =new TagAdapter<String>(histroyList)
        {
            @Override
            public View getView(FlowLayout parent, int position, String o)
            {
                LogUtil.e("position",""+position);
                // Inflates a tag view from R.layout.tv without attaching it, because the flow
                // layout adds the returned view itself.
                LinearLayout ll = (LinearLayout) LayoutInflater.from(SearchNetbarActivity.this).inflate(R.layout.tv,
                        historyLayout, false);
              TextView tv = ll.findViewById(R.id.history_text);
                tv.setText(histroyList.get(position));
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clicking a history tag runs a search for that term but does not add it
                        // to the history again. It also hides the history panel so that results
                        // take its place.
                        Log.e("我点击的是",""+position);
                        relaLayout.setVisibility(View.GONE);
                        showAlert("正在搜索网吧");
                        nearNetBarModelList.clear();
                        String action = getIntent().getAction();
                        // The "main" action searches within the chosen city using its citycode and
                        // type "2". The "member" action sends the user's cert instead, with type
                        // "3".
                        if (action.equals("main")) {
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("citycode", AppData.chooseCity.getCitycode());
                                jsonObject.put("name",histroyList.get(position));
                                jsonObject.put("pagesize", pagesize);
                                jsonObject.put("pageindex", "1");
                                jsonObject.put("type", "2");
                                // The JSON request is encrypted with the shared key and IV before
                                // it is sent; the reply is decrypted with the same pair in
                                // onFinish.
                                searchNetbar(AesUtils.aes_encryption_byte(jsonObject.toString(), BYTE_KEY2, BYTE_IV2));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }else if (action.equals("member")){
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("cert", AppData.userMessage.getCert());
                                jsonObject.put("name", histroyList.get(position));
                                jsonObject.put("pagesize", pagesize);
                                jsonObject.put("pageindex", "1");
                                jsonObject.put("type", "3");
                                searchNetbarM(AesUtils.aes_encryption_byte(jsonObject.toString(), BYTE_KEY2, BYTE_IV2));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                return ll;
            }
        };
        historyLayout.setAdapter(tagAdapter);
        cancleImgae=findViewById(R.id.cancleBtn);
        cancleImgae.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        searchImage=findViewById(R.id.searchImage);
        searchImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty search box only shows a toast; no request is sent and nothing is added
                // to the history.
                if (search_edit.getText().toString().length()==0){
                    showToast("请输入搜索内容");
                }else {
                    showAlert("正在搜索网吧");
                    nearNetBarModelList.clear();
                    String action = getIntent().getAction();
                    if (action.equals("main")) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("citycode", AppData.chooseCity.getCitycode());
                            jsonObject.put("name", search_edit.getText().toString());
                            jsonObject.put("pagesize", pagesize);
                            jsonObject.put("pageindex", "1");
                            jsonObject.put("type", "2");
                            Log.e("搜索参数",jsonObject.toString());
                            searchNetbar(AesUtils.aes_encryption_byte(jsonObject.toString(), BYTE_KEY2, BYTE_IV2));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else if (action.equals("member")){
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("cert", AppData.userMessage.getCert());
                            jsonObject.put("name", search_edit.getText().toString());
                            jsonObject.put("pagesize", pagesize);
                            jsonObject.put("pageindex", "1");
                            jsonObject.put("type", "3");
                            searchNetbarM(AesUtils.aes_encryption_byte(jsonObject.toString(), BYTE_KEY2, BYTE_IV2));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // The term is recorded after the request is handed off. Once the list grows
                    // past ten entries, the oldest entry at index 0 is removed. For example, with
                    // ten saved terms, adding an eleventh makes the size 11, index 0 is dropped,
                    // and ten entries remain.
                    histroyList.add(search_edit.getText().toString());
                    if (histroyList.size()>10){
                        histroyList.remove(0);
                    }
                    String str=new Gson().toJson(histroyList);
                    Log.e("添加数据",str);
                    // The whole capped list is saved again after each search, so the stored JSON
                    // always matches histroyList.
                    PerferenceUtil.set(SearchNetbarActivity.this,"histroyData",str);
                }

            }
        });
        search_edit=findViewById(R.id.search_edit);
        search_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Repeats the search-button logic for the keyboard's search action; any other
                // editor action is ignored.
                if (actionId == EditorInfo.IME_ACTION_SEARCH){
                    if (search_edit.getText().toString().length()==0){
                        showToast("请输入搜索内容");
                    }else {
                        showAlert("正在搜索网吧");
                        nearNetBarModelList.clear();
                        String action = getIntent().getAction();
                        if (action.equals("main")) {
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("citycode", AppData.chooseCity.getCitycode());
                                jsonObject.put("name", search_edit.getText().toString());
                                jsonObject.put("pagesize", pagesize);
                                jsonObject.put("pageindex", "1");
                                jsonObject.put("type", "2");
                                Log.e("搜索参数",jsonObject.toString());
                                searchNetbar(AesUtils.aes_encryption_byte(jsonObject.toString(), BYTE_KEY2, BYTE_IV2));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }else if (action.equals("member")){
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("cert", AppData.userMessage.getCert());
                                jsonObject.put("name", search_edit.getText().toString());
                                jsonObject.put("pagesize", pagesize);
                                jsonObject.put("pageindex", "1");
                                jsonObject.put("type", "3");
                                searchNetbarM(AesUtils.aes_encryption_byte(jsonObject.toString(), BYTE_KEY2, BYTE_IV2));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        histroyList.add(search_edit.getText().toString());
                        if (histroyList.size()>10){
                            histroyList.remove(0);
                        }
                        String str=new Gson().toJson(histroyList);
                        Log.e("添加数据",str);
                        PerferenceUtil.set(SearchNetbarActivity.this,"histroyData",str);
                    }
                }
                // Returning false leaves the event unconsumed, so the default editor handling
                // still runs after the search starts.
                return false;
            }
        });
        search_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focusing the box brings back the history panel, even if onCreate hid it because
                // there was no saved history; losing focus leaves the panel unchanged.
                if (hasFocus){
                    relaLayout.setVisibility(View.VISIBLE);
                }
            }
        });
      search_edit.addTextChangedListener(new TextWatcher() {
          @Override
          public void beforeTextChanged(CharSequence s, int start, int count, int after) {

          }

          @Override
          public void onTextChanged(CharSequence s, int start, int before, int count) {

          }

          @Override
          public void afterTextChanged(Editable s) {
              // Once the box is emptied, the panel ends up visible and the tags are redrawn,
              // picking up terms added by earlier searches. Any non-empty text hides the panel.
              if (search_edit.getText().toString().length()==0){
                  relaLayout.setVisibility(View.GONE);
                  relaLayout.setVisibility(View.VISIBLE);
                  tagAdapter.notifyDataChanged();
              }else {
                  relaLayout.setVisibility(View.GONE);

              }
          }
      });
    }
    /**
     * 请求网络回调
     */
    @Override
    public void onFinish(String result, final int actionId, boolean success) {
        // Network callback for 106 and 107. A "code" of 1 means rows were returned
        // inside the encrypted "data" field. Any other code shows the server's "msg".
        LogUtil.e("请求返回数据",result);
        if (success) {
            try {
                JSONObject jo = new JSONObject(result);
                // Replies for other action ids are parsed but otherwise ignored.
                if (actionId == 106 || actionId == 107) {
                    hideAlert();
                    Gson gson=new Gson();
                    int code = jo.getInt("code");
                    if (code == 1) {
                        // The "data" field is decrypted with the same key and IV used for the
                        // request, and its JSON holds the result array under "rows".
                        JSONObject jo1 = new JSONObject(AesUtils.aes_decryption_byte(jo.getString("data"), BYTE_KEY2, BYTE_IV2));
                        JSONArray jr= jo1.getJSONArray("rows");
                        // Each row is converted to a NetbarModel through Gson and appended to the
                        // list the adapter shares. The list was cleared when the search started,
                        // so it holds only this reply's rows.
                        for (int i=0;i<jr.length();i++){
                            JSONObject model=jr.getJSONObject(i);
                            NetbarModel modelone=gson.fromJson(model.toString(),NetbarModel.class);
                            nearNetBarModelList.add(modelone);
                        }
                        // The adapter is not notified here; message 501 is handled in
                        // dealDataInMainThread, which does the refresh.
                        httpHandler.sendEmptyMessage(501);

                    }else{
                        showToast(jo.getString("msg"));
                    }
                // This check also runs after a non-1 code, so a failed search shows the server
                // message followed by the no-results toast.
                if (nearNetBarModelList.size()==0){
                    showToast("暂无结果");
                }
                }
            }catch (JSONException e) {
                // Malformed JSON, or a missing "code", "data" or "rows" field, ends up here: the
                // loading alert is closed and the exception text is shown together with the action
                // id.
                hideAlert();
                Toast.makeText(this,
                        "处理数据出错(type:" + actionId + "):" + e.getMessage(),
                        Toast.LENGTH_SHORT).show();
            }
        } else {
            // For a failed request, the result string is shown as the error detail.
            hideAlert();
            Toast.makeText(this, "获取失败(type:" + actionId + "):" + result,
                    Toast.LENGTH_SHORT).show();
        }
    }
    @Override
    public void dealDataInMainThread(int what) {
        super.dealDataInMainThread(what);
        // 501 is the message posted by onFinish after rows are appended; it refreshes the list on
        // the main thread.
        if (what==501){
            nearNetBarAdapter.notifyDataSetChanged();

        }
    }
    /**
     * Builds a confirm dialog: the positive button runs the given listener, and the negative
     * button has no listener, so it only closes the dialog.
     */
    private void  showDialog(String string, DialogInterface.OnClickListener onClickListener){
        AlertDialog.Builder builder = new AlertDialog.Builder(this );
        builder.setMessage(string);
        builder.setPositiveButton("确定",onClickListener);
        builder.setNegativeButton("取消", null );
        builder.create().show();
    }
}
