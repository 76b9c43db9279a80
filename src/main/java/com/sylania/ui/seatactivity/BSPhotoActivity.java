/*
 * Shows a venue's seat map as a background image with one positioned, rotated button per computer,
 * lets the user pick free seats and a duration, prices the booking and hands it to
 * SeatsDetailActivity. Loading is a chain of encrypted GET requests whose replies all arrive in
 * onFinish: the layout reply (35) starts a session request (33), the session starts a
 * machine-status query (34), and that query is polled every 2 s while the server answers code 2. A
 * status result, or the end of polling, starts the scene request (36), which supplies each seat's
 * area, discount and the rate rules. Redraws go through httpHandler messages, and drawing and
 * click handling share the seat state strings "0" unavailable, "1" free and "2" selected. Pricing
 * needs ratesJsonArray, so it stays off until reply 36 has been parsed.
 */
package com.sylania.ui.seatactivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.sylania.R;
import com.sylania.data.AppData;
import com.sylania.data.model.booking.ComputerModel;
import com.sylania.ui.BaseActivity;
import com.sylania.util.AesUtils;
import com.sylania.util.Base64Decoder;
import com.sylania.util.HttpUtil;
import com.sylania.util.LogUtil;
import com.sylania.util.OnDoubleClickListener;
import com.sylania.view.PressImageView;
import com.sylania.view.ZoomImageView;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 【看图订座】
 */
public class BSPhotoActivity extends BaseActivity implements HttpUtil.HttpListener {
    /**
     * computerModels holds every computer parsed from the layout, in layout order; sendComputer
     * holds the selected ones as the same object references, so a state change made through either
     * list shows on the map.
     */
    List<ComputerModel> computerModels, sendComputer;
    RelativeLayout relativeLayout, linearLayout;
    ScrollView my_scrollView;
    List<Button> buttonList;
    /**
     * Chosen duration in minutes; 0 means none is chosen, and submitting is refused while it is 0.
     */
    int time = 0;
    /**
     * The *_n clock fields are refreshed on each seat click, preset click, custom entry and
     * submit; totalMoney is in cents, shown as money / 100 with two decimals.
     */
    int minute_n = 0, second_n = 0, totalMoney = 0;
    /**
     * Filled from reply 33 and reused for every poll of the machine-status query.
     */
    String session = "";
    String icafe = "";
    /**
     * "0" for Monday through "6" for Sunday, set once in onCreate and compared with each rate
     * entry's wkday.
     */
    String week = "";//星期几

