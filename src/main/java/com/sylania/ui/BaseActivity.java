/*
 * Shared base for the app's activities: UI helpers (progress dialog, toasts, dialogs, an
 * empty-list view, activity launch), Bitmap and Base64 conversion, and one method per server
 * request. Each request method builds form parameters or a query string, often AES-encrypted with
 * one of three key/IV pairs, and passes them to HttpUtil with a numeric id and this activity as
 * listener, so the id decides how the reply is handled. onFinish handles four ids itself: it
 * checks the reply's code field, updates AppData and the saved user preferences, and then posts
 * the id to httpHandler so a subclass's dealDataInMainThread can update the screen. Replies with
 * any other id are ignored here and left to subclasses that override onFinish. The only exception
 * is getSnx, which uses its own listener and routes its reply to dealSnx.
 */
package com.sylania.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.sylania.data.AppData;
import com.sylania.data.UserMessage;
import com.sylania.ui.otheractivity.SNActivity;
import com.sylania.util.AesUtils;
import com.sylania.util.GZipUtil;
import com.sylania.util.HttpUtil;
import com.sylania.util.LogUtil;
import com.sylania.util.PerferenceUtil;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the app's screens: the AES keys, the progress dialog, toasts and dialogs, and every
 * request the screens send. Replies come back on the main thread to onFinish / onError with the
 * request id; the ids 100, 102, 105 and 118 are finished here and handed on to
 * dealDataInMainThread through httpHandler.
 */
public class BaseActivity extends AppCompatActivity implements HttpUtil.HttpListener {

    /**
     * Auth channel: real-name actions, QR text, login reply.
     */
    public byte[] BYTE_KEY = "syla_auth_key_01".getBytes(StandardCharsets.UTF_8);
    /**
     * Every key and IV string in this class is 16 ASCII characters, giving 16 bytes, which is the
     * AES block size that an IV must match.
     */
    public byte[] BYTE_IV = "syla_auth_iv__01".getBytes(StandardCharsets.UTF_8);
    /**
     * Booking / netbar channel and the ad list.
     */
    public byte[] BYTE_KEY2 = "syla_book_key_02".getBytes(StandardCharsets.UTF_8);
    /**
     * Also used by getNetBarList and getBlance, which encrypt their query with this pair before
     * sending.
     */
    public byte[] BYTE_IV2 = "syla_book_iv__02".getBytes(StandardCharsets.UTF_8);
    /**
     * Game detail.
     */
    public byte[] BYTE_KEY3 = "syla_game_key_03".getBytes(StandardCharsets.UTF_8);
    /**
     * Not read anywhere in this class; kept for subclasses.
     */
    public byte[] BYTE_IV3 = "syla_game_iv__03".getBytes(StandardCharsets.UTF_8);

