/*
 * Runs a pattern-lock screen whose behaviour depends on the "from" extra: it either records a new
 * pattern, checks a drawing against the stored one, or does both in turn when the pattern is being
 * changed. firstList holds the reference pattern; a draw made while it is empty becomes the
 * reference, and later draws are compared with it. A match sets the KEY_HAND and KEY_HAS_HAND
 * preferences according to the mode and then finishes. Patterns are stored as hyphen-joined
 * indices through listToString and read back through stringToList.
 */
package com.sylania.ui.hand;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.ihsg.patternlocker.OnPatternChangeListener;
import com.github.ihsg.patternlocker.PatternLockerView;
import com.sylania.R;
import com.sylania.ui.BaseActivity;
import com.sylania.util.PerferenceUtil;

import java.util.ArrayList;
import java.util.List;

public class HandActivity extends BaseActivity{
    RelativeLayout titleView;
    TextView textView1;
    TextView textView2;
    TextView textView3;
    PatternLockerView patternLockerView;
    /**
     * Mode string from the launching Intent; every later branch in onCreate and onComplete is
     * chosen by comparing it with literal mode names.
     */
    String from;
    /**
     * Used only in change_hand mode: false while the old pattern is still being checked, true once
     * it matched and the new pattern is being recorded.
     */
    boolean isChange=false;
    /**
     * Reference pattern that each completed drawing is checked against; empty means the next valid
     * drawing becomes the reference.
     */
    List<Integer> firstList;
    List<Integer> secondList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hand);
// 接受来自 HandManagerActivity 的跳转理由，以此设置本页的用意所在
        Intent intent=getIntent();
        // Read before the mode checks below, which call from.equals and so need this extra to be
        // present.
        from=intent.getStringExtra("from");
// 设置头部
        ImageView cancle=findViewById(R.id.cancleBtn);
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HandActivity.this.finish();
            }
        });
        TextView textView=findViewById(R.id.toobar_title);
        textView.setText("设置手势");
// 文字描述修改
        Log.e("fromxxxx",from);
        textView1=findViewById(R.id.first_text);
        textView2=findViewById(R.id.second_text);
        textView3=findViewById(R.id.three_text);
        firstList=new ArrayList<>();
        secondList=new ArrayList<>();
        // These modes leave firstList empty, so the user draws the new pattern once to capture it
        // and again to confirm it.
        if(from.equals("set_hand")||from.equals("forget_hand")){
            textView1.setText("设置新手势密码");
            textView2.setText("绘制解锁图案");
        }
        // In these modes the stored pattern is the reference, so a single matching drawing is
        // enough to pass.
        if(from.equals("open_hand")||from.equals("close_hand")||from.equals("yz_hand")){
            textView1.setText("绘制手势密码");
            textView2.setText("绘制解锁图案");
            String hand=PerferenceUtil.get(HandActivity.this,PerferenceUtil.KEY_HAND);;
            firstList=stringToList(hand,"-");
            Log.e("firstList.size",""+firstList.size());
        }

        // Starts like a check against the stored pattern; onComplete later clears the list to
        // record the new pattern.
        if(from.equals("change_hand")){
            textView1.setText("绘制手势密码");
            textView2.setText("绘制解锁图案");
            String hand=PerferenceUtil.get(HandActivity.this,PerferenceUtil.KEY_HAND);;
            firstList=stringToList(hand,"-");
        }