    CardView cardView;
    Button timeBtn1, timeBtn2, timeBtn3;
    EditText timeEdit;
    /**
     * Key and the IV below are passed to every AesUtils call here, both to encrypt request
     * parameters and to decrypt the data field of each reply.
     */
    byte[] BYTE_KEY2 = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};//AES密钥
    byte[] BYTE_IV2 = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};//AES向量
    /**
     * Image text taken from the part of the seatmap after "|"; while it is empty creatView draws
     * only the seat buttons.
     */
    String base64Image = "";
    /**
     * Rebuilt by each creatView call; element i belongs to computerModels.get(i) and has view id
     * 2000 + i.
     */
    Button[] buttons;
    /**
     * Receives the raw computer objects of every parsed layout reply; nothing in this class clears
     * it.
     */
    JSONArray JADATA = new JSONArray();
    ImageView my_sharp;
    TextView textView1, textView2, all_moneyText;
    SeatOnClickListener seatOnClickListener = new SeatOnClickListener();//控件点击事件监听器
    RemoveSeatOnClickListener removeSeatOnClickListener = new RemoveSeatOnClickListener();//控件点击事件监听器
    TimeBtnOnClickLisener timeBtnOnClickLisener = new TimeBtnOnClickLisener();//时间控件点击事件监听器
    /**
     * isbig and zoom track the double-tap state; zoom is passed to creatView on each redraw so
     * buttons keep the current scale.
     */
    boolean isbig = false;//是否放大了
    int zoom = 1;//缩放倍数
    ImageView back_image;
    ZoomImageView zoomImageView;
    /**
     * All three are read from string extras in onCreate; balance is compared directly with
     * totalMoney when submitting.
     */
    int maxTime = 0, is_member, balance;//当前最大预留时长
    /**
     * Null until reply 36 succeeds and set back to null on each refresh; getTotalMoney refuses to
     * price while it is null.
     */
    JSONArray ratesJsonArray;//计费规则
    int year_n, month_n, day_n, hour_n;//日期
    JSONObject jsData;
    PressImageView reloadImage;//刷新图片
    /**
     * Counts code-2 replies from the machine-status query; once it passes 10 the polling stops.
     */
    int pollCount = 0;//记次数

    /**
     * Static reference to the most recently created instance, set in onCreate.
     */
    public static Activity instance = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bsphoto);

        //关闭该页面
        ImageView cancleBtn = findViewById(R.id.cancleBtn);
        cancleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the screen without sending any request.
                finish();
            }
        });
        TextView toobar_title = findViewById(R.id.toobar_title);
        toobar_title.setText("看图订座");

        reloadImage = findViewById(R.id.reloadImage);
        reloadImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Manual refresh runs the same reload as onStart: a new layout request plus
                // clearing of the local seat, selection and rule state.
                Log.e("开始", "刷新");
                showAlert("正在获取座位图信息");
                getSeatsMessage(icafe);
                // Dropping the old seats, selection and rules keeps prices from being computed
                // against previous areas; selectedSeats then empties the strip because
                // sendComputer is now empty.
                computerModels.clear();
                sendComputer.clear();
                buttonList.clear();
                ratesJsonArray = null;//新座位的区域和计费规则到了才能计费
                selectedSeats();//初始化已选座位
            }
        });

        back_image = findViewById(R.id.back_image);

        instance = this;

        // The balance, maxtime and member extras must be numeric strings; Integer.parseInt throws
        // NumberFormatException for null or other text, which would stop onCreate.
        balance = Integer.parseInt(getIntent().getStringExtra("balance"));
        icafe = getIntent().getStringExtra("icafe");//获取网吧账号
        maxTime = Integer.parseInt(getIntent().getStringExtra("maxtime"));//获取最大预留时长
        is_member = Integer.parseInt(getIntent().getStringExtra("member"));//获取是否为会员
        LogUtil.i("看图会员等级为", is_member + "");

        LogUtil.i("所选网吧计费编号",icafe);

        cardView = findViewById(R.id.submit_order);
        //软键盘默认弹出状态结束后自动隐藏
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        //提交订单
        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A fresh clock reading here makes the reservation start at the moment of
                // confirmation rather than when the seat or duration was picked.
                try {
                    //点击确定后获取当前时间，作为预留开始时间
                    Calendar calendar = Calendar.getInstance();
                    year_n = calendar.get(Calendar.YEAR);
                    month_n = calendar.get(Calendar.MONTH) + 1;
                    day_n = calendar.get(Calendar.DAY_OF_MONTH);
                    hour_n = calendar.get(Calendar.HOUR_OF_DAY);
                    minute_n = calendar.get(Calendar.MINUTE);
                    second_n = calendar.get(Calendar.SECOND);

                    // Checks run in this order: no seat, then no duration, then price above
                    // balance; the detail screen opens only when all three pass.
                    if (sendComputer.size() == 0) {
                        Toast.makeText(BSPhotoActivity.this, "请先选择机器！！！", Toast.LENGTH_SHORT).show();
                    } else if (time == 0) {
                        Toast.makeText(BSPhotoActivity.this, "请先选择时间！！！", Toast.LENGTH_SHORT).show();
                    } else if (totalMoney > balance) {
                        Toast.makeText(BSPhotoActivity.this, "余额不足,请去吧台充值！！！", Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent(BSPhotoActivity.this, SeatsDetailActivity.class);
                        intent.putExtra("icafe", icafe);
                        intent.putExtra("rtype", 11);//订单类型的预定
                        // btm is now and etm is now plus time minutes; addDateMinut re-parses the
                        // unpadded text and returns zero-padded "yyyy-MM-dd HH:mm:ss", so 23:50
                        // plus 30 minutes rolls over to 00:20 of the next day.
                        intent.putExtra("btm", addDateMinut(year_n + "-" + (month_n) + "-" + (day_n) + " " + hour_n + ":" + minute_n + ":" + second_n, 0));//获取开始预留时间
                        intent.putExtra("etm", addDateMinut(year_n + "-" + (month_n) + "-" + (day_n) + " " + hour_n + ":" + minute_n + ":" + second_n, time));//计算获取结束时间
                        intent.putExtra("tmlen", time);//时间长度（分钟）
                        intent.putExtra("member", is_member);
                        intent.putExtra("ctype", "111");
                        intent.putExtra("cert", AppData.userMessage.getCert());
                        intent.putExtra("name", AppData.userMessage.getName());
                        intent.putExtra("tel", AppData.userMessage.getPhone());
                        intent.putExtra("pjt", totalMoney);//获取总消费
                        intent.putExtra("code", 1);
                        intent.putExtra("icafe_name", getIntent().getStringExtra("icafe_name"));

                        // Both strings list seat numbers each followed by "、", types with the
                        // "单座:" prefix; seats A1 and A2 give seats_text "A1、A2、".
                        String types = "单座:";//获取订座机器类型
                        String seats_text = "";//获取机器座位号
                        for (int i = 0; i < sendComputer.size(); i++) {
                            ComputerModel computer = sendComputer.get(i);
                            types += computer.getNumber() + "、";
                            seats_text += computer.getNumber() + "、";
                        }
                        intent.putExtra("seats_text", seats_text);
                        intent.putExtra("type", types);
                        intent.putExtra("number", sendComputer.size() + "");//获取电脑数量
                        // Same start moment with the seconds forced to "00", so this display time
                        // is truncated to the minute.
                        intent.putExtra("time", addDateMinut(year_n + "-" + (month_n) + "-" + (day_n) + " " + hour_n + ":" + minute_n + ":" + "00", 0));//获取订座开始时间
                        intent.putExtra("longTime", time + "分钟");//获取时长
                        // Cents to yuan text: 1205 becomes "12.05元"; the zero is padded only when
                        // the remainder is below 10.
                        intent.putExtra("allMoney", (totalMoney / 100) + "." + (totalMoney % 100 < 10 ? "0" : "") + (totalMoney % 100) + "元");//获取总金额
                        // Sends the selection list itself; ArrayList is Serializable, so the extra
                        // carries the selected models.
                        intent.putExtra("scene_orders", (Serializable) sendComputer);
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    // Any exception while building the order, including a failed date or intent
                    // step, is reduced to this toast.
                    Toast.makeText(BSPhotoActivity.this, "点击看图订座确定出现异常", Toast.LENGTH_SHORT).show();
                }
            }
        });
        relativeLayout = findViewById(R.id.my_view);
        computerModels = new ArrayList<>();
        sendComputer = new ArrayList<>();
        buttonList = new ArrayList<>();
        textView1 = findViewById(R.id.text1);
        textView2 = findViewById(R.id.text2);
        linearLayout = findViewById(R.id.selected_seats);

        timeBtn1 = findViewById(R.id.timeBtn1);
        timeBtn2 = findViewById(R.id.timeBtn2);
        timeBtn3 = findViewById(R.id.timeBtn3);

        timeBtn1.setOnClickListener(timeBtnOnClickLisener);
        timeBtn2.setOnClickListener(timeBtnOnClickLisener);
        timeBtn3.setOnClickListener(timeBtnOnClickLisener);


        timeEdit = findViewById(R.id.custom_time);
        all_moneyText = findViewById(R.id.money_text);//获取总消费

        Calendar calendar = Calendar.getInstance();
        year_n = calendar.get(Calendar.YEAR);
        month_n = calendar.get(Calendar.MONTH) + 1;
        day_n = calendar.get(Calendar.DAY_OF_MONTH);
        hour_n = calendar.get(Calendar.HOUR_OF_DAY);
        minute_n = calendar.get(Calendar.MINUTE);
        second_n = calendar.get(Calendar.SECOND);
        // week is computed only here, from the date at creation, and later pricing reuses it.
        week = getWeek(year_n + "-" + (month_n) + "-" + day_n);//获取星期几(单格星期)

        //自定义时长事件监听
        timeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Empty text, including the clears done by setText(""), is ignored here, so those
                // clears do not re-enter the pricing path.
                if (!TextUtils.isEmpty(charSequence)) {
                    Log.e("开始输入内容了", "时间框");

                    //点击确定后获取当前时间，作为预留开始时间
                    Calendar calendar = Calendar.getInstance();
                    year_n = calendar.get(Calendar.YEAR);
                    month_n = calendar.get(Calendar.MONTH) + 1;
                    day_n = calendar.get(Calendar.DAY_OF_MONTH);
                    hour_n = calendar.get(Calendar.HOUR_OF_DAY);
                    minute_n = calendar.get(Calendar.MINUTE);
                    second_n = calendar.get(Calendar.SECOND);
                    // Without a selected seat the typed text is wiped; that setText("") re-enters
                    // this listener with empty text, which the check above skips.
                    if (sendComputer.size() == 0) {
                        Toast.makeText(BSPhotoActivity.this, "请先选择机器！！！", Toast.LENGTH_SHORT).show();
                        timeEdit.setText("");
                    } else {
                        // A custom duration replaces any preset, so all three preset buttons
                        // return to the unselected look.
                        timeBtn1.setBackgroundResource(R.drawable.button_circle_shape);
                        timeBtn2.setBackgroundResource(R.drawable.button_circle_shape);
                        timeBtn3.setBackgroundResource(R.drawable.button_circle_shape);
                        timeBtn1.setTextColor(Color.rgb(0, 0, 0));
                        timeBtn2.setTextColor(Color.rgb(0, 0, 0));
                        timeBtn3.setTextColor(Color.rgb(0, 0, 0));
                        if (!Pattern.matches("[0-9]+", charSequence)) {//非数字由 afterTextChanged 清空
                            return;
                        }
                        time = new BigInteger(charSequence.toString()).min(BigInteger.valueOf(maxTime + 1)).intValue();//选择时长对应的分钟，超出 int 的数字同样超过最大时长
                        // With maxTime 120, typing "500" caps to 121, so the field is rewritten to
                        // "120"; that setText fires this listener again with "120", which now
                        // passes and prices 120 minutes.
                        if (time > maxTime) {
                            timeEdit.setText(maxTime + "");
                            Toast.makeText(BSPhotoActivity.this, "当前最大预留时长为" + maxTime + "分钟", Toast.LENGTH_SHORT).show();
                        } else {
                            getTotalMoney(time);//计算总金额
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // "[0-9]*" also accepts the empty string, so only text containing a non-digit is
                // rejected and cleared.
                String content = timeEdit.getText().toString();
                String regEx = "[0-9]*";
                Pattern pattern = Pattern.compile(regEx);
                Matcher matcher = pattern.matcher(content);
                boolean rs = matcher.matches();
                if (!rs) {
                    Toast.makeText(BSPhotoActivity.this, "请输入正确的分钟数", Toast.LENGTH_SHORT).show();
                    timeEdit.setText("");
                }
            }
        });

        // A double tap toggles between a 3840×2160 and a 1920×1080 map; container and background
        // get the same size so button margins, which scale with zoom, stay aligned with the
        // picture.
        relativeLayout.setOnTouchListener(new OnDoubleClickListener(new OnDoubleClickListener.DoubleClickCallback() {
            @Override
            public void onDoubleClick() {
                Log.e("触发了", "双击事件");
                if (!isbig) {
                    ViewGroup.LayoutParams layoutParams = relativeLayout.getLayoutParams();
                    ViewGroup.LayoutParams layoutParams2 = back_image.getLayoutParams();
                    layoutParams.width = 3840;
                    layoutParams.height = 2160;
                    layoutParams2.width = 3840;
                    layoutParams2.height = 2160;
                    back_image.setLayoutParams(layoutParams2);
                    relativeLayout.setLayoutParams(layoutParams);
                    isbig = true;
                    zoom = 2;
                    // Redraw at the new factor; creatView multiplies each seat's size, position
                    // and text size by it.
                    creatView(2);
                } else {
                    ViewGroup.LayoutParams layoutParams = relativeLayout.getLayoutParams();
                    ViewGroup.LayoutParams layoutParams2 = back_image.getLayoutParams();
                    layoutParams.width = 1920;
                    layoutParams.height = 1080;
                    relativeLayout.setLayoutParams(layoutParams);
                    layoutParams2.width = 1920;
                    layoutParams2.height = 1080;
                    back_image.setLayoutParams(layoutParams2);
                    isbig = false;
                    zoom = 1;
                    creatView(1);
                }
            }
        }));
    }



    /**
     * 请求数据
     */
    @Override
    protected void onStart() {
        // Runs on each return to the screen, so the map, selection and rules are rebuilt from
        // fresh server data every time the activity becomes visible.
        super.onStart();
        showAlert("正在获取座位图信息");
        if (computerModels != null) {
            computerModels.clear();
            sendComputer.clear();//已选座位随座位图一起重建
            selectedSeats();
            ratesJsonArray = null;//新座位的区域和计费规则到了才能计费
        }
        // Starts the load chain with the layout request; the following steps are driven from
        // onFinish.
        getSeatsMessage(icafe);//获取机器详情
    }

    /**
     * 从服务器获取订座场景信息
     *
     * @param info 加密后的请求参数
     */
    public void getSeatsPictrue(String info) {
        try {
            // info arrives already encrypted from the caller and is appended as is.
            String url = AppData.getBookingUrl() + "/reserve/imgscene?info=" + info;
            Log.e("订座场景", url);
            // Request id 36 routes the reply to the scene branch of onFinish.
            HttpUtil httpUtil = new HttpUtil("get", url, 36, null, this);
            httpUtil.sendCommand();
        } catch (Exception e) {
            Toast.makeText(this, "getSeatsPictrue error:" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 绘制图片
     */
    public void creatView(int size) {
        // Removing all views also detaches back_image, which is added back first so the seat
        // buttons stack above it.
        relativeLayout.removeAllViews();
        if (base64Image.length()>0){
            // The text after the first comma is Base64-decoded as image bytes; with no comma,
            // split[1] throws ArrayIndexOutOfBoundsException.
            String[] split = base64Image.split(",");
            byte[] decodedString = Base64.decode(split[1], Base64.DEFAULT);
            Bitmap decodeByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            back_image.setImageBitmap(decodeByte);
            relativeLayout.addView(back_image);
        }

        // Ids start at 2000 and are written back into each model so SeatOnClickListener can map a
        // clicked view to its model; they follow list positions and change whenever computerModels
        // is rebuilt.
        buttons = new Button[computerModels.size()];
        for (int i = 0; i < computerModels.size(); i++) {
            ComputerModel model = computerModels.get(i);
            buttons[i] = new Button(this);
            // The int cast binds before the multiplication, so fractional sizes are truncated and
            // then scaled: width 40.7 at zoom 2 becomes 40 × 2 = 80 px.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(((int) model.getWidth() * size), (int) model.getHight() * size);
            layoutParams.leftMargin = (int) model.getX() * size;
            layoutParams.topMargin = (int) model.getY() * size;
            buttons[i].setText(model.getNumber());
            buttons[i].setTextColor(Color.WHITE);
            // Text size follows zoom and the seat's horizontal scale: scaleX 1.5 at zoom 2 gives
            // (int)(12 × 1.5) = 18.
            buttons[i].setTextSize((int) ((6 * size) * model.getScaleX()));
            buttons[i].setId(2000 + i);
            //设置角度
            buttons[i].setRotation(model.getAngle());
            model.setId(2000 + i);
            buttons[i].setOnClickListener(seatOnClickListener);
            // State to icon: "0" and any unknown value share icon1_02, "1" uses icon1_01 and "2"
            // uses icon1_03.
            if (model.getState().equals("0")) {
                buttons[i].setBackgroundResource(R.drawable.icon1_02);
            } else if (model.getState().equals("1")) {
                buttons[i].setBackgroundResource(R.drawable.icon1_01);
            } else if (model.getState().equals("2")) {
                buttons[i].setBackgroundResource(R.drawable.icon1_03);
            } else {
                buttons[i].setBackgroundResource(R.drawable.icon1_02);
            }
            buttons[i].setPadding(0, 0, 0, 0);

            relativeLayout.addView(buttons[i], layoutParams);
        }
    }

    /**
     * 已选择机器列表
     */
    public void selectedSeats() {
        // Rebuilds the strip from scratch; item i's delete button gets id 1000 + i, so the strip
        // must be rebuilt after each change to sendComputer for RemoveSeatOnClickListener's index
        // lookup to match.
        linearLayout.removeAllViews();
        for (int i = 0; i < sendComputer.size(); i++) {
            ComputerModel model = sendComputer.get(i);
            RelativeLayout r = new RelativeLayout(this);
            TextView textView = new TextView(this);
            textView.setText(model.getNumber());
            textView.setGravity(Gravity.CENTER_VERTICAL);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(200, 100);
            layoutParams.leftMargin = 0;
            layoutParams.topMargin = 0;
            //删除座位图标按钮
            Button imageAddOrSub = new Button(this);
            imageAddOrSub.setId(1000 + i);
            imageAddOrSub.setOnClickListener(removeSeatOnClickListener);
            RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(50, 50);
            layoutParams3.leftMargin = 140;
            layoutParams3.topMargin = 25;
            imageAddOrSub.setBackgroundResource(R.drawable.error);
            r.addView(imageAddOrSub, layoutParams3);
            r.addView(textView, layoutParams);//设置座位编号文本
            LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(200, 100);
            // Each item is pushed 220 px further than the previous one, leaving 20 px between the
            // 200 px wide items.
            layoutParams2.leftMargin = i * 220;//每项依次右移220
            linearLayout.setGravity(Gravity.CENTER_VERTICAL);
            r.setBackgroundResource(R.drawable.button_circle_shape);//设置背景
            linearLayout.addView(r, layoutParams2);
        }
    }

    /**
     * 发送获取当前网吧 session
     */
    public void getMachineSession(String icafe) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("icafe", icafe);

            String str = jsonObject.toString();
            // The encrypted JSON goes straight into the query string; the reply is handled as
            // request 33.
            String data = AesUtils.aes_encryption_byte(str, BYTE_KEY2, BYTE_IV2);
            String url = AppData.getBookingUrl() + "/netbar/machine/send?info=" + data;

            HttpUtil httpUtil = new HttpUtil("get", url, 33, null, this);
            httpUtil.sendCommand();

        } catch (Exception e) {
            Toast.makeText(this, "getMachine error:" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 获取机器详情
     */
    public void getMachineDetail(String session) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("session", session);
            String str = jsonObject.toString();
            // Called first from reply 33 and again by each 2-second poll through message 50; the
            // reply is request 34.
            String data = AesUtils.aes_encryption_byte(str, BYTE_KEY2, BYTE_IV2);
            String url = AppData.getBookingUrl() + "/netbar/machine/query?info=" + data;
            HttpUtil httpUtil = new HttpUtil("get", url, 34, null, this);//请求码为34  处理机器详情
            httpUtil.sendCommand();
        } catch (Exception e) {
            Toast.makeText(this, "getMachine error:" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 获取当前网吧座位布局信息
     */
    public void getSeatsMessage(String icafe) {
        try {
            JSONObject jsonObject = new JSONObject();
            // icafe must parse as a long; otherwise NumberFormatException is caught here, shown as
            // a toast, and no layout request is sent.
            jsonObject.put("icafe", Long.parseLong(icafe));
            //加密信息
            String str = jsonObject.toString();
            String data = AesUtils.aes_encryption_byte(str, BYTE_KEY2, BYTE_IV2);
            String url = AppData.getBookingUrl() + "/netbar/seatmap?info=" + data;
            LogUtil.i("请求座位图数据接口：", url);
            HttpUtil httpUtil = new HttpUtil("get", url, 35, null, this);
            httpUtil.sendCommand();
        } catch (Exception e) {
            Toast.makeText(this, "getMachine error:" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onFinish(String response, int requestId, boolean isSuccess) {
        // Each branch below is selected by requestId; a failed transport only produces the "网络错误"
        // toast.
        if (isSuccess) {
            if (requestId == 33) {
                //获取session返回信息
                Log.e("获取座位图session结果", response);


                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Code 1 means success; the data field is decrypted with the shared key and IV
                    // before it is parsed.
                    if (jsonObject.getInt("code") == 1) {
                        String data = jsonObject.getString("data");
                        data = AesUtils.aes_decryption_byte(data, BYTE_KEY2, BYTE_IV2);
                        JSONObject jsonObject1 = new JSONObject(data);
                        session = jsonObject1.getString("session");
                        // The session chains directly into the machine-status query.
                        getMachineDetail(session);

                    } else {
                        Toast.makeText(BSPhotoActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    hideAlert();
                    Toast.makeText(BSPhotoActivity.this, "解析座位图session异常" + e.getMessage(), Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }

            if (requestId == 34) {
                Log.e("获取机器详情结果", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("code") == 1) {
                        hideAlert();
                        String data = jsonObject.getString("data");
                        data = AesUtils.aes_decryption_byte(data, BYTE_KEY2, BYTE_IV2);
                        JSONObject machines = new JSONObject(data);
                        Log.e("机器详情数据", machines.toString());
                        JSONArray jsonArray = machines.getJSONArray("machines");
                        // Machines are matched to seats by seat text, comparing every machine with
                        // every model; a seat missing from the status list keeps its previous
                        // state.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject machineObj = jsonArray.getJSONObject(i);
                            for (int j = 0; j < computerModels.size(); j++) {
                                ComputerModel model = computerModels.get(j);
                                if (machineObj.getString("seat").equals(model.getNumber())) {
                                    // A reserved machine, or one whose blogin is true, becomes
                                    // unavailable ("0"); every other matched seat becomes free
                                    // ("1").
                                    if (machineObj.getInt("reserve_status") == 1) {
                                        model.setState("0");
                                    } else if (machineObj.getBoolean("blogin")) {
                                        model.setState("0");
                                    } else {
                                        model.setState("1");
                                    }
                                }
                            }
                        }
                        // The scene request carries the venue id and the member grade, so the
                        // returned scenes and rates are the ones the server selects for this
                        // grade.
                        JSONObject j= new JSONObject();//请求场景数据
                        j.put("icafe", icafe);
                        j.put("grade",is_member);
                        String s = j.toString();
                        s = AesUtils.aes_encryption_byte(s, BYTE_KEY2, BYTE_IV2);
                        getSeatsPictrue(s);

                        // Message 52 redraws the map with the new states and updates the free-seat
                        // text.
                        Message msg = new Message();
                        msg.what = 52;
                        httpHandler.sendMessage(msg);//绘制图片
                    } else if (jsonObject.getInt("code") == 2) {//任务还没执行完
                        pollCount++;
                        // After more than 10 pending replies the polling ends, seats keep the
                        // states they already have, and the scene request is still sent so pricing
                        // can work.
                        if (pollCount > 10) {
                            hideAlert();
                            Toast.makeText(BSPhotoActivity.this, "获取机器详情结果超时", Toast.LENGTH_SHORT).show();
                            JSONObject j= new JSONObject();//请求场景数据
                            try {
                                j.put("icafe", icafe);
                                j.put("grade",is_member);
                                String s = j.toString();
                                Log.e("场景信息参数",s);
                                s = AesUtils.aes_encryption_byte(s, BYTE_KEY2, BYTE_IV2);
                                getSeatsPictrue(s);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            return;
                        }
                        Message msg = new Message();
                        msg.what = 50;
                        httpHandler.sendMessageDelayed(msg, 2000);
                    } else {
                        // Any other code shows the server's msg text and ends the chain here.
                        hideAlert();
                        Toast.makeText(BSPhotoActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    hideAlert();
                    Toast.makeText(BSPhotoActivity.this, "解析机器详情结果异常" + e.getMessage(), Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }

            if (requestId == 35) {
                //获取座位图布局结果
                Log.e("获取座位图详情结果", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("code") == 1) {
                        String data = jsonObject.getString("data");
                        data = AesUtils.aes_decryption_byte(data, BYTE_KEY2, BYTE_IV2);
                        JSONObject jsonObject1 = new JSONObject(data);
                        String seatmap = jsonObject1.getString("seatmap");
                        // The seatmap has two parts separated by "|": the first is Base64- then
                        // URL-decoded into the layout JSON, the second is kept as the background
                        // image text.
                        String[] split = seatmap.split("\\|");
                        String layout = URLDecoder.decode(Base64Decoder.decode(split[0]), "UTF-8");
                        JSONObject jsonObject3 = new JSONObject(layout);
                        base64Image = split[1];
                        Log.e("jsonObject3", jsonObject3.toString());
                        JSONArray jsonArray = jsonObject3.getJSONArray("objects");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject4 = jsonArray.getJSONObject(i);
                            // Only objects whose name is "computer" become seats; every other
                            // object in the layout is skipped.
                            if (jsonObject4.has("name") && jsonObject4.getString("name").equals("computer")) {
                                ComputerModel computer = new ComputerModel();
                                computer.setAngle(jsonObject4.getInt("angle" ));
                                computer.setScaleX(jsonObject4.getDouble("scaleX"));
                                computer.setScaleY(jsonObject4.getDouble("scaleY"));
                                // The stored width and height are already multiplied by the
                                // object's scale, and the centre calculations below use these
                                // scaled values.
                                computer.setWidth(jsonObject4.getDouble("width") * computer.getScaleX());
                                computer.setHight(jsonObject4.getDouble("height") * computer.getScaleY());
                                if (jsonObject4.getDouble("angle") != 0) {//存在旋转角度
                                    Log.e("角度xxxx", "" + jsonObject4.getDouble("angle"));
                                }
                                // Unrotated seats use left and top directly as the top-left
                                // corner.
                                if (jsonObject4.getDouble("angle") == 0) {
                                    computer.setX(jsonObject4.getInt("left"));
                                    computer.setY(jsonObject4.getInt("top"));
                                }
                                //顺时针旋转
                                if (jsonObject4.getDouble("angle") != 0 && jsonObject4.getDouble("angle") != 360) {
                                    Log.e("计算旋转度数xxxxxxxx", (315 + jsonObject4.getDouble("angle")) + "");
                                    // Both branches use θ equal to angle − 45° modulo 360 (315 +
                                    // angle below 45), so they agree; w 40, h 30, angle 90 give d
                                    // 25, θ 45°, centre (left − 17.68, top + 17.68), so x = left −
                                    // 37.68 and y = top + 2.68.
                                    if (jsonObject4.getDouble("angle") < 45) {
                                        //圆心坐标
                                        double x = jsonObject4.getDouble("left") - Math.sin((315 + jsonObject4.getDouble("angle")) * Math.PI / 180) * Math.sqrt(computer.getWidth() * computer.getWidth() + computer.getHight() * computer.getHight()) / 2;
                                        double y = jsonObject4.getDouble("top") + Math.cos((315 + jsonObject4.getDouble("angle")) * Math.PI / 180) * Math.sqrt(computer.getWidth() * computer.getWidth() + computer.getHight() * computer.getHight()) / 2;

                                        Log.e("圆心x", x + "");
                                        Log.e("圆心y", y + "");

                                        computer.setX(x - computer.getWidth() / 2);
                                        computer.setY(y - computer.getHight() / 2);
                                    } else {
                                        Log.e("计算旋转度数", "" + (jsonObject4.getDouble("angle") - 45));
                                        //圆心坐标
                                        double x = jsonObject4.getDouble("left") - (Math.sin((jsonObject4.getDouble("angle") - 45) * Math.PI / 180) * Math.sqrt(computer.getWidth() * computer.getWidth() + computer.getHight() * computer.getHight()) / 2);
                                        Log.e("减数", "" + (Math.sin((jsonObject4.getDouble("angle") - 45) * Math.PI / 180) * Math.sqrt(computer.getWidth() * computer.getWidth() + computer.getHight() * computer.getHight()) / 2));
                                        double y = jsonObject4.getDouble("top") + (Math.cos((jsonObject4.getDouble("angle") - 45) * Math.PI / 180) * Math.sqrt(computer.getWidth() * computer.getWidth() + computer.getHight() * computer.getHight()) / 2);

                                        Log.e("圆心x", x + "");
                                        Log.e("圆心y", y + "");
                                        computer.setX(x - computer.getWidth() / 2);
                                        computer.setY(y - computer.getHight() / 2);
                                    }
                                }
                                // The seat number is the text of the last child of type "text"; a
                                // computer with no such child gets no number here.
                                JSONArray jsonArray1 = jsonObject4.getJSONArray("objects");
                                for (int j = 0; j < jsonArray1.length(); j++) {
                                    JSONObject jsonObject5 = jsonArray1.getJSONObject(j);
                                    if (jsonObject5.getString("type").equals("text")) {
                                        computer.setNumber(jsonObject5.getString("text"));
                                    }
                                }
                                computerModels.add(computer);
                                JADATA.put(jsonObject4);
                            }

                        }
                        Log.e("电脑数", computerModels.size() + "");
                        // Message 100 draws the seats at once; their states are updated later when
                        // reply 34 arrives.
                        Message msg = new Message();
                        msg.what = 100;
                        httpHandler.sendMessage(msg);//绘制界面
                        // Starts the session request that leads to the machine-status update.
                        getMachineSession(icafe);//获取sessionicafe

                        Log.e("获取sessionicafe", icafe);

                    } else {
                        hideAlert();
                        Toast.makeText(BSPhotoActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    hideAlert();
                    Toast.makeText(BSPhotoActivity.this, "解析座位图详情结果异常" + e.getMessage(), Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    hideAlert();
                    Toast.makeText(BSPhotoActivity.this, "解析座位图详情结果异常" + e.getMessage(), Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }

            //获取场景信息返回
            if (requestId == 36) {
                try {
                    JSONObject jsonObject5 = new JSONObject(response);
                    if (jsonObject5.getInt("code") == 1) {
                        //获取场景数据
                        String data = AesUtils.aes_decryption_byte(jsonObject5.getString("data"), BYTE_KEY2, BYTE_IV2);
                        JSONObject jsonObject = new JSONObject(data);
                        LogUtil.i("51尚","看图订座信息:"+jsonObject.toString());
                        JSONArray jsonArray = jsonObject.getJSONArray("scenes");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject7 = jsonArray.getJSONObject(i);
                            // Area, discount and scene id are attached by seat number; the
                            // discount is applied later as a percentage (cost × discount / 100).
                            for (ComputerModel computer : computerModels) {
                                if (computer.getNumber().equals(jsonObject7.getString("seat"))) {
                                    computer.setArea(jsonObject7.getInt("area") + "");
                                    computer.setDiscount(jsonObject7.getInt("discount"));
                                    computer.setScene_id(jsonObject7.getInt("scene_id") + "");
                                    Log.e("折扣为:", computer.getDiscount() + "");
                                }
                            }
                        }
                        // Storing the rules last means a JSONException in any scene entry skips
                        // this line and pricing stays off.
                        ratesJsonArray = jsonObject.getJSONArray("rates");
                        LogUtil.i("获取场景结果",jsonObject.toString());
                    } else {
                        Toast.makeText(BSPhotoActivity.this, jsonObject5.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    hideAlert();
                    Toast.makeText(BSPhotoActivity.this, "解析场景信息异常" + e.getMessage(), Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }

            }
        } else {
            Toast.makeText(BSPhotoActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onError(int requestId, Exception e) {
        // Shows the request id joined to the error message, then posts message 60 so the loading
        // alert is hidden through the handler.
        Toast.makeText(BSPhotoActivity.this, requestId + e.getMessage(), Toast.LENGTH_SHORT).show();
        Message msg = new Message();
        msg.what = 60;
        httpHandler.sendMessage(msg);
    }

    /**
     * Http异步对象
     */
    Handler httpHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message codes: 50 polls the machine query, 52 redraws and updates the counters, 60
            // hides the alert, 100 only redraws.
            if (msg.what == 50) {
                //根据返回session获取机器详情
                getMachineDetail(session);
            }
            if (msg.what == 52) {
                creatView(1);
                // Counts free ("1") seats only; selected and unavailable seats are excluded.
                int x = 0;
                for (ComputerModel model : computerModels) {
                    if (model.getState().equals("1")) {
                        x++;
                    }
                }
                //设置改变空闲数量
                SpannableString span = new SpannableString("剩余座位: " + x + " (除包间)");
                // Colour starts at index 5, right after "剩余座位:", so the count and the note are
                // green.
                span.setSpan(new ForegroundColorSpan(Color.parseColor("#5cad6f")), 5, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                textView1.setText(span);
                // The rate text is a fixed range and is not derived from ratesJsonArray.
                SpannableString span2 = new SpannableString("费率: " + "3.0-10.0" + "元/小时");
                span2.setSpan(new ForegroundColorSpan(Color.parseColor("#dd894f")), 3, span2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                textView2.setText(span2);
            }
            if (msg.what == 60) {
                hideAlert();
            }
            if (msg.what == 100) {
                creatView(1);
            }
        }
    };

    /**
     * dp转Px
     */
    public static int dp2px(int dp, Context context) {
        // Converts using the display density and truncates: 10 dp at density 2.0 gives 20 px.
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
        return px;
    }

    /**
     * sp转Px
     */
    public static int sp2px(int sp, Context context) {
        // Same conversion for sp, which also follows the user's font scale.
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
        return px;
    }

    /**
     * 计算并返回总费用
     */

    public int getTotalMoney(int longTime) {

        //遍歷所有已選擇的機器 可能存在多個區域同時訂座
        int money = 0;
        // For each selected seat, sums the matching area's rate entries for this grade and
        // weekday, applies the discount, rounds the seat's cost up to the area step, then stores
        // the total in totalMoney and the label.
        Log.e("计算", "费用");
        // Without rules it also resets time to 0, so submit is refused until a duration is chosen
        // again after rules arrive.
        if (ratesJsonArray == null) {//计费规则还没取到或获取失败
            time = 0;
            Toast.makeText(BSPhotoActivity.this, "未获取到计费规则，请刷新座位图后重试", Toast.LENGTH_SHORT).show();
            return 0;
        }
        try {
            for (int j = 0; j < sendComputer.size(); j++) {//循环遍历已选择机器
                ComputerModel computer = sendComputer.get(j);
                int cost = 0;//初始值为0积分
                for (int i = 0; i < ratesJsonArray.length(); i++) {//循環遍歷所有計費規則
                    JSONObject jsonObject6 = ratesJsonArray.getJSONObject(i);//獲取指定一條播放計費規則
                    // A seat is priced only by rules whose area string equals its area; a seat
                    // with no matching area adds nothing to the total.
                    if (computer.getArea().equals(jsonObject6.getString("area"))) {
                        JSONArray jsonArray2 = jsonObject6.getJSONArray("rate");//指定時間段的特價規則,其中grade為座位類別,星期幾
                        for (int k = 0; k < jsonArray2.length(); k++) {
                            JSONObject jsonObject7 = jsonArray2.getJSONObject(k);//指定計費規則
                            // The callers here pass durations no larger than maxTime, so pricing
                            // normally takes the final else branch, starting at hour_n:minute_n.
                            if (longTime > maxTime) {
                                // Beyond maxTime, the extra minutes are priced as whole days from
                                // 00:00 of following weekdays plus a remainder, each matched to
                                // wkday by (week + offset + 1) % 7; week "6" with offset 0 gives
                                // 0, Monday.
                                int longTime_x = longTime - maxTime;//超出最大預留時長的部分
                                Log.e("time2", longTime_x + "");
                                Log.e("time2xxx", (longTime_x / 1440) + "");
                                //1.longTime是否超過1天
                                if (longTime_x > 1440) {//（大於一天）
                                    for (int yy = 0; yy < (longTime_x / 1440); yy++) {
                                        // Day yy counts from the day after today, wrapping past
                                        // Sunday back to 0.
                                        int is_week = (Integer.parseInt(week) + yy + 1) % 7;//是否為滿足星期
                                        if (jsonObject7.getInt("grade") == is_member && jsonObject7.getInt("wkday") == is_week) {
                                            cost += (Integer.parseInt(getMoney(1440, 0, 0, jsonObject7))) * computer.getDiscount() / 100;//時間往后推一天費用
                                        }
                                    }
                                    int is_week = (Integer.parseInt(week) + (longTime_x / 1440) + 1) % 7;//是否為滿足星期
                                    if (jsonObject7.getInt("grade") == is_member && jsonObject7.getInt("wkday") == is_week) {

                                        // Remainder priced from 00:00 plus maxTime minutes priced
                                        // from the current time, both with the discount applied.
                                        cost += (Integer.parseInt(getMoney((longTime_x % 1440), 0, 0, jsonObject7)) * computer.getDiscount() / 100) + (Integer.parseInt(getMoney(maxTime, hour_n, minute_n, jsonObject7))) * computer.getDiscount() / 100;//當天剩餘時間的費用

                                    }
                                } else {
                                    Log.e("moneyxxxxx", "" + cost);
                                    int is_week = (Integer.parseInt(week) + (longTime_x / 1440) + 1) % 7;//是否為滿足星期
                                    if (jsonObject7.getInt("grade") == is_member && jsonObject7.getInt("wkday") == is_week) {
                                        cost += (Integer.parseInt(getMoney((longTime_x % 1440), 0, 0, jsonObject7)) * computer.getDiscount() / 100) + (Integer.parseInt(getMoney(maxTime, hour_n, minute_n, jsonObject7))) * computer.getDiscount() / 100;//超出部分不足一天的費用
                                        Log.e("moneyxxxxx", "" + cost);
                                    }
                                }
                            } else {
                                // Only entries with the user's grade and today's weekday count;
                                // the discount uses integer division, so 300 at discount 80 adds
                                // 240.
                                if (jsonObject7.getInt("grade") == is_member && jsonObject7.getInt("wkday") == Integer.parseInt(week)) {
                                    cost += (Integer.parseInt(getMoney(longTime, hour_n, minute_n, jsonObject7))) * computer.getDiscount() / 100;//longTime小於最大預訂時長
                                }
                            }
                        }
                        Log.e("每台机器的价格", "" + upperRound(cost, jsonObject6.getInt("step")));
                        Log.e("总价为", money + "");
                        // Rounding is per seat with each area's own step: 1234 with step 50 adds
                        // 1250.
                        money += upperRound(cost, jsonObject6.getInt("step"));//向上取整步長
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        totalMoney = money;
        Log.e("总费用为:", money + "");
        //設置總消費
        all_moneyText.setText("订座消费约:" + (money / 100) + "." + (money % 100 < 10 ? "0" : "") + (money % 100) + "元");
        return money;
    }

    /**
     * 向上取整
     */
    public int upperRound(int num, int n) {
        // Rounds num up to the next multiple of n; n = 0 returns num unchanged, which also avoids
        // % by zero. Example: 1234 and 50 leave remainder 34 and give 1250, while 1250 stays 1250.
        if (n == 0) {
            return num;
        }
        //计算需要补全多少个0
        int resudual = num % n;//余数

        if (resudual == 0) {
            return num;
        }
        num = num - resudual + n;
        return num;
    }

    /**
     * 返回当前日期是星期几
     */
    public static String getWeek(String dateTime) {
        // Maps Calendar.DAY_OF_WEEK (1 = Sunday) to "0" for Monday through "6" for Sunday; if
        // parsing fails the calendar keeps the current time, so today's weekday is returned.
        String week = "";
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        try {
            cal.setTime(formatter.parse(dateTime));

        } catch (ParseException e) {
            e.printStackTrace();
        }
        int wek = cal.get(Calendar.DAY_OF_WEEK);
        if (wek == 1) {
            week += "6";
        }
        if (wek == 2) {
            week += "0";
        }
        if (wek == 3) {
            week += "1";
        }
        if (wek == 4) {
            week += "2";
        }
        if (wek == 5) {
            week += "3";
        }
        if (wek == 6) {
            week += "4";
        }
        if (wek == 7) {
            week += "5";
        }
        return week;
    }

    /**
     * longTime 對應得分鐘，hour 當前小時，minute 當前分鐘，jsonObject7指定果計費條件
     */
    public String getMoney(int longTime, int hour, int minute, JSONObject jsonObject7) {
        Log.e("费率", jsonObject7.toString());
        Log.e("longTime,hourx,minuten", longTime + "--" + hour + "--" + minute);
        // Each hour H has two entries, "hHs" for minutes 0–29 and "hHf" for 30–59; a value is
        // halved with integer division, then divided by 30.0 for a per-minute price.
        int firstMinutes = 60 - minute;//當前小時剩餘分鐘
        int restTime = longTime - firstMinutes;//當前小時之後的時長
        int cost = 0;

        try {
            // A duration past the end of the current hour is priced in three pieces: the rest of
            // this hour, the whole hours between, and the partial final hour.
            if (restTime > 0) {
                int hours = restTime / 60;//整小時數
                // Example: 14:20 for 130 minutes gives firstMinutes 40, restTime 90, hours 1 and
                // final hour (14 + 1 + 1) % 24 = 16, which holds 30 minutes.
                int hour2 = (hour + hours + 1) % 24;//最終小時：整小時 hour+1 到 hour+hours 之後的一小時，過了午夜從 0 點算起
                Log.e("yyyyy", "" + hour2);
                //最終小時內不足一小時部分的費用
                if (restTime % 60 > 30) {
                    cost = jsonObject7.getInt("h" + hour2 + "s") / 2;//前半小時的費用（30分鐘）
                    cost = (int) (cost + jsonObject7.getInt("h" + hour2 + "f") / 2 / 30.0 * (restTime % 60 - 30));//后半小時的費用
                } else {
                    cost = (int) (jsonObject7.getInt("h" + hour2 + "s") / 2 / 30.0 * (restTime % 60));//前半小時內
                }
                //當前小時剩餘分鐘的費用
                if (firstMinutes < 30) {
                    cost = (int) (cost + jsonObject7.getInt("h" + hour + "f") / 2 / 30.0 * firstMinutes);
                } else {
                    cost = (int) (cost + jsonObject7.getInt("h" + hour + "s") / 2 / 30.0 * (firstMinutes - 30));
                    cost += jsonObject7.getInt("h" + hour + "f") / 2;
                }
                //中間整小時的費用
                for (int j = 1; j < hours + 1; j++) {
                    cost += jsonObject7.getInt("h" + (hour + j) % 24 + "s") / 2 + jsonObject7.getInt("h" + (hour + j) % 24 + "f") / 2;
                }
            } else if (minute > 30) {//當前分鐘大於30分鐘，時長不超出當前小時
                cost = (int) (jsonObject7.getInt("h" + hour + "f") / 2 / 30.0 * longTime);//當前時刻后半小時的費用
            } else {//當前時刻前半小時，時長不超出當前小時
                // Example: 14:20 for 30 minutes with h14s = h14f = 600 gives firstHalf 10,
                // halfCost 300 / 30 × 10 = 100, rate 10 per minute and cost 100 + 10 × 20 = 300.
                int firstHalf = Math.min(30 - minute, longTime);//前半小時內的分鐘，不超過時長
                double halfCost = jsonObject7.getInt("h" + hour + "s") / 2 / 30.0 * firstHalf;//前半小時的費用
                double rate = jsonObject7.getInt("h" + hour + "f") / 2 / 30.0;//后半小時每分鐘費用
                cost = (int) (halfCost + rate * (longTime - firstHalf));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("费用为:", cost + "");
        // Returned as decimal text that getTotalMoney parses with Integer.parseInt.
        return cost + "";
    }

    /**
     * 将当前时间往后推，返回一个时间-时:分:秒
     */
    public static String addDateMinut(String day, int minut) {
        // Parses "yyyy-MM-dd HH:mm:ss", adds the minutes through Calendar so day, month and year
        // roll over, and formats back zero-padded; unparsable input returns "".
        SimpleDateFormat dft = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date beginDate = null;
        try {

            beginDate = dft.parse(day);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (beginDate == null) {
            return "";
        }
        System.out.println("front:" + dft.format(beginDate)); //显示输入的日期
        Calendar cal = Calendar.getInstance();
        cal.setTime(beginDate);
        cal.add(Calendar.MINUTE, minut);
        Date date = cal.getTime();
        System.out.println("after:" + dft.format(date));  //显示更新后的日期

        return dft.format(date);
    }

    /**
     * 设置按钮监听器
     */
    class SeatOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Finds the model whose id matches the clicked view, using the 2000 + index ids
            // assigned in creatView.
            for (int i = 0; i < computerModels.size(); i++) {
                ComputerModel model = computerModels.get(i);
                if (view.getId() == model.getId()) {

                    //点击确定后获取当前时间，作为预留开始时间
                    Calendar calendar = Calendar.getInstance();
                    year_n = calendar.get(Calendar.YEAR);
                    month_n = calendar.get(Calendar.MONTH) + 1;
                    day_n = calendar.get(Calendar.DAY_OF_MONTH);
                    hour_n = calendar.get(Calendar.HOUR_OF_DAY);
                    minute_n = calendar.get(Calendar.MINUTE);
                    second_n = calendar.get(Calendar.SECOND);

                    // "0" is refused, "1" becomes selected and is appended to sendComputer, "2"
                    // returns to free and is removed; any change clears the duration and custom
                    // text and unhighlights the presets, so a duration must be picked again.
                    if (model.getState().equals("0")) {
                        Toast.makeText(BSPhotoActivity.this, "该机器暂不可用", Toast.LENGTH_SHORT).show();
                    } else if (model.getState().equals("1")) {
                        Log.e("已选", model.getNumber());
                        model.setState("2");//已选择
                        sendComputer.add(model);
                        // Resetting time makes submit refuse the order until a duration is chosen
                        // for the new selection.
                        time = 0;
                        timeEdit.setText("");
                        timeBtn1.setBackgroundResource(R.drawable.button_circle_shape);
                        timeBtn2.setBackgroundResource(R.drawable.button_circle_shape);
                        timeBtn3.setBackgroundResource(R.drawable.button_circle_shape);
                        timeBtn1.setTextColor(Color.rgb(0, 0, 0));
                        timeBtn2.setTextColor(Color.rgb(0, 0, 0));
                        timeBtn3.setTextColor(Color.rgb(0, 0, 0));
                        // Redraw at the current zoom so the seat's icon reflects its new state.
                        creatView(zoom);
                        selectedSeats();
                    } else if (model.getState().equals("2")) {
                        model.setState("1");//空闲
                        sendComputer.remove(model);
                        creatView(zoom);
                        selectedSeats();
                        timeBtn1.setBackgroundResource(R.drawable.button_circle_shape);
                        timeBtn2.setBackgroundResource(R.drawable.button_circle_shape);
                        timeBtn3.setBackgroundResource(R.drawable.button_circle_shape);
                        timeBtn1.setTextColor(Color.rgb(0, 0, 0));
                        timeBtn2.setTextColor(Color.rgb(0, 0, 0));
                        timeBtn3.setTextColor(Color.rgb(0, 0, 0));
                        time = 0;
                        timeEdit.setText("");
                    } else {
                        Toast.makeText(BSPhotoActivity.this, "该机器暂不可用", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    /**
     * 设置删除按钮
     */
    class RemoveSeatOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // The index comes from the 1000 + i id given in selectedSeats, which is valid because
            // the strip is rebuilt after each list change.
            int x = view.getId() - 1000;
            ComputerModel computer = sendComputer.get(x);
            // This is the same object as in computerModels, so setting "1" shows the seat as free
            // after the redraw below.
            computer.setState("1");
            // remove(int) drops the item at this position rather than searching for an equal
            // object.
            sendComputer.remove(x);
            time = 0;
            timeEdit.setText("");
            timeBtn1.setBackgroundResource(R.drawable.button_circle_shape);
            timeBtn2.setBackgroundResource(R.drawable.button_circle_shape);
            timeBtn3.setBackgroundResource(R.drawable.button_circle_shape);
            timeBtn1.setTextColor(Color.rgb(0, 0, 0));
            timeBtn2.setTextColor(Color.rgb(0, 0, 0));
            timeBtn3.setTextColor(Color.rgb(0, 0, 0));
            selectedSeats();
            creatView(zoom);

        }
    }

    /**
     * 设置时间按钮监听器器
     */
    class TimeBtnOnClickLisener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // A preset duration needs at least one selected seat to be priced.
            if (sendComputer.size() == 0) {
                Toast.makeText(BSPhotoActivity.this, "请先选择机器", Toast.LENGTH_SHORT).show();
            } else {
                timeEdit.setText("");
                timeBtn1.setBackgroundResource(R.drawable.button_circle_shape);
                timeBtn2.setBackgroundResource(R.drawable.button_circle_shape);
                timeBtn3.setBackgroundResource(R.drawable.button_circle_shape);
                timeBtn1.setTextColor(Color.rgb(0, 0, 0));
                timeBtn2.setTextColor(Color.rgb(0, 0, 0));
                timeBtn3.setTextColor(Color.rgb(0, 0, 0));
                // The pressed preset gets the selected background after all three are reset above.
                view.setBackgroundResource(R.drawable.button_circle_shape2);//设置为选中背景

                //获取当前时间，作为预留开始时间
                Calendar calendar = Calendar.getInstance();
                year_n = calendar.get(Calendar.YEAR);
                month_n = calendar.get(Calendar.MONTH) + 1;
                day_n = calendar.get(Calendar.DAY_OF_MONTH);
                hour_n = calendar.get(Calendar.HOUR_OF_DAY);
                minute_n = calendar.get(Calendar.MINUTE);
                second_n = calendar.get(Calendar.SECOND);

                // Presets map to 10, 30 and 60 minutes and turn their own text white.
                switch (view.getId()) {
                    case R.id.timeBtn1:
                        time = 10;
                        timeBtn1.setTextColor(Color.rgb(255, 255, 255));
                        break;
                    case R.id.timeBtn2:
                        time = 30;
                        timeBtn2.setTextColor(Color.rgb(255, 255, 255));
                        break;
                    case R.id.timeBtn3:
                        time = 60;
                        timeBtn3.setTextColor(Color.rgb(255, 255, 255));
                        break;
                }
                // A preset longer than maxTime sets time back to 0, so submit refuses until a
                // shorter duration is chosen.
                if (time > maxTime) {
                    time = 0;
                    Toast.makeText(BSPhotoActivity.this, "当前最大预留时长为" + maxTime + "分钟", Toast.LENGTH_SHORT).show();
                } else {
                    // Prices the preset using the clock reading just taken.
                    getTotalMoney(time);//计算消耗金额
                }
            }
        }
    }

}
