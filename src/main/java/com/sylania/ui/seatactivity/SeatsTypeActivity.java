/*
 * Runs the ordinary seat-booking screen. It fetches machine status, then seat groups and rates,
 * from the booking server; the user picks how many of each group, a start date and time, and a
 * duration; the choice is priced and opened in SeatsDetailActivity as an order. Loading is a chain
 * driven by onFinish: getMachineSession (request 33) returns a session, and getMachineDetail
 * (request 34) is asked again every 2 seconds through mechine_handle while the server answers code
 * 2. The machine list it returns then decides, through removeDoneUse, which seat groups the scene
 * reply (request 20) keeps. Selection state lives in localData (groups the user tapped), sendData
 * (one entry per unit chosen) and time (minutes, 0 meaning none). Every change of group count,
 * date or start time resets time to 0, so a duration must be picked and priced again before
 * submitting.
 */
package com.sylania.ui.seatactivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.sylania.R;
import com.sylania.adapter.HorizontalListView;
import com.sylania.adapter.SceneAdapter;
import com.sylania.adapter.TypeListAdapter;
import com.sylania.data.AppData;
import com.sylania.data.model.booking.ComputerModel;
import com.sylania.data.model.booking.SceneModel;
import com.sylania.data.model.booking.TypeModel;
import com.sylania.ui.BaseActivity;
import com.sylania.util.AesUtils;
import com.sylania.util.HttpUtil;
import com.sylania.util.LogUtil;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Content  普通订座
 */
public class SeatsTypeActivity extends BaseActivity {

    /**
     * Preset duration buttons that share one TimeOnClickLisener; the tapped one gets
     * button_circle_shape2, and every reset path paints all four back to button_circle_shape.
     */
    Button timeBtn1,timeBtn2,timeBtn3,timeBtn4;
    /**
     * Shows the chosen start as formatted by getTime, updated by both pickers.
     */
    TextView timeText;
    TimePicker myTimePicker;
    DatePicker myDatePicker;

    HorizontalListView type_listView;
    GridView gridView;

    TypeListAdapter typeAdapter;
    SceneAdapter sceneAdapter;

    /**
     * Set to this in onCreate, so it points at the most recently created instance of this screen.
     */
    public static Activity instance;
    /**
     * time is the booking length in minutes, and 0 means no duration is chosen, which submit
     * refuses. machine_number counts code-2 replies to the machine query and is never reset, so
     * the retry limit spans the whole life of the activity.
     */
    int type=1,time=0,machine_number=0;   //时间为分钟，一个小时为60分钟

    TextView yxText,kxText;

    /**
     * Rebuilt from scratch after every grid tap and plus or minus click; groups in localData whose
     * number is 0 are left out, e.g. a group with note A and number 2 adds "A2个、".
     */
    String selectString="";//存放已选中的字符串

    /**
     * Overwritten by the server's is_member on a code-1 member-detail reply, and sent as "grade"
     * in the scene request.
     */
    int is_member=0; //是否是会员，默认0 不是
    /**
     * Both are parsed from intent strings in onCreate; maxTime caps the typed duration and the
     * preset buttons in minutes, and balance is read only by the submit check.
     */
    int maxTime=0,balance=0;//预约时长上限,余额
    /**
     * Session returned by request 33, kept so mechine_handle can repeat the machine query with it.
     */
    String machine_session="";

    /**
     * icafe comes from the intent and goes into each machine and scene request; memberSession is
     * set by the request-19 reply.
     */
    String icafe,memberSession;

    EditText time_Edit;//输入预定时间

    /**
     * Start minute; initView seeds it with the current minute plus one, and the time picker
     * overwrites it.
     */
    int minute_n=0;

    /**
     * Price of the current choice in hundredths of a yuan, set only from getTotalMoney; submit
     * compares it with balance and sends it as "pjt".
     */
    int totalMoney=0;

    /**
     * endList is the list sceneAdapter draws, so it is cleared and refilled in place; the six
     * others hold the groups for type ids 1, 22, 23, 24, 25 and 3 in that order, filled by the
     * scene reply.
     */
    List<SceneModel> endList,oneList,twoList,threeList,fourList,fiveList,sixList;  //满足条件的数据集合

    /**
     * Backs typeAdapter; one entry per scene in the reply, with the first marked selected.
     */
    List<TypeModel> typeModels;//场景类型列表

    /**
     * sendData repeats a group once per unit, so a group with number 3 appears three times and
     * getTotalMoney prices each occurrence; localData holds each tapped group once.
     */
    List<SceneModel> sendData,localData;  //sendData      发送给订座页面的数据，localData，已选中的场景

    TextView all_moneyText;                //费用总计

    /**
     * The "rates" array of the scene reply; each entry carries an area, a display name, a rounding
     * "step" and a "rate" array of hour prices per grade and weekday.
     */
    JSONArray ratesJsonArray;
    List area_data;   //区域数据

    /**
     * Made visible while a duration is typed and hidden when a preset button is used.
     */
    ImageView custom_time;//自定义时间图标

    TextView submit_Btn;

    // Empty until the machine list arrives; after a timeout the scenes are read without it.
    List<ComputerModel> computerModelList=new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Reads the booking context from the intent, wires the type strip, the group grid with its
        // plus and minus callbacks and the submit button, then starts the machine-status request
        // chain.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_seats_type);

