/*
 * A dialog with an icon, title, message and confirm/cancel buttons. It is configured through
 * chained setters that only store values in fields. The views are looked up in onCreate and filled
 * from those fields in show(). Either button first notifies the optional listener and then
 * dismisses the dialog.
 */
package com.sylania.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylania.R;

/**
 * @Description: custom alert dialog
 */
public class AlertDialog extends Dialog {
    /**
     * Default icon, used when setIcon is never called; the two labels below are the default button
     * texts.
     */
    int icon = R.drawable.icon_03;
    String title;
    String message;
    String confirm_text = "确定";
    String cancel_text = "取消";
    boolean isShowCancel = true;
    Button btn_confirm;
    Button btn_cancel;
    ImageView image_dialog_icon;
    TextView txt_dialog_title;
    TextView txt_dialog_message;
    OnAlertDailogClickListener onAlertDailogClickListener;

    public AlertDialog(Context context) {

        super(context);

    }

    /**
     * Dialog runs onCreate the first time it is shown, so the view fields stay null until then.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_alertdialog);
        initView();
    }

    /**
     * super.show() must come first because it triggers onCreate and initView; filling the views
     * before it would hit null fields. Every show reapplies the current field values, so setters
     * called between shows take effect on the next show.
     */
    @Override
    public void show() {
        super.show();
        image_dialog_icon.setImageResource(icon);
        txt_dialog_title.setText(title);
        txt_dialog_message.setText(message);
        btn_cancel.setText(cancel_text);
        btn_confirm.setText(confirm_text);
        if (isShowCancel) {
            btn_cancel.setVisibility(View.VISIBLE);
        } else {
            btn_cancel.setVisibility(View.GONE);
        }

    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Both click handlers call the listener only when one is set. They dismiss the dialog either
     * way, so a null listener still closes it.
     */
    private void initView() {
        image_dialog_icon = findViewById(R.id.image_dialog_icon);
        txt_dialog_title = findViewById(R.id.txt_dialog_title);
        txt_dialog_message = findViewById(R.id.txt_dialog_message);
        btn_cancel = findViewById(R.id.btn_cancel);
        btn_confirm = findViewById(R.id.btn_confirm);
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (onAlertDailogClickListener != null) {
                    onAlertDailogClickListener.onConfirm();
                }
                dismiss();

            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onAlertDailogClickListener != null) {
                    onAlertDailogClickListener.onCancel();
                }
                dismiss();

            }
        });
    }

    /**
     * The setters return this so calls can be chained. Their values reach the views only on the
     * next show().
     */
    public AlertDialog setIcon(int icon) {
        this.icon = icon;
        return this;
    }

    /**
     * This overload takes a String and fills the custom title TextView, not the window title.
     */
    public AlertDialog setTitle(String title) {
        this.title = title;
        return this;

    }

    public AlertDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public AlertDialog setConfirm_text(String confirm_text) {
        this.confirm_text = confirm_text;
        return this;
    }

    public AlertDialog setBtn_cancel(Button btn_cancel) {
        this.btn_cancel = btn_cancel;
        return this;
    }

    public AlertDialog setShowCancel(boolean showCancel) {
        isShowCancel = showCancel;
        return this;
    }


    public AlertDialog setOnAlertDailogClickListener(OnAlertDailogClickListener onAlertDailogClickListener) {
        this.onAlertDailogClickListener = onAlertDailogClickListener;
        return this;
    }


    /**
     * Receives which button was pressed; the dialog dismisses itself right after either call.
     */
    public interface OnAlertDailogClickListener {

        void onConfirm();

        void onCancel();
    }


}
