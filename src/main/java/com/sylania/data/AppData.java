/*
 * Keeps app-wide state in public static fields, so a value set by one screen can be read by any
 * other code in the same process until the process ends. Most fields have a static getter and
 * setter that only read or assign the field; some are assigned directly because they have no
 * accessors. Three helpers read through a Context instead of the fields: isHaveBinded checks four
 * stored preferences through PerferenceUtil, and getVersionCode and getVerName read the app's own
 * PackageInfo.
 */
package com.sylania.data;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.sylania.data.model.CityModel;
import com.sylania.data.model.adver.AdverModel;
import com.sylania.util.PerferenceUtil;

import java.util.List;

import org.json.JSONObject;

/**
 * 全局变量的存储 不能存储于 Bundle的数据
 */

public class AppData {

    /**
     * Null until setCert is called; its accessors sit further down with the auth fields.
     */
    public static String cert;

    /**
     * Null until setAdverModel stores one; the getter hands back the same instance, so callers
     * share it.
     */
    public static AdverModel adverModel;

    /**
     * Read and written through isIsBind and setIsBind further down, not through accessors next to
     * the field.
     */
    public static boolean isBind;

    public static AdverModel getAdverModel() {
        return adverModel;
    }

    public static void setAdverModel(AdverModel adverModel) {
        AppData.adverModel = adverModel;
    }

    /**
     * A static method may use selectHeadImage even though the field is declared after it; the
     * field starts as false.
     */
    public static boolean isSelectHeadImage() {
        return selectHeadImage;
    }

    public static void setSelectHeadImage(boolean selectHeadImage) {
        AppData.selectHeadImage = selectHeadImage;
    }

    public static boolean selectHeadImage;

    /**
     * Null until setPayUUid is called.
     */
    public static String payUUid;

    public static String getPayUUid() {
        return payUUid;
    }

    public static void setPayUUid(String payUUid) {
        AppData.payUUid = payUUid;
    }



    /**
     * An int, so it reads 0 before any set.
     */
    public static int coustomPay;

    public static int getCoustomPay() {
        return coustomPay;
    }

    public static void setCoustomPay(int coustomPay) {
        AppData.coustomPay = coustomPay;
    }

    /**
     * The setter keeps the caller's JSONObject itself, not a copy, so later edits to that object
     * show up here.
     */
    public static JSONObject biz_content;

    public static JSONObject getBiz_content() {
        return biz_content;
    }

    public static void setBiz_content(JSONObject biz_content) {
        AppData.biz_content = biz_content;
    }

    /**
     * Held by reference like biz_content; null until set.
     */
    public static JSONObject payJson;

    public static JSONObject getPayJson() {
        return payJson;
    }

    public static void setPayJson(JSONObject payJson) {
        AppData.payJson = payJson;
    }

    /**
     * Latitude and longitude are kept as Strings, not numbers, and both are null until set.
     */
    public static String latitude;
    public static String Longitude;

    public static String getLatitude() {
        return latitude;
    }

    public static void setLatitude(String latitude) {
        AppData.latitude = latitude;
    }

    public static String getLongitude() {
        return Longitude;
    }

    /**
     * The parameter differs from the field only in case, so a plain assignment reaches the static
     * field without the class prefix.
     */
    public static void setLongitude(String longitude) {
        Longitude = longitude;
    }

    /**
     * False until setPaySuccess(true); nothing in this class resets it.
     */
    public static boolean paySuccess;

    public static boolean isPaySuccess() {
        return paySuccess;
    }

    public static void setPaySuccess(boolean paySuccess) {
        AppData.paySuccess = paySuccess;
    }

    public static String auth;

    public static String getAuth() {
        return auth;
    }

    public static void setAuth(String auth) {
        AppData.auth = auth;
    }

    public static String getCert() {
        return cert;
    }

    public static void setCert(String cert) {
        AppData.cert = cert;
    }

    /**
     * Null until set, like every String field above that has no initializer.
     */
    public static String name;

    public static String getName() {
        return name;
    }

    public static void setName(String name) {
        AppData.name = name;
    }

    public static String auth_photo;

    public static String getAuth_photo() {
        return auth_photo;
    }

    public static void setAuth_photo(String auth_photo) {
        AppData.auth_photo = auth_photo;
    }

    public static String phone;

    public static String getPhone() {
        return phone;
    }

    public static void setPhone(String phone) {
        AppData.phone = phone;
    }

    /**
     * Key and iv values are only stored here; this class does no cryptography with them.
     */
    public static String key_new;

    public static String getKey_new() {
        return key_new;
    }

    public static void setKey_new(String key_new) {
        AppData.key_new = key_new;
    }

    public static String iv_new;

    public static String getIv_new() {
        return iv_new;
    }

    public static void setIv_new(String iv_new) {
        AppData.iv_new = iv_new;
    }

