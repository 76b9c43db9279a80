/*
 * Runs once per process as the Application subclass. A static block sets the SmartRefreshLayout
 * default header and footer. onCreate installs MultiDex, loads saved city, user and advert data
 * into AppData, and registers lifecycle callbacks. Those callbacks count started activities to
 * detect leaving for the background and coming back. A return from the background can launch
 * YZHandActivity. A static name-to-Activity map lets other code register activities and later
 * finish all of them together.
 */
package com.sylania.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.google.gson.Gson;
import com.sylania.R;
import com.sylania.data.AppData;
import com.sylania.data.UserMessage;
import com.sylania.data.model.CityModel;
import com.sylania.data.model.adver.AdverModel;
import com.sylania.ui.hand.YZHandActivity;
import com.sylania.util.LogUtil;
import com.sylania.util.PerferenceUtil;
import com.scwang.smartrefresh.header.WaveSwipeHeader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.footer.BallPulseFooter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 全局生命周期管理类
 */
public class MyApplication extends Application {

    /**
     * 获取程序从后台进入到前台的状态值
     */
    int appCount = 0;
    /**
     * Set by leaveApp when the started count falls to zero, and cleared by back2App on the next
     * start.
     */
    boolean isRunInBackground;
    static {
        //设置智能刷新的头部控制
        SmartRefreshLayout.setDefaultRefreshHeaderCreator(new DefaultRefreshHeaderCreator() {
            @Override
            public RefreshHeader createRefreshHeader(Context context, RefreshLayout layout) {
                // Runs for each layout that takes the default header, setting its primary colors
                // before the header is created.
                layout.setPrimaryColorsId(R.color.colorPrimary,R.color.color_white);
                //这里可以指定不同的头部样式，例如饿了么，微信朋友圈等样式
                return new WaveSwipeHeader(context);
            }
        });

        //设置智能刷新 底部控制
        SmartRefreshLayout.setDefaultRefreshFooterCreator(new DefaultRefreshFooterCreator() {
            @Override
            public RefreshFooter createRefreshFooter(Context context, RefreshLayout layout) {
                //这里可以指定不同的底部样式，例如水滴，经典样式等
                BallPulseFooter foot =  new BallPulseFooter(context).setSpinnerStyle(SpinnerStyle.Scale);
                layout.setEnableLoadMoreWhenContentNotFull(false);//防止数据不足首页时出现加载更多。
                return foot;
            }
        });
    }

    //用于存储app中的Activity
    private static Map<String,Activity> destroyMap = new HashMap<>();

    @Override
    public void onCreate() {
        super.onCreate();
        // Installed first, so that classes in secondary dex files can load before setDefaultValue
        // uses them.
        MultiDex.install(this);

        //获取用户初始化存储数据
        setDefaultValue();

        // The counting relies on each onActivityStarted being matched by an onActivityStopped.
        initBackgroundCallBack();

    }

    private void initBackgroundCallBack(){
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
                // When moving between activities, the next activity starts before the previous one
                // stops, so the count stays above zero and no background transition is seen.
                appCount++;
                if(isRunInBackground){
                    back2App(activity);
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Reaching zero means no activity is visible, for example after pressing Home.
                appCount--;
                if (appCount == 0){
                    leaveApp(activity);
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

    /**
     * 切到前台
     *
     * @param activity
     */
    private void back2App(Activity activity) {
        // The flag is cleared before the check, so one return triggers the hand screen at most
        // once.
        isRunInBackground = false;
        Log.e("应用程序从后台", "进入到了前台");

        // The hand screen opens only when the stored KEY_HAS_HAND value is "1" and
        // AppData.isBefore is false.
        if(PerferenceUtil.get(getApplicationContext(),PerferenceUtil.KEY_HAS_HAND).equals("1")){
            //手启动
            if(!AppData.isBefore){
                YZHandActivity.actionStart(getApplicationContext());
            }
        }

    }

    /**
     * 离开到后台
     *
     * @param activity
     */
    private void leaveApp(Activity activity) {

        // While AppData.selectHeadImage is true, leaving does not set the flag, so coming back
        // does not open the hand screen.
        if(!AppData.selectHeadImage){
            isRunInBackground = true;
            Log.e("应用程序从前台", "进入到了后台");
        }
    }

    private void setDefaultValue(){

        LogUtil.e("开始初始化数据","成功");

        Gson gson = new Gson();

        try {
            // Gson turns each stored JSON string into the static AppData models. A failure in any
            // of the three skips every later step through the catch.
            AppData.chooseCity = gson.fromJson(PerferenceUtil.get(this, PerferenceUtil.KEY_CURRENT_CITY),CityModel.class);
            AppData.userMessage = gson.fromJson(PerferenceUtil.get(this,PerferenceUtil.KEY_USERDATA),UserMessage.class);
            AppData.adverModel = gson.fromJson(PerferenceUtil.get(this,PerferenceUtil.KEY_ADVERDATA),AdverModel.class);

            if(AppData.userMessage==null){
                LogUtil.e("用户登录状态","未登录");
            }else{
                LogUtil.e("用户登录状态","已登录");
            }

            if(AppData.chooseCity==null){
                LogUtil.e("记录的城市","是空的");
            }else{
                // The booking URL is derived from the saved city only when a city was restored.
                AppData.setBookingUrl(AppData.chooseCity.getMainfun());
            }

            Log.e("当前时间戳为：",""+getCurTimeLong());

             //客户端唯一标识码的获取
            SharedPreferences.Editor editor = getSharedPreferences("unionid",MODE_PRIVATE).edit();
            SharedPreferences prefs = getSharedPreferences("unionid",MODE_PRIVATE);
            String key = prefs.getString("key","");
            String phone = prefs.getString("phone","");
            AppData.setPhonex(phone);
            // On the first launch the key is empty, so the current epoch milliseconds are stored
            // and used. Later launches reuse that stored value, so unionid stays the time of the
            // first launch.
            if(key.length()==0){
                String now = ""+getCurTimeLong();
                editor.putString("key",now);
                AppData.unionid = now;
            }else{
                AppData.unionid = key;
            }
            Log.e("程序第一次启动时间：",AppData.unionid);
            // commit writes synchronously. Only the first launch has a pending change to write.
            editor.commit();

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("TAG", "初始化数据失败"+e.getMessage() );
        }
    }

    /**
     * Epoch milliseconds. They serve both for logging and as the first-launch identifier.
     */
    public long getCurTimeLong() {

        return  System.currentTimeMillis();
    }

    //将时间转化为时间戳
    public static String dateToStamp(String s) throws ParseException {
        String res;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = simpleDateFormat.parse(s);
        long ts = date.getTime();
        res = String.valueOf(ts);
        return res;
    }


    //添加需要销毁的Activity
    public static void addDestroyActivity(Activity activity, String activityName){
        // A second put with the same name replaces the earlier activity.
        destroyMap.put(activityName,activity);
    }

    //清空需要销毁的Activity
    public static void destroyActivity(String activityName){
        // Finishes every activity in the map. activityName is not read, and the entries stay in
        // the map afterwards.
        Set<String> keySet = destroyMap.keySet();
        for(String key:keySet){
            destroyMap.get(key).finish();
        }
    }
}
