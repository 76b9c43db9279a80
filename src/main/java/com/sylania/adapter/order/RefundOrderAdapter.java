/*
 * Binds refund-order models to rows of a quick adapter. It shows the name, a status label with a
 * color, the session, two timestamps, and an amount formatted through AmountUtil with "元"
 * appended.
 */
package com.sylania.adapter.order;

import android.graphics.Color;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.sylania.R;
import com.sylania.data.model.order.RefundOrderModel;
import com.sylania.util.AmountUtil;

import java.util.List;

public class RefundOrderAdapter extends BaseQuickAdapter<RefundOrderModel, BaseViewHolder> {


    public RefundOrderAdapter(int layoutResId, List<RefundOrderModel> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, RefundOrderModel item) {

        helper.setText(R.id.refund_order_type_textview,item.getName());
        // Status 1 is shown as completed in blue, and every other value as in process in red. Both
        // branches set the color, so a recycled row never keeps the color of an earlier row.
        if(1 == item.getStatus()){
            helper.setText(R.id.refund_order_status_textview,"已完成 >");
            helper.setTextColor(R.id.refund_order_status_textview,Color.parseColor("#00BBFF"));
        }else{
            helper.setText(R.id.refund_order_status_textview,"处理中 >");
            helper.setTextColor(R.id.refund_order_status_textview,Color.parseColor("#ff0000"));
        }
        helper.setText(R.id.refund_order_number_textview,item.getSession());
        helper.setText(R.id.refund_order_init_time_textview,item.getIndatetm());
        helper.setText(R.id.refund_order_time_textview,item.getRefundtm());

        // A failure in changeF2Y is printed, and the money view keeps the text it had before.
        try {
            helper.setText(R.id.refund_money_textview, AmountUtil.changeF2Y(item.getMoney()) + "元");
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
