/*
 * Binds each NetbarActivityModel to one row of a BaseQuickAdapter list, writing the activity's
 * name and its netbar's name into two text views of the layout passed to the constructor.
 */
package com.sylania.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.sylania.R;
import com.sylania.data.model.equity.NetbarActivityModel;

import java.util.List;

/**
 * 网吧权益活动适配器
 */
public class ActivityAdapter extends BaseQuickAdapter<NetbarActivityModel, BaseViewHolder> {

    public ActivityAdapter(int layoutResId, List<NetbarActivityModel> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, NetbarActivityModel item) {
        helper.setText(R.id.activity_name_text, item.getName());
        helper.setText(R.id.activity_netbar_text, item.getNetbarName());
    }
}
