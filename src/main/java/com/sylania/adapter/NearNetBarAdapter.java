/*
 * getView reuses each row through a holder in its tag, then reads the item's fields by its runtime
 * type and fills the shared views the same way for both kinds. The head image loads through Glide
 * with a placeholder, and the distance and balance are formatted from integers by division and
 * remainder. The adapter never changes the show flag itself; the balance button only reports its
 * position through the listener, which may be unset.
 */
package com.sylania.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sylania.R;
import com.sylania.data.NetbarModel;
import com.sylania.data.model.main.NearNetBarModel;

import java.util.List;

/**
 * List adapter for netbar rows: NetbarModel rows (nearby list, netbar search) or NearNetBarModel
 * rows (booking lists). Each row shows the head image, name, address, distance and a balance that
 * stays masked until the model's show flag is set; the balance button reports its position to the
 * onItemShowListener.
 */
public class NearNetBarAdapter extends BaseAdapter {

    /**
     * Null until setOnItemShowClickListener is called; balance taps are ignored while it is null.
     */
    private onItemShowListener onItemShowListener;

    public interface onItemShowListener{
        void onShowClick(int position);
    }

    public void setOnItemShowClickListener(NearNetBarAdapter.onItemShowListener onItemShowListener){
        this.onItemShowListener = onItemShowListener;
    }

    /**
     * A wildcard list so that either model type fits; getCount and getView read it live, so the
     * owner must notify the adapter after changing it.
     */
    private List<?> modelList;
    private int resourceID;

    public NearNetBarAdapter(Context context, int resourceID, List<?> modelList){
        this.modelList = modelList;
        this.resourceID = resourceID;
    }

    @Override
    public int getCount() {
        return modelList.size();
    }

    @Override
    public Object getItem(int position) {
        return modelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHodler hodler;
        if(convertView==null){
            // The inflater comes from the parent's context because the adapter keeps no Context.
            convertView = LayoutInflater.from(parent.getContext()).inflate(resourceID,parent,false);
            hodler = new ViewHodler();
            hodler.netbar_image = convertView.findViewById(R.id.netbar_image);
            hodler.netbar_name_text = convertView.findViewById(R.id.netbar_name_text);
            hodler.netbar_address_text = convertView.findViewById(R.id.netbar_address_text);
            hodler.netbar_distance_text = convertView.findViewById(R.id.netbar_distance_text);
            hodler.blacneText = convertView.findViewById(R.id.blance2);
            hodler.showBlance = convertView.findViewById(R.id.showBlance);
            convertView.setTag(hodler);
        }else{
            hodler = (ViewHodler)convertView.getTag();
        }

        Object item = modelList.get(position);
        String image;
        boolean show;
        int blance;
        // Any item that is not a NetbarModel is cast to NearNetBarModel, so the list may hold only
        // these two types.
        if (item instanceof NetbarModel) {
            NetbarModel model = (NetbarModel) item;
            image = model.getImgHead();
            hodler.netbar_name_text.setText(model.getName());
            hodler.netbar_address_text.setText(model.getAddr());
            // The distance comes in metres: 1234 shows as "1.234km" and 56 as "0.056km".
            hodler.netbar_distance_text.setText((model.getDistance()/1000)+"."+String.format("%03d", model.getDistance()%1000)+"km");
            show = model.isShowBlance();
            blance = model.getBlance();
        } else {
            NearNetBarModel model = (NearNetBarModel) item;
            image = model.getNearNetBarImage();
            hodler.netbar_name_text.setText(model.getNetbar_name());
            hodler.netbar_address_text.setText(model.getNetbar_address());
            // A null distance is shown as empty text instead of the word null.
            hodler.netbar_distance_text.setText(model.getNearNetBarDistance() == null ? "" : model.getNearNetBarDistance());
            show = model.isShowBlance();
            blance = model.getBlance();
        }
        // Glide replaces any earlier load on the recycled ImageView, so a row won't keep another
        // netbar's picture.
        Glide.with(parent.getContext()).load(image).placeholder(R.drawable.noimage1).into(hodler.netbar_image);

        // Masked rows show "***" with icon_38, revealed rows the amount (in fen) with icon_41.
        if(!show || blance < 0){
            hodler.showBlance.setBackgroundResource(show ? R.drawable.icon_41 : R.drawable.icon_38);
            hodler.blacneText.setText("***");
        }else{
            hodler.showBlance.setBackgroundResource(R.drawable.icon_41);
            hodler.blacneText.setText((blance/100)+"."+String.format("%02d", blance%100)+"元");
        }

        // Set on every bind so that a recycled button reports the current position.
        hodler.showBlance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemShowListener != null) {
                    // Only the position is passed, so the listener looks the item up in its own
                    // list, changes the flag and refreshes the adapter.
                    onItemShowListener.onShowClick(position);
                }
            }
        });
        return convertView;
    }

    class ViewHodler{
        ImageView netbar_image;
        TextView netbar_name_text;
        TextView netbar_address_text;
        TextView netbar_distance_text;
        TextView blacneText;
        Button showBlance;
    }
}
