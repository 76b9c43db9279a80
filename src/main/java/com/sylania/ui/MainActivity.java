/*
 * Builds the home screen in onCreate and then reacts to taps and to the two network replies. The
 * city picker, the function grid and onFinish share AppData.cityList and AppData.chooseCity: the
 * grid opens nothing until a city is chosen, and the picker fetches the list again when it is
 * empty. Replies are told apart by the CITY_LIST and VERSION ids. showCitiesWhenLoaded decides
 * whether a city-list reply or failure is shown to the user or only stored or logged. Location and
 * ads are read once at creation, and the location is left in AppData for other screens.
 */
package com.sylania.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.sylania.R;
import com.sylania.adapter.main.MainAdapter;
import com.sylania.data.AppData;
import com.sylania.data.VersionResult;
import com.sylania.data.model.CityModel;
import com.sylania.data.model.adver.AdverModel;
import com.sylania.data.model.adver.AdverModel2;
import com.sylania.data.model.main.MainModel;
import com.sylania.fragment.MyFragment;
import com.sylania.fragment.NetbarFragment;
import com.sylania.ui.hand.YZHandActivity2;
import com.sylania.ui.passauthactivity.PassWordManagerActivity;
import com.sylania.ui.seatactivity.ReservationActivity;
import com.sylania.util.Contant;
import com.sylania.util.HttpUtil;
import com.sylania.util.LogUtil;
import com.sylania.util.PerferenceUtil;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The main screen, reached from the splash. Three tabs: 首页 (this screen's own layout: the city
 * switch, the ad carousel, the game entry and the function grid), 场所 (NetbarFragment) and 我的
 * (MyFragment); the two fragments share one container and are switched with hide/show. It also
 * reads the location for the netbar list and fetches the city list and the newest version.
 */
public class MainActivity extends BaseActivity {

    /**
     * The running main screen; MyActivity finishes it after the account is removed.
     */
    public static Activity instanse;

    /**
     * Request ids given to HttpUtil; onFinish and onError use them to tell the city-list reply
     * from the version reply and to skip all other ids.
     */
    private static final int CITY_LIST = 124;
    private static final int VERSION = 125;

