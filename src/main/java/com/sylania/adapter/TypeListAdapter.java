/*
 * Shows TypeModel entries as text pills, using a filled shape with near-white text for selected
 * entries and a plain shape with black text otherwise. It relies on ArrayAdapter for count and
 * items and overrides only row rendering, reusing the inflated row through a tag holder.
 */
package com.sylania.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sylania.R;
import com.sylania.data.model.booking.TypeModel;

import java.util.List;

/**
 * 类型适配器
 */
public class TypeListAdapter extends ArrayAdapter {
    /**
     * Same list passed to super, so ArrayAdapter's count and this lookup always index the same
     * entries.
     */
    private List<TypeModel> typeModels;
    private int resourceID;
    //初始化
    public TypeListAdapter(Context context, int resource, List typeModels) {
        super(context, resource, typeModels);
        this.resourceID=resource;
        this.typeModels=typeModels;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHodler viewHodler;
        if (convertView==null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(resourceID, parent, false);
            viewHodler = new ViewHodler();
            viewHodler.textView = convertView.findViewById(R.id.type_text);
            convertView.setTag(viewHodler);
        } else {
            viewHodler= (ViewHodler) convertView.getTag();
        }
        TypeModel typeModel=typeModels.get(position);
        // Both branches set the background and the text color, so a recycled row never keeps the
        // look of its earlier selection state.
        if (typeModel.isSelect()){

            viewHodler.textView.setBackgroundResource(R.drawable.button_circle_shape2);
            viewHodler.textView.setTextColor(Color.rgb(254, 255, 255));
        }else {
            viewHodler.textView.setBackgroundResource(R.drawable.button_circle_shape);
            viewHodler.textView.setTextColor(Color.rgb(0, 0, 0));
        }
        viewHodler.textView.setText(typeModel.getType_name());
        return convertView;
    }

    /**
     * Holds the row's only text view, looked up once when the row is inflated.
     */
    class ViewHodler {
        TextView textView;

    }
}
