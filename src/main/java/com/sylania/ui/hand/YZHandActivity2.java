/*
 * Checks a pattern drawn on a PatternLockerView against a stored pattern, which is read from
 * preferences as a dash-separated list of point indices. onCreate parses the stored value into
 * firstList, sets the labels and installs a listener, and that listener's onComplete does all the
 * work. Drawings with fewer than four points are rejected. A match finishes the activity and then,
 * depending on AppData.changePwd, either sets a flag in AppData or opens ReservationActivity; a
 * mismatch shows an error. When nothing was stored, the first valid drawing becomes the reference
 * for the next one.
 */
package com.sylania.ui.hand;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.github.ihsg.patternlocker.OnPatternChangeListener;
import com.github.ihsg.patternlocker.PatternLockerView;
import com.sylania.R;
import com.sylania.data.AppData;
import com.sylania.ui.BaseActivity;
import com.sylania.ui.seatactivity.ReservationActivity;
import com.sylania.util.PerferenceUtil;

import java.util.ArrayList;
import java.util.List;

public class YZHandActivity2 extends BaseActivity {
    public static boolean isFront = false;
    PatternLockerView patternLockerView;
    List<Integer> firstList;
    List<Integer> secondList;
    TextView textView1, textView2, textView3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yzhand2);

        firstList = new ArrayList<>();

        // Parses the stored pattern, e.g. "0-4-8" becomes [0, 4, 8]; firstList then holds the
        // reference that each later drawing is compared with.
        firstList= stringToList(PerferenceUtil.get(this,PerferenceUtil.KEY_HAND),"-");
        textView1 = findViewById(R.id.first_text);
        textView2 = findViewById(R.id.second_text);
        textView3 = findViewById(R.id.three_text);
        textView1.setText("绘制手势密码");
        textView2.setText("绘制解锁图案");

        patternLockerView = findViewById(R.id.pattern_lock_view);
        ImageView cancleBtn = findViewById(R.id.cancleBtn);
        cancleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView title = findViewById(R.id.toobar_title);
        title.setText("验证手势");

        patternLockerView.setOnPatternChangedListener(new OnPatternChangeListener() {
            @Override
            public void onStart(PatternLockerView view) {

            }

            @Override
            public void onChange(PatternLockerView view, List<Integer> hitList) {


            }

            @Override
            public void onComplete(PatternLockerView view, List<Integer> hitList) {
                // Short drawings return before any comparison and leave firstList unchanged, so a
                // drawing of three points is never stored as the reference.
                if (hitList.size() < 4) {
                    textView3.setText("手势密码，至少连接四个点");
                    Toast.makeText(YZHandActivity2.this, "手势密码，至少连接四个点", Toast.LENGTH_LONG).show();
                    return;
                }
                if (firstList.size() > 0) {
                        boolean isSame = false;
                    // Patterns match only with the same length and the same point at each
                    // position, so [0,4,8] and [8,4,0] do not match.
                    if (firstList.size()==hitList.size()) {
                        isSame=true;
                        for (int j = 0; j < firstList.size(); j++) {
                            if (firstList.get(j)!=hitList.get(j))
                                isSame = false;
                        }
                    }

                    if (isSame) {
                        // The activity finishes first; AppData.changePwd then chooses between
                        // setting the touch-change flag and opening ReservationActivity.
                        finish();
                        if (AppData.changePwd)
                            AppData.setTouchChangePWD(true);
                        else
                            ReservationActivity.actionStart(YZHandActivity2.this);
                    }   else {

                        textView3.setText("手势绘制错误，请重新绘制");
                        Toast.makeText(YZHandActivity2.this, "手势绘制错误，请重新绘制", Toast.LENGTH_LONG).show();
                    }

                } else {
                    // With no stored pattern, the first valid drawing is copied in as the
                    // reference. The next onComplete compares against it because firstList is no
                    // longer empty.
                    for (Integer i : hitList) {
                        firstList.add(i);
                    }

                    textView1.setText("设置新手势密码");
                    textView2.setText("请再次绘制相同的解锁图案");
                    Log.e("给firstList","赋值");
                    Log.e("first",firstList.toString());
                }
            }

            @Override
            public void onClear(PatternLockerView view) {

            }


        });
    }

    //List集合转String
    public String listToString(List list, char separator) {
        // Appends each element followed by the separator, then cuts the last character: [0,4,8]
        // with '-' builds "0-4-8-" and returns "0-4-8".
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            sb.append(list.get(i)).append(separator);
        }
        return sb.toString().substring(0, sb.toString().length() - 1);
    }

    //String转List集合
    public List<Integer> stringToList(String str, String sign) {
        // String.split treats sign as a regular expression, and Integer.valueOf throws
        // NumberFormatException on any non-numeric piece.
        String[] split = str.split(sign);
        List<Integer> list = new ArrayList();
        for (int i = 0; i < split.length; i++) {
            list.add(Integer.valueOf(split[i]));
        }

        return list;
    }

    /**
     * 启动YZHandActivity2
     */
    public static void actionStart(Context context) {
        Intent intent = new Intent(context, YZHandActivity2.class);
        context.startActivity(intent);
    }

}