    /**
     * selectTab swaps homeView and containerView so that only one of the two is visible at a time.
     */
    View homeView;
    View containerView;
    TextView cityText;
    CommonTabLayout tabLayout;
    /** Index 1 場所, 2 我的; created when their tab is first chosen. */
    Fragment[] fragments = new Fragment[3];
    /** Set while the city list is fetched for the picker. */
    boolean showCitiesWhenLoaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Set on every creation, so it points at the newest instance.
        instanse = this;
        homeView = findViewById(R.id.main_home);
        containerView = findViewById(R.id.main_container);
        cityText = findViewById(R.id.main_city);
        // Same label format as in selectTab and chooseCity: the city name followed by a down
        // arrow.
        cityText.setText(Contant.selectCityName(this) + " ▾");
        cityText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCityList();
            }
        });
        initTabs();
        initAdver();
        initFuncation();
        requestLocation();
        // The city list is fetched up front so the picker can usually open at once; this first
        // reply is stored silently because showCitiesWhenLoaded is still false.
        new HttpUtil("get", AppData.addressUrl, CITY_LIST, null, this).sendCommand();
        // The version reply is only stored in AppData.versonData, and its failures are only logged
        // in onError.
        new HttpUtil("get", AppData.adverUrl + "app/version", VERSION, null, this).sendCommand();
    }

    private void initTabs() {
        tabLayout = findViewById(R.id.main_tab);
        ArrayList<CustomTabEntity> tabEntityList = new ArrayList<>();
        String[] tabs = {"首页", "场所", "我的"};
        for (int i = 0; i < tabs.length; i++) {
            // Copied into a final local so each anonymous tab entry returns its own title.
            final String title = tabs[i];
            tabEntityList.add(new CustomTabEntity() {
                @Override
                public String getTabTitle() {
                    return title;
                }

                @Override
                public int getTabSelectedIcon() {
                    return 0;
                }

                @Override
                public int getTabUnselectedIcon() {
                    return 0;
                }
            });
        }
        tabLayout.setTabData(tabEntityList);
        // This runs before the listener is attached, so selectTab is not called for it and the
        // layout's own visibility stands until the user picks a tab.
        tabLayout.setCurrentTab(0);
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                selectTab(position);
            }

            @Override
            public void onTabReselect(int position) {
            }
        });
    }

    /**
     * Tab 0 shows the home layout; tabs 1 and 2 show their fragment and hide the other one, so a
     * fragment shown again reloads in onHiddenChanged.
     */
    void selectTab(int position) {
        // For example, position 2 makes homeView GONE and containerView VISIBLE; position 0 does
        // the reverse.
        homeView.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        containerView.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        if (position == 0) {
            // The label is read again each time home is shown, so a city chosen while another tab
            // was open appears here.
            cityText.setText(Contant.selectCityName(this) + " ▾");
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The loop starts at 1 because slot 0 has no fragment. Each created fragment other than
        // the target that is still shown is hidden. For example, going from tab 1 to tab 2 hides
        // the NetbarFragment, so only one fragment is visible in the shared container.
        for (int i = 1; i < fragments.length; i++) {
            if (fragments[i] != null && i != position && !fragments[i].isHidden()) {
                transaction.hide(fragments[i]);
            }
        }
        if (position > 0) {
            // The first visit creates and adds the fragment; later visits show the same instance,
            // so each fragment is created at most once.
            if (fragments[position] == null) {
                // Any position other than 1 that reaches this line is 2, since the tab layout has
                // three tabs.
                fragments[position] = position == 1 ? new NetbarFragment() : new MyFragment();
                transaction.add(R.id.main_container, fragments[position]);
            } else {
                transaction.show(fragments[position]);
            }
        }
        // One commit applies the hides and the add or show together; for position 0 it carries
        // only hides.
        transaction.commit();
    }

    /**
     * The carousel (type-2 ads) and the game entry (type-1 ad) of the ads fetched at the splash.
     */
    private void initAdver() {
        AdverModel adverModel = AppData.adverModel;
        // When no ads were fetched, the banner and the game text keep the visibility the layout
        // gives them.
        if (adverModel == null) {
            return;
        }
        // Final so the click listener can index it by banner position.
        final List<AdverModel2> pictures = adverModel.getAdverModel2List();
        // The carousel appears only when open_adver2 is exactly "1" and there is at least one
        // picture.
        if ("1".equals(adverModel.getOpen_adver2()) && pictures != null && !pictures.isEmpty()) {
            List<String> images = new ArrayList<>();
            List<String> titles = new ArrayList<>();
            // Images and titles are built in the pictures' order, so banner position i in the
            // click listener maps to pictures.get(i).
            for (AdverModel2 picture : pictures) {
                images.add(picture.getImage());
                titles.add(picture.getName());
            }
            Banner banner = findViewById(R.id.main_banner);
            banner.setVisibility(View.VISIBLE);
            banner.setBannerStyle(4)
                    .setImageLoader(new ImageLoader() {
                        @Override
                        public void displayImage(Context context, Object path, ImageView imageView) {
                            // Glide loads each image URL string from images into the banner's
                            // view.
                            Glide.with(context).load(path).into(imageView);
                        }
                    })
                    .setImages(images)
                    .setBannerTitles(titles)
                    .setDelayTime(3000)
                    .setOnBannerListener(new OnBannerListener() {
                        @Override
                        public void OnBannerClick(int position) {
                            openGame(pictures.get(position).getUrl(), pictures.get(position).getName());
                        }
                    })
                    .start();
        }
        // The game entry needs open_adver1 set to "1" and a type-1 model.
        if ("1".equals(adverModel.getOpen_adver1()) && adverModel.getAdverModel1() != null) {
            final TextView gameText = findViewById(R.id.main_game);
            gameText.setVisibility(View.VISIBLE);
            gameText.setText(adverModel.getAdverModel1().getTitle());
            gameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The URL is read from AppData.adverModel at click time; the name comes from
                    // the label, which holds the ad's title.
                    openGame(AppData.adverModel.getAdverModel1().getUrl(), gameText.getText().toString());
                }
            });
        }
    }

    private void openGame(String url, String name) {
        // An ad without a URL is ignored and no screen is opened.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(this, GameDetailActivity.class);
        intent.putExtra("gameUrl", url);
        intent.putExtra("gameName", name);
        startActivity(intent);
    }

    /**
     * The function grid: 0 seat booking, 1 recharge, 2 member netbars, 3 PC password, 4 orders.
     * Names and images stay in the same order as the switch in onItemClick.
     */
    private void initFuncation() {
        // names and images are parallel arrays. Index i becomes grid position i, which the switch
        // in onItemClick relies on, so both arrays must be changed together.
        String[] names = {"在线订座", "网费充值", "会员场所", "密码管理", "订单查询"};
        String[] images = {"netbar_detail_8", "netbar_detail_5", "netbar_detail_6", "netbar_detail_1", "netbar_detail_10"};
        List<MainModel> mainModelList = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            MainModel mainModel = new MainModel();
            mainModel.setFuncation_name(names[i]);
            mainModel.setFuncation_image(images[i]);
            mainModel.setHasFuncation(true);
            mainModelList.add(mainModel);
        }
        GridView gridView = findViewById(R.id.main_gridView);
        gridView.setAdapter(new MainAdapter(this, R.layout.main_funcation, mainModelList));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                // The city check comes before login. Without a city the user gets a toast and the
                // picker, which may first fetch the list.
                if (AppData.chooseCity == null) {
                    showToast("请先选择城市");
                    showCityList();
                    return;
                }
                // Stops here whenever isLoginAndAuth returns false.
                if (!Contant.isLoginAndAuth(MainActivity.this)) {
                    return;
                }
                Intent intent;
                switch (i) {
                    case 0://在线订座
                        // When the KEY_HAS_HAND preference is "1", booking goes through
                        // YZHandActivity2 first with the change-password flag cleared; otherwise
                        // it opens ReservationActivity directly.
                        if (PerferenceUtil.get(MainActivity.this, PerferenceUtil.KEY_HAS_HAND).equals("1")) {
                            AppData.setChangePwd(false);
                            YZHandActivity2.actionStart(MainActivity.this);
                        } else {
                            ReservationActivity.actionStart(MainActivity.this);
                        }
                        break;
                    case 1://网费充值，在充值页选择场所
                        intent = new Intent(MainActivity.this, RechargeActivity.class);
                        // RechargeActivity reads these two extras; the netbar is picked on that
                        // screen.
                        intent.putExtra("tradetype", "1");
                        intent.putExtra("type", "2");
                        startActivity(intent);
                        break;
                    case 2://会员场所
                        intent = new Intent(MainActivity.this, MemberNetBarActivity.class);
                        // MemberNetBarActivity reads from "1".
                        intent.putExtra("from", "1");
                        startActivity(intent);
                        break;
                    case 3://密码管理
                        PassWordManagerActivity.actionStart(MainActivity.this);
                        break;
                    case 4://订单查询
                        startActivity(SearchActivity.class);
                        break;
                }
            }
        });
    }

    private void showCityList() {
        // With no list, the flag is set, a waiting alert is shown and the list is fetched again.
        // onFinish then hides the alert and either calls this method again or shows a toast.
        if (AppData.cityList == null || AppData.cityList.isEmpty()) {
            showCitiesWhenLoaded = true;
            showAlert("正在获取城市列表");
            new HttpUtil("get", AppData.addressUrl, CITY_LIST, null, this).sendCommand();
            return;
        }
        // Names are kept in list order, so the dialog's which index maps back to the same
        // CityModel.
        String[] names = new String[AppData.cityList.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = AppData.cityList.get(i).getCityname();
        }
        new AlertDialog.Builder(this)
                .setTitle("选择城市")
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // cityList is read at tap time.
                        chooseCity(AppData.cityList.get(which));
                    }
                })
                .show();
    }

    /**
     * The chosen city is kept for the next start (MyApplication restores it) and its host serves
     * the booking requests.
     */
    void chooseCity(CityModel city) {
        // The in-memory choice is what the grid checks; the Gson JSON under KEY_CURRENT_CITY keeps
        // it across restarts.
        AppData.chooseCity = city;
        PerferenceUtil.set(this, PerferenceUtil.KEY_CURRENT_CITY, new Gson().toJson(city));
        // The city's mainfun becomes the booking URL.
        AppData.setBookingUrl(city.getMainfun());
        cityText.setText(Contant.selectCityName(this) + " ▾");
    }

    private void requestLocation() {
        XXPermissions.with(this)
                .permission(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        // Location is read only after the grant. A denial is only logged, so
                        // AppData's latitude and longitude keep whatever they held before.
                        readLocation();
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        LogUtil.e("定位权限", "被拒绝");
                    }
                });
    }

    /**
     * The newest last known location of the enabled providers; NetbarFragment lists the netbars
     * near it.
     */
    @SuppressLint("MissingPermission")
    private void readLocation() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try {
            // getProviders(true) lists enabled providers only. For example, a GPS fix with time
            // 1000 and a network fix with time 2000 gives the network fix, because it is newer.
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            // If the permission is revoked mid-read, the exception ends the loop; any fix already
            // found is still stored.
            LogUtil.e("定位失败", "" + e.getMessage());
        }
        // Without any fix, latitude and longitude are left untouched.
        if (best != null) {
            AppData.setLatitude(String.valueOf(best.getLatitude()));
            AppData.setLongitude(String.valueOf(best.getLongitude()));
        }
    }

    @Override
    public void onFinish(String response, int id, boolean isSuccess) {
        // super runs first, so BaseActivity sees every reply, including the ids skipped below.
        super.onFinish(response, id, isSuccess);
        if (id != CITY_LIST && id != VERSION) {
            return;
        }
        // The alert is hidden for both ids, although only the fetch started in showCityList shows
        // one.
        hideAlert();
        // On a failed reply showCitiesWhenLoaded stays set, so the next city-list reply will still
        // open the picker.
        if (!isSuccess) {
            return;
        }
        try {
            JSONObject json = new JSONObject(response);
            // A code other than 1 shows the server's msg only when the user is waiting for the
            // picker; the stored list is left as it was.
            if (json.getInt("code") != 1) {
                if (id == CITY_LIST && showCitiesWhenLoaded) {
                    showToast(json.optString("msg"));
                }
                return;
            }
            Gson gson = new Gson();
            if (id == CITY_LIST) {
                // The list is replaced wholesale; the TypeToken carries the generic List type that
                // Gson needs.
                AppData.cityList = gson.fromJson(json.getString("data"), new TypeToken<List<CityModel>>() {
                }.getType());
                if (showCitiesWhenLoaded) {
                    // The flag is cleared first. An empty list shows a toast instead of calling
                    // showCityList, which would otherwise fetch again.
                    showCitiesWhenLoaded = false;
                    if (AppData.cityList == null || AppData.cityList.isEmpty()) {
                        showToast("暂无开通的城市");
                    } else {
                        showCityList();
                    }
                }
            } else {
                // Stored only; nothing on this screen reads it.
                AppData.versonData = gson.fromJson(json.getString("data"), VersionResult.class);
            }
        } catch (JSONException e) {
            // Malformed JSON is only printed; the list and version data keep their earlier values.
            e.printStackTrace();
        }
    }

    @Override
    public void onError(int id, Exception e) {
        // Version failures and background city fetches are only logged. When the user was waiting
        // for cities, or the id is another one, the flag is cleared and BaseActivity handles the
        // error, so a later reply does not open the picker unasked.
        if (id == VERSION || (id == CITY_LIST && !showCitiesWhenLoaded)) {
            LogUtil.e("请求失败(type:" + id + ")", "" + e.getMessage());
            return;
        }
        showCitiesWhenLoaded = false;
        super.onError(id, e);
    }
}
