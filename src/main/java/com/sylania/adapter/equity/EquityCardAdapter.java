/*
 * Binds one RecyclerView row per AllEquityCardModel group, each row holding a name, a "查看全部(n)"
 * link and a banner of that group's cards. The view holder sizes the banner once to the window
 * width minus side margins at a 10:6 aspect and turns off autoplay. On bind, the card photos and
 * names feed the banner in list order. Tapping the link opens AllEquityCardActivity with the whole
 * group as JSON. Tapping a banner image copies the group's icafe and name into that card and opens
 * EquityCardDetailActivity with the card as JSON.
 */
package com.sylania.adapter.equity;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.sylania.R;
import com.sylania.data.model.equity.AllEquityCardModel;
import com.sylania.data.model.equity.CardModel;
import com.sylania.ui.equityactivity.AllEquityCardActivity;
import com.sylania.ui.equityactivity.EquityCardDetailActivity;
import com.sylania.util.Contant;
import com.sylania.util.LogUtil;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;

/**
 * 会员权益卡适配器
 */

public class EquityCardAdapter extends RecyclerView.Adapter<EquityCardAdapter.ViewHolder> {
    private ArrayList<AllEquityCardModel> allEquityCardModels;
    private Context context;

    public EquityCardAdapter(ArrayList<AllEquityCardModel> allEquityCardModels, Context context) {
        this.allEquityCardModels = allEquityCardModels;
        this.context = context;

    }

    /**
     * Banner sizing and style are done here, once per inflated row, because they are the same for
     * every group.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView netbar_text;//网吧名字
        TextView more_text;//更多按钮
        Banner equityCard_banner;//权益卡轮播图

        public ViewHolder(View v) {
            super(v);
            LogUtil.i("51上", "---------");
            netbar_text = v.findViewById(R.id.netbar_text);
            more_text = v.findViewById(R.id.see_more_text);
            equityCard_banner = v.findViewById(R.id.equityCard_banner);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) equityCard_banner.getLayoutParams();
            // Same sizing as EquityAdapter: with a 1080 window width and 60 for dip2px of 20, the
            // banner is 960 wide and 576 tall.
            layoutParams.width = Contant.getWindowWidth(v.getContext()) - Contant.dip2px(v.getContext(), 20) * 2;
            layoutParams.height = layoutParams.width * 6 / 10;
            layoutParams.leftMargin = Contant.dip2px(v.getContext(), 20);
            layoutParams.rightMargin = Contant.dip2px(v.getContext(), 20);
            layoutParams.topMargin = Contant.dip2px(v.getContext(), 1);
            layoutParams.bottomMargin = Contant.dip2px(v.getContext(), 10);
            equityCard_banner.setLayoutParams(layoutParams);
            equityCard_banner.setBannerStyle(5);

            equityCard_banner.isAutoPlay(false);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.member_card_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final AllEquityCardModel allEquityCardModel = allEquityCardModels.get(position);
        // A group with 3 cards shows "查看全部(3)".
        holder.more_text.setText("查看全部(" + allEquityCardModel.getCards().size() + ")");
        //查看全部
        holder.more_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AllEquityCardActivity.class);
                // The whole group goes as a JSON string under "allEquityCardModel", and the
                // receiving activity has to parse it back into the same model.
                intent.putExtra("allEquityCardModel", new Gson().toJson(allEquityCardModel));
                context.startActivity(intent);
            }
        });
        holder.netbar_text.setText(allEquityCardModel.getName());

        //设置图片加载器
        holder.equityCard_banner.setImageLoader(new MyLoader());
        //设置图片集合
        ArrayList<Object> objects = new ArrayList<>();
        ArrayList<String> titles = new ArrayList<>();
        // Images and titles are built in the same order as getCards, so banner index i always
        // refers to card i, which the click handler relies on.
        for (CardModel cardModel : allEquityCardModel.getCards()) {
            LogUtil.i("51上", cardModel.getPhoto());
            objects.add(cardModel.getPhoto());
            titles.add(cardModel.getName());
        }
        holder.equityCard_banner.setImages(objects);
        //设置轮播的标题集合
        holder.equityCard_banner.setBannerTitles(titles);
        holder.equityCard_banner.setIndicatorGravity(6)
                .setOnBannerListener(new OnBannerListener() {//图片点击事件
                    @Override
                    public void OnBannerClick(int position) {
                        LogUtil.i("tag", "你点了第" + position + "张轮播图");
                        Intent intent = new Intent(context, EquityCardDetailActivity.class);
                        CardModel cardModel = allEquityCardModel.getCards().get(position);
                        // The group's icafe and name are written into the card before it is
                        // serialized; this changes the card object held in the adapter's own list.
                        cardModel.setIcafe(allEquityCardModel.getIcafe());
                        cardModel.setNetbarName(allEquityCardModel.getName());
                        LogUtil.i("51上", "icafe：" + allEquityCardModel.getIcafe());
                        intent.putExtra("cardModel", new Gson().toJson(cardModel));
                        context.startActivity(intent);

                    }
                });
        //开始轮播
        holder.equityCard_banner.start();

    }


    @Override
    public int getItemCount() {
        return allEquityCardModels.size();
    }

    /**
     * Hands each banner image path to Glide, using the context the banner passes in.
     */
    private class MyLoader extends ImageLoader {
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            Glide.with(context).load(path).into(imageView);
        }
    }
}
