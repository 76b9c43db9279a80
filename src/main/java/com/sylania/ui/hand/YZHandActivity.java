/*
 * Blocking screen that asks for the stored gesture pattern and closes only when a drawing matches
 * it. The stored hyphen-joined pattern is parsed into firstList at creation, and each drawing of
 * four or more points is compared with it element by element. A match sets
 * AppData.setChangePwd(true) and finishes. With the back key swallowed and the cancel button
 * hidden, no other way out is offered. onResume and onDestroy set AppData.setIsBefore so other
 * code can tell whether this screen is present.
 */
package com.sylania.ui.hand;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.github.ihsg.patternlocker.OnPatternChangeListener;
import com.github.ihsg.patternlocker.PatternLockerView;
import com.sylania.R;
import com.sylania.data.AppData;
import com.sylania.ui.BaseActivity;
import com.sylania.util.PerferenceUtil;

import java.util.ArrayList;
import java.util.List;

// 手势验证
public class YZHandActivity  extends BaseActivity{
    List<Integer> firstList;
    PatternLockerView patternLockerView;
    TextView textView1;
    TextView textView2;
    TextView textView3;
    List<Integer> secondList;
    public static boolean isFront=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yzhand);
        firstList=new ArrayList<>();
        String hand=PerferenceUtil.get(YZHandActivity.this,PerferenceUtil.KEY_HAND);;
        // Parses the stored pattern, which must be hyphen-separated integers such as "0-4-8-5" for
        // stringToList to succeed.
        firstList=stringToList(hand,"-");
        textView1=findViewById(R.id.first_text);
        textView2=findViewById(R.id.second_text);
        textView3=findViewById(R.id.three_text);



        textView1.setText("绘制手势密码");
        textView2.setText("绘制解锁图案");
        patternLockerView=findViewById(R.id.pattern_lock_view);
//设置头部
        ImageView cancle=findViewById(R.id.cancleBtn);
        cancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    YZHandActivity.this.finish();
                }
            });
          // INVISIBLE views get no clicks, so the listener above stays inactive while the button
          // is hidden.
          cancle.setVisibility(View.INVISIBLE);
        TextView textView=findViewById(R.id.toobar_title);
        textView.setText("验证手势");
        patternLockerView.setOnPatternChangedListener(new OnPatternChangeListener() {
            @Override
            public void onStart(PatternLockerView view) {

            }
            @Override
            public void onChange(PatternLockerView view, List<Integer> hitIndexList) {

            }
            @Override
            public void onComplete(PatternLockerView view, List<Integer> hitIndexList) {
                // Short drawings are rejected without being compared, so they never count as a
                // wrong attempt.
                if (hitIndexList.size()<4){
                    textView3.setText("手势密码，至少连接四个点");
                    Toast.makeText(YZHandActivity.this, "手势密码，至少连接四个点",  Toast.LENGTH_LONG).show();
                }else {
                    if (firstList.size()>0){  /// 有第一次绘制
                        // 比较两次绘制结果
                        boolean isEqual=true;
                        // Same rule as in HandActivity: equal length and equal index at each
                        // position, so drawing the same points in another order fails.
                        if (firstList.size()==hitIndexList.size()){
                            for(int j=0;j< firstList.size();j++){
                                if (firstList.get(j)!=hitIndexList.get(j)){
                                    isEqual=false;
                                }
                            }
                        }else {
                            isEqual=false;
                        }
                        // The flag is set before finish(), so it is already in place when the
                        // screen closes.
                        if (isEqual){
                            AppData.setChangePwd(true);
                            finish();
                        }else {
                                textView3.setText("手势绘制错误，请重新绘制");
                                Toast.makeText(YZHandActivity.this, "手势绘制错误，请重新绘制", Toast.LENGTH_LONG).show();
                        }
                    }else {
                        //第一次绘制
                        for (Integer i:hitIndexList){
                            firstList.add(i);
                        }
                        textView1.setText("设置新手势密码");
                        textView2.setText("请再次绘制相同的解锁图案");
                        Log.e("给firstList","赋值");
                    }
                }
            }
            @Override
            public void onClear(PatternLockerView view) {

            }
        });




    }
    // 将list转换成string
    public  String listToString(List list, char separator) {
        StringBuilder sb = new StringBuilder();
        for(int i = 0; i<list.size(); i++) {
            sb.append(list.get(i)).append(separator);
        }
        return sb.toString().substring(0,sb.toString().length()-1);
    }
    //  将string 转换成list
    public  List<Integer> stringToList(String strs,String regex){
        String[] str = strs.split(regex);
        List<Integer> list=new ArrayList<>();
        for(int i=0;i<str.length;i++){
            list.add( Integer.valueOf(str[i]));
        }
        return  list;
    }
    /**
     * FLAG_ACTIVITY_NEW_TASK lets a Context that is not an Activity start this screen.
     */
    public static void actionStart(Context context) {
        Intent intent = new Intent(context, YZHandActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed so the check cannot be skipped; other keys return false without
        // reaching super.
        if(keyCode == KeyEvent.KEYCODE_BACK ){
            return  true;
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("验证视图","在前台");
        // Set on every resume, not only the first, so the flag is restored after the screen
        // returns to the foreground.
        AppData.setIsBefore(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared only when the activity is destroyed, so the flag stays true while the screen is
        // merely paused or stopped.
        AppData.setIsBefore(false);
    }
}
