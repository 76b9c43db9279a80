/*
 * Binds payment-order models to rows of a quick adapter. The numeric trade type, pay result and
 * pay type become fixed labels, and the amount is formatted through AmountUtil with "元" appended.
 */
package com.sylania.adapter.order;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.sylania.R;
import com.sylania.data.model.order.PayOrderModel;
import com.sylania.util.AmountUtil;

import java.util.List;

public class PayOrderAdapter extends BaseQuickAdapter<PayOrderModel, BaseViewHolder> {


    public PayOrderAdapter(int layoutResId, List<PayOrderModel> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, PayOrderModel item) {

        // Only trade types 1, 2 and 5 get a label. Other values get none, so a recycled holder
        // keeps no label of an earlier order.
        if(1==item.getTradetype().intValue()){
            helper.setText(R.id.pay_order_type_textview,"会员充值");
        }else if(2 == item.getTradetype().intValue()){
            helper.setText(R.id.pay_order_type_textview,"新办会员");
        }else if(5 == item.getTradetype().intValue()){
            helper.setText(R.id.pay_order_type_textview,"扫码上机");
        }else{
            helper.setText(R.id.pay_order_type_textview,"");
        }

        // Only a pay result of 1 counts as completed. Every other value shows as not completed.
        if(1 == item.getPayresult().intValue()){
            helper.setText(R.id.pay_order_status_textview,"已完成 >");
        }else{
            helper.setText(R.id.pay_order_status_textview,"未完成 >");
        }

        helper.setText(R.id.order_number_textview,item.getSn());
        helper.setText(R.id.order_time_textview,item.getIntime());

        // If AmountUtil.changeF2Y throws, the trace is printed and the amount view keeps the text
        // it had before.
        try {
            helper.setText(R.id.order_money_textview, AmountUtil.changeF2Y(item.getPaymoney().intValue()) + "元");
        }catch(Exception e){
            e.printStackTrace();
        }

        // Only pay types 18, 19 and 20 get a label. No else branch sets this view for other
        // values.
        if(18 == item.getPaytype().intValue()){
            helper.setText(R.id.order_paytype_textview,"支付宝");
        }else if(19 == item.getPaytype().intValue()){
            helper.setText(R.id.order_paytype_textview,"微信");
        }else if(20 == item.getPaytype().intValue()){
            helper.setText(R.id.order_paytype_textview,"云闪付");
        }
    }
}
