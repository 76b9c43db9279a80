/*
 * Fills a ListView with NetbarModel rows from a list that the caller owns. The list shows each
 * entry's name and address, and a balance that is either masked or shown. A button on each row
 * reports its position through a listener set from outside. The adapter never changes isShowBlance
 * itself, so the caller must update the model and refresh the list for the display to change.
 */
package com.sylania.adapter.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.sylania.R;
import com.sylania.data.NetbarModel;

import java.util.List;

public class MNAdapter extends BaseAdapter {

    /**
     * Called from each row's balance button. It must be set before any button is tapped.
     */
    private onItemShowListener onItemShowListener;

    public interface onItemShowListener{
        void onShowClick(int position);
    }

    public void setOnItemShowClickListener(MNAdapter.onItemShowListener onItemShowListener){
        this.onItemShowListener = onItemShowListener;
    }

    private List<NetbarModel> mnModelList;
    private int resourceID;

    /**
     * The context argument is not stored. Inflation uses the parent's context instead.
     */
    public MNAdapter(Context context, int resourceID, List mnModelList){
        this.mnModelList = mnModelList;
        this.resourceID = resourceID;
    }

    @Override
    public int getCount() {
        return mnModelList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHodler hodler = null;

        // The holder pattern: a fresh row finds its views once and keeps them in its tag, and a
        // recycled row reads them back from that tag.
        if(convertView==null){

            convertView =  LayoutInflater.from(parent.getContext()).inflate(resourceID,parent,false);

            hodler = new ViewHodler();

            //获取图片与文字
            hodler.netbar_name_text = convertView.findViewById(R.id.netbar_name_text);
            hodler.netbar_address_text = convertView.findViewById(R.id.netbar_address_text);
            hodler.netbar_blance_text = convertView.findViewById(R.id.netba_blance_text);
            hodler.showBlance = convertView.findViewById(R.id.showBlance);
            hodler.blacneText = convertView.findViewById(R.id.blance2);

            convertView.setTag(hodler);
        }else{
            hodler = (ViewHodler)convertView.getTag();
        }

        NetbarModel model = mnModelList.get(position);
        hodler.netbar_name_text.setText(model.getName());
        hodler.netbar_address_text.setText(model.getAddr());

        // A hidden balance shows icon_38 and "***". A shown balance shows icon_41 and the amount.
        if(!model.isShowBlance()){
            hodler.showBlance.setBackgroundResource(R.drawable.icon_38);
            hodler.blacneText.setText("***");
        }else{
            hodler.showBlance.setBackgroundResource(R.drawable.icon_41);
            // Writes the integer balance with two decimal places by padding the remainder. For
            // example, 12345 gives "123.45元", 1207 gives "12.07元" and 5 gives "0.05元".
            hodler.blacneText.setText((model.getBlance()/100)+"."+(model.getBlance()%100 < 10 ? "0" : "")+(model.getBlance()%100)+"元");
        }

        // A new listener is attached on every bind, so a recycled button reports its current
        // position rather than the position it was first built for.
        hodler.showBlance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemShowListener.onShowClick(position);
            }
        });
        return convertView;
    }

    /**
     * Caches the row's views. netbar_blance_text is looked up, but only blacneText is written.
     */
    class ViewHodler{
        TextView netbar_name_text;
        TextView netbar_address_text;
        TextView netbar_blance_text;
        TextView blacneText;
        Button showBlance;
    }
}
