/*
 * Binds VocherCardModel entries in a card's detail, formatting amount by type: -1 as money with
 * two decimals in 元, -2 as a one-decimal discount in 折, any other type as a plain count in 张.
 */
package com.sylania.adapter.equity;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.sylania.R;
import com.sylania.data.model.equity.VocherCardModel;

import java.util.List;

/**
 * 权益卡详情中代金券适配器
 */
public class VocherCardAdapter extends BaseQuickAdapter<VocherCardModel, BaseViewHolder> {

    public VocherCardAdapter(int layoutResId, List<VocherCardModel> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, VocherCardModel item) {
        helper.setText(R.id.vocher_card_name, item.getName());
        //优惠类型 -1代表金额 -2代表折扣 其他代表张数
        if (item.getType() == -1) {//金额
            // Amount is in hundredths: 1234 gives 12, ".", 3, 4, producing "12.34元".
            helper.setText(R.id.disount_text, (item.getAmount() / 100) + "." + (item.getAmount() / 10 % 10) + item.getAmount() % 10 + "元");
        } else if (item.getType() == -2) {//折扣
            // Only the last two digits are used: 85 gives "8.5折", and 850 gives "5.0折".
            helper.setText(R.id.disount_text, (item.getAmount() / 10 % 10) + "." + item.getAmount() % 10 + "折");
        } else {
            helper.setText(R.id.disount_text, item.getAmount() + "张");
        }

    }
}
