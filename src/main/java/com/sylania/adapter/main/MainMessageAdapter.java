/*
 * Pages a ViewPager through message models. Each page is inflated fresh with a title, text, time,
 * an image loaded by Glide, and a card view whose visibility follows the read flag. A click on a
 * page passes its position to a listener that is set from outside. The page view itself is the key
 * object returned to the pager, and destroyItem detaches it.
 */
package com.sylania.adapter.main;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.sylania.R;
import com.sylania.adapter.OrderListAdapter;
import com.sylania.data.model.main.MainMessageModel;

import java.util.List;

public class MainMessageAdapter extends PagerAdapter{

    private List<MainMessageModel> mainMessageModelList;
    private int resourceID;
    private Context context;
    /**
     * Typed as OrderListAdapter's delete listener, not the nested interface declared below. The
     * setter takes the same type.
     */
    private OrderListAdapter.onItemDeleteListener onItemOnclickListener;

    public interface onItemOnclickListener{
        void onDeleteClick(int position);
    }

    public void setOnItemOnclickListener(OrderListAdapter.onItemDeleteListener onItemOnclickListener){
        this.onItemOnclickListener = onItemOnclickListener;
    }

    public MainMessageAdapter(Context context, int resourceID, List mainMessageModelList){
        this.mainMessageModelList = mainMessageModelList;
        this.resourceID = resourceID;
        this.context = context;
    }

    @Override
    public int getCount() {
        return mainMessageModelList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // This works because instantiateItem returns the inflated view itself as the page's key.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Detaches the page that instantiateItem added, so pages that leave the pager's range are
        // dropped.
        container.removeView((View)object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        // Inflates with no parent and no recycling, so each call builds a new view tree.
        View view = View.inflate(context,resourceID,null);

        TextView messageTitle = view.findViewById(R.id.messageTitle);
        TextView messageText = view.findViewById(R.id.messageText);
        TextView messageTime = view.findViewById(R.id.messageTime);
        CardView messageCardView = view.findViewById(R.id.message_state);
        ImageView imageView = view.findViewById(R.id.messageImage);

        MainMessageModel mainMessageModel = mainMessageModelList.get(position);
        messageTitle.setText(mainMessageModel.getMessageTitle());
        messageText.setText(mainMessageModel.getMessageText());
        messageTime.setText(mainMessageModel.getMessageTime());

        // A read value of "0" shows the message_state card. Any other value hides it with
        // INVISIBLE, which keeps its space in the layout.
        if(mainMessageModel.getRead().equals("0")){
            messageCardView.setVisibility(View.VISIBLE);
        }else{
            messageCardView.setVisibility(View.INVISIBLE);
        }

        // Every page gets the same bundled drawable, whatever the model holds.
        Glide.with(view.getContext()).load(R.drawable.xiaoxix).into(imageView);

        // The click handler captures the final position, so the listener gets the index of the
        // page in the list.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemOnclickListener.onDeleteClick(position);
            }
        });



        // The pager requires the page to be added to the container here, before the view is
        // returned as its key.
        container.addView(view);
        return view;
    }

    class ViewHodler{
        TextView messageText;
        TextView messageTime;
        TextView messageTitle;
    }
}
