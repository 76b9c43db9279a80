/*
 * Binds CardModel entries into a quick-adapter list, sizing each card image to the window width
 * minus equal side margins at a fixed 10:6 aspect. The card photo is loaded into the image with
 * Glide and the card name goes into its text view.
 */
package com.sylania.adapter.equity;

import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.sylania.R;
import com.sylania.data.model.equity.CardModel;
import com.sylania.util.Contant;

import java.util.List;

/**
 * 权益
 */
public class EquityAdapter extends BaseQuickAdapter<CardModel, BaseViewHolder> {


    public EquityAdapter(int layoutResId, List<CardModel> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, CardModel item) {

        ImageView iv = helper.getView(R.id.equity_imageView);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) iv.getLayoutParams();
        // If getWindowWidth returns 1080 and dip2px for 20 returns 60, the width is 1080 - 120 =
        // 960 and the height 960 * 6 / 10 = 576.
        layoutParams.width = Contant.getWindowWidth(helper.itemView.getContext()) - Contant.dip2px(helper.itemView.getContext(), 20) * 2;
        layoutParams.height = layoutParams.width * 6 / 10;
        layoutParams.leftMargin = Contant.dip2px(helper.itemView.getContext(), 20);
        layoutParams.rightMargin = Contant.dip2px(helper.itemView.getContext(), 20);
        layoutParams.topMargin = Contant.dip2px(helper.itemView.getContext(), 1);
        layoutParams.bottomMargin = Contant.dip2px(helper.itemView.getContext(), 10);
        iv.setLayoutParams(layoutParams);
        // Glide loads whatever getPhoto returns into the resized view, so the image is fitted to
        // the dimensions set above.
        Glide.with(helper.itemView.getContext()).load(item.getPhoto()).into(iv);
        helper.setText(R.id.equity_card_name, item.getName());
    }
}
