/*
 * Feeds MainMessageModel items from a list owned by the caller into rows inflated from resourceID,
 * reusing each row through a holder kept in the view's tag. getView fills the title, text and time
 * and toggles the unread dot.
 */
package com.sylania.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.sylania.R;
import com.sylania.data.model.main.MainMessageModel;

import java.util.List;

/**
 * 消息列表的适配：标题、内容、时间，未读（read 为 "0"）时显示红点
 */
public class MessageAdapter extends BaseAdapter {
    /**
     * The list is stored as given, and getCount and getView read it on every call, so the owner
     * must call notifyDataSetChanged after changing it.
     */
    private List<MainMessageModel> messageList;
    private int resourceID;
    private Context context;

    public MessageAdapter(Context context, int resourceID, List<MainMessageModel> messageList) {
        this.context = context;
        this.resourceID = resourceID;
        this.messageList = messageList;
    }

    @Override
    public int getCount() {
        return messageList.size();
    }

    @Override
    public Object getItem(int position) {
        return messageList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is only the position, so ids don't stay with a message when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHodler viewHodler;
        // On a row's first bind the views are looked up once and stored in the tag; the icon is
        // set only here because it is the same for every row.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(resourceID, parent, false);
            viewHodler = new ViewHodler();
            viewHodler.messageTitle = convertView.findViewById(R.id.messageTitle);
            viewHodler.messageText = convertView.findViewById(R.id.messageText);
            viewHodler.messageTime = convertView.findViewById(R.id.messageTime);
            viewHodler.messageState = convertView.findViewById(R.id.message_state);
            ImageView imageView = convertView.findViewById(R.id.messageImage);
            imageView.setImageResource(R.drawable.xiaoxix);
            convertView.setTag(viewHodler);
        } else {
            // A recycled row carries the holder stored when it was inflated above.
            viewHodler = (ViewHodler) convertView.getTag();
        }
        MainMessageModel mainMessageModel = messageList.get(position);
        viewHodler.messageTitle.setText(mainMessageModel.getMessageTitle());
        viewHodler.messageText.setText(mainMessageModel.getMessageText());
        viewHodler.messageTime.setText(mainMessageModel.getMessageTime());
        // INVISIBLE keeps the dot's space, so rows don't shift between read and unread; any value
        // but "0", null included, hides the dot.
        viewHodler.messageState.setVisibility("0".equals(mainMessageModel.getRead()) ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }

    class ViewHodler {
        TextView messageTitle;
        TextView messageText;
        TextView messageTime;
        CardView messageState;
    }
}