    /**
     * The setter for this flag is setAlready_bind, placed below the changePwd accessors.
     */
    public static boolean already_bind;

    public static boolean isAlready_bind() {
        return already_bind;
    }

    /**
     * The getter is named isIsBefore because the field name already starts with "is".
     */
    public  static boolean isBefore;

    public static boolean isIsBefore() {
        return isBefore;
    }

    public static void setIsBefore(boolean isBefore) {
        AppData.isBefore = isBefore;
    }

    public static boolean touchChangePWD;

    public static boolean isTouchChangePWD() {
        return touchChangePWD;
    }

    public static void setTouchChangePWD(boolean touchChangePWD) {
        AppData.touchChangePWD = touchChangePWD;
    }

    /**
     * A separate flag from touchChangePWD; each has its own accessors and neither updates the
     * other.
     */
    public static boolean changePwd;

    public static boolean isChangePwd() {
        return changePwd;
    }

    public static void setChangePwd(boolean changePwd) {
        AppData.changePwd = changePwd;
    }

    public static void setAlready_bind(boolean already_bind) {
        AppData.already_bind = already_bind;
    }


    /**
     * Its accessors come after the connectDevice block.
     */
    public static String qrcode;

    /**
     * Reads 0 until setNetType stores another value.
     */
    public static int netType;

    public static int getNetType() {
        return netType;
    }

    public static void setNetType(int netType) {
        AppData.netType = netType;
    }


    /**
     * False until set to true.
     */
    public static boolean liveScanReturn;
    public static boolean isLiveScanReturn() {
        return liveScanReturn;
    }

    public static void setLiveScanReturn(boolean liveScanReturn) {
        AppData.liveScanReturn = liveScanReturn;
    }


    public static int connectDevice;

    public static int getConnectDevice() {
        return connectDevice;
    }

    public static void setConnectDevice(int connectDevice) {
        AppData.connectDevice = connectDevice;
    }

    public static String getQrcode() {
        return qrcode;
    }

    public static void setQrcode(String qrcode) {
        AppData.qrcode = qrcode;
    }

    /**
     * A separate field from phone; setting one leaves the other unchanged.
     */
    public static String phonex;

    public static String getPhonex() {
        return phonex;
    }

    public static void setPhonex(String phonex) {
        AppData.phonex = phonex;
    }

    /**
     * Starts as the empty string, not null, so callers get "" before the first set; a setter can
     * still store null.
     */
    public static String netCityCode= "";

    public static String getNetCityCode() {
        return netCityCode;
    }

    public static void setNetCityCode(String netCityCode) {
        AppData.netCityCode = netCityCode;
    }

    public static String connectPlace = "";

    public static String getConnectPlace() {
        return connectPlace;
    }

    public static void setConnectPlace(String connectPlace) {
        AppData.connectPlace = connectPlace;
    }

    /**
     * Like the other fields in this group, it starts as "" and is overwritten by its setter.
     */
    public static String deviceMac = "";

    public static String getDeviceMac() {
        return deviceMac;
    }

    public static void setDeviceMac(String deviceMac) {
        AppData.deviceMac = deviceMac;
    }

    public static String imei = "";

    public static String getImei() {
        return imei;
    }

    public static void setImei(String imei) {
        AppData.imei = imei;
    }


    public static String unittype = "";

    public static String getUnittype() {
        return unittype;
    }

    public static void setUnittype(String unittype) {
        AppData.unittype = unittype;
    }

    public static String unitcode = "";
    public static String getUnitcode() {
        return unitcode;
    }

    public static void setUnitcode(String unitcode) {
        AppData.unitcode = unitcode;
    }

    /**
     * Empty until a caller sets it; no default server address is built in here.
     */
    public static String servceIP="";

    public static String getServceIP() {
        return servceIP;
    }

    public static void setServceIP(String servceIP) {
        AppData.servceIP = servceIP;
    }


    public static String switchCard="";

    public static String getSwitchCard() {
        return switchCard;
    }

    public static void setSwitchCard(String switchCard) {
        AppData.switchCard = switchCard;
    }

    public static String netIP = "";

    public static String getNetIP() {
        return netIP;
    }

    public static void setNetIP(String netIP) {
        AppData.netIP = netIP;
    }

    public static String citycode = "";
    public static String getCitycode() {
        return citycode;
    }

    public static void setCitycode(String citycode) {
        AppData.citycode = citycode;
    }


    /**
     * Holds a built-in default base address that setBookingUrl can replace for the rest of the
     * process.
     */
    public static String bookingUrl = "https://cloud.netbar.example";

    public static String getBookingUrl() {
        return bookingUrl;
    }

    public static void setBookingUrl(String bookingUrl) {
        AppData.bookingUrl = bookingUrl;
    }


    /**
     * Has a built-in default like bookingUrl, also replaceable through its setter.
     */
    public static String addressUrl= "https://cloud.netbar.example/city";

