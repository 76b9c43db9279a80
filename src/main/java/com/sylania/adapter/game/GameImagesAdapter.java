/*
 * Binds a list of image address strings to a quick adapter. For each row it logs the string and
 * has Glide load it into the game_detail_image view of the layout that the caller passes in.
 */
package com.sylania.adapter.game;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.sylania.R;
import com.sylania.util.LogUtil;

import java.util.List;

public class GameImagesAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    public GameImagesAdapter(int layoutResId, List<String> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        LogUtil.i("51尚","游戏截图"+item);
        Glide.with(helper.itemView.getContext()).load(item).into((ImageView) helper.getView(R.id.game_detail_image));
    }
}