// 手势绘制图案
        patternLockerView=findViewById(R.id.pattern_lock_view);
        patternLockerView.setOnPatternChangedListener(new OnPatternChangeListener() {
            @Override
            public void onStart(PatternLockerView view) {

            }
            @Override
            public void onChange(PatternLockerView view, List<Integer> hitIndexList) {

            }
            @Override
            public void onComplete(PatternLockerView view, List<Integer> hitIndexList) {
               // Drawings under four points are rejected before any comparison or capture, so
               // firstList and isChange stay as they were.
               if (hitIndexList.size()<4){
                   textView3.setText("手势密码，至少连接四个点");
                   Toast.makeText(HandActivity.this, "手势密码，至少连接四个点",  Toast.LENGTH_LONG).show();
               }else {
                   if (firstList.size()>0){  /// 有第一次绘制
                     // 比较两次绘制结果
                       boolean isEqual=true;
                       // Patterns match only with equal length and the same index at every
                       // position, so order counts: stored [0,1,2,5] and drawn [0,1,2] differ in
                       // size and fail at once.
                       if (firstList.size()==hitIndexList.size()){
                           for(int j=0;j< firstList.size();j++){
                               if (firstList.get(j)!=hitIndexList.get(j)){
                                   isEqual=false;
                               }
                           }
                       }else {
                           isEqual=false;
                       }
                       if (isEqual){
                         //两次绘制一致
                         if (from.equals("set_hand")||from.equals("forget_hand")){
                             Log.e("两次绘制一样","设置成功11");
                             Toast.makeText(HandActivity.this, "设置成功", Toast.LENGTH_LONG).show();
                             // forget_hand overwrites the pattern but leaves KEY_HAS_HAND alone,
                             // while set_hand also marks the pattern lock as enabled with "1".
                             PerferenceUtil.set(HandActivity.this,PerferenceUtil.KEY_HAND,listToString(hitIndexList,'-'));
                             if (from.equals("set_hand")){
                                 PerferenceUtil.set(HandActivity.this,PerferenceUtil.KEY_HAS_HAND,"1");
                             }
                             finish();
                         }else if(from.equals("open_hand")){
                             Toast.makeText(HandActivity.this, "验证通过", Toast.LENGTH_LONG).show();
                             // Opening and closing both check the existing pattern and differ only
                             // in the flag written, "1" here and "0" below.
                             PerferenceUtil.set(HandActivity.this,PerferenceUtil.KEY_HAS_HAND,"1");
                             finish();
                         }else if (from.equals("close_hand")){
                             Toast.makeText(HandActivity.this, "验证通过", Toast.LENGTH_LONG).show();
                             PerferenceUtil.set(HandActivity.this,PerferenceUtil.KEY_HAS_HAND,"0");
                             finish();
                         }else  if (from.equals("yz_hand")){
                             Toast.makeText(HandActivity.this, "验证通过", Toast.LENGTH_LONG).show();
                             finish();
                         }else if(from.equals("change_hand")){
                           //修改手势密码
                             if (firstList.size()>0&&!isChange){
                                 firstList.clear();
                                 isChange=true;
                                 textView1.setText("设置新手势密码");
                                 textView2.setText("绘制新的手势图案");
                                 textView3.setText("");
                             }else {
                                 //保存新密码
                                 Log.e("两次绘制一样","设置成功22");
                                 Toast.makeText(HandActivity.this, "设置成功", Toast.LENGTH_LONG).show();
                                 PerferenceUtil.set(HandActivity.this,PerferenceUtil.KEY_HAND,listToString(hitIndexList,'-'));
                                 finish();
                             }


                         }

                       }else {
                           if (from.equals("set_hand")||from.equals("forget_hand")){
                               Log.e("两次绘制不一样","设置失败");
                               textView3.setText("两次绘制图案不一致，请重新绘制");
                               Toast.makeText(HandActivity.this, "两次绘制图案不一致，请重新绘制", Toast.LENGTH_LONG).show();
                           }else if(from.equals("change_hand")){
                               // After isChange the mismatch is between the two drawings of the
                               // new pattern; before it, the old pattern was drawn wrongly.
                               if (isChange){
                                   Log.e("两次绘制不一样","设置失败");
                                   textView3.setText("两次绘制图案不一致，请重新绘制");
                                   Toast.makeText(HandActivity.this, "两次绘制图案不一致，请重新绘制", Toast.LENGTH_LONG).show();
                               }else {
                                   textView3.setText("手势绘制错误，请重新绘制");
                                   Toast.makeText(HandActivity.this, "手势绘制错误，请重新绘制", Toast.LENGTH_LONG).show();
                               }

                           }else {
                               textView3.setText("手势绘制错误，请重新绘制");
                               Toast.makeText(HandActivity.this, "手势绘制错误，请重新绘制", Toast.LENGTH_LONG).show();
                           }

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
        // Splits on a regex and parses every piece with Integer.valueOf, so "0-4-8-5" gives
        // [0,4,8,5]; a piece that is not an integer throws NumberFormatException.
        String[] str = strs.split(regex);
        List<Integer> list=new ArrayList<>();
        for(int i=0;i<str.length;i++){
            list.add( Integer.valueOf(str[i]));
        }
       return  list;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Swallows the back key so only the cancel button or a finishing match leaves this screen;
        // other keys return false without calling super.
        if(keyCode == KeyEvent.KEYCODE_BACK ){
            return  true;
        }
        return false;
    }
}
