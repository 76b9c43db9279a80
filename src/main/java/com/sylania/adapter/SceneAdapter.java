/*
 * Binds a list of SceneModel destinations to rows inflated from a caller-supplied layout, each
 * with an icon, a note, a number box and add and subtract buttons. A model's showNumber flag
 * decides whether the counter block is visible and which of two icon sets is used, keyed on its
 * scene type. The buttons do not change the count themselves: they pass the row position to the
 * listeners registered through the two setters, and the caller is expected to update the model and
 * refresh the adapter.
 */
package com.sylania.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sylania.R;
import com.sylania.data.model.booking.SceneModel;

import java.util.List;

/**
 * 选择目的地的adapter处理
 */
public class SceneAdapter extends BaseAdapter {

    private List<SceneModel> sceneModels;//目的地数据
    private onItemSubListener onItemSubListener;//减监听
    private onItemAddListener onItemAddListener;//增监听
    /**
     * Layout inflated for every row; it has to contain the computer, add_1, sub_1, img_icon,
     * edit_1 and area_name1 ids looked up in getView.
     */
    private int resourceID;


    /**
     * The list is kept by reference, so changes the caller makes to it appear after
     * notifyDataSetChanged.
     */
    public SceneAdapter(Context context, int resource, List objects) {
        sceneModels = objects;
        this.resourceID = resource;
    }

    public SceneAdapter() {
    }

    /* 定义按钮点击回调接口*/
    public interface onItemSubListener {

        /**
         * Receives the adapter position of the row whose subtract button was tapped.
         */
        void onSubClick(int i);
    }

    //设置监听
    public void setOnItemAddClickListener(onItemAddListener onItemAddListener) {
        this.onItemAddListener = onItemAddListener;
    }

    //增
    public interface onItemAddListener {

        /**
         * Receives the adapter position of the row whose add button was tapped.
         */
        void onAddClick(int i);
    }

    //设置减监听
    public void setOnItemSubClickListener(onItemSubListener onItemSubListener) {
        this.onItemSubListener = onItemSubListener;
    }

    @Override
    public int getCount() {
        return sceneModels.size();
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
        ViewHodler viewHodler;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(resourceID, parent, false);
            viewHodler = new ViewHodler();
            viewHodler.numberView = convertView.findViewById(R.id.computer);
            viewHodler.addBtn = convertView.findViewById(R.id.add_1);
            viewHodler.subBtn = convertView.findViewById(R.id.sub_1);

            viewHodler.imageView = convertView.findViewById(R.id.img_icon);
            viewHodler.editText = convertView.findViewById(R.id.edit_1);
            viewHodler.textView = convertView.findViewById(R.id.area_name1);

            convertView.setTag(viewHodler);
        } else {
            viewHodler = (ViewHodler) convertView.getTag();
        }
        SceneModel sceneModel = sceneModels.get(position);
        //显示计量控件时与隐藏时使用不同的图标
        if (sceneModel.isShowNumber()) {
            viewHodler.numberView.setVisibility(View.VISIBLE);
            // Only types "1", "22", "23", "24", "25" and "3" set a background; any other type
            // leaves the icon a recycled row showed before.
            if (sceneModel.getScene_type().equals("1")) {
                viewHodler.imageView.setBackgroundResource(R.drawable.icon_87);
            } else if (sceneModel.getScene_type().equals("22")) {
                viewHodler.imageView.setBackgroundResource(R.drawable.icon_96);
            } else if (sceneModel.getScene_type().equals("23")) {
                viewHodler.imageView.setBackgroundResource(R.drawable.icon_106);
            } else if (sceneModel.getScene_type().equals("24")) {
                viewHodler.imageView.setBackgroundResource(R.drawable.icon_112);
            } else if (sceneModel.getScene_type().equals("25")) {
                viewHodler.imageView.setBackgroundResource(R.drawable.icon_116);
            } else if (sceneModel.getScene_type().equals("3")) {
                viewHodler.imageView.setBackgroundResource(R.drawable.icon_120);
            }
        } else {
            // INVISIBLE rather than GONE keeps the counter's space, so the row keeps its layout
            // whether or not the count is shown.
            viewHodler.numberView.setVisibility(View.INVISIBLE);
            if (sceneModel.getScene_type().equals("1")) {
                viewHodler.imageView.setBackgroundResource(R.drawable.icon_89);
            } else if (sceneModel.getScene_type().equals("22")) {
                viewHodler.imageView.setBackgroundResource(R.drawable.icon_97);
            } else if (sceneModel.getScene_type().equals("23")) {
                viewHodler.imageView.setBackgroundResource(R.drawable.icon_107);
            } else if (sceneModel.getScene_type().equals("24")) {
                viewHodler.imageView.setBackgroundResource(R.drawable.icon_113);
            } else if (sceneModel.getScene_type().equals("25")) {
                viewHodler.imageView.setBackgroundResource(R.drawable.icon_117);
            } else if (sceneModel.getScene_type().equals("3")) {
                viewHodler.imageView.setBackgroundResource(R.drawable.icon_121);
            }
        }
        // Appending "" passes the count as text; TextView.setText with a bare int would treat it
        // as a string resource id.
        viewHodler.editText.setText(sceneModel.getNumber() + "");
        // Listeners are set on every bind so the captured position matches the row a recycled view
        // now shows; both listeners have to be registered before a tap, because they are called
        // without a check.
        viewHodler.subBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemSubListener.onSubClick(position);
            }
        });
        viewHodler.addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemAddListener.onAddClick(position);
            }
        });

        viewHodler.textView.setText(sceneModel.getNote());
        return convertView;
    }

    /**
     * Caches the six views looked up once per inflated row so rebinding skips findViewById.
     */
    class ViewHodler {
        Button addBtn, subBtn;
        EditText editText;
        TextView textView;
        RelativeLayout numberView;
        ImageView imageView;
    }
}
