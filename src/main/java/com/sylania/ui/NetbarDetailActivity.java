/*
 * Shows one venue's detail screen and runs the member features offered there: phoning the venue,
 * seat booking, net-fee top-up, new membership, equity offers and scan-to-log-on. onCreate decodes
 * the venue passed in by actionStart, builds the views and sends encrypted requests; their replies
 * come back through onFinish, keyed by request code. onFinish fills netbarModel, hasDetail and
 * gradle, and the grid click handler checks those values before opening any feature. The scan path
 * runs gotoNewScanQrCode, onActivityResult, get_scan_key, ver_key and request_online in that
 * order, polling every two seconds on one shared counter. It may pass through the liveness or
 * payment screens, and onResume picks up their outcome from flags held in AppData.
 */
package com.sylania.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.sylania.R;
import com.sylania.adapter.main.MainAdapter;
import com.sylania.data.AppData;
import com.sylania.data.MemberConfigModel;
import com.sylania.data.NetbarModel;
import com.sylania.data.model.NetbarSettingModel;
import com.sylania.data.model.main.MainModel;
import com.sylania.data.model.scan.ScanKeyModel;
import com.sylania.data.model.scan.VerKeyModel;
import com.sylania.ui.equityactivity.NetbarEquityctivity;
import com.sylania.ui.otheractivity.CheckPhoneActivity;
import com.sylania.ui.passauthactivity.FaceLivenessExpActivity;
import com.sylania.ui.passauthactivity.NoAuthActivity;
import com.sylania.ui.scanactivity.NewScanQRCodeActivity;
import com.sylania.ui.scanactivity.PayActivity;
import com.sylania.ui.seatactivity.SelectTypeActivity;
import com.sylania.util.AesUtils;
import com.sylania.util.Contant;
import com.sylania.util.LogUtil;
import com.sylania.util.OkHttp;
import com.sylania.util.interfaces.BaiDuAuthResultInterface;
import com.sylania.util.interfaces.HttpCallBack;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetbarDetailActivity extends BaseActivity implements OnBannerListener {
    /**
     * Carousel at the top of the page. initView fills it with the local fallback image, and
     * dealDataInMainThread later swaps in the venue's server images when any exist.
     */
    Banner netbar_detail_banner;
    TextView address_text;
    CircleImageView head_image;
    TextView money_text;
    GridView netbar_detail_gridView;
    /**
     * Holds a single placeholder title ("no image"), which initView sets on the banner.
     */
    private ArrayList<String> list_title;
    /**
     * Local fallback images for the banner. It holds one drawable resource id and is shown
     * whenever the venue detail reply contains no image URLs.
     */
    private ArrayList<Integer> imagePath;
    NetbarModel netbarModel;
    /**
     * Grid entries built by initView. Their order fixes the positions the click handler switches
     * on: 0 scan, 1 booking, 2 top-up, 3 new member, 4 equity.
     */
    List<MainModel> mainModelList;
    /**
     * Smallest and largest rate values found in the case 20 reply. They stay in their raw units
     * until message 1200 doubles them for display.
     */
    Integer minMoney;
    Integer maxMoney;
    int keyNumber = 0;
    /**
     * Retry counter shared by ver_key and request_online. get_scan_key resets it to 0 before
     * ver_key, and ver_key resets it again before request_online, so each phase gets its own
     * budget of 20 retries.
     */
    int number = 0;
    /**
     * Set to true only by a successful venue detail reply (case 110). Booking, top-up and new
     * membership refuse to start while it is false.
     */
    boolean hasDetail = false;
    String getScanKeyString;
    String onLineString;
    private static int REQUEST_PERS_CODE = 1;
    /**
     * Last successful key-check reply, saved by ver_key. onResume reads its needpay flag after the
     * liveness screen returns, so it must already be set whenever the liveness flag in AppData is
     * true.
     */
    private VerKeyModel verKeyModel;
    /**
     * Raw scanned QR text, kept so that getSN and the get_scan_key calls made from onResume can
     * resend the same code.
     */
    String scanResult;
    /**
     * Venue id decoded from the scanned QR code. It can differ from netbarModel's venue, and it is
     * the one passed to PayActivity and firstSendMessage.
     */
    String icafe;
    String scankey;

    /**
     * The no-argument Handler binds to the looper of the thread that creates it, which is the main
     * thread for an activity field, so the view updates in handleMessage run on the UI thread.
     */
    private Handler mhandle = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1010) {
                onLine(onLineString);
            } else if (msg.what == 1013) {//核验秘钥返回
                verScanKey(getScanKeyString);
            } else if (msg.what == 1200) {//处理费率
                // The rates are doubled, then formatted as yuan with one decimal place: a raw
                // minimum of 125 becomes 250, and 250/100 = 2 with (250/10)%10 = 5, giving "2.5".
                // The hundredths digit is dropped, so 255 also shows as "2.5".
                minMoney = minMoney * 2;
                maxMoney = maxMoney * 2;
                LogUtil.i("NetbarLog", "费率最小:" + minMoney);
                LogUtil.i("NetbarLog", "费率最大:" + maxMoney);
                money_text.setText("￥" + minMoney / 100 + "." + (minMoney / 10) % 10 + "-" + maxMoney / 100 + "." + (maxMoney / 10) % 10 + "元/小时");
            }

        }
    };
    /**
     * Member grade at this venue, set from the member-info reply in case 38. -1 means not a member
     * or not yet known. It gates booking, top-up and new membership.
     */
    int gradle = -1;
    @BindView(R.id.phone_image)
    ImageView phone_image;
    /**
     * Static reference to the most recently created instance, so other code can reach this screen.
     */
    public static Activity instance;

    /**
     * Setup order matters here: views are bound and the venue is parsed before initView reads the
     * model, and the network requests go out last because their replies fill in the views.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_netbar_detail);
        // Binding must happen before the phone_image checks below; otherwise the field is still
        // null.
        ButterKnife.bind(this);
        instance = this;
        mainModelList = new ArrayList<>();
        imagePath = new ArrayList<>();

        imagePath.add(R.drawable.bannerimage);

        Gson gson = new Gson();
        // The venue arrives as JSON under "netbarMessage", the key that actionStart writes.
        netbarModel = gson.fromJson(getIntent().getStringExtra("netbarMessage"), NetbarModel.class);
        // The call icon is hidden, not removed, when the number is empty or fails the phone-number
        // check, so the layout keeps its space.
        if (TextUtils.isEmpty(netbarModel.getTel()) || !Contant.isPhoneNumber(netbarModel.getTel())) {
            phone_image.setVisibility(View.INVISIBLE);
        }
        phone_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The CALL_PHONE permission is requested on every tap. The call is placed only
                // after full grant plus a confirmation dialog, because ACTION_CALL dials straight
                // away without showing the dialer.
                XXPermissions.with(NetbarDetailActivity.this)
                        .permission(Manifest.permission.CALL_PHONE)
                        .request(new OnPermissionCallback() {
                            @Override
                            public void onGranted(List<String> permissions, boolean all) {
                                if (all) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(NetbarDetailActivity.this);
                                    builder.setMessage("是否拨打电话" + netbarModel.getTel() + "?");
                                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent(Intent.ACTION_CALL);
                                            Uri data = Uri.parse("tel:" + netbarModel.getTel());
                                            intent.setData(data);
                                            startActivity(intent);

                                        }

                                    });
                                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface arg0, int arg1) {

                                        }

                                    });
                                    builder.create().show();
                                } else {
                                    showToast("打电话权限已被拒绝");
                                }
                            }

                            @Override
                            public void onDenied(List<String> permissions, boolean never) {
                                // A permanent denial sends the user to the app's permission
                                // settings page, since the system will no longer show the request
                                // prompt.
                                if (never) {
                                    showToast("被永久拒绝授权，请手动授予打电话权限 ");
                                    XXPermissions.startPermissionActivity(NetbarDetailActivity.this, permissions);
                                } else {
                                    showToast("获取打电话权限失败");
                                }

                            }
                        });
            }
        });

        // initView reads netbarModel, so it has to run after the model is parsed above.
        initView();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("icafe", netbarModel.getIcafe());
            // The rate request always goes out with grade 0, whatever the user's actual membership
            // at the venue.
            jsonObject.put("grade", 0);
            Log.e("场景信息参数", jsonObject.toString());
            getSeatDetail(AesUtils.aes_encryption_byte(jsonObject.toString(), BYTE_KEY2, BYTE_IV2));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The detail request goes out only for a logged-in user whose auth flag is "1". For anyone
        // else hasDetail stays false, and gradle stays -1 because the member-info request is
        // chained from the detail reply.
        if (AppData.userMessage != null && "1".equals(AppData.userMessage.getAuth())) {
            //获取网吧接口
            JSONObject jsonObject2 = new JSONObject();
            try {
                jsonObject2.put("icafe", netbarModel.getIcafe());
                LogUtil.i("获取网吧详情参数", jsonObject2.toString());
                showAlert("正在获取场所详细信息");
                getNetBarDetail(AesUtils.aes_encryption_byte(jsonObject2.toString(), BYTE_KEY2, BYTE_IV2));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Picks up results from screens launched during scan-to-log-on. The liveness flag is set
        // by ver_key's authSuccess callback, and the pay-success flag is consumed here. Each flag
        // is cleared once it has been handled, so a later resume does not resubmit.
        if (AppData.isLiveScanReturn()) {
            // After liveness, a venue that needs payment goes to PayActivity. Otherwise the same
            // QR code is resubmitted with pay "0" and face "1", which starts a new key and polling
            // cycle.
            if (verKeyModel.getNeedpay() == 1) {
                Intent intent = new Intent(NetbarDetailActivity.this, PayActivity.class);
                intent.putExtra("icafe", icafe);
                intent.putExtra("scankey", verKeyModel.getScan_key());
                startActivity(intent);
            } else if (verKeyModel.getNeedpay() == 0) {
                get_scan_key(scanResult, "0", "1");
            }
            AppData.setLiveScanReturn(false);
        } else if (AppData.isPaySuccess()) {
            get_scan_key(scanResult, "1", "1");
            AppData.setPaySuccess(false);
        }
    }

    @Override
    public void onFinish(String s, int requestCode, boolean isSuccess) {
        if (isSuccess) {
            try {
                Gson gson = new Gson();
                JSONObject jsonObject = new JSONObject(s);
                switch (requestCode) {
                    case 38: //获取会员信息
                        hideAlert();
                        // A member-info reply with code other than 1 only shows its message, so
                        // gradle keeps its previous value.
                        if (jsonObject.getInt("code") == 1) {
                            JSONObject data = new JSONObject(AesUtils.aes_decryption_byte(jsonObject.getString("data"), BYTE_KEY2, BYTE_IV2));
                            LogUtil.e("获取会员信息结果", data.toString());
                            if (data.getInt("is_member") == 1) {
                                gradle = data.getInt("grade");
                            } else {
                                gradle = -1;
                            }
                        } else {
                            showToast(jsonObject.getString("msg"));
                        }
                        break;
                    case 20://获取费率信息
                        // Scans every key of every rate entry, skipping the metadata keys, to find
                        // the overall minimum and maximum. With entries {a:100, b:150} and
                        // {c:120}, min becomes 100 and max 150.
                        JSONObject data2 = new JSONObject(AesUtils.aes_decryption_byte(jsonObject.getString("data"), BYTE_KEY2, BYTE_IV2));
                        JSONArray jsonArray1 = data2.getJSONArray("rates");
                        LogUtil.i("NetbarLog", "费率:" + jsonArray1.toString());
                        minMoney = 0;
                        maxMoney = 0;
                        for (int i = 0; i < jsonArray1.length(); i++) {
                            JSONObject jsonObject1 = jsonArray1.getJSONObject(i);
                            JSONArray jsonArray2 = jsonObject1.getJSONArray("rate");
                            for (int j = 0; j < jsonArray2.length(); j++) {
                                JSONObject jsonObject3 = jsonArray2.getJSONObject(j);
                                Iterator iterator = jsonObject3.keys();
                                while (iterator.hasNext()) {
                                    String jsonKey = (String) iterator.next();
                                    Integer jsonValue = jsonObject3.getInt(jsonKey);
                                    if (!jsonKey.equals("icafe") && !jsonKey.equals("grade") && !jsonKey.equals("area") && !jsonKey.equals("wkday")) {
                                        // Zero stands for "not set yet", so the first value seeds
                                        // both bounds. A rate of 0 makes the bound 0 again, and
                                        // the next nonzero value then replaces it.
                                        if (minMoney == 0) {
                                            minMoney = jsonValue;
                                        }
                                        minMoney = minMoney < jsonValue ? minMoney : jsonValue;
                                        if (maxMoney == 0) {
                                            maxMoney = jsonValue;
                                        }
                                        maxMoney = maxMoney > jsonValue ? maxMoney : jsonValue;
                                    }
                                }
                            }
                        }
                        // Formatting happens in message 1200, which runs after the loop has
                        // settled both bounds.
                        mhandle.sendEmptyMessage(1200);
                        break;
                    case 110://获取网吧详情返回
                        hideAlert();
                        //获取到网吧信息之后直接获取客户余额
                        showAlert("获取会员信息");
                        // The member-info request is sent before the code check, so it goes out
                        // whether or not the detail reply succeeded, and its loading message
                        // replaces the one just hidden.
                        getBlance2(netbarModel.getIcafe(), AppData.userMessage.getCert(), "");
                        if (jsonObject.getInt("code") == 1) {
                            // Set before any fields are parsed, so it stays true even if a later
                            // missing field throws and parsing stops partway.
                            hasDetail = true;
                            JSONObject data = new JSONObject(AesUtils.aes_decryption_byte(jsonObject.getString("data"), BYTE_KEY2, BYTE_IV2));
                            LogUtil.e("获取网吧详情结果", data.toString());
                            List<String> title_urls = new ArrayList<String>();
                            JSONArray jsonArray = data.getJSONArray("imgs");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject img = jsonArray.getJSONObject(i);
                                // Image URLs without an http: or https: prefix get "http:"
                                // prepended, so a path starting with "//" becomes an absolute http
                                // URL.
                                if (img.getString("img_url").startsWith("http:") || img.getString("img_url").startsWith("https:")) {
                                    title_urls.add(img.getString("img_url"));
                                } else {
                                    title_urls.add("http:" + img.getString("img_url"));
                                }
                            }
                            netbarModel.setImgs(title_urls);
                            //解析到功能介绍后添加
                            NetbarSettingModel netbarSettingModel = new NetbarSettingModel(true, true, true, true, true);
                            if (data.has("setting")) {
                                netbarSettingModel = gson.fromJson(data.getJSONObject("setting").toString(), NetbarSettingModel.class);
                            }
                            MemberConfigModel memberConfigModel = new MemberConfigModel();
                            if (data.has("fun")) {
                                if (data.getJSONObject("fun").has("member")) {
                                    memberConfigModel = gson.fromJson(data.getJSONObject("fun").getJSONObject("member").getJSONObject("config").toString(), MemberConfigModel.class);
                                }
                            }
                            netbarModel.setMemberConfigModel(memberConfigModel);
                            netbarModel.setNetbarSettingModel(netbarSettingModel);
                            //服务接口
                            JSONObject fun = data.getJSONObject("fun");
                            netbarModel.setOpenscan(fun.getInt("scan"));

                            JSONObject payObject = fun.getJSONObject("pay");
                            // Pay status 0 turns mobile payment off. Any other status stores the
                            // config, which must contain a clientpay object.
                            if (payObject.getInt("status") == 0) {
                                netbarModel.setPay(0);
                            } else {
                                netbarModel.setPay(1);
                                netbarModel.setPayConfig(payObject.getJSONObject("config"));
                                netbarModel.setClientpay(payObject.getJSONObject("config").getJSONObject("clientpay"));
                            }
                            // The reserve config is optional even when booking is on. A null
                            // config is caught later by the booking click check.
                            JSONObject reserveObject = fun.getJSONObject("reserve");
                            if (reserveObject.getInt("status") == 0) {
                                netbarModel.setReserve(0);
                            } else {
                                netbarModel.setReserve(1);
                                if (reserveObject.has("config")) {
                                    netbarModel.setReserveConfig(reserveObject.getJSONObject("config"));
                                }
                            }
                            // 504 is the value dealDataInMainThread reacts to by rebuilding the
                            // banner from the image list stored just above.
                            httpHandler.sendEmptyMessage(504);
                        } else {
                            showToast(jsonObject.getString("msg"));
                        }
                        break;
                    case 23: //获取具体的某个网吧订单
                        hideAlert();
                        try {
                            // Becomes true if any booking order at this venue has status 0, 1 or
                            // 6. Those statuses block a new booking.
                            boolean hasOnLine = false;
                            if (jsonObject.getInt("code") == 1) {
                                String body = jsonObject.getString("data");
                                JSONObject mObject = new JSONObject(AesUtils.aes_decryption_byte(body, BYTE_KEY2, BYTE_IV2));
                                LogUtil.i("订座订单数据:" + mObject);
                                JSONArray mArray = mObject.getJSONArray("rows");
                                for (int i = 0; i < mArray.length(); i++) {
                                    JSONObject zuoJson = mArray.getJSONObject(i);
                                    if (zuoJson.getInt("status") == 0 || zuoJson.getInt("status") == 1 || zuoJson.getInt("status") == 6) {
                                        hasOnLine = true;
                                    }
                                }
                                if (!hasOnLine) {//没有处于下单状态的要检测是否可以下单
                                    //活体检测
                                    final Intent intent = new Intent(NetbarDetailActivity.this, SelectTypeActivity.class);
                                    Intent intent2 = new Intent(NetbarDetailActivity.this, FaceLivenessExpActivity.class);
                                    intent.putExtra("icafe", netbarModel.getIcafe());
                                    intent.putExtra("icafe_name", netbarModel.getName());
                                    // The booking click handler has already checked that the
                                    // reserve config is non-null. A missing reserve_longest_mins
                                    // key throws and lands in the inner catch, which shows the
                                    // parse-error toast.
                                    intent.putExtra("maxtime", netbarModel.getReserveConfig().getString("reserve_longest_mins"));
                                    intent.putExtra("balance", "-1");
                                    // openPhoto and openType are "1" only when their key exists
                                    // and is true; a missing key counts as "0".
                                    if (netbarModel.getReserveConfig().has("reserve_seatmap_enable")) {
                                        if (netbarModel.getReserveConfig().getBoolean("reserve_seatmap_enable")) {
                                            intent.putExtra("openPhoto", "1");
                                        } else {
                                            intent.putExtra("openPhoto", "0");
                                        }
                                    } else {
                                        intent.putExtra("openPhoto", "0");
                                    }
                                    if (netbarModel.getReserveConfig().has("reserve_scene_enable")) {
                                        if (netbarModel.getReserveConfig().getBoolean("reserve_scene_enable")) {
                                            intent.putExtra("openType", "1");
                                        } else {
                                            intent.putExtra("openType", "0");
                                        }
                                    } else {
                                        intent.putExtra("openType", "0");
                                    }
                                    // The liveness screen opens first. The callback registered
                                    // right after it is what opens the booking screen on success.
                                    startActivity(intent2);
                                    FaceLivenessExpActivity.setBaiDuAuthResultInterface(new BaiDuAuthResultInterface() {
                                        @Override
                                        public void authSuccess(String images) {
                                            startActivity(intent);
                                        }

                                        @Override
                                        public void authError() {

                                        }
                                    });
                                } else {
                                    Toast.makeText(NetbarDetailActivity.this, "您当前有未结束的订单,暂时不能继续下单", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(NetbarDetailActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            hideAlert();
                            Toast.makeText(NetbarDetailActivity.this, "解析订单数据异常" + e.getMessage(), Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }

                        break;
                    case 136://更新订单状态
                        LogUtil.i("NetbarLog", "更新订单状态结果" + s);
                        break;
                }
            } catch (JSONException e) {
                // A malformed reply hides the loading dialog and reports the request code in a
                // toast as well as through firstSendMessage.
                firstSendMessage(-1, requestCode, null, icafe);
                e.printStackTrace();
                hideAlert();
                Toast.makeText(NetbarDetailActivity.this, "处理数据出错(type:" + requestCode + "):" + e.getMessage(), Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                firstSendMessage(-1, requestCode, null, icafe);
                e.printStackTrace();
            }
        } else {
            // An unsuccessful transport result shows the raw response text together with the
            // request code.
            hideAlert();
            firstSendMessage(-1, requestCode, null, icafe);
            Toast.makeText(NetbarDetailActivity.this, "获取失败(type:" + requestCode + "):" + s, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onError(int requestCode, Exception e) {
        super.onError(requestCode, e);
    }


    @Override
    public void dealDataInMainThread(int what) {
        super.dealDataInMainThread(what);
        if (what == 504) {
            LogUtil.e("网吧详情页", netbarModel.getImgs().size() + "个轮播图");
            for (int i = 0; i < netbarModel.getImgs().size(); i++) {
                LogUtil.e("轮播图" + i, netbarModel.getImgs().get(i));
            }
            if (netbarModel.getImgs().size() == 0) {
                netbar_detail_banner.setImages(imagePath);
                netbar_detail_banner.start();
                netbar_detail_banner.stopAutoPlay();
            } else {
                netbar_detail_banner.setImages(netbarModel.getImgs());
                netbar_detail_banner.isAutoPlay(true);
                netbar_detail_banner.start();
                netbar_detail_banner.startAutoPlay();
            }
        }
    }

    /**
     * Fills the static header from netbarModel, sets the banner to the fallback image with
     * auto-play off, and builds the five-entry feature grid with its click gates.
     */
    private void initView() {
        money_text = findViewById(R.id.money_text);
        if (!TextUtils.isEmpty(netbarModel.getDistance() + "")) {
            TextView distance_text = findViewById(R.id.distance_text);
            // The distance is split by 1000 into a whole part and a remainder: 12345 gives
            // "12.345km", 1050 "1.050km".
            distance_text.setText((netbarModel.getDistance() / 1000) + "." + String.format("%03d", netbarModel.getDistance() % 1000) + "km");
        }
        // The close button finishes the activity directly, with no confirmation.
        ImageView cancleBtn = findViewById(R.id.cancleBtn);
        cancleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView toolbar_title = findViewById(R.id.toobar_title);
        toolbar_title.setText(netbarModel.getName());
        head_image = findViewById(R.id.head_image);
        // The placeholder drawable shows while the head image loads.
        Glide.with(this).load(netbarModel.getImgHead()).placeholder(R.drawable.noimage1).into(head_image);
        address_text = findViewById(R.id.address_text);
        address_text.setText(netbarModel.getAddr());

        netbar_detail_banner = findViewById(R.id.netbar_detail_banner);
        // A single placeholder title matches the single fallback image.
        list_title = new ArrayList<>();
        list_title.add("暂无图片");
        //设置banner样式
        netbar_detail_banner.setBannerStyle(2);
        //设置图片加载器
        netbar_detail_banner.setImageLoader(new MyLoader());
        //设置图片集合
        netbar_detail_banner.setImages(imagePath);
        //设置banner动画效果

        netbar_detail_banner.setBannerAnimation(Transformer.Default);
        //设置标题集合
        netbar_detail_banner.setBannerTitles(list_title);
        //设置轮播间隔
        netbar_detail_banner.setDelayTime(3000);
        //设置是否自动轮播
        netbar_detail_banner.isAutoPlay(false);
        //设置指示器的indicator区域的位置
        netbar_detail_banner.setIndicatorGravity(6)
                //设置点击监听
                .setOnBannerListener(NetbarDetailActivity.this)
                //启动轮播图
                .start();

        // Display names and icon resource names are paired by index in the loop below, so both
        // lists must stay the same length and order.
        List<String> funcation_name = new ArrayList<>();
        //扫码上机
        funcation_name.add("扫码上机");
        //在线订座
        funcation_name.add("在线订座");
        //网费充值
        funcation_name.add("网费充值");
        //新办会员
        funcation_name.add("新办会员");
        //权益活动
        funcation_name.add("权益活动");

        List<String> funcation_image_name = new ArrayList<>();

        funcation_image_name.add("netbar_detail_1");//扫码上机
        funcation_image_name.add("netbar_detail_8");//在线订座
        funcation_image_name.add("netbar_detail_5");//网费充值
        funcation_image_name.add("netbar_detail_6");//新办会员
        funcation_image_name.add("netbar_detail_10");//权益活动
        netbar_detail_gridView = findViewById(R.id.netbar_detail_gridView);
        // Every entry starts with hasFuncation false.
        for (int i = 0; i < funcation_name.size(); i++) {
            MainModel mainModel = new MainModel();
            mainModel.setFuncation_name(funcation_name.get(i));
            mainModel.setFuncation_image(funcation_image_name.get(i));
            mainModel.setHasFuncation(false);
            mainModelList.add(mainModel);
        }
        MainAdapter mainAdapter = new MainAdapter(NetbarDetailActivity.this, R.layout.main_funcation, mainModelList);
        netbar_detail_gridView.setAdapter(mainAdapter);
        netbar_detail_gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                // Every feature needs a logged-in user, who is otherwise sent to phone
                // verification, and auth "1", otherwise the user is sent to the not-authenticated
                // screen.
                if (AppData.userMessage == null) {
                    startActivity(new Intent(NetbarDetailActivity.this, CheckPhoneActivity.class));
                    showToast("此功能需要登录之后才能使用");
                    return;
                }
                if (!AppData.userMessage.getAuth().equals("1")) {
                    NoAuthActivity.actionStart(NetbarDetailActivity.this);
                    showToast("此功能需要实名认证之后才能使用");
                    return;
                }
                switch (i) {
                    case 0://扫码上机
                        // Scan-to-log-on checks only the venue's openscan flag, not hasDetail, so
                        // it can start even if the detail request failed.
                        if (netbarModel.getOpenscan() == 0) {//不支持扫码上机
                            showDialog("当前场所没有开通扫码上机的功能，快去联系场所开通吧", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                            break;
                        }
                        gotoNewScanQrCode();
                        break;
                    case 1://在线订座
                        // Booking checks run in this order: details loaded, reserve switched on,
                        // reserve config present, user is a member, app booking allowed by the
                        // setting. Only then is the open-order list requested, and its reply is
                        // handled in case 23.
                        if (!hasDetail) {
                            showDialog("场所详情信息获取失败，不能进行订座", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                            break;
                        }
                        if (netbarModel.getReserve() == 0) {
                            showDialog("当前场所没有开通订座功能，快去联系场所开通吧", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                            break;
                        }
                        if (netbarModel.getReserveConfig() == null) {
                            showDialog("当前场所没有配置订座机器", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                            break;
                        }
                        if (gradle == -1) {
                            showDialog("您在当前场所不是会员，暂时不能使用订座服务", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                            break;
                        }
                        try {
                            if (!netbarModel.getNetbarSettingModel().isReserve()) {
                                showDialog("当前场所没有开通APP订座功能，快去联系场所开通吧", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });
                                break;
                            }
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("cert", AppData.userMessage.getCert());
                            jsonObject.put("icafe", netbarModel.getIcafe());
                            LogUtil.e("获取单个网吧订单列表参数", jsonObject.toString());
                            showAlert("正在获取订座订单状态");
                            // A break inside the try leaves the switch, which skips the order
                            // request.
                            getOneOrderDetail(AesUtils.aes_encryption_byte(jsonObject.toString(), BYTE_KEY2, BYTE_IV2));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 2://网费充值
                        // Top-up requires loaded details, membership, payment switched on, pay
                        // config type 3, the recharge setting, and ol equal to 1.
                        if (!hasDetail) {
                            showDialog("场所详情信息获取失败，不能进行网费充值", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                            break;
                        }
                        if (gradle == -1) {
                            showDialog("您在当前场所不是会员，暂时不能使用充值服务", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                            break;
                        }
                        if (netbarModel.getPay() == 0) {
                            showDialog("当前场所没有开通移动支付功能，快去联系场所开通吧", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                        } else {
                            //判断是否是移动支付
                            try {
                                // Only pay config type 3 is accepted. Any other type, or a missing
                                // "type" key, gets the configuration-error dialog or is only
                                // logged.
                                if (netbarModel.getPayConfig().getInt("type") == 3) {
                                    if (!netbarModel.getNetbarSettingModel().isRecharge()) {
                                        showDialog("当前场所没有开通APP网费充值功能，快去联系场所开通吧", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                            }
                                        });
                                        break;
                                    }
                                    if (1 == netbarModel.getOl()) {//支持在线会员的才可以进行网费充值
                                        Intent intent = new Intent(NetbarDetailActivity.this, RechargeActivity.class);
                                        Gson gson = new Gson();
                                        intent.putExtra("paymessage", gson.toJson(netbarModel));
                                        // The grade is passed as a string here, while the equity
                                        // screen receives it as an int extra under "gradle".
                                        intent.putExtra("grade" , "" + gradle);
                                        intent.putExtra("tradetype" , "1");
                                        intent.putExtra("type", "2");
                                        if(gradle==-1){
                                            showDialog("获取会员信息异常,暂时不能充值", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {

                                                }
                                            });
                                        }else{
                                            startActivity(intent);
                                        }
                                    } else {
                                        showDialog("当前场所没有开通ol服务功能，快去联系场所开通吧", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                            }
                                        });
                                    }
                                } else {
                                    showDialog("当前场所移动支付配置异常，快去联系场所老板吧", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    });
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                        break;
                    case 3://新办会员
                        // New membership is the reverse of top-up on membership: it is refused
                        // when gradle is not -1, meaning the user is already a member.
                        if (!hasDetail) {
                            showDialog("场所详情信息获取失败，不能进行新办会员", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                            break;
                        }
                        if (gradle != -1) {
                            showDialog("您在当前场所已经是会员，不需要新办会员", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                            break;
                        }
                        if (netbarModel.getPay() == 0) {
                            showDialog("当前场所没有开通移动支付功能，快去联系场所开通吧", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                        } else {
                            try {
                                if (netbarModel.getPayConfig().getInt("type") == 3) {
                                    if (!netbarModel.getNetbarSettingModel().isNew_member()) {
                                        showDialog("当前场所没有开通APP新办会员功能，快去联系场所开通吧", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                            }
                                        });
                                        break;
                                    }
                                    if (1 == netbarModel.getOl()) {
                                        Intent intent = new Intent(NetbarDetailActivity.this, RechargeActivity.class);
                                        Gson gson = new Gson();
                                        intent.putExtra("paymessage", gson.toJson(netbarModel));
                                        LogUtil.e("paymessage", gson.toJson(netbarModel));
                                        // tradetype "7" with type "1" marks a new-member purchase,
                                        // while top-up uses tradetype "1" with type "2".
                                        intent.putExtra("tradetype", "7");
                                        intent.putExtra("type", "1");
                                        startActivity(intent);
                                    } else {
                                        showDialog("当前场所没有开通ol服务功能，快去联系场所开通吧", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                            }
                                        });
                                    }
                                } else {
                                    showDialog("当前场所没有开通移动支付，快去联系场所开通吧", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    });
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    case 4://权益活动
                        // The equity screen opens with no detail or membership check. It receives
                        // the whole model as JSON and the raw gradle value, -1 included.
                        Intent intent = new Intent(NetbarDetailActivity.this, NetbarEquityctivity.class);
                        intent.putExtra("netbarModel", new Gson().toJson(netbarModel));
                        intent.putExtra("gradle", gradle);
                        startActivity(intent);
                        break;

                }
            }
        });
    }

    /**
     * Shows a single acknowledgement button. Every caller here passes an empty listener, so the
     * dialog just closes.
     */
    private void showDialog(String message, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setPositiveButton("我知道了", listener);
        builder.create().show();
    }

    @Override
    public void OnBannerClick(int position) {
        LogUtil.i("tag", "你点了第" + position + "张轮播图");
    }

    /**
     * Banner entries are either drawable ids from imagePath or URL strings from the server, and
     * Glide's load(Object) accepts both.
     */
    private class MyLoader extends ImageLoader {
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            Glide.with(context).load(path).into(imageView);
        }
    }


    /**
     * Serializes the venue under "netbarMessage", which onCreate parses back.
     */
    public static void actionStart(Context context, NetbarModel netbarModel) {
        Intent intent = new Intent(context, NetbarDetailActivity.class);
        intent.putExtra("netbarMessage", new Gson().toJson(netbarModel));
        context.startActivity(intent);
    }

    /**
     * 扫码上机
     */
    private void gotoNewScanQrCode() {
        // The stored scan order is cleared first, so request_online updates only an order that is
        // recorded after this new scan starts.
        AppData.setScan_order("");//上机时候将创建的订单都抹掉
        IntentIntegrator intentIntegrator = new IntentIntegrator(this)
                .setOrientationLocked(false)
                .setCaptureActivity(NewScanQRCodeActivity.class);
        // The ZXing result comes back through onActivityResult.
        intentIntegrator.initiateScan();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //接收二维码扫描返回的内容
        IntentResult intentResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        Log.e("扫描二维码返回", "requestcode:" + requestCode + ",resultcode:" + resultCode + "Intent:" + data);
        if(intentResult!=null){
            if (intentResult.getContents() == null) {
                Toast.makeText(getApplicationContext(), "内容为空", Toast.LENGTH_SHORT).show();
            } else {
                scanResult = intentResult.getContents();
                Log.e("TABxxxxx", "扫描到的结果是：" + scanResult);
                // QR payloads are decrypted with the BYTE_KEY pair, not the BYTE_KEY2 pair used
                // for the API replies.
                String resultString = String.valueOf(AesUtils.aes_decryption_byte(scanResult, BYTE_KEY, BYTE_IV));
                Log.e("解密扫描结果", resultString);
                try {
                    JSONObject jsonObject = new JSONObject(resultString);
                    // A payload without "icafe" throws here and is only logged, so no request is
                    // sent.
                    icafe = jsonObject.getString("icafe");
                    if (jsonObject.has("type")) {//包含type的情况
                        // Type 2 takes the direct-connect path through getSN. Any other type, or
                        // no type at all, goes through the key request with pay "0" and face "0".
                        if (jsonObject.getInt("type") == 2) {//扫码直连
                            getSN();
                        } else {//不是扫码直连的情况
                            get_scan_key(scanResult, "0", "0");
                        }
                    } else {//不包含的情况
                        get_scan_key(scanResult, "0", "0");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * 获取秘钥
     */
    private void get_scan_key(String qrcode, String pay, String face) {
        // Starts the scan chain. The QR code and user identity are encrypted into one form field,
        // and a code-1 reply moves on to ver_key with the retry counter reset.
        showAlert("正在上机...");
        try {
            JSONObject jsonObject = new JSONObject();
            // Only the first four characters of the city code are sent: "440305" becomes "4403". A
            // shorter code throws, and the final catch swallows it.
            jsonObject.put("citycode", AppData.chooseCity.getCitycode().substring(0, 4));
            jsonObject.put("phone", AppData.userMessage.getPhone());
            jsonObject.put("cert", AppData.userMessage.getCert());
            jsonObject.put("name", AppData.userMessage.getName());
            jsonObject.put("qrcode", qrcode);
            jsonObject.put("pay", pay);//0 未支付 1已支付
            jsonObject.put("face", face);//0 未使用 1已使用
            // The photo is attached only when a liveness capture has been stored, which the
            // authSuccess callback in ver_key does.
            if (!TextUtils.isEmpty(AppData.getScreenBitmap())) {
                LogUtil.i("NetbarLog", "扫码上机上传了照片");
                jsonObject.put("photo", AppData.getScreenBitmap());
            }

            Map<String, String> params = new HashMap<>();
            //数据加密
            String postData = AesUtils.aesEncrypt("AES_KEY_PLACEHOLDER", "AES_IV_PLACEHOLDER", jsonObject.toString());
            params.put("info", postData);
            // The host comes from the chosen city's smclient address, so AppData.chooseCity must
            // be set before scanning.
            OkHttp.post(AppData.chooseCity.getSmclient() + "/qrcode/scan").add(params).buildByForm(new HttpCallBack<ScanKeyModel>() {
                @Override
                public void success(ScanKeyModel scanKeyModel) {
                    if (scanKeyModel.getCode() == 1) {
                        number = 0;
                        ver_key(scanKeyModel);
                    } else {
                        hideAlert();
                        showToast(scanKeyModel.getMsg());
                    }
                }

                @Override
                public void error(String msg) {
                    hideAlert();
                    showToast(msg);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 核验秘钥是否有效
     */
    private void ver_key(ScanKeyModel scanKeyModel) {
        // Decrypts the returned scankey, then polls /qrcode/scanresult until the key is confirmed
        // (code 1). Code 0 means not ready yet and is retried every 2 s; any other code ends the
        // flow with the server's message.
        try {
            //解密
            String de_string = AesUtils.aesDecrypt("AES_KEY_PLACEHOLDER", "AES_IV_PLACEHOLDER", scanKeyModel.getInfo());
            JSONObject jsonObjec = new JSONObject(de_string);
            scanKeyModel.setScankey(jsonObjec.getString("scankey"));


            JSONObject jsonObject = new JSONObject();
            jsonObject.put("phone", AppData.userMessage.getPhone());
            jsonObject.put("cert", AppData.userMessage.getCert());
            // The decrypted scankey is stored on the model, so retries of this method send the
            // same key.
            jsonObject.put("scankey", scanKeyModel.getScankey());
            jsonObject.put("citycode", AppData.chooseCity.getCitycode().substring(0, 4));
            Map<String, String> params = new HashMap<>();
            String postData = AesUtils.aesEncrypt("AES_KEY_PLACEHOLDER", "AES_IV_PLACEHOLDER", jsonObject.toString());
            params.put("info", postData);
            OkHttp.post(AppData.chooseCity.getSmclient() + "/qrcode/scanresult").add(params).buildByForm(new HttpCallBack<VerKeyModel>() {
                @Override
                public void success(VerKeyModel verKeyModel) {
                    if (verKeyModel.getCode() == 1) {
                        // The reply object has no key of its own, so the key from the request is
                        // copied onto it before it is saved for onResume and request_online.
                        verKeyModel.setScan_key(scanKeyModel.getScankey());
                        NetbarDetailActivity.this.verKeyModel = verKeyModel;
                        if (verKeyModel.getNeedface() == 1) {
                            // The liveness screen opens after a 500 ms delay. Its success callback
                            // stores the capture and sets the flag that onResume acts on; this
                            // method sends no further request itself.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    hideAlert();
                                    //活体检测
                                    Intent intent = new Intent(NetbarDetailActivity.this, FaceLivenessExpActivity.class);
                                    // The raw QR text is also placed in AppData for use while the
                                    // liveness screen is open.
                                    AppData.setQrcode(scanResult);
                                    startActivity(intent);
                                    FaceLivenessExpActivity.setBaiDuAuthResultInterface(new BaiDuAuthResultInterface() {
                                        @Override
                                        public void authSuccess(String images) {
                                            AppData.setScreenBitmap(images);
                                            AppData.setLiveScanReturn(true);
                                        }

                                        @Override
                                        public void authError() {

                                        }
                                    });
                                }
                            }, 500);
                        } else {
                            // Payment goes to PayActivity, and onResume resubmits the scan once
                            // AppData reports the payment succeeded.
                            if (verKeyModel.getNeedpay() == 1) {
                                hideAlert();
                                Intent intent = new Intent(NetbarDetailActivity.this, PayActivity.class);
                                intent.putExtra("icafe", icafe);
                                intent.putExtra("scankey", verKeyModel.getScan_key());
                                startActivity(intent);
                            } else {//直接上机就可以了
                                // The counter is reset so request_online starts with its own full
                                // 20 retries.
                                number = 0;
                                request_online(verKeyModel);//获取最终结果
                            }
                        }
                    } else if (verKeyModel.getCode() == 0) {
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                // Starting from 0, retries run at counts 1 through 20, so there
                                // are at most 21 requests, about 40 seconds, before the timeout
                                // toast.
                                if (number < 20) {
                                    number++;
                                    ver_key(scanKeyModel);//重新核验秘钥
                                } else {
                                    hideAlert();
                                    showToast("验证scankey超时...");
                                }
                            }
                        }, 2000);
                    } else {
                        hideAlert();
                        showToast(verKeyModel.getMsg());
                    }
                }

                @Override
                public void error(String msg) {
                    hideAlert();
                    showToast(msg);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 轮询上机请求
     */
    private void request_online(VerKeyModel vKModel) {
        // Polls the same scanresult endpoint, this time without cert, until the machine logs on.
        // Code 1 is success, code 2 means pending and is retried every 2 s with the shared
        // counter, and anything else fails. Each outcome reports 1 or -1 under request code 44.
        try {
            Map<String, String> params = new HashMap<>();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("citycode", AppData.chooseCity.getCitycode().substring(0, 4));
            jsonObject.put("phone", AppData.userMessage.getPhone());
            jsonObject.put("scankey", vKModel.getScan_key());
            String postDataIn = AesUtils.aesEncrypt("AES_KEY_PLACEHOLDER", "AES_IV_PLACEHOLDER", jsonObject.toString());
            params.put("info", postDataIn);
            OkHttp.post(AppData.chooseCity.getSmclient() + "/qrcode/scanresult").add(params).buildByForm(new HttpCallBack<VerKeyModel>() {
                @Override
                public void success(VerKeyModel verKeyModel) {
                    // The scan key is copied onto each reply before it is used, because a code-2
                    // retry passes this reply object back in as the next request's source.
                    verKeyModel.setScan_key(vKModel.getScan_key());
                    if (verKeyModel.getCode() == 1) {
                        // Success is reported under request code 44 before the server's message is
                        // decrypted and shown.
                        firstSendMessage(1, 44, null, icafe);
                        hideAlert();
                        try {
                            JSONObject jsonObject = new JSONObject(AesUtils.aesDecrypt("AES_KEY_PLACEHOLDER", "AES_IV_PLACEHOLDER", verKeyModel.getInfo()));
                            Toast.makeText(NetbarDetailActivity.this,
                                    jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                            //更新支付订单
                            if (!TextUtils.isEmpty(AppData.getScan_order())) {
                                // The order number is encrypted with the user's own key and iv,
                                // not the scan-flow key, before the order update is sent.
                                JSONObject jsonObject2 = new JSONObject();
                                jsonObject2.put("sn", AppData.getScan_order());
                                updatePayOrder(AesUtils.
                                        aes_encryption_string(jsonObject2.toString(), AppData.userMessage.getUserKey(), AppData.userMessage.getUserIv()), AppData.getUserMessage().getUserid());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (verKeyModel.getCode() == 2) {
                        // Pending uses the same counter limit as ver_key: at most 20 retries after
                        // the first request.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (number < 20) {
                                    number++;
                                    request_online(verKeyModel);
                                } else {
                                    firstSendMessage(-1, 44, null, icafe);
                                    hideAlert();
                                    showToast("扫码上机超时");
                                }
                            }
                        }, 2000);
                    } else {
                        // Codes other than 1 and 2 report -1 and show the server message.
                        firstSendMessage(-1, 44, null, icafe);
                        hideAlert();
                        showToast(verKeyModel.getMsg());
                    }
                }

                @Override
                public void error(String msg) {
                    // A transport error reports -1 and hides the loading dialog, with no toast.
                    firstSendMessage(-1, 44, null, icafe);
                    hideAlert();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Direct-connect path for type-2 codes. It decrypts scanResult again and wraps the venue, the
     * bar_ip field and the user's cert in an action-1034 message, which is encrypted and sent
     * through getSnx.
     */
    public void getSN() {
        try {
            // scanResult must already hold the scanned text, which onActivityResult sets before
            // calling this method.
            String resultString = AesUtils.aes_decryption_byte(scanResult, BYTE_KEY, BYTE_IV);
            JSONObject jsonObject = new JSONObject(resultString);
            JSONObject head = new JSONObject();
            head.put("action", 1034);
            JSONObject body = new JSONObject();
            body.put("icafe", jsonObject.getString("icafe"));
            body.put("bar_ip", jsonObject.getString("bar_ip"));
            body.put("cert", AppData.userMessage.getCert());
            head.put("body", body);
            // The same BYTE_KEY pair that decrypted the QR code encrypts the outgoing message, and
            // the result passes through replaceBlank before sending.
            String getsnxString = replaceBlank(AesUtils.aes_encryption_byte(head.toString(), BYTE_KEY, BYTE_IV));
            getSnx(getsnxString);
        } catch (JSONException e) {
            // A missing icafe or bar_ip field shows the QR-format error toast, and nothing is
            // sent.
            Toast.makeText(getApplicationContext(), "二维码格式异常", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }


}
