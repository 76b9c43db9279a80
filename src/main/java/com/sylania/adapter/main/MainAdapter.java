/*
 * Fills a ListView grid of function entries, each an icon and a label. The icon comes from a
 * drawable named by the model, which is resolved at bind time through reflection on R.drawable.
 * Recycled rows keep their views in a tag holder, as in the other list adapters.
 */
package com.sylania.adapter.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylania.R;
import com.sylania.data.model.main.MainModel;

import java.lang.reflect.Field;
import java.util.List;

public class MainAdapter extends BaseAdapter {

    private List<MainModel> mainModels;
    private int resourceID;

    public MainAdapter(Context context,int resourceID,List mainModels){
        this.mainModels = mainModels;
        this.resourceID = resourceID;
    }

    @Override
    public int getCount() {
        return mainModels.size();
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

        // Inflates and caches the views only for a fresh row. A recycled row reuses the holder
        // stored in its tag.
        if(convertView==null){

            convertView =  LayoutInflater.from(parent.getContext()).inflate(resourceID,parent,false);

            hodler = new ViewHodler();

            //获取图片与文字
            hodler.funcationImage = convertView.findViewById(R.id.funcation_image);
            hodler.funcationText = convertView.findViewById(R.id.funcation_text);
            convertView.setTag(hodler);
        }else{
            hodler = (ViewHodler)convertView.getTag();
        }

        // Looks up the public static field of R.drawable whose name is the model's image string,
        // and reads its int resource id. Because the field is static, the argument to getInt is
        // ignored. If no field has that name, the catch only prints the trace, and both the image
        // and the label keep what the recycled row showed before, because setText comes after the
        // lookup.
        try {

            Class drawable= R.drawable.class;
            MainModel model = mainModels.get(position);
            Field field =drawable.getField(model.getFuncation_image());
            int r_id=field.getInt(field.getName());

            hodler.funcationImage.setBackgroundResource(r_id);
            hodler.funcationText.setText(model.getFuncation_name());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Holds the icon and label views of one row between binds.
     */
    class ViewHodler{
        ImageView funcationImage;
        TextView funcationText;
    }
}