        ImageView toolbar_cancle=findViewById(R.id.cancleBtn);
        toolbar_cancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });

        TextView toolbar_txt=findViewById(R.id.toobar_title);
        toolbar_txt.setText("普通订座");

        instance=this;
        submit_Btn=findViewById(R.id.submit_Btn);


        icafe= getIntent().getStringExtra("icafe");

        // The member, balance and maxtime extras must be decimal integer strings; Integer.parseInt
        // throws NumberFormatException for anything else, including a missing extra.
        is_member=Integer.parseInt(getIntent().getStringExtra("member"));

        balance= Integer.parseInt(getIntent().getStringExtra("balance"));

        maxTime=Integer.parseInt(getIntent().getStringExtra("maxtime"));

        // All lists are created before the adapters below, which are handed these same list
        // objects and show later changes after notifyDataSetChanged.
        endList=new ArrayList<SceneModel>();
        oneList=new ArrayList<>();
        twoList=new ArrayList<>();
        threeList=new ArrayList<>();
        fourList=new ArrayList<>();
        fiveList=new ArrayList<>();
        sixList=new ArrayList<>();
        sendData=new ArrayList<>();

        localData=new ArrayList<>();

        typeModels=new ArrayList<>();

        yxText=findViewById(R.id.yx_textx);

        kxText=findViewById(R.id.kx_textx);

        type_listView=findViewById(R.id.type_list);

        typeAdapter=new TypeListAdapter(this,R.layout.type_item,typeModels);

        type_listView.setAdapter(typeAdapter);

        // Selecting a type marks only that TypeModel, then swaps the grid's contents to the
        // matching per-type list; an id outside the six known ones leaves the grid empty.
        // localData and the counts are untouched, so groups chosen under another type stay in the
        // order.
        type_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                for(TypeModel item:typeModels){
                    item.setSelect(false);
                }

                TypeModel typeModel=typeModels.get(i);

                typeModel.setSelect(true);

                typeAdapter.notifyDataSetChanged();

                if(endList.size()>0){
                    endList.clear();
                }

                // Copies references, not models, so a count changed in the grid changes the same
                // object held in the per-type list and in localData.
                if(typeModel.getType_id()==1){
                    for(SceneModel model : oneList){
                        endList.add(model);
                    }
                }else if(typeModel.getType_id()==22){
                    for(SceneModel model : twoList){
                        endList.add(model);
                    }
                }else if(typeModel.getType_id()==23){
                    for(SceneModel model : threeList){
                        endList.add(model);
                    }
                }else if(typeModel.getType_id()==24){
                    for(SceneModel model : fourList){
                        endList.add(model);
                    }
                }else if(typeModel.getType_id()==25){
                    for(SceneModel model : fiveList){
                        endList.add(model);
                    }
                }else if(typeModel.getType_id()==3){
                    for(SceneModel model : sixList){
                        endList.add(model);
                    }
                }

                // Lists each visible group with its free count, e.g. groups A with maxNumber 3 and
                // B with maxNumber 1 give "空闲:A3个;B1个;".
                String freeText="";

                for(SceneModel model : endList){
                    freeText=freeText+model.getNote()+""+model.getMaxNumber()+"个;";
                }

                kxText.setText("空闲:"+freeText);

                sceneAdapter.notifyDataSetChanged();
            }
        });

        gridView =findViewById(R.id.my_gridView);

        sceneAdapter =new SceneAdapter(this,R.layout.computer_item,endList);

        gridView.setAdapter(sceneAdapter);

        //单个item的点击事件
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Tapping toggles whether the group is part of the order. Deselecting removes it
                // from localData but keeps its number, so tapping it again brings back the earlier
                // count.
                SceneModel model=endList.get(i);
                if(model.isShowNumber()){
                    model.setShowNumber(false);
                    localData.remove(model);
                }else{
                    localData.add(model);
                    model.setShowNumber(true);
                }

                sceneAdapter.notifyDataSetChanged();

                selectString="";
                for(SceneModel model2:localData){
                    if(model2.getNumber()!=0) {
                        selectString = selectString + model2.getNote() + "" + model2.getNumber() + "个、";
                        Log.e("selectString", selectString);
                    }
                }

                yxText.setText("已选:"+selectString);

                // The choice changed as with the plus and minus buttons: the duration is cleared
                // and sendData is rebuilt from localData.
                timeBtn1.setBackgroundResource(R.drawable.button_circle_shape);
                timeBtn2.setBackgroundResource(R.drawable.button_circle_shape);
                timeBtn3.setBackgroundResource(R.drawable.button_circle_shape);
                timeBtn4.setBackgroundResource(R.drawable.button_circle_shape);

                time_Edit.setText("");
                time=0;

                sendData.clear();
                for(SceneModel model2:localData){
                    // Adds the group once per unit chosen, so a group with number 0 contributes
                    // nothing.
                    for(int j=0;j<model2.getNumber();j++){
                        sendData.add(model2);
                    }
                }
            }
        });

        //订座类型选中的加号
        sceneAdapter.setOnItemAddClickListener(new SceneAdapter.onItemAddListener(){
            @Override
            public void onAddClick(int i){
                // Position i indexes endList. The count rises even for a group not yet tapped, but
                // such a group reaches sendData only once it is in localData.
                Log.e("点击了添加","添加");
                // Cleared first, even when the increase is refused below, because the shown price
                // no longer matches the choice.
                timeBtn1.setBackgroundResource(R.drawable.button_circle_shape);
                timeBtn2.setBackgroundResource(R.drawable.button_circle_shape);
                timeBtn3.setBackgroundResource(R.drawable.button_circle_shape);
                timeBtn4.setBackgroundResource(R.drawable.button_circle_shape);

                time_Edit.setText("");
                time=0;

                SceneModel model=endList.get(i);

                int number=model.getNumber();

                number=number+1;

                // Example: with maxNumber 2 and number already 2 the new value is 3, so only the
                // toast shows and the count stays 2.
                if(number>model.getMaxNumber()){
                    Toast.makeText(SeatsTypeActivity.this, model.getNote()+model.getType()+"最多可以选择"+model.getMaxNumber()+"个", Toast.LENGTH_SHORT).show();
                }else {
                    model.setNumber(number);
                }

                sceneAdapter.notifyDataSetChanged();

                selectString="";
                for(SceneModel model2:localData){
                    if(model2.getNumber()!=0) {
                        selectString = selectString + model2.getNote() + "" + model2.getNumber() + "个、";
                        Log.e("selectString", selectString);
                    }
                }

                yxText.setText("已选:"+selectString);

                sendData.clear();

                if(localData.size()>0){
                    for(SceneModel model2:localData){
                        for(int j=0;j<model2.getNumber();j++){
                            sendData.add(model2);
                        }
                    }

                }
            }
        });
        //订座类型选中的减号
        sceneAdapter.setOnItemSubClickListener(new SceneAdapter.onItemSubListener(){

            @Override
            public void onSubClick(int i) {
                // Lowers the group's count by one, stopping at 0 with a toast. A group left at 0
                // stays in localData but adds no sendData entries and drops out of the summary.
                Log.e("点击了删除","删除");

                timeBtn1.setBackgroundResource(R.drawable.button_circle_shape);
                timeBtn2.setBackgroundResource(R.drawable.button_circle_shape);
                timeBtn3.setBackgroundResource(R.drawable.button_circle_shape);
                timeBtn4.setBackgroundResource(R.drawable.button_circle_shape);

                time_Edit.setText("");
                time=0;

                SceneModel model=endList.get(i);

                int number=model.getNumber();

                number=number-1;

                if(number<0){
                    Toast.makeText(SeatsTypeActivity.this, "不能再少了呢...", Toast.LENGTH_SHORT).show();
                }else {
                    model.setNumber(number);
                }

                sceneAdapter.notifyDataSetChanged();

                selectString="";
                for(SceneModel model2:localData){
                    if(model2.getNumber()!=0){
                        selectString=selectString+model2.getNote()+""+model2.getNumber()+"个、";
                    }
                }

                yxText.setText("已选:"+selectString);

                sendData.clear();

                if(localData.size()>0){
                    for(SceneModel model2:localData){
                        for(int j=0;j<model2.getNumber();j++){
                            sendData.add(model2);
                        }
                    }

                }
            }
        });

        // Checks in order that units are chosen, a duration is set, the balance covers the price
        // and the start lies between now and seven days ahead, then hands the order to
        // SeatsDetailActivity.
        submit_Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The current time is read here, so the window check uses the moment submit is
                // tapped.
                Calendar calendar = Calendar.getInstance();
                int yearno=calendar.get(Calendar.YEAR);
                int monthno=calendar.get(Calendar.MONTH)+1;
                int dayno=calendar.get(Calendar.DAY_OF_MONTH);
                int hourno=calendar.get(Calendar.HOUR_OF_DAY);
                int minuteno=calendar.get(Calendar.MINUTE);

                if(sendData.size()==0){
                    Toast.makeText(SeatsTypeActivity.this, "请选择座位类型", Toast.LENGTH_SHORT).show();
                    return;
                }
                if(time==0){
                    Toast.makeText(SeatsTypeActivity.this, "请选择时间！！！", Toast.LENGTH_SHORT).show();
                    return;
                }

                Log.e("会员余额",balance+"");

                // balance and totalMoney are both in hundredths of a yuan. totalMoney is the last total
                // from getTotalMoney, and it matches the current choice because every change of
                // selection, date or start time clears `time`.
                if(totalMoney>balance){
                    Toast.makeText(SeatsTypeActivity.this, "余额不足,请去吧台充值！！！", Toast.LENGTH_SHORT).show();
                    return;
                }


                // Both strings are unpadded, a 9 o'clock start giving " 9:" rather than "09:";
                // addDateMinut with 0 minutes parses and reformats them as zero-padded yyyy-MM-dd
                // HH:mm:ss, which is what lets the string comparison below follow calendar order.
                String btmString=year_n+"-"+month_n+"-"+day_n+" "+hour_n+":"+minute_n+":00";

                String todayString=yearno+"-"+monthno+"-"+dayno+" "+hourno+":"+minuteno+":00";


                // The upper bound adds 10080 minutes, seven days, to now; a start equal to now or
                // to exactly seven days ahead passes both checks.
                if(addDateMinut(btmString,0).compareTo(addDateMinut(todayString,0))<0){
                    Toast.makeText(SeatsTypeActivity.this, "所选时间必须大于当前时间", Toast.LENGTH_SHORT).show();
                    return;
                }else if(addDateMinut(btmString,0).compareTo(addDateMinut(todayString,10080))>0){
                    Toast.makeText(SeatsTypeActivity.this, "只能预定一周之内的座位", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Builds two parallel strings from localData in the same order: "note,type;" per
                // group and "number;" per group. Groups left at 0 are included with a 0 count.
                String type="";
                Log.e("订座数据",localData.size()+"");
                String number="";
                for(SceneModel model:localData){
                    type=type+model.getNote()+","+model.getType()+";";

                    Log.e("typeS",type);

                    number=number+model.getNumber()+";";
                }

                Intent intent=new Intent(SeatsTypeActivity.this, SeatsDetailActivity.class);

                intent.putExtra("type",type);

                intent.putExtra("number",number);

                // Display-only time string without zero padding; the machine-readable start and
                // end go in "btm" and "etm".
                intent.putExtra("time",year_n+"年"+month_n+"月"+day_n+"日"+" "+hour_n+":"+minute_n);

                intent.putExtra("longTime",time+"分钟");

                // totalMoney is in hundredths of a yuan, so 1250 gives "12.50元" and 1205 "12.05元".
                intent.putExtra("allMoney",totalMoney/100+"."+(totalMoney%100<10?"0":"")+totalMoney%100+"元");

                intent.putExtra("code",2);

                intent.putExtra("icafe",icafe);


                intent.putExtra("btm",addDateMinut(year_n+"-"+month_n+"-"+day_n+" "+hour_n+":"+minute_n+":00",0));

                // etm is the start plus time minutes; Calendar carries the end over midnight and
                // month ends, e.g. 23:50 plus 20 minutes becomes 00:10 on the next day.
                intent.putExtra("etm",addDateMinut(year_n+"-"+month_n+"-"+day_n+" "+hour_n+":"+minute_n+":00",time));

                intent.putExtra("tmlen",time);

                intent.putExtra("member",is_member);

                intent.putExtra("ctype","111");//默认111

                intent.putExtra("cert",AppData.userMessage.getCert());

                intent.putExtra("name",AppData.userMessage.getName());

                intent.putExtra("tel",AppData.userMessage.getPhone());

                // Raw total in hundredths of a yuan, next to the formatted "allMoney".
                intent.putExtra("pjt",totalMoney);

                // The cast lets putExtra take the list as Serializable; its entries are repeated
                // references, one per unit.
                intent.putExtra("scene_orders", (Serializable) sendData);


                intent.putExtra("icafe_name",getIntent().getStringExtra("icafe_name"));

                startActivity(intent);

            }
        });


        custom_time=findViewById(R.id.custom_time);

        area_data=new ArrayList();

        // initView assigns time_Edit, the time buttons and all_moneyText that the listeners above
        // use; those listeners run only on later user input, so setting them up here is early
        // enough.
        initView();

        // The progress alert is hidden when machine details arrive, when polling gives up, or when
        // a reply fails to parse.
        showAlert("正在获取机器列表");

        getMachineSession(icafe);

    }

    /**
     * Created with the activity, so it delivers on the main thread's looper. what 50 repeats the
     * machine query with machine_session and is posted 2000 ms after each code-2 reply.
     */
    Handler mechine_handle=new Handler(){

        @Override
        public void handleMessage(Message msg) {

            if(msg.what==50){
                getMachineDetail(machine_session);
            }

            if(msg.what==60){
                hideAlert();
            }
        }
    };

    @Override
    public void onFinish(String response, int requestId, boolean isSuccess) {
        super.onFinish(response, requestId, isSuccess);

        Gson gson=new Gson();
        if(isSuccess) {

            // Machine status: code 1 means the list is ready, code 2 means it is still being
            // gathered and is asked for again, and any other code shows the server's message.
            if(requestId==34) {
                Log.e("获取机器详情结果", response );

                try {
                    JSONObject responseJson = new JSONObject(response);

                    int code = responseJson.getInt("code");
                    if (code == 1) {

                        // Replaced before filling because removeDoneUse reads it; the scene
                        // request is sent only after the loop, so every group is checked against
                        // the complete list.
                        computerModelList=new ArrayList<>();

                        hideAlert();

                        // The payload arrives in "data" encrypted with the same key and IV the
                        // requests use, and is decrypted before parsing.
                        JSONObject data = new JSONObject(AesUtils.aes_decryption_byte(responseJson.getString("data"), BYTE_KEY2, BYTE_IV2));

                        Log.e("机器详情数据",data.toString());

                        JSONArray machines=data.getJSONArray("machines");

                        for(int i=0;i<machines.length();i++){
                            JSONObject jsonObject=machines.getJSONObject(i);
                            ComputerModel computer=gson.fromJson(jsonObject.toString(),ComputerModel.class);
                            computerModelList.add(computer);

                        }

                        // grade carries is_member, which here is still the intent value unless a
                        // member-detail reply has already replaced it.
                        JSONObject barJo=new JSONObject();

                        try {
                            barJo.put("icafe", icafe);
                            barJo.put("grade", is_member);

                            Log.e("场景信息参数", barJo.toString());

                            getSeatDetail(AesUtils.aes_encryption_byte(barJo.toString(), BYTE_KEY2, BYTE_IV2));

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    } else if (code == 2) {
                        // Each code-2 reply counts once: replies 1 to 10 each schedule another
                        // query 2 seconds later, and the 11th gives up and loads the scenes with
                        // computerModelList still empty, so removeDoneUse then rejects no group.
                        machine_number++;

                        if (machine_number > 10) {
                            hideAlert();

                            Toast.makeText(this, "获取机器详情结果超时", Toast.LENGTH_SHORT).show();

                            JSONObject barJo=new JSONObject();

                            try {
                                barJo.put("icafe", icafe);
                                barJo.put("grade", is_member);

                                Log.e("场景信息参数", barJo.toString());

                                getSeatDetail(AesUtils.aes_encryption_byte(barJo.toString(), BYTE_KEY2, BYTE_IV2));

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }else {
                            Message message=new Message();
                            message.what=50;

                            mechine_handle.sendMessageDelayed(message,2000);
                        }
                    }else{
                        // Other codes only show the message; no scene request follows.
                        Toast.makeText(this, responseJson.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    hideAlert();
                    Toast.makeText(this, "解析机器详情结果异常"+e.getMessage(), Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }

            // Session reply: the session is stored for later polling and used at once for the
            // first machine query.
            if(requestId==33) {
                Log.e("获取座位图session结果", response );

                try {
                    JSONObject responseJson = new JSONObject(response);

                    int code = responseJson.getInt("code");
                    if (code == 1) {
                        JSONObject data = new JSONObject(AesUtils.aes_decryption_byte(responseJson.getString("data"), BYTE_KEY2, BYTE_IV2));

                        String session=data.getString("session");

                        machine_session=session;

                        getMachineDetail(session);

                    }else{
                        Toast.makeText(this, responseJson.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    hideAlert();
                    Toast.makeText(this, "解析机器状态session异常"+e.getMessage(), Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }

            // Scene reply: no code is checked; "data" is decrypted and must hold "scenes" and
            // "rates", or the JSONException branch reports the error.
            if(requestId==20) {

                try {
                    JSONObject jsonObject = new JSONObject(response);

                    JSONObject data = new JSONObject(AesUtils.aes_decryption_byte(jsonObject.getString("data"), BYTE_KEY2, BYTE_IV2));

                    JSONArray scenes = data.getJSONArray("scenes");

                    LogUtil.i("获取场景结果", data.toString());


                    // Each scene becomes one TypeModel and feeds the per-type list chosen by its
                    // "type" value.
                    for (int i = 0; i < scenes.length(); i++) {
                        JSONObject scene = scenes.getJSONObject(i);

                        TypeModel typeModel = new TypeModel();

                        if (i == 0) {
                            typeModel.setSelect(true);
                        } else {
                            typeModel.setSelect(false);
                        }

                        //先把所有数据放入提前声明的数组中，然后分类加入集合
                        if (scene.getInt("type") == 1) {
                            // Type 1 fills oneList with the single-seat label; the blocks that
                            // follow repeat this for ids 22 to 25 and 3, each with its own list
                            // and label.
                            typeModel.setType_id(scene.getInt("type"));
                            typeModel.setType_name("单座");

                            JSONArray sceneArray = scene.getJSONArray("scene");

                            for (int j = 0; j < sceneArray.length(); j++) {
                                JSONObject scene2 = sceneArray.getJSONObject(j);

                                // Entries are grouped by area and discount. One that matches a
                                // model already in oneList raises that model's maxNumber, the
                                // count shown as free, provided removeDoneUse accepts that
                                // model. Otherwise a new model starts at number 0 and maxNumber 1,
                                // and joins the list only if removeDoneUse accepts it. The five
                                // other types below follow the same steps.
                                boolean is_same = false;

                                for (SceneModel model : oneList) {
                                    if ((scene2.getString("area") + "").equals(model.getArea())
                                            && scene2.getInt("discount") == model.getDiscount()) {
                                        int maxNumber = model.getMaxNumber();

                                        // The check runs on the incoming entry's own machines,
                                        // parsed fresh from the JSON, not on the stored group, so
                                        // one busy entry withholds only its own unit.
                                        if(removeDoneUse(gson.fromJson(scene2.toString(), SceneModel.class))){
                                            model.setMaxNumber(maxNumber + 1);
                                        }
                                        is_same = true;
                                    }
                                }
                                if (!is_same) {
                                    SceneModel model = gson.fromJson(scene2.toString(), SceneModel.class);

                                    model.setScene_type("" + scene.getString("type"));

                                    model.setType("单座");
                                    model.setNumber(0);
                                    // maxNumber starts at 1 for this entry itself. Example: three
                                    // entries with the same area and discount where only the
                                    // second has a reserved machine give one group with maxNumber
                                    // 2; if the first were the busy one, it would be dropped and
                                    // the second would create the group.
                                    model.setMaxNumber(1);
                                    model.setShowNumber(false);

                                    if(removeDoneUse(model)){
                                        oneList.add(model);
                                    }
                                }
                            }
                        }

                        if (scene.getInt("type") == 22) {
                            typeModel.setType_id(scene.getInt("type"));
                            typeModel.setType_name("双连座");

                            JSONArray sceneArray = scene.getJSONArray("scene");

                            for (int j = 0; j < sceneArray.length(); j++) {
                                JSONObject scene2 = sceneArray.getJSONObject(j);

                                boolean is_same = false;

                                for (SceneModel model : twoList) {
                                    if ((scene2.getString("area") + "").equals(model.getArea())
                                            && scene2.getInt("discount") == model.getDiscount()) {
                                        int maxNumber = model.getMaxNumber();

                                        if(removeDoneUse(gson.fromJson(scene2.toString(), SceneModel.class))){
                                            model.setMaxNumber(maxNumber + 1);
                                        }

                                        is_same = true;
                                    }
                                }

                                if (!is_same) {
                                    SceneModel model = gson.fromJson(scene2.toString(), SceneModel.class);

                                    model.setScene_type("" + scene.getString("type"));

                                    model.setType("双连座");
                                    model.setNumber(0);
                                    model.setMaxNumber(1);
                                    model.setShowNumber(false);

                                    if(removeDoneUse(model)){
                                        twoList.add(model);
                                    }
                                }
                            }
                        }

                        if (scene.getInt("type") == 23) {
                            typeModel.setType_id(scene.getInt("type"));
                            typeModel.setType_name("三连座");

                            JSONArray sceneArray = scene.getJSONArray("scene");

                            for (int j = 0; j < sceneArray.length(); j++) {
                                JSONObject scene2 = sceneArray.getJSONObject(j);
                                boolean is_same = false;

                                for (SceneModel model : threeList) {
                                    if ((scene2.getString("area") + "").equals(model.getArea())
                                            && scene2.getInt("discount") == model.getDiscount()) {
                                        int maxNumber = model.getMaxNumber();

                                        if(removeDoneUse(gson.fromJson(scene2.toString(), SceneModel.class))){
                                            model.setMaxNumber(maxNumber + 1);
                                        }

                                        is_same = true;
                                    }
                                }

                                if (!is_same) {
                                    SceneModel model = gson.fromJson(scene2.toString(), SceneModel.class);

                                    model.setScene_type("" + scene.getString("type"));

                                    model.setType("三连座");
                                    model.setNumber(0);
                                    model.setMaxNumber(1);
                                    model.setShowNumber(false);

                                    if(removeDoneUse(model)){
                                        threeList.add(model);
                                    }
                                }

                            }
                        }

                        if (scene.getInt("type") == 24) {
                            typeModel.setType_id(scene.getInt("type"));
                            typeModel.setType_name("四连座");

                            JSONArray sceneArray = scene.getJSONArray("scene");

                            for (int j = 0; j < sceneArray.length(); j++) {
                                JSONObject scene2 = sceneArray.getJSONObject(j);

                                boolean is_same = false;

                                for (SceneModel model : fourList) {
                                    if ((scene2.getString("area") + "").equals(model.getArea())
                                            && scene2.getInt("discount") == model.getDiscount()) {
                                        int maxNumber = model.getMaxNumber();

                                        if(removeDoneUse(gson.fromJson(scene2.toString(), SceneModel.class))){
                                            model.setMaxNumber(maxNumber + 1);
                                        }

                                        is_same = true;
                                    }
                                }

                                if (!is_same) {
                                    SceneModel model = gson.fromJson(scene2.toString(), SceneModel.class);

                                    model.setScene_type("" + scene.getString("type"));

                                    model.setType("四连座");
                                    model.setNumber(0);
                                    model.setMaxNumber(1);
                                    model.setShowNumber(false);

                                    if(removeDoneUse(model)){
                                        fourList.add(model);
                                    }
                                }
                            }
                        }

                        if (scene.getInt("type") == 25) {
                            typeModel.setType_id(scene.getInt("type"));
                            typeModel.setType_name("五连座");

                            JSONArray sceneArray = scene.getJSONArray("scene");

                            for (int j = 0; j < sceneArray.length(); j++) {
                                JSONObject scene2 = sceneArray.getJSONObject(j);

                                boolean is_same = false;

                                for (SceneModel model : fiveList) {
                                    if ((scene2.getString("area") + "").equals(model.getArea())
                                            && scene2.getInt("discount") == model.getDiscount()) {
                                        int maxNumber = model.getMaxNumber();

                                        if(removeDoneUse(gson.fromJson(scene2.toString(), SceneModel.class))){
                                            model.setMaxNumber(maxNumber + 1);
                                        }

                                        is_same = true;
                                    }
                                }

                                if (!is_same) {
                                    SceneModel model = gson.fromJson(scene2.toString(), SceneModel.class);

                                    model.setScene_type("" + scene.getString("type"));

                                    model.setType("五连座");
                                    model.setNumber(0);
                                    model.setMaxNumber(1);
                                    model.setShowNumber(false);

                                    if(removeDoneUse(model)){
                                        fiveList.add(model);
                                    }
                                }
                            }
                        }

                        if (scene.getInt("type") == 3) {
                            typeModel.setType_id(scene.getInt("type"));
                            typeModel.setType_name("包间");

                            JSONArray sceneArray = scene.getJSONArray("scene");

                            for (int j = 0; j < sceneArray.length(); j++) {
                                JSONObject scene2 = sceneArray.getJSONObject(j);

                                boolean is_same = false;

                                for (SceneModel model : sixList) {
                                    if ((scene2.getString("area") + "").equals(model.getArea())
                                            && scene2.getInt("discount") == model.getDiscount()) {
                                        int maxNumber = model.getMaxNumber();

                                        if(removeDoneUse(gson.fromJson(scene2.toString(), SceneModel.class))){
                                            model.setMaxNumber(maxNumber + 1);
                                        }

                                        is_same = true;
                                    }
                                }

                                if (!is_same) {
                                    SceneModel model = gson.fromJson(scene2.toString(), SceneModel.class);

                                    model.setScene_type("" + scene.getString("type"));

                                    model.setType("包间");
                                    model.setNumber(0);
                                    model.setMaxNumber(1);
                                    model.setShowNumber(false);

                                    if(removeDoneUse(model)){
                                        sixList.add(model);
                                    }
                                }
                            }
                        }

                        // Added for every scene, including one whose type is not among the six,
                        // which then gets no id or name here.
                        typeModels.add(typeModel);

                    }

                    Log.e("单座有", oneList.size() + "个");
                    Log.e("双连坐有", twoList.size() + "个");
                    Log.e("三连坐有", threeList.size() + "个");
                    Log.e("四连座有", fourList.size() + "个");
                    Log.e("五连坐有", fiveList.size() + "个");

                    // Second pass: for each rate entry, every group in all six lists whose area
                    // matches takes the entry's name as its note.
                    ratesJsonArray=data.getJSONArray("rates");

                    for(int i=0;i<ratesJsonArray.length();i++){
                        JSONObject rate = ratesJsonArray.getJSONObject(i);

                        for (SceneModel model : oneList) {
                            if ((model.getArea()).equals(rate.getString("area"))) {
                                if(model.getDiscount()==100) {
                                    model.setNote(rate.getString("name"));
                                }else{
                                    // discount 100 means full price and keeps the bare name; other
                                    // values are shown with one decimal, e.g. 85 gives the name
                                    // plus "8.5折" and 80 gives "8.0折". getTotalMoney applies the
                                    // same number as a percentage.
                                    model.setNote(rate.getString("name")+""+model.getDiscount()/10+"."+model.getDiscount()%10+"折");
                                }
                            }
                        }

                        for (SceneModel model : twoList) {
                            if ((model.getArea()).equals(rate.getString("area"))) {
                                if(model.getDiscount()==100) {
                                    model.setNote(rate.getString("name"));
                                }else{
                                    model.setNote(rate.getString("name")+""+model.getDiscount()/10+"."+model.getDiscount()%10+"折");
                                }
                            }
                        }

                        for (SceneModel model : threeList) {
                            if ((model.getArea()).equals(rate.getString("area"))) {
                                if(model.getDiscount()==100) {
                                    model.setNote(rate.getString("name"));
                                }else{
                                    model.setNote(rate.getString("name")+""+model.getDiscount()/10+"."+model.getDiscount()%10+"折");
                                }
                            }
                        }

                        for (SceneModel model : fourList) {
                            if ((model.getArea()).equals(rate.getString("area"))) {
                                if(model.getDiscount()==100) {
                                    model.setNote(rate.getString("name"));
                                }else{
                                    model.setNote(rate.getString("name")+""+model.getDiscount()/10+"."+model.getDiscount()%10+"折");
                                }
                            }
                        }

                        for (SceneModel model : fiveList) {
                            if ((model.getArea()).equals(rate.getString("area"))) {
                                if(model.getDiscount()==100) {
                                    model.setNote(rate.getString("name"));
                                }else{
                                    model.setNote(rate.getString("name")+""+model.getDiscount()/10+"."+model.getDiscount()%10+"折");
                                }
                            }
                        }

                        for (SceneModel model : sixList) {
                            if ((model.getArea()).equals(rate.getString("area"))) {
                                if(model.getDiscount()==100) {
                                    model.setNote(rate.getString("name"));
                                }else{
                                    model.setNote(rate.getString("name")+""+model.getDiscount()/10+"."+model.getDiscount()%10+"折");
                                }
                            }
                        }
                    }

                    // The grid starts with the single-seat groups, whichever scene the strip marks
                    // as selected.
                    for(SceneModel model : oneList){
                        Log.e("name", model.getNote());

                        endList.add(model);
                    }

                    // Posts 51 on httpHandler; the branch for 51 in dealDataInMainThread then
                    // rebuilds the free-seat text and refreshes the type strip.
                    httpHandler.sendEmptyMessage(51);

                } catch (JSONException e) {
                    hideAlert();
                    Toast.makeText(this, "解析场景数据异常" + e.getMessage(), Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }

            // Member session reply: the session is saved in memberSession and sent straight back,
            // encrypted, to getMemberDetail2.
            if(requestId==19) {
                Log.e("获取会员信息结果", response);

                try {
                    JSONObject responseJson = new JSONObject(response);

                    JSONObject data=new JSONObject(AesUtils.aes_decryption_byte(responseJson.getString("data"), BYTE_KEY2, BYTE_IV2));

                    String session=data.getString("session");

                    // Kept in memberSession for the repeated member-detail query in
                    // dealDataInMainThread.
                    memberSession=session;

                    JSONObject sessionJson=new JSONObject();

                    sessionJson.put("session",session);

                    getMemberDetail2(AesUtils.aes_encryption_byte(sessionJson.toString(), BYTE_KEY2, BYTE_IV2));

                } catch (JSONException e) {
                    hideAlert();

                    Toast.makeText(this, "解析会员session异常" + e.getMessage(), Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }

            if(requestId==21) {
                Log.e("获取会员详细信息结果xxxxxxx", response);

                try {
                    JSONObject responseJson = new JSONObject(response);

                    int code = responseJson.getInt("code");
                    // Code 2 means the detail is not ready: one more query is scheduled 2 seconds
                    // later, and each further code-2 reply schedules another.
                    if (code == 2) {
                        Message message = new Message();
                        message.what = 50;

                        httpHandler.sendMessageDelayed(message, 2000);

                    } else if (code == 1) {
                        Log.e("查询会员详细信息", "成功" );
                        Log.e("会员信息", AesUtils.aes_decryption_byte(responseJson.getString("data"), BYTE_KEY2, BYTE_IV2));

                        JSONObject memberData = new JSONObject(AesUtils.aes_decryption_byte(responseJson.getString("data"), BYTE_KEY2, BYTE_IV2));

                        // The server's is_member replaces the intent value and decides which rate
                        // entries, by "grade", getTotalMoney uses.
                        is_member = memberData.getInt("is_member");

                        if (is_member == 0) {
                            Log.e("是否是会员", "不是" );
                        }
                    }
                } catch (JSONException e) {
                    hideAlert();

                    Toast.makeText(this, "解析会员详细信息异常" + e.getMessage(), Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }

            // Order reply: the outcome is only logged, and no state changes.
            if(requestId==22) {
                Log.e("下单结果", response);

                try {
                    JSONObject responseJson = new JSONObject(response);

                    int code = responseJson.getInt("code");

                    if (code == 1) {
                        Log.e("下单", "seattype成功");
                    } else {
                        Log.e("下单", "seattype失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Order-status reply: only the decrypted status is logged.
            if(requestId==23) {
                Log.e("获取订单状态结果", response);

                try {
                    JSONObject responseJson = new JSONObject(response);

                    int code = responseJson.getInt("code");

                    if (code == 1) {
                        JSONObject data=new JSONObject(AesUtils.aes_decryption_byte(responseJson.getString("data"), BYTE_KEY2, BYTE_IV2));

                        Log.e("订单状态",data.toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Single-order reply: likewise only logged.
            if(requestId==24) {
                Log.e("获取单个订单状态结果", response);

                try {
                    JSONObject responseJson = new JSONObject(response);

                    int code = responseJson.getInt("code");

                    if (code == 1) {
                        JSONObject data=new JSONObject(AesUtils.aes_decryption_byte(responseJson.getString("data"), BYTE_KEY2, BYTE_IV2));

                        Log.e("单个订单状态",data.toString());

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Main-thread follow-ups: 50 repeats the member-detail query with memberSession, and 51
     * refreshes the free-seat text and type strip after the scene reply has filled endList.
     */
    @Override
    public void dealDataInMainThread(int code) {
        super.dealDataInMainThread(code);

        if(code==50){
            try {
                Log.e("开始","轮训");

                JSONObject jo=new JSONObject();
                jo.put("session",memberSession);

                getMemberDetail2(AesUtils.aes_encryption_byte(jo.toString(), BYTE_KEY2, BYTE_IV2));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if(code==51){
            String freeText="";
            // Same summary as the type strip builds, here for the initial single-seat groups.
            for(SceneModel model : endList){
                freeText=freeText+model.getNote()+""+model.getMaxNumber()+"个;";
            }
            kxText.setText("空闲:"+freeText);

            typeAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Binds the duration input, the preset buttons and the date and time pickers, and seeds the
     * start with the current date and the next minute. Each picker change clears the duration, so
     * the price has to be computed again.
     */
    public void initView() {

        all_moneyText=findViewById(R.id.all_money);

        //手动点中输入框，输入时间
        time_Edit=findViewById(R.id.time_edit);
        time_Edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            // Typing first requires units to be chosen; clearing the box re-enters this method
            // with empty text, which does nothing.
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (!TextUtils.isEmpty(charSequence)) {
                    Log.e("开始输入内容了","时间框");

                    if(sendData.size()==0){
                        Toast.makeText(SeatsTypeActivity.this, "请先选择机器！！！", Toast.LENGTH_SHORT).show();
                        time_Edit.setText("");
                        return;
                    }

                    // A typed duration replaces any preset highlight.
                    timeBtn1.setBackgroundResource(R.drawable.button_circle_shape);
                    timeBtn2.setBackgroundResource(R.drawable.button_circle_shape);
                    timeBtn3.setBackgroundResource(R.drawable.button_circle_shape);
                    timeBtn4.setBackgroundResource(R.drawable.button_circle_shape);

                    custom_time.setVisibility(View.VISIBLE);

                    // Values above maxTime are replaced by maxTime. That setText re-enters this
                    // watcher with the capped value, which then computes the cost. Digits past an
                    // int are above maxTime all the same; other text is cleared by
                    // afterTextChanged.
                    if(!Pattern.matches("[0-9]+",charSequence)){
                        return;
                    }
                    // Example with maxTime 120: "99999999999" becomes min(99999999999, 121) = 121,
                    // which is over 120, so the box is set to "120" and the re-entry then prices
                    // 120 minutes.
                    time=new BigInteger(charSequence.toString()).min(BigInteger.valueOf(maxTime+1)).intValue();

                    if(time>maxTime){
                        time_Edit.setText(maxTime+"");

                        Toast.makeText(SeatsTypeActivity.this, "当前最大预留时长为"+maxTime+"分钟", Toast.LENGTH_SHORT).show();
                    }else{
                        // getTotalMoney also stores the total in totalMoney and updates
                        // all_moneyText, so its return value is not needed here.
                        getTotalMoney(time);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

                String txt=time_Edit.getText().toString();

                // [0-9]* accepts empty text, so clearing the box is not reported as an error.
                Pattern pattern = Pattern.compile("[0-9]*"); // 判断是否为整数

                if(!pattern.matcher(txt).matches()){
                    Toast.makeText(SeatsTypeActivity.this, "请输入正确的分钟数", Toast.LENGTH_SHORT).show();
                    time_Edit.setText("");
                }

            }
        });


        // One listener instance serves all four presets and tells them apart by view id.
        TimeOnClickLisener timeOnClickLisener=new TimeOnClickLisener();

        timeBtn1=findViewById(R.id.timeBtn1);
        timeBtn2=findViewById(R.id.timeBtn2);
        timeBtn3=findViewById(R.id.timeBtn3);
        timeBtn4=findViewById(R.id.timeBtn4);

        timeBtn1.setOnClickListener(timeOnClickLisener);
        timeBtn2.setOnClickListener(timeOnClickLisener);
        timeBtn3.setOnClickListener(timeOnClickLisener);
        timeBtn4.setOnClickListener(timeOnClickLisener);

        timeText=findViewById(R.id.time_text);

        myDatePicker=findViewById(R.id.datePic);

        myTimePicker=findViewById(R.id.time_Pic);

        myTimePicker.setIs24HourView(true);

        setDatePickerDividerColor(myDatePicker);//日期分割线颜色

        // The hour and minute spinners inside TimePicker are looked up by the platform's own
        // "hour" and "minute" ids from the system resources, since TimePicker offers no public
        // access to them.
        Resources r = Resources.getSystem();

        int hour_id = r.getIdentifier("hour", "id", "android");

        int minute_id = r.getIdentifier("minute", "id", "android");

        NumberPicker hourSpinner=myTimePicker.findViewById(hour_id);
        NumberPicker minuteSpinner=myTimePicker.findViewById(minute_id);

        setNumberPickerDivider(hourSpinner);
        setNumberPickerDivider(minuteSpinner);

        // The start defaults to today at the next minute.
        Calendar calendar = Calendar.getInstance();

        year_n=calendar.get(Calendar.YEAR);
        month_n=calendar.get(Calendar.MONTH)+1;
        day_n=calendar.get(Calendar.DAY_OF_MONTH);
        hour_n=calendar.get(Calendar.HOUR_OF_DAY);
        minute_n=calendar.get(Calendar.MINUTE);
        minute_n=minute_n+1;

        // TimePicker.setMinute exists from API 23; on older devices the picker keeps its own
        // minute while minute_n already holds the next one.
        if (Build.VERSION.SDK_INT >= 23) {
            myTimePicker.setMinute(minute_n);
        }

        // week is computed from the unpadded date string; getWeek's pattern still parses
        // single-digit months and days.
        week=getWeek(year_n+"-"+month_n+"-"+day_n);

        timeText.setText(getTime(year_n,month_n,day_n,hour_n,minute_n));

        // DatePicker months are zero-based, so init gets the raw Calendar month and the listener
        // adds one before storing month_n.
        myDatePicker.init(year_n, calendar.get(Calendar.MONTH), day_n, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker datePicker, int i, int i1, int i2) {
                Log.e("时间xxxxx","year="+i+"month="+i1+"day="+i2);
                year_n=i;
                month_n=i1+1;
                day_n=i2;

                timeText.setText(getTime(year_n,month_n,day_n,hour_n,minute_n));

                week=getWeek(year_n+"-"+month_n+"-"+day_n);
                Log.e("所选日期是周",week);

                // A new date can change the weekday and so the rates that apply, which is why the
                // duration and price are cleared.
                timeBtn1.setBackgroundResource(R.drawable.button_circle_shape);
                timeBtn2.setBackgroundResource(R.drawable.button_circle_shape);
                timeBtn3.setBackgroundResource(R.drawable.button_circle_shape);
                timeBtn4.setBackgroundResource(R.drawable.button_circle_shape);

                time_Edit.setText("");
                time=0;
            }
        });

        // A new start hour or minute changes which hourly prices apply, so the duration is cleared
        // here too.
        myTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {//设置时间选择器的时间修改监听器
            @Override
            public void onTimeChanged(TimePicker timePicker, int i, int i1) {
                hour_n = i;
                minute_n = i1;
                timeText.setText(getTime(year_n,month_n,day_n,hour_n,minute_n));

                timeBtn1.setBackgroundResource(R.drawable.button_circle_shape);
                timeBtn2.setBackgroundResource(R.drawable.button_circle_shape);
                timeBtn3.setBackgroundResource(R.drawable.button_circle_shape);
                timeBtn4.setBackgroundResource(R.drawable.button_circle_shape);

                time_Edit.setText("");
                time=0;
            }
        });

    }

    /**
     * Chosen start date and hour; month_n runs 1 to 12 and hour_n 0 to 23.
     */
    int year_n,month_n,day_n,hour_n;

    /**
     * Weekday of the chosen date as a digit string from getWeek, Monday "0" to Sunday "6", parsed
     * by getTotalMoney to match the "wkday" of rate entries.
     */
    String week;

    /**
     * Zero-pads month, day, hour and minute to two digits and leaves the year as given; month 3,
     * day 5, hour 9 and minute 7 give "03月05日 09:07" after the year and "年".
     */
    public String getTime(int year,int month,int day,int hour,int minute){
        String sb="";

        sb=sb+year+"年";

        if(month<10){
            sb=sb+"0"+month+"月";
        }else{
            sb=sb+""+month+"月";
        }

        if(day<10){
            sb=sb+"0"+day+"日"+" ";
        }else{
            sb=sb+""+day+"日"+" ";
        }

        if(hour<10){
            sb=sb+"0"+hour+":";
        }else{
            sb=sb+""+hour+":";
        }

        if(minute<10){
            sb=sb+"0"+minute;
        }else{
            sb=sb+""+minute;
        }

        return sb;
    }


    //人工计算费用
    public String getMoney(int longTime,int hour,int minute,JSONObject jsonObject){

        // Each rate entry prices hour N in two halves. "hNs" covers minutes 0–30 and "hNf" covers
        // minutes 30–60, each given as a full-hour price, so value/2 is the 30-minute price and
        // value/2/30 the per-minute price. Keys are built from the hour: hour 14 reads "h14s" and
        // "h14f"; hours past midnight wrap, so hour 25 reads "h1s" and "h1f". The amount comes
        // back as a decimal string that callers parse with Integer.parseInt. A missing key throws
        // JSONException, which is caught, and whatever was summed before it is returned.
        int money=0;

        Log.e("longTime,hourx,minuten",longTime+"--"+hour+"--"+minute);

        // A 14:20 start gives first = 40, the minutes up to 15:00.
        int first=60-minute;   //整点前第一个小时剩余的分钟数

        int longTime2=longTime-first;   //减掉整点前第一个小时的的部分

        try {
            // A booking that crosses into the next hour is priced in three parts: the tail after
            // the last whole hour, the start hour's remainder, and the whole hours between.
            // Example with every price 600, so 10 per minute: 14:20 for 130 minutes gives first 40
            // and longTime2 90, so hour_n2 1 and end_h 16; the 30-minute tail costs 300, the start
            // hour 100 plus 300, hour 15 costs 600, total 1300.
            if(longTime2>0){
                // getTotalMoney's full-day call with hour 0 and minute 0 gives first 60, longTime2
                // 1380, hour_n2 23 and end_h 0 with a 0-minute tail, then hour 0 in full and hours
                // 1 to 23 in the loop.
                int hour_n2=longTime2/60;

                // The whole hours after the start hour are hour+1 to hour+hour_n2; what is left
                // falls in the hour after them: a 14:20 start for two hours gives 15 and 16.
                int end_h=(hour+hour_n2+1)%24;

                //最后不足一小时的部分
                if(longTime2%60>30){
                    // A tail over 30 minutes takes the whole first half of end_h plus a per-minute
                    // share of its second half.
                    money=jsonObject.getInt("h"+end_h+"s")/2;

                    // Each half price is halved with int division before the per-minute share, and
                    // every (int) cast truncates, so a price of 601 counts as 300 per half and
                    // fractions of a unit are dropped.
                    double disance=(double)(jsonObject.getInt("h"+end_h+"f")/2)/30;

                    money=(int)(money+disance*(longTime2%60-30));
                }else{
                    double disance=(double)(jsonObject.getInt("h"+end_h+"s")/2)/30;

                    money=(int)(disance*(longTime2%60));
                }

                //整点前第一个小时的部分
                if(first<30){
                    // A start after minute 30 lies wholly in the second half of its hour.
                    double disance=(double)(jsonObject.getInt("h"+hour+"f")/2)/30;

                    money=(int)(money+disance*first);
                }else{
                    // Otherwise the start hour costs its first half from the start minute to 30,
                    // then the full second half.
                    double disance=(double)(jsonObject.getInt("h"+hour+"s")/2)/30;

                    money=(int)(money+disance*(first-30));

                    money=money+jsonObject.getInt("h"+hour+"f")/2;
                }

                // Each whole hour in between costs both its halves; hour numbers wrap with %24.
                for(int j=1;j<hour_n2+1;j++){
                    money=money+jsonObject.getInt("h"+(hour+j)%24+"s")/2+jsonObject.getInt("h"+(hour+j)%24+"f")/2;
                }
            }else {

                // Here the booking ends within the start hour; a start after minute 30 uses only
                // the second-half price.
                if(minute>30){
                    double disance=(double)(jsonObject.getInt("h"+hour+"f")/2)/30;

                    money=(int)(disance*longTime);
                }else{
                    // Example: a 14:20 start for 30 minutes with h14s = h14f = 600 charges 10
                    // minutes at 10 plus 20 minutes at 10, giving 300. A booking that ends before
                    // minute 30 lies wholly in the first half.
                    double disance=(double)(jsonObject.getInt("h"+hour+"s")/2)/30;
                    int fen=Math.min(30-minute,longTime);

                    double livemoney=disance*fen+(double)(jsonObject.getInt("h"+hour+"f")/2)/30*(longTime-fen);

                    money=(int)livemoney;
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("费用为:",money+"");
        return money+"";
    }

    public static void actionStart(Context context) {
        Intent intent = new Intent(context, SeatsTypeActivity.class);

        context.startActivity(intent);
    }

    /**
     * Handles the four preset buttons: it needs units chosen, clears any typed duration,
     * highlights the tapped button, sets 5, 10, 30 or 60 minutes and prices it.
     */
    class TimeOnClickLisener implements View.OnClickListener{

        @Override
        public void onClick(View view) {
            if(sendData.size()==0){
                Toast.makeText(SeatsTypeActivity.this, "请先选择机器！！！", Toast.LENGTH_SHORT).show();
                return;
            }

            custom_time.setVisibility(View.INVISIBLE);

            timeBtn1.setBackgroundResource(R.drawable.button_circle_shape);
            timeBtn2.setBackgroundResource(R.drawable.button_circle_shape);
            timeBtn3.setBackgroundResource(R.drawable.button_circle_shape);
            timeBtn4.setBackgroundResource(R.drawable.button_circle_shape);

            // Clearing the box runs the text watcher with empty text, which leaves time alone, so
            // the preset set below stays in effect.
            time_Edit.setText("");

            view.setBackgroundResource(R.drawable.button_circle_shape2);

            switch (view.getId()){
                case R.id.timeBtn1:
                    time=5;
                    break;
                case R.id.timeBtn2:
                    time=10;
                    break;
                case R.id.timeBtn3:
                    time=30;
                    break;
                case R.id.timeBtn4:
                    time=60;
                    break;
            }

            // A preset above maxTime is refused and time goes back to 0, so submit stays blocked;
            // with maxTime 20, 30 and 60 are refused, while the tapped button keeps its highlight.
            if(time>maxTime){
                time=0;

                Toast.makeText(SeatsTypeActivity.this, "当前最大预留时长为"+maxTime+"分钟", Toast.LENGTH_SHORT).show();
                return;
            }else {
                // Same formatting as submit: 305 shows "费用总计:3.05元".
                totalMoney=getTotalMoney(time);
                all_moneyText.setText("费用总计:" + totalMoney / 100+"."+(totalMoney%100<10?"0":"")+totalMoney%100 + "元");
            }
        }

    }

    /**
     * 根据输入的年月日获取星期
     * @param inputDate 日期字符串(yyyy-MM-dd)
     * @return
     *
     * 0表示周一 1表示周二 2表示周三 3表示周四 4表示周五 5表示周六 6表示周日
     */
    public static String getWeek(String inputDate) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        Date inputTime = null;
        try {
            inputTime = sdf.parse(inputDate);
            calendar.setTime(inputTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Calendar counts Sunday as 1 through Saturday as 7, and the checks below shift that to
        // Monday 0 through Sunday 6. If parsing fails, calendar still holds the current time, so
        // today's weekday is returned.
        int i = calendar.get(Calendar.DAY_OF_WEEK);

        String reStr="";

        if(i==1){
            reStr=reStr+"6";
        }
        if(i==2){
            reStr=reStr+"0";
        }
        if(i==3){
            reStr=reStr+"1";
        }
        if(i==4){
            reStr=reStr+"2";
        }
        if(i==5){
            reStr=reStr+"3";
        }
        if(i==6){
            reStr=reStr+"4";
        }
        if(i==7){
            reStr=reStr+"5";
        }

        return reStr;
    }

    /**
     * 将passtime向上圆整到interval的整数倍。
     * 例如passtime=80,interval=30,返回值为90.
     */
    public int upperRound(int passtime, int interval) {
        // 间隔为0，不圆整
        if (interval == 0) {
            return passtime;
        }

        int mod = passtime % interval;

        if (mod == 0) {
            return passtime;
        }

        // For positive passtime this lands on the next multiple, e.g. a unit price of 1305 with
        // step 50 rounds to 1350.
        return passtime - mod + interval;
    }

    public static String addDateMinut(String day, int x){
        // The same pattern parses the input and formats the result, so any parseable input comes
        // back zero-padded.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = null;
        try {
            date = format.parse(day);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Input that does not parse yields an empty string instead of a date.
        if (date == null)
            return "";
        System.out.println("front:" + format.format(date)); //显示输入的日期
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Calendar.add rolls minutes over into hours, days, months and years, so the result is a
        // valid date.
        cal.add(Calendar.MINUTE, x);// 增加x分钟
        date = cal.getTime();
        System.out.println("after:" + format.format(date));  //显示更新后的日期
        return format.format(date);

    }

    /**
     * Totals the cost of every unit in sendData for `time` minutes, starting at hour_n:minute_n on
     * weekday `week`, in hundredths of a yuan. It also stores the total in totalMoney and shows it in
     * all_moneyText. Each unit uses the rates entry with the same area, and within its "rate"
     * array only the entries whose "grade" equals is_member and whose "wkday" equals the weekday.
     * Matching entries are summed; if none match, the unit costs 0. sendData only has entries
     * after the scene response, which also sets ratesJsonArray.
     */
    public int getTotalMoney(int time){
        int money=0;

        try {
            // Each unit in sendData is priced separately, since the list repeats a group once per
            // unit.
            for(int k=0;k<sendData.size();k++){
                SceneModel sceneModel=sendData.get(k);
                int unitMoney=0;
                for(int i=0;i<ratesJsonArray.length();i++) {
                    JSONObject jsonObject=ratesJsonArray.getJSONObject(i);
                    // Every rates entry with this unit's area contributes, and within it the rate
                    // array is scanned for entries matching grade and weekday.
                    if((sceneModel.getArea()).equals(jsonObject.getString("area"))) {

                        JSONArray rateArray=jsonObject.getJSONArray("rate");

                        for (int j = 0; j < rateArray.length(); j++) {
                            JSONObject rate = rateArray.getJSONObject(j);

                            // Durations over maxTime are split: maxTime minutes from the chosen
                            // start, plus the excess priced from midnight on the following days.
                            if(time>maxTime){
                                int time2=time-maxTime;

                                  Log.e("time2",time2+"");

                                  Log.e("time2xxx",time2/1440+"");

                                if(time2>(24*60)) {
                                    for (int kj = 0; kj < time2 / (24 * 60); kj++) {
                                        // Whole days of the excess go to the weekdays after the
                                        // chosen one, wrapping with %7: week "5" gives 6 for the
                                        // first such day, then 0.
                                        int week_x = (Integer.parseInt(week) + kj + 1) % 7;
                                        if (rate.getInt("grade") == is_member && rate.getInt("wkday") == week_x) {
                                            Log.e("week2", week_x + "");

                                            Log.e("费率",rate.toString());
                                            unitMoney = unitMoney + Integer.parseInt(getMoney((24 * 60), 0, 0, rate))*sceneModel.getDiscount()/100;
                                        }
                                    }

                                    // The part of the excess under a day goes to the weekday after
                                    // those whole days and is priced from 0:00.
                                    int wx=(Integer.parseInt(week)+(time2/(24*60))+1)%7;
                                    if (rate.getInt("grade") == is_member && rate.getInt("wkday") == wx) {

                                        unitMoney=unitMoney+Integer.parseInt(getMoney((time2%(24*60)),0,0,rate))*sceneModel.getDiscount()/100;

                                        unitMoney=unitMoney+Integer.parseInt(getMoney(maxTime,hour_n,minute_n,rate))*sceneModel.getDiscount()/100;
                                    }
                                }else {

                                    Log.e("moneyxxxxx", unitMoney + "");
                                    int wx = (Integer.parseInt(week) + (time2 / (24 * 60)) + 1) % 7;
                                    if (rate.getInt("grade") == is_member && rate.getInt("wkday") == wx) {
                                        Log.e("费率", rate.toString());

                                        unitMoney = unitMoney + Integer.parseInt(getMoney((time2 % (24 * 60)), 0, 0, rate))*sceneModel.getDiscount()/100;

                                        unitMoney = unitMoney + Integer.parseInt(getMoney(maxTime, hour_n, minute_n, rate))*sceneModel.getDiscount()/100;
                                        Log.e("moneyxxxxx", unitMoney + "");
                                    }
                                }
                            }else if (rate.getInt("grade") == is_member&&rate.getInt("wkday")==Integer.parseInt(week)) {
                                // Usual case: the whole duration from the chosen start, for the
                                // entry matching member grade and weekday. The discount applies as
                                // a percentage with int division, e.g. 1300 at discount 85 gives
                                // 1105.
                                Log.e("费率",rate.toString());
                                unitMoney=unitMoney+Integer.parseInt(getMoney(time,hour_n,minute_n,rate))*sceneModel.getDiscount()/100;
                            }
                        }
                        Log.e("没取整前价格", unitMoney+"");
                        Log.e("以多少取整", jsonObject.getInt("step")+"");
                        Log.e("每台机器的价格", upperRound(unitMoney,jsonObject.getInt("step"))+"");

                        // Rounding happens per unit and per rates entry, before the multiplication
                        // by the group's count; a step of 0 leaves the price unchanged.
                        unitMoney=upperRound(unitMoney,jsonObject.getInt("step"));

                        Log.e("总价为", money+"");
                        // count comes from the group's JSON and multiplies the rounded unit price.
                        unitMoney=unitMoney*sceneModel.getCount();
                        money+=unitMoney;
                    }
                }
            }
        } catch (JSONException e) {
            // A JSON error stops the loops, and the partial sum gathered so far is still stored
            // and shown.
            e.printStackTrace();
        }

        totalMoney=money;

        all_moneyText.setText("费用总计:" + money / 100+"."+(money%100<10?"0":"")+money%100 + "元");

        return money;
    }

        /*
    设置日期分割线颜色
     */

    private void setDatePickerDividerColor(DatePicker datePicker) {

        // Divider changing:

        // 获取 mSpinners

        LinearLayout llFirst = (LinearLayout) datePicker.getChildAt(0);

        // 获取 NumberPicker

        LinearLayout mSpinners = (LinearLayout) llFirst.getChildAt(0);

        // Assumes the DatePicker's first child holds a LinearLayout whose children are all
        // NumberPickers, as the casts require.
        for (int i = 0; i < mSpinners.getChildCount(); i++) {

            NumberPicker picker = (NumberPicker) mSpinners.getChildAt(i);

            // The divider fields are private to NumberPicker, so they are found by name through
            // reflection and made accessible before being set.
            Field[] pickerFields = NumberPicker.class.getDeclaredFields();



            for (Field pf : pickerFields) {

                // mSelectionDivider 分割线

                if (pf.getName().equals("mSelectionDivider")) {

                    pf.setAccessible(true);

                    ColorDrawable colorDrawable = new ColorDrawable(ContextCompat.getColor(this,R.color.colorTitleText));//分割线颜色

                    try {

                        pf.set(picker, colorDrawable);

                    } catch (IllegalAccessException e) {

                        e.printStackTrace();

                    }

                }
                if(pf.getName().equals("mSelectionDividersDistance")){

                    pf.setAccessible(true);//分割线的间距，距离越大分割线的间距越大。

                    try {

                        // Sets the distance between the two divider lines to 40; the field loop
                        // ends after this field.
                        pf.set(picker, 40);//分割线之间的间距

                    } catch (IllegalArgumentException e) {

                        e.printStackTrace();

                    } catch (IllegalAccessException e) {

                        e.printStackTrace();

                    }

                    break;

                }

            }

        }

    }

    /**
     * 修改NumberPicker分割线的颜色和间距
     * @param pc
     */
    private void setNumberPickerDivider(NumberPicker pc) {
        // Same reflection as setDatePickerDividerColor, for a single picker such as the hour or
        // minute spinner of the TimePicker.
        Field[] pfs = NumberPicker.class.getDeclaredFields();
        for (Field pf: pfs){
            if(pf.getName().equals("mSelectionDivider")){
                pf.setAccessible(true);
                ColorDrawable colorDrawable = new ColorDrawable(ContextCompat.getColor(this,R.color.colorTitleText));//分割线颜色

                try {
                    pf.set(pc, colorDrawable);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
            if(pf.getName().equals("mSelectionDividersDistance")){//mSelectionDividersDistance修改分割线的距离，
                pf.setAccessible(true);
                try {

                    pf.set(pc, 40);//设置分割线之间的距离

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }

            pc.invalidate();
        }
    }

    /**
     * The cafe id goes AES-encrypted in the "info" query parameter. requestId 33 routes the reply
     * to onFinish, which then calls getMachineDetail with the returned session.
     */
    public void getMachineSession(String icafe_id) {
        try {
            JSONObject jo = new JSONObject();
            jo.put("icafe", icafe_id);

            String info = AesUtils.aes_encryption_byte(jo.toString(), BYTE_KEY2, BYTE_IV2);

            String url = AppData.getBookingUrl() + "/netbar/machine/send?info=" + info;
            HttpUtil httpUtil = new HttpUtil("get", url, 33, null, this);
            httpUtil.sendCommand();
        } catch (Exception e) {
            Toast.makeText(this, "getMachine error:" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Request 34 with the session from request 33; it is called once from that reply and again by
     * mechine_handle after each code-2 reply.
     */
    public void getMachineDetail(String session) {
        try {
            JSONObject jo = new JSONObject();
            jo.put("session", session);

            String info = AesUtils.aes_encryption_byte(jo.toString(), BYTE_KEY2, BYTE_IV2);

            String url = AppData.getBookingUrl() + "/netbar/machine/query?info=" + info;
            HttpUtil httpUtil = new HttpUtil("get", url, 34, null, this);
            httpUtil.sendCommand();
        } catch (Exception e) {
            Toast.makeText(this, "getMachine error:" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns false when any of the group's seats matches a machine in computerModelList whose
     * reserve_status is "1" or that is logged in. A group listing no machines, or whose seats are
     * absent from the list, is kept: seats X and Y with only Y reserved give false, and with
     * neither listed give true.
     */
    public boolean removeDoneUse(SceneModel model){
        boolean usable=true;
        if(model.getMachines()==null||model.getMachines().size()==0){
            return true;
        }
        for(String seat : model.getMachines()){

            for(ComputerModel computer : computerModelList){
                if(seat.equals(computer.getSeat())){
                    if(computer.getReserve_status().equals("1")||computer.isBlogin()){
                        usable=false;
                    }
                }
            }
        }

        return usable;
    }
}
