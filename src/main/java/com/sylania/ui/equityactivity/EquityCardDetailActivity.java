/*
 * Shows one equity card: a single-image banner with the card photo and name, the card and netbar
 * names, and a vertical list of the vouchers the card includes. onCreate decodes the CardModel
 * from the "cardModel" intent extra, starts the voucher request for the card's icafe and ecid, and
 * then builds the views. The type 128 branch of onFinish appends to the same list the adapter
 * wraps, then posts message 2 so equityHandler redraws it. A type 113 branch handles an order
 * response: it puts a decrypted sign into the shared pay JSON and passes that JSON on to
 * getPaydata.
 */
package com.sylania.ui.equityactivity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.sylania.R;
import com.sylania.adapter.equity.VocherCardAdapter;
import com.sylania.data.AppData;
import com.sylania.data.model.equity.CardModel;
import com.sylania.data.model.equity.VocherCardModel;
import com.sylania.data.model.equity.VocherConfig;
import com.sylania.ui.BaseActivity;
import com.sylania.util.AesUtils;
import com.sylania.util.Contant;
import com.sylania.util.LogUtil;
import com.youth.banner.Banner;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EquityCardDetailActivity extends BaseActivity {

    TextView equity_name_text,netbar_name_text;

    private CardModel cardModel;
    RecyclerView vocher_card_recyclerView;
    VocherCardAdapter vocherCardAdapter;
    /**
     * Single list instance shared with vocherCardAdapter; it is created before both the request
     * and initView, so the adapter and the response handler work on the same object.
     */
    private ArrayList<VocherCardModel> vocherCardModelArrayList;
    Banner equityCard_banner;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equity_card_detail);
        showAlert("正在获取优惠券信息");
        // Gson yields null when the extra is missing, and the next calls on cardModel would then
        // throw, so callers must pass the card as JSON.
        cardModel=new Gson().fromJson(getIntent().getStringExtra("cardModel"),CardModel.class);
        vocherCardModelArrayList=new ArrayList<>();
        getEquityVocherList(cardModel.getIcafe(),cardModel.getEcid());
        initView();
    }


    private void initView(){
        vocherCardAdapter=new VocherCardAdapter(R.layout.vocher_card_item,vocherCardModelArrayList);
        vocher_card_recyclerView=findViewById(R.id.vocher_card_recyclerView);
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        vocher_card_recyclerView.setLayoutManager(linearLayoutManager);
        vocher_card_recyclerView.setAdapter(vocherCardAdapter);

        equityCard_banner=findViewById(R.id.equityCard_banner);
        List<String> images=new ArrayList<>();
        List<String> title=new ArrayList<>();
        images.add(cardModel.getPhoto());
        title.add(cardModel.getName());
        // The banner gets exactly one image and one title, so it shows only this card.
        equityCard_banner.setImages(images);
        equityCard_banner.setBannerTitles(title);
        equityCard_banner.setImageLoader(new MyLoader());
        equityCard_banner.setBannerStyle(5);
        equityCard_banner.start();
        equityCard_banner.isAutoPlay(false);

        // The cast requires the banner's parent in the layout to be a RelativeLayout; the margins
        // below depend on that type.
        RelativeLayout.LayoutParams layoutParams=(RelativeLayout.LayoutParams)equityCard_banner.getLayoutParams();
        // The banner fills the window width less 40dp on each side, at a 10:6 ratio. For example,
        // with a 1080px window and dip2px(this,40) giving 120, width is 1080-240=840 and height is
        // 840*6/10=504.
        int width=Contant.getWindowWidth(this)-Contant.dip2px(this,40)*2;
        layoutParams.width=width;
        layoutParams.height=width*6/10;
        layoutParams.leftMargin=Contant.dip2px(this,40);//单位dp
        layoutParams.rightMargin=Contant.dip2px(this,40);//单位dp

        equity_name_text=findViewById(R.id.equity_card_name);
        equity_name_text.setText(cardModel.getName());

        netbar_name_text=findViewById(R.id.netbar_name_text);
        netbar_name_text.setText(cardModel.getNetbarName());

        equityCard_banner.setLayoutParams(layoutParams);

        ImageView cancleBtn1=findViewById(R.id.cancleBtn);
        cancleBtn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        TextView toobar_title=findViewById(R.id.toobar_title);
        toobar_title.setText("权益卡详情");
    }

    @Override
    public void onFinish(final String response, int type, boolean isSuccess) {
        if (isSuccess) {
            LogUtil.i("ExampleApp", "返回数据" + response+type);
            try {
                Gson gson=new Gson();
                JSONObject jsonObject = new JSONObject(response);//对数据进行再次处理
                switch (type){
                    case 113:        //获取充值订单
                        if(jsonObject.getInt("code")==1){
                            // The data is decrypted with the logged-in user's key and iv, and only
                            // its sign field is used, stored in the shared AppData pay JSON before
                            // that JSON goes to getPaydata. On this path the alert stays up; it is
                            // hidden only on failure.
                            JSONObject data=new JSONObject(AesUtils.aes_decryption_string(jsonObject.getString("data"),AppData.userMessage.getUserKey(),AppData.userMessage.getUserIv()));
                            String sign=data.getString("sign");
                            AppData.getPayJson().put("sign",sign);
                            getPaydata(AppData.getPayJson());
                        }else{
                            hideAlert();
                            showToast(jsonObject.getString("msg")+type);
                        }
                        break;
                    case 128:
                        hideAlert();
                        if(jsonObject.getInt("code")==1){
                            JSONArray jsonArray=jsonObject.getJSONArray("data");
                            // Two rows built locally from cardModel go first: the net fee with
                            // type -1 and the discount with type -2. The server's vouchers follow
                            // them.
                            VocherCardModel netVocherCardModel=new VocherCardModel();
                            netVocherCardModel.setName("包含网费");
                            netVocherCardModel.setAmount(cardModel.getNet());
                            netVocherCardModel.setType(-1);
                            VocherCardModel discountVocherCardModel=new VocherCardModel();
                            discountVocherCardModel.setName("上网折扣");
                            discountVocherCardModel.setType(-2);
                            discountVocherCardModel.setAmount(cardModel.getDiscount());
                            // The list is not cleared first, so each successful type 128 response
                            // appends the two fixed rows and all vouchers again.
                            vocherCardModelArrayList.add(netVocherCardModel);
                            vocherCardModelArrayList.add(discountVocherCardModel);
                            for(int i=0;i<jsonArray.length();i++){
                                JSONObject j=jsonArray.getJSONObject(i);
                                VocherCardModel vocherCardModel=gson.fromJson(j.toString(),VocherCardModel.class);
                                // When present, config is read as a string (getString also
                                // stringifies a nested object) and parsed by a second Gson pass
                                // into VocherConfig, then attached. Entries without it are added
                                // as Gson built them.
                                if(j.has("config")){
                                    VocherConfig vocherConfig=gson.fromJson(j.getString("config"),VocherConfig.class);
                                    vocherCardModel.setVocherConfig(vocherConfig);
                                }
                                vocherCardModelArrayList.add(vocherCardModel);
                            }
                            equityHandler.sendEmptyMessage(2);
                        }else{
                            showLongToast(jsonObject.getString("msg")+type);
                        }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                hideAlert();
                Toast.makeText(this,"处理数据出错(type:"+type+"):"+e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        } else {
            hideAlert();
            Toast.makeText(this,"获取失败(type:"+type+"):"+response, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Created during field initialisation on the main thread, so handleMessage runs there; only
     * what==2 is handled, which redraws the voucher list.
     */
    private Handler equityHandler=new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2:
                    vocherCardAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };


    /**
     * Banner image loader: Glide loads each path from the images list (here the card photo) into
     * the banner's ImageView.
     */
    private class MyLoader extends ImageLoader {

        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            //Glide 加载图片简单用法
            Glide.with(context).load(path).into(imageView);

        }
    }
}
