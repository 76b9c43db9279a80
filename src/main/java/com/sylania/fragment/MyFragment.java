/*
 * Builds the account tab: it wires menu rows to other screens and shows the user's nickname or
 * phone, the avatar and the equity card count. It also runs a network-access request sequence.
 * Most rows open their screen only after Contant.isLoginAndAuth returns true. Server replies reach
 * onFinish tagged with a numeric type; each handled type stores values in AppData or in fields and
 * then calls the next request, going from place info to server info, then to either a switch-card
 * setting or an SMS key, and finally to the network request. The Handler runs follow-up UI work on
 * its looper, and AppData.userMessage is the user state read and written throughout.
 */
package com.sylania.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.sylania.R;
import com.sylania.data.AppData;
import com.sylania.data.UserMessage;
import com.sylania.data.model.equity.AllEquityCardModel;
import com.sylania.ui.CardQRActivity;
import com.sylania.ui.MyActivity;
import com.sylania.ui.equityactivity.MemberCardActivity;
import com.sylania.ui.equityactivity.VoucherActivity;
import com.sylania.ui.hand.HandManagerActivity;
import com.sylania.ui.messageactivity.MessageActivity;
import com.sylania.ui.messageactivity.SendMessageActivity;
import com.sylania.ui.otheractivity.AboutActivity;
import com.sylania.ui.otheractivity.CheckPhoneActivity;
import com.sylania.ui.passauthactivity.NoAuthActivity;
import com.sylania.ui.passauthactivity.PasswordActivity;
import com.sylania.ui.seatactivity.OrderHistoryActivity;
import com.sylania.util.AesUtils;
import com.sylania.util.Contant;
import com.sylania.util.GlideEngine;
import com.sylania.util.HttpUtil;
import com.sylania.util.LogUtil;
import com.sylania.util.PerferenceUtil;
import com.sylania.util.SystemUtil;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFragment extends BaseFragment {
    /**
     * Key from a type 29 reply; sendSms appends it to the SMS text and authPhoneMessage puts it at
     * the end of the validation URL.
     */
    String key = "";
    /**
     * Number taken from a type 27 reply and handed to SendMessageActivity as the SMS destination.
     */
    String telephone = "";
    /**
     * Static, so every instance shares it; counts failed validation replies and is reset to 0
     * whenever a type 29 reply brings a new key.
     */
    private static int AuthMessageTime = 0;
    ImageView backImage;
    /**
     * Hardware id, read from the "unionid" preferences under "uidx" or taken from a successful
     * type 30 reply; updateMessage places it in its URL path.
     */
    String uid = "";
    RelativeLayout get_pwd, restart_auth, one_net, my_setting, my_about, cancle_login, card_qr_layout, my_message,order_rel;
    TextView nikeNameText;
    RelativeLayout my_relativeLayout, money_card_number_rel, member_card_number_rel;
    TextView member_card_number;
    /**
     * Card groups parsed from type 130 replies; handler message 100 sums them into the displayed
     * count.
     */
    ArrayList<AllEquityCardModel> allEquityCardModels;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my, container, false);
        //我的界面，会员卡数量
        if (AppData.userMessage != null) {
            // The card count is requested only when auth is "1", using the first four characters
            // of the chosen city code, so a code such as "330100" is sent as "3301".
            if ("1".equals(AppData.userMessage.getAuth())) {
                memberEquityCard(AppData.chooseCity.getCitycode().substring(0, 4), AppData.getUserMessage().getMuid());
            }
        }
        allEquityCardModels = new ArrayList<>();
        // initView assigns the views that the listener and visibility checks below use, so it has
        // to run before them.
        initView(view);
        cancle_login = view.findViewById(R.id.my_cancle_login);
        cancle_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirm listener does the logout work; the dialog's cancel button only
                // dismisses.
                showDialog("退出登录会清除本地所有缓存数据并且退出程序，确定要继续吗?", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LogUtil.e("点击了", "确定退出");
                        // Clears every stored preference, including the saved user data, before
                        // userMessage is reloaded from that same store on the next line.
                        PerferenceUtil.clear(getActivity());
                        // Rereads the user from the cleared store so the in-memory user matches
                        // what is saved; the card count and name are then blanked by hand.
                        AppData.userMessage = new Gson().fromJson(PerferenceUtil.get(getActivity(), PerferenceUtil.KEY_USERDATA), UserMessage.class);
                        member_card_number.setText("0 张");
                        nikeNameText.setText("");
                        Contant.isLoginAndAuth(getActivity());

                    }
                });

            }
        });
        // initView set both rows GONE, so they appear only when a city is chosen and isCan_use_app
        // is true: get_pwd needs isHasBindF and one_net needs isHasWifiF.
        if (get_pwd != null && one_net != null) {
            if (AppData.chooseCity != null) {
                if (AppData.chooseCity.isCan_use_app()) {
                    LogUtil.e("城市信息", new Gson().toJson(AppData.chooseCity));
                    if (AppData.chooseCity.isHasBindF()) {
                        LogUtil.e("获取密码", "应该显示");
                        get_pwd.setVisibility(View.VISIBLE);
                    } else {
                        get_pwd.setVisibility(View.GONE);
                    }

                    if (AppData.chooseCity.isHasWifiF()) {
                        one_net.setVisibility(View.VISIBLE);
                    } else {
                        one_net.setVisibility(View.GONE);
                    }
                }
            }
        }
        // The nickname is shown when set; an empty or null nickname falls back to the phone
        // number.
        if (nikeNameText != null) {
            if (AppData.userMessage != null) {
                if (TextUtils.isEmpty(AppData.userMessage.getNickname())) {
                    nikeNameText.setText(AppData.userMessage.getPhone());
                } else {
                    nikeNameText.setText(AppData.userMessage.getNickname());
                }
            }
        }

        one_net.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the value from Contant.getWifiEway as the net IP and shows a progress
                // alert; the onFinish and onError handlers for type 25 deal with the place
                // information that starts the sequence.
                AppData.setNetIP(Contant.getWifiEway(getActivity()));
                showAlert("正在申请上网");
                //恢复网络
                getPlace(Contant.getWifiEway(getActivity()));
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Repeats the name refresh on resume so changes made to AppData.userMessage while other
        // screens were open are shown on return.
        if (nikeNameText != null) {
            LogUtil.i("51尚", "我的界面");
            if (AppData.userMessage != null) {
                if (TextUtils.isEmpty(AppData.userMessage.getNickname())) {
                    nikeNameText.setText(AppData.userMessage.getPhone());
                } else {
                    nikeNameText.setText(AppData.userMessage.getNickname());
                }
            }
        }

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // A fragment shown again by a hide/show transaction gets no onResume, so the row
        // visibility and name refresh from onCreateView are repeated each time it becomes visible.
        if (!hidden) {
            if (get_pwd != null && one_net != null) {
                if (AppData.chooseCity != null) {
                    if (AppData.chooseCity.isCan_use_app()) {
                        LogUtil.e("城市信息", new Gson().toJson(AppData.chooseCity));
                        if (AppData.chooseCity.isHasBindF()) {
                            LogUtil.e("获取密码", "应该显示");
                            get_pwd.setVisibility(View.VISIBLE);
                        } else {
                            get_pwd.setVisibility(View.GONE);
                        }

                        if (AppData.chooseCity.isHasWifiF()) {
                            one_net.setVisibility(View.VISIBLE);
                        } else {
                            one_net.setVisibility(View.GONE);
                        }
                    }
                }
            }

            if (nikeNameText != null) {
                if (AppData.userMessage != null) {
                    if (TextUtils.isEmpty(AppData.userMessage.getNickname())) {
                        nikeNameText.setText(AppData.userMessage.getPhone());
                    } else {
                        nikeNameText.setText(AppData.userMessage.getNickname());
                    }
                }
            }
        }
    }

    CircleImageView my_icon;

    /**
     * Looks up each row and attaches its click action; it does not change AppData.
     */
    public void initView(View view) {
        card_qr_layout = view.findViewById(R.id.card_qr_layout);
        card_qr_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Like the other menu rows, except About, the target screen opens only when
                // Contant.isLoginAndAuth returns true.
                if (Contant.isLoginAndAuth(getActivity())) {
                    Intent intent = new Intent(getActivity(), CardQRActivity.class);
                    startActivity(intent);
                }
            }
        });
        restart_auth = view.findViewById(R.id.restart_auth);
        restart_auth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Contant.isLoginAndAuth(getActivity())) {
                    Intent intent = new Intent(getActivity(), NoAuthActivity.class);
                    // Passes "restart" under the "message" extra for NoAuthActivity to read.
                    intent.putExtra("message", "restart");
                    startActivity(intent);
                }
            }
        });
        member_card_number = view.findViewById(R.id.member_card_number);
        money_card_number_rel = view.findViewById(R.id.money_card_number_rel);//储蓄卡
        money_card_number_rel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Contant.isLoginAndAuth(getActivity())) {
                    Intent intent = new Intent(getActivity(), VoucherActivity.class);
                    startActivity(intent);
                }
            }
        });
        member_card_number_rel = view.findViewById(R.id.member_card_number_rel);//会员卡
        member_card_number_rel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Contant.isLoginAndAuth(getActivity())) {
                    Intent intent = new Intent(getActivity(), MemberCardActivity.class);
                    startActivity(intent);
                }
            }
        });
        my_about = view.findViewById(R.id.my_about);
        my_about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AboutActivity.class);
                startActivity(intent);
            }
        });
        one_net = view.findViewById(R.id.one_net);
        // Both rows start hidden and are revealed only by the city checks in onCreateView and
        // onHiddenChanged.
        one_net.setVisibility(View.GONE);
        get_pwd = view.findViewById(R.id.get_pwd);
        get_pwd.setVisibility(View.GONE);
        get_pwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Contant.isLoginAndAuth(getActivity())) {
                    Intent intent = new Intent(getActivity(), PasswordActivity.class);
                    startActivity(intent);
                }
            }
        });
        my_setting = view.findViewById(R.id.my_setting);
        my_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Contant.isLoginAndAuth(getActivity())) {
                    Intent intent = new Intent(getActivity(), HandManagerActivity.class);
                    startActivity(intent);
                }
            }
        });

        nikeNameText = view.findViewById(R.id.nikeNameText);
        if (AppData.userMessage != null) {
            if (TextUtils.isEmpty(AppData.userMessage.getNickname())) {
                nikeNameText.setText(AppData.userMessage.getPhone());
            } else {
                nikeNameText.setText(AppData.userMessage.getNickname());
            }
        }
        my_relativeLayout = view.findViewById(R.id.my_relativeLayout);
        my_relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Contant.isLoginAndAuth(getActivity())) {
                    MyActivity.actionStart(getActivity());
                }
            }
        });

        ImageView imageView = view.findViewById(R.id.cancleBtn);
        imageView.setVisibility(View.GONE);
        backImage = view.findViewById(R.id.backImage);
        // The header image spans the window width with a height of 40 percent of it, so a 1080
        // pixel wide window gives a 432 pixel tall image.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) backImage.getLayoutParams();
        params.width = Contant.getWindowWidth(getActivity());
        params.height = params.width * 4 / 10;
        backImage.setLayoutParams(params);
        TextView textView = view.findViewById(R.id.toobar_title);
        textView.setText("我的");
        my_icon = view.findViewById(R.id.my_icon);
        // The avatar is kept as a Base64 string in the user's photo field and decoded here
        // whenever it is present.
        if (AppData.userMessage != null && !TextUtils.isEmpty(AppData.userMessage.getPhoto())) {
            my_icon.setImageBitmap(base64ToBitmap(AppData.userMessage.getPhoto()));
        }
        my_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no user loaded, tapping the avatar opens the phone check screen instead of
                // the picker.
                if (AppData.userMessage == null) {
                    startActivity(new Intent(getActivity(), CheckPhoneActivity.class));
                    return;
                }
                // Asks before opening the gallery; only the Allow button starts the picker, and
                // Deny just closes the dialog.
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                alertDialog.setMessage("设置头像功能需要读取您的文件和相册，请问您是否允许App向您请求文件和相册权限？");
                alertDialog.setPositiveButton("允许", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Configures a single-image pick with a circular, non-rotating crop whose
                        // output is 400 by 400.
                        PictureSelector.create(getActivity())
                                .openGallery(PictureMimeType.ofImage())
                                .selectionMode(PictureConfig.SINGLE)
                                .imageEngine(GlideEngine.createGlideEngine())
                                .isEnableCrop(true)
                                .circleDimmedLayer(true)
                                .showCropFrame(false)//是否显示裁剪矩形边框 圆形裁剪时建议设为false
                                .showCropGrid(false)   //是否显示裁剪网格
                                .rotateEnabled(false)

                                .scaleEnabled(true)
                                .isDragFrame(true)//是否可拖动裁剪框(固定)
                                .cutOutQuality(100)//裁剪输出质量
                                .cropImageWideHigh(400, 400)//裁剪宽高比，设置如果大于图片本身宽高则无效
                                .minimumCompressSize(50)     //压缩图的大小
                                .setCircleDimmedBorderColor(Color.parseColor("#00BBFF"))//设置圆形裁剪边框色值
                                .setCircleStrokeWidth(3)
                                .forResult(new OnResultCallbackListener<LocalMedia>() {
                                    @Override
                                    public void onResult(List<LocalMedia> result) {
                                        // Single selection mode means the result holds one item,
                                        // so only index 0 is read.
                                        LocalMedia localMedia = result.get(0);
                                        // A cropped image is uploaded; an uncropped one is only
                                        // drawn into the avatar view with Glide and never sent.
                                        if (localMedia.isCut()) {
                                            JSONObject jsonObject = new JSONObject();
                                            try {

                                                jsonObject.put("phone", AppData.userMessage.getPhone());
                                                // Decodes the cropped file and re-encodes it as
                                                // Base64 JPEG text for the request body.
                                                jsonObject.put("photo", convertIconToString(BitmapFactory.decodeFile(localMedia.getCutPath())));
                                                // Logs the Base64 text length divided by 1024, an
                                                // approximate size in kilobytes.
                                                Log.e("头像大小", "" + jsonObject.getString("photo").length() / 1024);
                                                // Kept here so the type 105 reply can copy it into
                                                // the user only after the server accepts it.
                                                head_photo = jsonObject.getString("photo");//头像字符
                                                showAlert("正在更新信息");
                                                // The JSON body with phone and photo is
                                                // AES-encrypted with the user's own key and IV and
                                                // sent along with the user id.
                                                changeUserMessage(AesUtils.aes_encryption_string(jsonObject.toString(), AppData.userMessage.getUserKey(), AppData.userMessage.getUserIv()), AppData.userMessage.getUserid());
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                        } else {
                                            // 原图
                                            Glide.with(getActivity()).load(localMedia.getPath()).into(my_icon);
                                        }
                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                });

                    }
                });
                alertDialog.setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                alertDialog.create().show();

            }
        });
        order_rel=view.findViewById(R.id.order_rel);
        order_rel.setOnClickListener((new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Contant.isLoginAndAuth(getActivity())) {
                    Intent intent = new Intent(getActivity(), OrderHistoryActivity.class);
                    startActivity(intent);
                }
            }
        }));
        my_message = view.findViewById(R.id.my_message);
        my_message.setOnClickListener((new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Contant.isLoginAndAuth(getActivity())) {
                    Intent intent = new Intent(getActivity(), MessageActivity.class);
                    startActivity(intent);
                }

            }
        }));
    }

    /**
     * Pending avatar text, set before the upload and read by the type 105 success branch.
     */
    String head_photo;

    /**
     * Dispatches every reply by type. The raw result is parsed as JSON before the switch, so a
     * reply that is not JSON for any type ends in the catch-all error toast; unknown types are
     * ignored.
     */
    @Override
    public void onFinish(String result, int type, boolean isSuccess) {
        if (isSuccess) {
            try {
                Gson gson = new Gson();
                JSONObject object = new JSONObject(result);
                switch (type) {
                    case 25:
                        //返回场所信息
                        Log.e("获取场所信息结果", result);
                        hideAlert();

                        try {
                            // All five place fields must be present; a missing one throws, which
                            // is caught here and shown as a device-not-connected toast instead of
                            // the generic error.
                            AppData.setNetCityCode(object.getString("citycode"));
                            AppData.setConnectPlace(object.getString("unitname"));
                            AppData.setDeviceMac(object.getString("mac"));
                            AppData.setUnitcode(object.getString("unitcode"));
                            AppData.setUnittype(object.getString("unittype"));
                            showAlert("获取服务器信息");
                            getServceDetail();
                        } catch (JSONException e) {
                            Toast.makeText(getActivity(), "未连接到指定设备", Toast.LENGTH_SHORT).show();
                            hideAlert();
                            e.printStackTrace();
                        }
                        break;
                    case 26:
                        hideAlert();
                        JSONObject jsonObject = new JSONObject(result);
                        // A result of "1" means network access was granted; any other value shows
                        // the server's msg text.
                        if (jsonObject.getString("result").equals("1")) {
                            showDialogX("申请上网成功", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                        } else {
                            showDialogX(jsonObject.getString("msg"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                        }
                        break;
                    case 27:
                        hideAlert();
                        //返回服务器信息
                        Log.e("获取服务器信息", result);
                        // Continues only when the reply has serviceip; without it the step ends
                        // silently after the alert is hidden.
                        if (object.has("serviceip") && object.getString("serviceip") != null) {
                            AppData.setServceIP(object.getString("serviceip"));
                            telephone = object.getString("telephone");
                            if (Contant.isRegisterred(getActivity())) {
                                Log.e("已经", "注册过");
                            } else {
                                Log.e("没有", "注册过");
                            }
                            // A stored "uidx" means this device was validated before, so it skips
                            // the SMS key and goes straight to the switch-card request; otherwise
                            // it asks for a key.
                            String uidx = getActivity().getSharedPreferences("unionid", Context.MODE_PRIVATE).getString("uidx", "");
                            if (uidx.length() != 0) {
                                //不是第一次检验
                                uid = uidx;
                                Log.e("硬件信息更新过", uid);
                                showAlert("获取刷卡信息");
                                getSwitchCard();
                            } else {
                                showAlert("获取验证key");
                                getKEY();


                            }

                        }
                        break;
                    case 28:
                        hideAlert();
                        // Stores the switch-card flag as text, then requests network access.
                        AppData.setSwitchCard("" + object.getInt("switchcard"));
                        //开始申请上网
                        showAlert("申请上网");
                        getNet();

                        break;
                    case 29:
                        hideAlert();
                        // Saves the new key, restarts the failed-validation count, and posts
                        // message 1 so the handler opens the SMS screen.
                        key = object.getString("key");
                        AuthMessageTime = 0;
                        handler.sendEmptyMessage(1);
                        break;
                    case 30:
                        Log.e("获取短信验证结果", result);
                        int code = object.getInt("result");
                        // On success the uid and phone are saved with commit, which writes
                        // synchronously, so the stored "uidx" exists before updateMessage sends
                        // the hardware details.
                        if (code == 1) {
                            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("unionid", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putString("uidx", "" + object.getString("uid"));
                            editor.putString("phone", "" + object.getString("phone"));
                            uid = "" + object.getString("uid");
                            editor.commit();
                            updateMessage();
                        } else {
                            // Each failed reply schedules another poll 2000 ms later; since the
                            // count starts at 0, replies 1 to 19 retry and the 20th failed reply
                            // stops polling with a timeout toast, about 38 seconds of retries.
                            if (++AuthMessageTime < 20) {
                                handler.sendEmptyMessageDelayed(2, 2000);
                            } else {
                                hideAlert();
                                Toast.makeText(getActivity(), "验证超时", Toast.LENGTH_SHORT).show();
                            }
                        }
                        break;
                    case 31:
                        //开始刷卡
                        getSwitchCard();
                        break;
                    case 105:
                        hideAlert();
                        LogUtil.e("修改头像返回结果", result);
                        // A code of 1 commits the pending photo to the user, redraws the avatar
                        // through handler message 1511, and saves the user as JSON so the new
                        // photo persists.
                        if (object.getInt("code") == 1) {
                            AppData.userMessage.setPhoto(head_photo);
                            handler.sendEmptyMessage(1511);
                            PerferenceUtil.set(getActivity(), PerferenceUtil.KEY_USERDATA, gson.toJson(AppData.userMessage));
                            LogUtil.e("更新头像信息", object.toString());
                        } else {
                            showToast(object.getString("msg"));
                        }
                        break;
                    case 130:
                        //获取卡券
                        LogUtil.i("51尚", "权益卡返回结果" + result);
                        // Each element of data becomes one card group appended to the list;
                        // message 100 then recomputes the total on the handler thread.
                        if (object.getInt("code") == 1) {
                            JSONArray jsonArray = object.getJSONArray("data");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                AllEquityCardModel equityCardModel = gson.fromJson(jsonArray.getJSONObject(i).toString(), AllEquityCardModel.class);
                                allEquityCardModels.add(equityCardModel);
                            }
                            handler.sendEmptyMessage(100);
                        } else {
                            showToast(object.getString("msg"));
                        }
                        break;
                }

            } catch (JSONException e) {
                e.printStackTrace();
                hideAlert();
                Toast.makeText(getActivity(), "处理数据出错(type:" + type + "):" + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        } else {
            // A failed request hides any progress alert and toasts the type and raw result,
            // whatever the type.
            hideAlert();
            Toast.makeText(getActivity(), "获取失败(type:" + type + "):" + result, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Created with the no-argument constructor, so it uses the looper of the thread that builds
     * the fragment; message codes are 100 for the card total, 1 for the SMS screen, 2 for a
     * validation poll and 1511 for the avatar.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 100:
                    int size = 0;
                    for (AllEquityCardModel allEquityCardModel : allEquityCardModels) {
                        // A group whose size is 0 counts its cards list instead, so groups with
                        // size 3 and with size 0 plus two cards give "5张".
                        size += allEquityCardModel.getSize() == 0 ? allEquityCardModel.getCards().size() : allEquityCardModel.getSize();
                    }
                    LogUtil.i("51尚", "权益卡有" + size + "张");
                    member_card_number.setText(size + "张");
                    break;
                case 1:
                    sendSms();
                    break;
                case 2:
                    //短信验证
                    authPhoneMessage();
                    break;
                case 1511:
                    // Redraws from the photo that type 105 just stored in the user.
                    my_icon.setImageBitmap(base64ToBitmap(AppData.userMessage.getPhoto()));
                    break;
            }
        }
    };

    @Override
    public void onError(int type, Exception error) {
        // Every error hides the progress alert; only type 25 also shows a dialog.
        hideAlert();
        switch (type) {
            case 25:
                showDialogX("未连接到指定设备", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                break;
        }
    }

    public void sendSms() {
        // Builds the SMS text as "6" followed by the net city code and the key, so a code "330100"
        // and key "ab12" give "6330100ab12".
        String message = "6" + AppData.getNetCityCode() + key;
        Intent intent = new Intent(getActivity(), SendMessageActivity.class);
        intent.putExtra("message", message);
        intent.putExtra("number", telephone);
        intent.putExtra("key", key);
        startActivity(intent);
    }

    @Override
    public void dealDataInMainThread(int type) {
        super.dealDataInMainThread(type);
    }

    /**
     * Compresses the bitmap as JPEG at quality 100 and returns it as Base64 text; Base64.DEFAULT
     * breaks the output into lines.
     */
    public static String convertIconToString(Bitmap bitmap)
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

        byte[] appicon = baos.toByteArray();// 转为byte数组
        return Base64.encodeToString(appicon, Base64.DEFAULT);

    }

    /***
     * 转化将String字符串转换为Bitmap类型
     */
    public static Bitmap base64ToBitmap(String string) {
        // Decodes Base64 text back to image bytes; BitmapFactory returns null when the bytes are
        // not a decodable image.
        byte[] bitmapArray = Base64.decode(string, Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0,
                bitmapArray.length);
        return bitmap;

    }

    public void authPhoneMessage() {
        try {
            // Polls the server for whether the key has been validated; the reply is handled as
            // type 30.
            String url = "http://" + AppData.getServceIP() + "/" + "appauth/api/v2/validkey/" + key;
            new HttpUtil("get", url, 30, null, this).sendCommand();
        } catch (Exception e) {
            Toast.makeText(getActivity(), "authPhoneMessage error:" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    public void updateMessage() {
        try {
            // Sends the uid with the device MAC, model, app version, unit type and fixed device
            // type 3 and login type 1; the reply is handled as type 31.
            String url = "http://" + AppData.getServceIP() + "/" + "appauth/api/v2/hardware/" + uid + "?mac=" + SystemUtil.getNewMac() + "&imsi=imsi&imei=imei&iccid=iccid&producer=" + SystemUtil.getSystemModel() + "&version=" + AppData.getVerName(getActivity()) + "&devicetype=3&logintype=1&unittype=" + AppData.getUnittype();
            Log.e("更新硬件信息url", url);
            new HttpUtil("get", url, 31, null, this).sendCommand();
        } catch (Exception e) {
            Toast.makeText(getActivity(), "getPlace error:" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows a confirm dialog in which only the confirm button runs the given listener; cancel just
     * dismisses.
     */
    private void showDialog(String s, DialogInterface.OnClickListener onClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(s);
        builder.setPositiveButton("确定", onClickListener);
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.create().show();
    }
}
