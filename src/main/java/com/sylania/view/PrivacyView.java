/*
 * Shows a centred popup with a privacy notice whose text has one tappable stretch and two buttons,
 * and passes the user's choice to an attached PrivacyInterface. onCreate wires the buttons and
 * calls setTextInfo to turn characters 10 to 23 of the layout's text into a coloured link. Each
 * button dismisses the popup first and then reports through the interface. A tap on the link
 * reports without dismissing. With no interface set, every choice is silently dropped.
 */
package com.sylania.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.sylania.R;
import com.sylania.util.LogUtil;
import com.sylania.util.interfaces.PrivacyInterface;
import com.lxj.xpopup.core.CenterPopupView;

public class PrivacyView extends CenterPopupView {

    /**
     * Optional receiver of the user's choice, set through setPrivacyInterface. It may stay null,
     * so each forwarding method checks it first.
     */
    private PrivacyInterface privacyInterface;

    private void readPrivacy() {
        if (privacyInterface == null) {
            return;
        }
        privacyInterface.readPrivacy();
    }

    private void dontArgee() {
        if (privacyInterface == null) {
            return;
        }
        privacyInterface.dontArgee();
    }

    private void argee() {
        if (privacyInterface == null) {
            return;
        }
        privacyInterface.argee();
    }

    public void setPrivacyInterface(PrivacyInterface privacyInterface) {
        this.privacyInterface = privacyInterface;
    }

    public PrivacyView(Context context) {
        super(context);
    }

    @Override
    protected void onCreate() {
        TextView textView = findViewById(R.id.read_textView);
        this.setTextInfo(textView);
        TextView do_argee = findViewById(R.id.do_argee);
        do_argee.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is dismissed before the callback, so the receiver runs with the popup
                // already closing.
                PrivacyView.this.dismiss();
                PrivacyView.this.argee();
            }
        });

        TextView dont_argee = findViewById(R.id.dont_argee);
        dont_argee.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PrivacyView.this.dismiss();
                PrivacyView.this.dontArgee();
            }
        });
    }

    /**
     * The text must be at least 23 characters long, or setSpan throws an
     * IndexOutOfBoundsException. Both spans cover indices 10 up to 23 (the end is exclusive),
     * which is 13 characters.
     */
    private void setTextInfo(TextView textView) {

        String str = textView.getText().toString();
        SpannableStringBuilder textSpan = new SpannableStringBuilder();
        textSpan.append(str);
        textSpan.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {

                super.updateDrawState(ds);
                // Drops the default link underline and makes the tap highlight transparent, so the
                // link shows only through its colour.
                ds.setUnderlineText(false);
                textView.setHighlightColor(getResources().getColor(android.R.color.transparent));
            }

            @Override
            public void onClick(View widget) {
                LogUtil.i("示例", "阅读示例隐私政策保护指引");
                PrivacyView.this.readPrivacy();
            }
        }, 10, 23, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(textSpan);

        //处理高亮显示的色彩
        textSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#00BBFF")), 10, 23, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
//文字 移动方式setMovementMethod()
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        // Set again so the view receives the builder with both spans, including the colour span
        // added after the first setText.
        textView.setText(textSpan);
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.privacy_view;
    }
}
