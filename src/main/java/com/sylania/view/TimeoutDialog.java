/*
 * A centred dialog that reports a face-capture timeout with a caller-supplied title and two
 * buttons, recollect and return. The layout is inflated in initView, which runs from onCreate when
 * the dialog is first created. Button taps are routed to onClick, which forwards them to an
 * optional OnTimeoutDialogClickListener. The dialog never dismisses itself, so the listener must
 * close it.
 */
package com.sylania.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.idl.face.platform.utils.DensityUtils;
import com.sylania.R;

public class TimeoutDialog extends Dialog implements View.OnClickListener {

    private Context mContext;

    /**
     * The default is always replaced, because the only constructor assigns the caller's string.
     */
    private String title_text = "人脸采集超时";

    /**
     * It may be null, in which case taps do nothing. It can be set before or after the dialog is
     * shown.
     */
    private OnTimeoutDialogClickListener mOnTimeoutDialogClickListener;

    public void setDialogListener(OnTimeoutDialogClickListener onTimeoutDialogClickListener) {
        mOnTimeoutDialogClickListener = onTimeoutDialogClickListener;
    }

    public interface OnTimeoutDialogClickListener {
        void onRecollect();

        void onReturn();
    }

    public TimeoutDialog(Context context, String str) {
        super(context, R.style.DefaultDialog);
        mContext = context;
        title_text = str;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        View root = LayoutInflater.from(mContext).inflate(R.layout.dialog_time_out, null);
        setContentView(root);
        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.CENTER_HORIZONTAL);
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        int width = DensityUtils.getDisplayWidth(getContext());
        // The width is the screen width in dp minus 40 dp, leaving about a 20 dp margin on each
        // side. For example, a 1080 px screen at density 3 is about 360 dp, which becomes 320 dp
        // and then about 960 px.
        int screenWidth = DensityUtils.px2dip(getContext(), width) - 40;
        params.width = DensityUtils.dip2px(getContext(), screenWidth);
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(params);

        Button recollect = root.findViewById(R.id.btn_dialog_recollect);
        recollect.setOnClickListener(this);
        Button back = root.findViewById(R.id.btn_dialog_return);
        back.setOnClickListener(this);

        TextView title = root.findViewById(R.id.text_title);
        title.setText(title_text);
    }

    @Override
    public void onClick(View view) {
        // Neither branch calls dismiss, so the dialog stays visible until the listener or the
        // caller closes it.
        switch (view.getId()) {
            case R.id.btn_dialog_recollect:
                if (mOnTimeoutDialogClickListener != null) {
                    mOnTimeoutDialogClickListener.onRecollect();
                }
                break;

            case R.id.btn_dialog_return:
                if (mOnTimeoutDialogClickListener != null) {
                    mOnTimeoutDialogClickListener.onReturn();
                }
                break;
            default:
                break;
        }
    }
}
