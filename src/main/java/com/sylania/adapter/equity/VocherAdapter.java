/*
 * Binds VocherModel vouchers into a quick-adapter list, showing shop name, voucher name, serial
 * number and validity text. The status code picks the card background, the action label and its
 * color: 2 is unused, 1 is used, 3 is expired.
 */
package com.sylania.adapter.equity;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.sylania.R;
import com.sylania.data.model.equity.VocherModel;

import java.util.List;

/**
 * 我的代金券适配器
 */
public class VocherAdapter extends BaseQuickAdapter<VocherModel, BaseViewHolder> {


    public VocherAdapter(int layoutResId, List<VocherModel> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, VocherModel item) {
        helper.setText(R.id.voucher_netbar_name, item.getWbname());
        helper.setText(R.id.voucher_name, item.getName());
        // Prefixes the serial with "No:".
        helper.setText(R.id.voucher_number, "No:" + item.getCpsn());
        // Start and end are joined with no separator, so any spacing has to come from the values
        // themselves.
        helper.setText(R.id.validity_text, item.getStarttm() + item.getEndtm());
        // Statuses other than 1, 2 and 3 set none of the three, so the row keeps whatever
        // background and label the view last showed.
        if (item.getStatus() == 2) {
            helper.setBackgroundResource(R.id.vocher_linearLayout, R.drawable.quan_weishiyong2);
            helper.setTextColor(R.id.use_text, helper.itemView.getResources().getColor(R.color.color_vocher_blue));
            helper.setText(R.id.use_text, "立即使用");
        } else if (item.getStatus() == 1) {
            helper.setBackgroundResource(R.id.vocher_linearLayout, R.drawable.quan_yishiyong);
            helper.setTextColor(R.id.use_text, helper.itemView.getResources().getColor(R.color.color_vocher_red));
            helper.setText(R.id.use_text, "已使用");
        } else if (item.getStatus() == 3) {
            helper.setBackgroundResource(R.id.vocher_linearLayout, R.drawable.quan_guoqi);
            helper.setTextColor(R.id.use_text, helper.itemView.getResources().getColor(R.color.color_vocher_gray));
            helper.setText(R.id.use_text, "已过期");
        }

    }
}