    /**
     * Hands each message's what to dealDataInMainThread on the main thread.
     */
    public Handler httpHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only msg.what reaches the hook, so posts from onFinish carry just the request id,
            // for example 102 after a login.
            dealDataInMainThread(msg.what);
        }
    };

    /**
     * Built on the first showAlert and reused for the life of the activity; alertText is null
     * until then.
     */
    private AlertDialog alertDialog;
    private TextView alertText;

    @Override
    protected void onDestroy() {
        // Closing the dialog before the activity is destroyed keeps a showing dialog from
        // outliving its window.
        hideAlert();
        super.onDestroy();
    }

    /**
     * Empty hook that subclasses override; onFinish calls it through httpHandler with 100, 102,
     * 105 or 118.
     */
    public void dealDataInMainThread(int what) {
    }

    /**
     * Modal progress dialog with the given text; a second call while it shows only changes the
     * text.
     */
    public void showAlert(String msg) {
        // The first call builds the dialog even while the activity is finishing; the isFinishing
        // check below only keeps it from being shown.
        if (alertDialog == null) {
            // 20 dp in pixels; for example, a density of 3.0 gives 60 px.
            int padding = (int) (20 * getResources().getDisplayMetrics().density);
            LinearLayout layout = new LinearLayout(this);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            layout.setGravity(Gravity.CENTER_VERTICAL);
            layout.setPadding(padding, padding, padding, padding);
            layout.addView(new ProgressBar(this));
            alertText = new TextView(this);
            alertText.setPadding(padding, 0, 0, 0);
            layout.addView(alertText);
            alertDialog = new AlertDialog.Builder(this).setView(layout).create();
            alertDialog.setCanceledOnTouchOutside(false);
        }
        alertText.setText(msg);
        // A second call while the dialog is showing only updates the text, and a finishing
        // activity never gets a new show.
        if (!alertDialog.isShowing() && !isFinishing()) {
            alertDialog.show();
        }
    }

    public void hideAlert() {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }

    public void showToast(String msg) {
        // Toast.makeText needs a Looper thread, so call these from the main thread, as the
        // handlers here do.
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void showLongToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    public void showDialogX(String msg, DialogInterface.OnClickListener onClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg);
        builder.setPositiveButton("确定", onClickListener);
        builder.create().show();
    }

    /**
     * Shown by the adapter while its list is empty; a tap calls retry.
     */
    public void showEmptyView(BaseQuickAdapter<?, ?> adapter, View.OnClickListener retry) {
        // A new TextView is made on each call and replaces the adapter's earlier empty view;
        // notifyDataSetChanged makes the change show at once.
        TextView emptyView = new TextView(this);
        emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setText("暂无数据，点击重试");
        emptyView.setOnClickListener(retry);
        adapter.setEmptyView(emptyView);
        adapter.notifyDataSetChanged();
    }

    public void startActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    public void startActivity(Class<?> cls, Bundle extras) {
        Intent intent = new Intent(this, cls);
        // All entries of extras are copied into the intent, so the target reads them as ordinary
        // intent extras.
        intent.putExtras(extras);
        startActivity(intent);
    }

    public static Bitmap base64ToBitmap(String string) {
        // Base64.DEFAULT decoding accepts the line breaks that convertIconToString's output
        // contains; BitmapFactory returns null when the bytes are not a decodable image.
        byte[] bitmapArray = Base64.decode(string, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
    }

    public static String convertIconToString(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // JPEG at quality 100 drops any transparency, and the DEFAULT flag wraps the Base64 output
        // every 76 characters, which replaceBlank can strip.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
    }

    /**
     * Removes spaces, tabs and line breaks (Base64 text before it is sent).
     */
    public String replaceBlank(String str) {
        // A null input returns an empty string, never null.
        String dest = "";
        if (str != null) {
            // \s* also matches empty runs, which are replaced with nothing, and the tab and
            // line-break alternatives are already covered by \s; for example, "a b\nc" becomes
            // "abc".
            Pattern p = Pattern.compile("\\s*|\t|\r|\n");
            Matcher m = p.matcher(str);
            dest = m.replaceAll("");
        }
        return dest;
    }

    @Override
    public void onFinish(String response, int id, boolean isSuccess) {
        // Replies with other ids are dropped here, so a subclass that overrides onFinish must call
        // super to keep these four handled.
        if (id != 100 && id != 102 && id != 105 && id != 118) {
            return;
        }
        // The response text is shown as it is, together with the id.
        if (!isSuccess) {
            hideAlert();
            showToast("获取失败(type:" + id + "):" + response);
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(response);
            // A code of 1 means success, and any other value shows the server's msg; a missing
            // code or msg throws JSONException, which the catch below handles.
            if (jsonObject.getInt("code") != 1) {
                hideAlert();
                showToast(jsonObject.getString("msg"));
                return;
            }
            Gson gson = new Gson();
            switch (id) {
                case 100://验证码已发送
                    hideAlert();
                    httpHandler.sendEmptyMessage(100);
                    break;
                case 102://登录成功，保存用户信息
                    // The info field is AES cipher text under BYTE_KEY/BYTE_IV; it is decrypted,
                    // then gunzipped into the user's JSON record.
                    String result = GZipUtil.uncompressToString(AesUtils.decryption_gzip(jsonObject.getString("info"), BYTE_KEY, BYTE_IV));
                    JSONObject record = new JSONObject(result);
                    // When the reply has no phone, the number kept in AppData is stored in its
                    // place.
                    if (TextUtils.isEmpty(record.optString("phone"))) {
                        record.put("phone", AppData.getPhone());
                    }
                    // The key and IV from AppData are used only when userKey is empty, and in that
                    // case userIv is overwritten too, even if the reply had one.
                    if (TextUtils.isEmpty(record.optString("userKey"))) {
                        record.put("userKey", AppData.getKey_new());
                        record.put("userIv", AppData.getIv_new());
                    }
                    UserMessage user = gson.fromJson(record.toString(), UserMessage.class);
                    AppData.setUserMessage(user);
                    // Stored as JSON under KEY_USERDATA as well as in AppData, so both hold the
                    // same user.
                    PerferenceUtil.set(this, PerferenceUtil.KEY_USERDATA, gson.toJson(user));
                    // Only a user with auth "1" and a non-empty cert triggers the real-name query
                    // with id 10, whose reply onFinish does not handle.
                    if ("1".equals(user.getAuth()) && !TextUtils.isEmpty(user.getCert())) {
                        // action 1020 with type "0" and the user's cert, built as raw JSON text.
                        String sendData = "{\"action\":\"1020\",\"body\":{\"type\":\"0\",\"cert\":\"" + user.getCert() + "\"}}";
                        // replaceBlank removes any whitespace from the cipher text before it is
                        // sent as the info field.
                        getAPPstates(replaceBlank(AesUtils.aes_encryption_byte(sendData, BYTE_KEY, BYTE_IV)));
                    }
                    hideAlert();
                    httpHandler.sendEmptyMessage(102);
                    break;
                case 105://实名信息已更新
                    hideAlert();
                    // Copies the values held in AppData for the update request into the in-memory
                    // user, so AppData.userMessage must already be set from a login.
                    AppData.userMessage.setName(AppData.getName());
                    AppData.userMessage.setCert(AppData.getCert());
                    AppData.userMessage.setAuth(AppData.getAuth());
                    AppData.userMessage.setAuthPhoto(AppData.getAuth_photo());
                    PerferenceUtil.set(this, PerferenceUtil.KEY_USERDATA, gson.toJson(AppData.userMessage));
                    httpHandler.sendEmptyMessage(105);
                    break;
                case 118://账户已注销
                    // Unlike the other three cases, the progress dialog is not closed here; that
                    // is left to the subclass's handler.
                    httpHandler.sendEmptyMessage(118);
                    break;
            }
        } catch (Exception e) {
            // Any decrypt, gunzip, JSON or Gson failure in the cases above ends up here with the
            // id in the toast.
            e.printStackTrace();
            hideAlert();
            showToast("处理数据出错(type:" + id + "):" + e.getMessage());
        }
    }

    @Override
    public void onError(int id, Exception e) {
        LogUtil.e("请求失败(type:" + id + ")", "" + e.getMessage());
        // 133 is the usage-record request, so its failure is only logged, with no toast and with
        // any progress dialog left open.
        if (id == 133) {
            return;
        }
        hideAlert();
        showToast("网络请求失败(type:" + id + "):" + e.getMessage());
    }

    /**
     * Reply of getSnx: opens SNActivity with the sn.
     */
    private void dealSnx(String response) {
        // Reached only through getSnx's own listener, with isSuccess ignored; a failure text that
        // is not JSON throws and ends in the catch below.
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.getInt("code") == 1) {
                // The info field is decrypted with BYTE_KEY/BYTE_IV and gunzipped, and the sn
                // field of the resulting JSON is passed to SNActivity.
                String result = GZipUtil.uncompressToString(AesUtils.decryption_gzip(jsonObject.getString("info"), BYTE_KEY, BYTE_IV));
                Intent intent = new Intent(this, SNActivity.class);
                intent.putExtra("sn", new JSONObject(result).getString("sn"));
                startActivity(intent);
            } else {
                showToast(jsonObject.getString("msg"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            showToast("处理数据出错(type:137):" + e.getMessage());
        }
    }

    /**
     * Usage record: result 1 success / -1 failure, func the function code (3 new member,
     * 4 recharge, 5 equity card, 7 play password, 8 change password, 9 reset password, 44 scan).
     */
    public void sendStatisticsMessage(int result, int func, String msg, String icafe) {
        // A null msg or icafe becomes an empty string, and with no logged-in user the userid and
        // phone are sent empty.
        try {
            Map<String, String> params = new HashMap<>();
            params.put("func", "" + func);
            params.put("result", "" + result);
            params.put("msg", msg == null ? "" : msg);
            params.put("icafe", icafe == null ? "" : icafe);
            params.put("userid", AppData.userMessage == null ? "" : AppData.userMessage.getUserid());
            params.put("phone", AppData.userMessage == null ? "" : AppData.userMessage.getPhone());
            // Id 133 keeps onError quiet for this request, and onFinish ignores its reply.
            new HttpUtil("post", AppData.getBookingUrl() + "/app/log", 133, params, this).sendCommand();
        } catch (Exception e) {
            LogUtil.e("sendStatisticsMessage error", "" + e.getMessage());
        }
    }

    /**
     * Like sendStatisticsMessage, with a request id in place of the function code: the payment
     * steps of an equity-card purchase count as 5, the scan order update as 44.
     */
    public void firstSendMessage(int result, int type, String msg, String icafe) {
        // Ids not listed are sent unchanged as the function code; for example, 129 becomes 5, 136
        // becomes 44, 105 stays 105, and 133 sends nothing at all.
        int func = type;
        switch (type) {
            case 133:
                return;
            case 113:
            case 114:
            case 116:
            case 117:
            case 119:
            case 126:
            case 127:
            case 128:
            case 129:
                func = 5;
                break;
            case 136:
                func = 44;
                break;
        }
        sendStatisticsMessage(result, func, msg, icafe);
    }

    /*------------------------------ 登录 ------------------------------*/

    public void getRegisterPhoneNumber(String phone) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("phone", phone);
            Map<String, String> params = new HashMap<>();
            // The phone number is sent as cipher text under BYTE_KEY/BYTE_IV; the reply with id
            // 100 is handled in onFinish.
            params.put("info", AesUtils.aes_encryption_byte(jsonObject.toString(), BYTE_KEY, BYTE_IV));
            new HttpUtil("post", AppData.getBookingUrl() + "/user/sms", 100, params, this).sendCommand();
        } catch (Exception e) {
            Toast.makeText(this, "getRegisterPhoneNumber error:" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    public void checksms(String userid, String phone, String deviceid, String code, String key, String type, String flag) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userid", userid);
            jsonObject.put("phone", phone);
            jsonObject.put("deviceid", deviceid);
            jsonObject.put("code", code);
            jsonObject.put("key", key);
            jsonObject.put("type", type);
            jsonObject.put("flag", flag);
            Map<String, String> params = new HashMap<>();
            params.put("info", AesUtils.aes_encryption_byte(jsonObject.toString(), BYTE_KEY, BYTE_IV));
            // The reply with id 102 is decrypted and saved as the current user in onFinish.
            new HttpUtil("post", AppData.getBookingUrl() + "/user/login", 102, params, this).sendCommand();
        } catch (Exception e) {
            Toast.makeText(this, "checksms error:" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /*------------------------------ 用户（userKey 加密） ------------------------------*/

    private void sendUserInfo(String path, int id, String info, String userid) {
        // info must already be encrypted by the caller, while userid is sent as plain text next to
        // it.
        try {
            Map<String, String> params = new HashMap<>();
            params.put("info", info);
            params.put("userid", userid);
            new HttpUtil("post", AppData.getBookingUrl() + path, id, params, this).sendCommand();
        } catch (Exception e) {
            Toast.makeText(this, "request " + id + " error:" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    public void changeUserMessage(String info, String userid) {
        sendUserInfo("/user/update", 105, info, userid);
    }

    public void changeUsertime(String info, String userid) {
        sendUserInfo("/user/cancel", 118, info, userid);
    }

    public void getSign(String info) {
        // The pay methods read AppData.userMessage before sendUserInfo's try block runs, so they
        // need a logged-in user.
        sendUserInfo("/pay/sign", 113, info, AppData.userMessage.getUserid());
    }

    public void getPayDetail(String info) {
        sendUserInfo("/pay/detail", 115, info, AppData.userMessage.getUserid());
    }

    public void getSignOrder(String info) {
        sendUserInfo("/pay/sign/order", 116, info, AppData.userMessage.getUserid());
    }

    public void getPayState(String info) {
        sendUserInfo("/pay/state", 119, info, AppData.userMessage.getUserid());
    }

    public void getPayNotify(String info) {
        sendUserInfo("/pay/notify", 120, info, AppData.userMessage.getUserid());
    }

    public void getPayResult(String info) {
        sendUserInfo("/pay/result", 121, info, AppData.userMessage.getUserid());
    }

    public void sendOrderMsg(String info, String userid) {
        sendUserInfo("/pay/order/create", 134, info, userid);
    }

    public void getPayOrderList(String info, String userid) {
        sendUserInfo("/pay/order/list", 135, info, userid);
    }

    public void updatePayOrder(String info, String userid) {
        sendUserInfo("/pay/order/update", 136, info, userid);
    }

    public void getRefunOrderList(String info, String userid) {
        sendUserInfo("/pay/refund/list", 138, info, userid);
    }

    public void buyEquityCard(String info, String userid) {
        sendUserInfo("/equity/card/buy", 129, info, userid);
    }

    /*------------------------------ 银盛网关 ------------------------------*/

    /** 银盛网关的请求字段，查单时没有 notify_url */
    private static final String[] GATEWAY_KEYS = {"method", "partner_id", "timestamp", "charset",
            "sign_type", "sign", "notify_url", "version", "biz_content"};

    /**
     * Only the listed keys that data_js actually has are copied, so an absent notify_url is left
     * out and any extra keys are dropped.
     */
    private void sendGateway(String url, int id, JSONObject data_js) {
        try {
            HashMap<String, String> data = new HashMap<>();
            for (String key : GATEWAY_KEYS) {
                if (data_js.has(key)) {
                    // getString also turns a number value into its string form.
                    data.put(key, data_js.getString(key));
                }
            }
            LogUtil.e("AppLog", "网关参数:" + data.toString());
            new HttpUtil("post", url, id, data, this).sendCommand();
        } catch (Exception e) {
            Toast.makeText(this, "gateway error:" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 获取支付宝支付信息
     */
    public void getPaydata(JSONObject data_js) {
        // This and getUnionPaydata send the same request with the same id 114, so the id in the
        // reply does not show which method was used.
        sendGateway("https://openapi.ysepay.com/gateway.do", 114, data_js);
    }

    /**
     * 获取银联支付链接
     */
    public void getUnionPaydata(JSONObject data_js) {
        sendGateway("https://openapi.ysepay.com/gateway.do", 114, data_js);
    }

    /**
     * 查询支付宝订单
     */
    public void getPayResult(JSONObject data_js) {
        // Order queries go to the gateway's search host, and both query methods share id 117.
        sendGateway("https://search.ysepay.com/gateway.do", 117, data_js);
    }

    /**
     * 查询银联订单
     */
    public void getUnionPayResult(JSONObject data_js) {
        sendGateway("https://search.ysepay.com/gateway.do", 117, data_js);
    }

    /*------------------------------ 订座 / 场所（BYTE_KEY2 加密） ------------------------------*/

    private void sendBooking(String method, String path, int id, String info) {
        try {
            // info is appended to the query string without escaping, and nothing is sent in a form
            // body.
            String url = AppData.getBookingUrl() + path + "?info=" + info;
            new HttpUtil(method, url, id, null, this).sendCommand();
        } catch (Exception e) {
            Toast.makeText(this, "request " + id + " error:" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 获取订座场所列表，type "0" 全部，"1" 按名称搜索
     */
    public void getNetBarList(int page, String citycode, String cert, String name, String type) {
        // The page size is fixed at 10, and page is sent as pageindex.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("citycode", citycode);
            jsonObject.put("cert", cert);
            jsonObject.put("name", name);
            jsonObject.put("type", type);
            jsonObject.put("pagesize", 10);
            jsonObject.put("pageindex", page);
            LogUtil.i("获取场所列表参数", jsonObject.toString());
            sendBooking("get", "/reserve/netbar/list", 18, AesUtils.aes_encryption_byte(jsonObject.toString(), BYTE_KEY2, BYTE_IV2));
        } catch (JSONException e) {
            // Only JSONException is caught; on it nothing is sent and the caller is not told.
            e.printStackTrace();
        }
    }

    public void getMemberDetail(String info) {
        sendBooking("get", "/netbar/member/send", 19, info);
    }

    public void getSeatDetail(String info) {
        sendBooking("get", "/reserve/scene", 20, info);
    }

    public void getMemberDetail2(String info) {
        sendBooking("get", "/netbar/member/query", 21, info);
    }

    public void sendOrder(String info) {
        sendBooking("post", "/reserve/order/create", 22, info);
    }

    /**
     * 查询订单
     */
    public void getOneOrderDetail(String info) {
        sendBooking("get", "/reserve/order/query", 23, info);
    }

    //已知会员信息
    public void getBlance(String icafeid, String cert, String phone) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("icafe", icafeid);
            // cert is included only when it is non-empty.
            if (!TextUtils.isEmpty(cert)) {
                jsonObject.put("cert", cert);
            }
            // phone must not be null, because its length is read here; an empty phone leaves
            // session out of the query.
            if (phone.length() > 0) {
                jsonObject.put("session", phone);
            }
            LogUtil.i("获取已知会员信息参数", jsonObject.toString());
            sendBooking("get", "/reserve/member/query", 38, AesUtils.aes_encryption_byte(jsonObject.toString(), BYTE_KEY2, BYTE_IV2));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void getBlance2(String icafeid, String cert, String phone) {
        // Sends the same request with the same id 38 as getBlance.
        getBlance(icafeid, cert, phone);
    }

    public void getErrorDetail(String info) {
        sendBooking("get", "/reserve/order/error", 40, info);
    }

    public void searchNetbar(String info) {
        // Same URL as searchNetbarM; only the ids 106 and 107 tell the two replies apart.
        sendBooking("get", "/netbar/list", 106, info);
    }

    public void searchNetbarM(String info) {
        sendBooking("get", "/netbar/list", 107, info);
    }

    public void getNetBarDetail(String info) {
        sendBooking("get", "/netbar/detail", 110, info);
    }

    /*------------------------------ 权益卡 / 优惠券 ------------------------------*/

    private void sendEquity(String path, int id, Map<String, String> params) {
        try {
            // Equity requests send plain GET parameters, with no encryption here.
            new HttpUtil("get", AppData.getBookingUrl() + path, id, params, this).sendCommand();
        } catch (Exception e) {
            Toast.makeText(this, "request " + id + " error:" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    public void getActivityList(String icafe) {
        Map<String, String> params = new HashMap<>();
        params.put("icafe", icafe);
        sendEquity("/equity/activity/list", 126, params);
    }

    public void getEquityCardList(String icafe, String aid) {
        Map<String, String> params = new HashMap<>();
        params.put("icafe", icafe);
        params.put("aid", aid);
        sendEquity("/equity/card/list", 127, params);
    }

    public void getEquityVocherList(String icafe, String ecid) {
        Map<String, String> params = new HashMap<>();
        params.put("icafe", icafe);
        params.put("ecid", ecid);
        sendEquity("/equity/card/voucher", 128, params);
    }

    public void memberEquityCard(String citycode, String muid) {
        Map<String, String> params = new HashMap<>();
        params.put("citycode", citycode);
        params.put("muid", muid);
        sendEquity("/equity/member/card", 130, params);
    }

    public void getVocherList(String citycode, String muid, int state, int pageIndex, int pageSize, String salesn) {
        Map<String, String> params = new HashMap<>();
        params.put("citycode", citycode);
        params.put("muid", muid);
        params.put("state", "" + state);
        params.put("pageindex", "" + pageIndex);
        params.put("pagesize", "" + pageSize);
        params.put("salesn", salesn);
        // salesn is put into the map as it is, even when null.
        sendEquity("/equity/voucher/list", 131, params);
    }

    /*------------------------------ 实名认证 / 扫码直连（BYTE_KEY 加密） ------------------------------*/

    private void sendAction(String url, int id, String info, HttpUtil.HttpListener listener) {
        // The listener is a parameter so getSnx can send its reply somewhere other than onFinish.
        try {
            Map<String, String> params = new HashMap<>();
            params.put("info", info);
            new HttpUtil("post", url, id, params, listener).sendCommand();
        } catch (Exception e) {
            Toast.makeText(this, "request " + id + " error:" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * APP实名信息查询（action 1020）
     */
    public void getAPPstates(String info) {
        // Needs AppData.chooseCity to be set; the reply with id 10 is not handled by onFinish in
        // this class.
        sendAction("http://" + AppData.chooseCity.getApp_hostip() + "/app/auth/query", 10, info, this);
    }

    /**
     * APP实名信息保存（action 1033）
     */
    public void setAppAuth(byte[] info) {
        // NO_WRAP produces a single line of Base64 text, which is then sent through the string
        // overload.
        setAppAuth(Base64.encodeToString(info, Base64.NO_WRAP));
    }

    public void setAppAuth(String info) {
        // replaceBlank removes any line breaks a caller's Base64 string may contain before it is
        // posted.
        sendAction("http://" + AppData.chooseCity.getApp_hostip() + "/app/auth/save", 13, replaceBlank(info), this);
    }

    /**
     * 微信无磁实名信息查询（action 1020）
     */
    public void get_hb_wx_states(String info) {
        // Uses the city's wechat host, with id 201.
        sendAction("http://" + AppData.chooseCity.getWechat_hostip() + "/wechat/auth/query", 201, info, this);
    }

    /**
     * 扫码直连取上机码（action 1034），结果在 SNActivity 显示
     */
    public void getSnx(String info) {
        // The private listener sends the reply to dealSnx instead of onFinish, while errors still
        // reach this activity's onError.
        sendAction("http://" + AppData.chooseCity.getAuth_hostip() + "/auth/sn", 137, info, new HttpUtil.HttpListener() {
            @Override
            public void onFinish(String response, int id, boolean isSuccess) {
                dealSnx(response);
            }

            @Override
            public void onError(int id, Exception e) {
                // BaseActivity.this is needed because a plain onError call here would call the
                // anonymous listener's own method again.
                BaseActivity.this.onError(id, e);
            }
        });
    }

    /*------------------------------ 旧扫码上机 ------------------------------*/

    public void onLine(String info) {
        // onLine and verScanKey post to the same scanresult URL; only the ids 1010 and 1013 tell
        // their replies apart.
        sendAction(AppData.chooseCity.getSmclient() + "/qrcode/scanresult", 1010, info, this);
    }

    public void verScanKey(String info) {
        sendAction(AppData.chooseCity.getSmclient() + "/qrcode/scanresult", 1013, info, this);
    }

    /*------------------------------ 消息（messageKey 加密） ------------------------------*/

    public void getMessage(String info, String muid) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("info", info);
            params.put("muid", muid);
            // No scheme is added here, so the city's ip must already hold the full URL prefix; the
            // message requests use ids 111 and 112.
            new HttpUtil("get", AppData.chooseCity.getIp() + "/appmsg/api/message/list", 111, params, this).sendCommand();
        } catch (Exception e) {
            Toast.makeText(this, "getMessage error:" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    public void getMessageDetail(String info, String muid) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("info", info);
            params.put("muid", muid);
            new HttpUtil("get", AppData.chooseCity.getIp() + "/appmsg/api/message/detail", 112, params, this).sendCommand();
        } catch (Exception e) {
            Toast.makeText(this, "getMessageDetail error:" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /*------------------------------ 广告 / 游戏 ------------------------------*/

    public void getAdver() {
        try {
            // adverUrl is joined directly to app/adver, so it must end with a slash; a failure
            // here is only logged, with no toast.
            new HttpUtil("get", AppData.adverUrl + "app/adver", 123, null, this).sendCommand();
        } catch (Exception e) {
            LogUtil.e("getAdver error", "" + e.getMessage());
        }
    }

    public void get_game_detail(String apkUrl) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("url", apkUrl);
            // apkUrl is sent as the url parameter, and the reply comes back with id 132.
            new HttpUtil("get", AppData.adverUrl + "app/game", 132, params, this).sendCommand();
        } catch (Exception e) {
            Toast.makeText(this, "get_game_detail error:" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
