/*
 * A bottom sheet that shows one game's details. It lays out the description, name, a one-line text
 * and the icon, loaded with Glide, plus a horizontal strip of screenshots from the GameModel. Its
 * height is capped at three quarters of the app height. The progress bar, progress text and
 * install text are looked up but not filled here. They are public fields, so outside code can
 * reach them, but they stay null until onCreate has run.
 */
package com.sylania.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.sylania.R;
import com.sylania.adapter.game.GameImagesAdapter;
import com.sylania.data.model.game.GameModel;
import com.sylania.util.LogUtil;
import com.lxj.xpopup.core.BottomPopupView;
import com.lxj.xpopup.util.XPopupUtils;

public class DownloadCommentPopup extends BottomPopupView {
    /**
     * Source of every text, image and screenshot list shown; it is read only in onCreate.
     */
    private GameModel gameModel;
    Context context;
    /**
     * The public view fields are bound in onCreate, so reading them before the popup is created
     * gives null.
     */
    public TextView detail_text;
    public TextView name_textView;
    public ImageView game_imageView;
    public TextView one_textView;
    RecyclerView game_recyclerView;
    public TextView progress_textView;
    public TextView install_text;
    public ProgressBar progressBar;


    public DownloadCommentPopup(Context context, GameModel gameModel) {
        super(context);
        this.gameModel = gameModel;
        this.context = context;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.downloadpopview;
    }

    //最大高度为屏幕高度的0.75,不占满全屏
    @Override
    protected int getMaxHeight() {
        // For example, an app height of 2000 px gives a cap of 1500 px; the cast truncates any
        // fraction.
        return (int) (XPopupUtils.getAppHeight(getContext()) * .75f);
    }

    @Override
    protected void onCreate() {
        // super.onCreate must run first so the layout from getImplLayoutId is inflated before
        // findViewById.
        super.onCreate();
        detail_text = findViewById(R.id.game_detail_text);
        install_text = findViewById(R.id.install_text);
        detail_text.setText(gameModel.getDes());
        name_textView = findViewById(R.id.game_name);
        name_textView.setText(gameModel.getName());
        one_textView = findViewById(R.id.one_text);
        one_textView.setText(gameModel.getOne());
        game_imageView = findViewById(R.id.game_icon_imageView);
        Glide.with(context).load(gameModel.getIcon()).into(game_imageView);
        progressBar = findViewById(R.id.my_progress);
        progress_textView = findViewById(R.id.progress_text);
        game_recyclerView = findViewById(R.id.game_recyclerView);
        // getCappics() is read here and again for the adapter, so it must not be null; each
        // screenshot entry is logged.
        for (int i = 0; i < gameModel.getCappics().size(); i++) {
            LogUtil.i("51尚", gameModel.getCappics().get(i));
        }
        GameImagesAdapter gameImagesAdapter = new GameImagesAdapter(R.layout.game_images_items, gameModel.getCappics());
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        // A horizontal LinearLayoutManager makes the screenshots scroll sideways in a single row.
        linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        game_recyclerView.setLayoutManager(linearLayoutManager);
        game_recyclerView.setAdapter(gameImagesAdapter);

        // Tapping a screenshot only logs its position; nothing else happens on click.
        gameImagesAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                LogUtil.i("51尚", "点击了" + position);
            }
        });
    }
}