    public static String getAddressUrl() {
        return addressUrl;
    }

    public static void setAddressUrl(String addressUrl) {
        AppData.addressUrl = addressUrl;
    }


    public static boolean isIsBind() {
        return isBind;
    }

    public static void setIsBind(boolean isBind) {
        AppData.isBind = isBind;
    }

    /**
     * Kept as a String, not a Bitmap object.
     */
    public static String screenBitmap;

    public static String getScreenBitmap() {
        return screenBitmap;
    }

    public static void setScreenBitmap(String screenBitmap) {
        AppData.screenBitmap = screenBitmap;
    }

    /**
     * Unlike most accessors here, getUnionid and setUnionid are instance methods, so a caller
     * needs an AppData object, yet they read and write this one shared static field.
     */
    public static String unionid = "";

    public String getUnionid() {
        return unionid;
    }

    public void setUnionid(String unionid) {
        AppData.unionid = unionid;
    }

    /**
     * Has instance accessors like unionid, so every AppData instance sees the same value.
     */
    public static String adverUrl = "http://203.0.113.10/";

    public String getAdverUrl() {
        return adverUrl;
    }

    public void setAdverUrl(String adverUrl) {
        AppData.adverUrl = adverUrl;
    }

    public static String scan_order = "";//扫码生成的订单

    public static String getScan_order() {
        return scan_order;
    }

    public static void setScan_order(String scan_order) {
        AppData.scan_order = scan_order;
    }




    /**
     * Null until setUserMessage is called.
     */
    public static UserMessage userMessage;

    public static UserMessage getUserMessage() {
        return userMessage;
    }

    public static void setUserMessage(UserMessage userMessage) {
        AppData.userMessage = userMessage;
    }

    /**
     * Has no accessors; callers read and assign the field directly.
     */
    public static VersionResult versonData;

    public static String inAdverUrl = "http://203.0.113.10/admin/xmlManage/game/xml/3207/APP_Embedadver.xml";//获取闪屏广告的URL

    /**
     * Null until assigned; the list is shared by reference, so changes made by one caller are seen
     * by all.
     */
    public static List<CityModel> cityList;



    /**
     * Has no accessors; it is assigned directly.
     */
    public static CityModel chooseCity;

    /**
     * Returns true only when all four stored preferences (city, province, ID-number result,
     * phone-message result) are non-empty; TextUtils.isEmpty counts both null and "" as empty. The
     * || chain stops at the first empty value, so with city and province set but an empty
     * ID-number result, the phone-message key is never read and the result is false.
     */
    public static  boolean isHaveBinded(Context context){
        if (TextUtils.isEmpty(PerferenceUtil.get(context, PerferenceUtil.KEY_CURRENT_CITY))
                || TextUtils.isEmpty(PerferenceUtil.get(context, PerferenceUtil.KEY_CURRENT_PROVINCE))
                || TextUtils.isEmpty(PerferenceUtil.get(context, PerferenceUtil.KEY_AUTH_IDNUMBER_RESULT))
                || TextUtils.isEmpty(PerferenceUtil.get(context, PerferenceUtil.KEY_AUTH_PHONE_MESSAGE_RESULT))){
            return false;
        }else {
            // Only on success, each of the four values is read again and written to the error log.
            Log.e("KEY_CURRENT_CITY", PerferenceUtil.get(context, PerferenceUtil.KEY_CURRENT_CITY));
            Log.e("KEY_CURRENT_PROVINCE", PerferenceUtil.get(context, PerferenceUtil.KEY_CURRENT_PROVINCE));
            Log.e("IDNUMBER_RESULT", PerferenceUtil.get(context, PerferenceUtil.KEY_AUTH_IDNUMBER_RESULT));
            Log.e("PHONE_MESSAGE_RESULT", PerferenceUtil.get(context, PerferenceUtil.KEY_AUTH_PHONE_MESSAGE_RESULT));
            return  true;
        }
    }


    /**
     * 获取版本号
     * @return 当前应用的版本号
     */
    public static int getVersionCode(Context context) {
        // Returns 0 if the lookup below throws, so callers get 0 when the package is not found.
        int verCode = 0;
        try {
            // Flag 0 asks for basic package info only, which is enough for the version fields.
            PackageInfo packageInfo = context.getPackageManager().
                    getPackageInfo(context.getPackageName(), 0);
            verCode = packageInfo.versionCode;
            Log.e("本机版本号是",""+verCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return verCode;
    }

    /**
     * 获取版本名称
     * @return 当前应用的版本名称
     */
    public static String getVerName(Context context) {
        // Returns "" instead of null when the package lookup throws.
        String verName = "";
        try {
            PackageInfo packageInfo = context.getPackageManager().
                    getPackageInfo(context.getPackageName(), 0);
            verName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return verName;
    }



}
