/*
 * Lets the user choose between photo booking (BSPhotoActivity) and seat-type booking
 * (SeatsTypeActivity), hiding either button when its openPhoto or openType extra is "0". When the
 * balance extra is known, a click forwards the extras directly. When it is -1, the click fetches
 * membership info first; the reply is handled under request id 38 and fills blance and member. It
 * then posts 112 or 111 to httpHandler, and dealDataInMainThread opens the chosen screen.
 * nextScreen carries the choice from the click to the reply.
 */
package com.sylania.ui.seatactivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.sylania.R;
import com.sylania.data.AppData;
import com.sylania.ui.BaseActivity;
import com.sylania.util.AesUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectTypeActivity extends BaseActivity {
    CircleImageView photoSeat;
    CircleImageView bookSeat;
    CardView bookSeaX,photo_seatX;
    /**
     * Set in onCreate; this class never clears it.
     */
    public static Activity instance = null;
    /**
     * blance and member hold the values fetched under request 38. nextScreen is 0 for the photo
     * screen and 1 for seat types.
     */
    int blance=0,member=0,nextScreen=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_type);
        ImageView imageView = findViewById(R.id.cancleBtn);
        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        TextView textView = findViewById(R.id.toobar_title);
        textView.setText("选择订座方式");
        instance=this;
        photoSeat = findViewById(R.id.photo_seat);
        bookSeat = findViewById(R.id.book_seat);
        // "0" hides the option and any other value, or none, shows it; INVISIBLE keeps its layout
        // space.
        if("0".equals(getIntent().getStringExtra("openPhoto"))){
            photoSeat.setVisibility(View.INVISIBLE);
        }else{
            photoSeat.setVisibility(View.VISIBLE);
        }
        if("0".equals(getIntent().getStringExtra("openType"))){
            bookSeat.setVisibility(View.INVISIBLE);
        }else{
            bookSeat.setVisibility(View.VISIBLE);
        }
        photoSeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A balance of -1 means it is not known yet, so membership info is requested and
                // nextScreen records which screen to open afterwards.
                if(Integer.parseInt(getIntent().getStringExtra("balance"))!=-1){
                    Intent intent = new Intent(SelectTypeActivity.this, BSPhotoActivity.class);
                    intent.putExtra("icafe", getIntent().getStringExtra("icafe"));
                    intent.putExtra("member", getIntent().getStringExtra("member"));
                    intent.putExtra("maxtime", getIntent().getStringExtra("maxtime"));
                    intent.putExtra("balance", getIntent().getStringExtra("balance"));
                    intent.putExtra("icafe_name", getIntent().getStringExtra("icafe_name"));
                    // On this path grade is forwarded as given, while the fetched path in
                    // dealDataInMainThread forwards only member and balance.
                    intent.putExtra("grade", getIntent().getStringExtra("grade"));
                    Log.e("会员等级为",getIntent().getStringExtra("member"));
                    startActivity(intent);}else{
                    showAlert("正在获取会员信息");
                    // nextScreen 0 leads to the photo screen (112); nextScreen 1 leads to seat types (111).
                    nextScreen=0;
                    // The cert comes from AppData.userMessage, so user info must already be
                    // loaded; the third argument is an empty string.
                    getBlance(getIntent().getStringExtra("icafe"), AppData.userMessage.getCert(),"");
                }
            }
        });
        bookSeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The same -1 test as the photo button, but it leads to SeatsTypeActivity and sets
                // nextScreen to 1.
                if(Integer.parseInt(getIntent().getStringExtra("balance"))!=-1){

                Intent intent = new Intent(SelectTypeActivity.this, SeatsTypeActivity.class);
                intent.putExtra("icafe",getIntent().getStringExtra("icafe"));
                intent.putExtra("member",getIntent().getStringExtra("member"));
                intent.putExtra("balance", getIntent().getStringExtra("balance"));
                intent.putExtra("maxtime", getIntent().getStringExtra("maxtime"));
                intent.putExtra("icafe_name", getIntent().getStringExtra("icafe_name"));
                intent.putExtra("grade", getIntent().getStringExtra("grade"));
                Log.e("会员等级为",getIntent().getStringExtra("member"));

                startActivity(intent);
            }else{
                showAlert("正在获取会员信息");
                nextScreen=1;

                    getBlance(getIntent().getStringExtra("icafe"), AppData.userMessage.getCert(), "");

                }
            }
        });
    }
    /**
     * Handles only request 38 and does not consult isSuccess, so whatever body arrives is parsed,
     * and a non-JSON body lands in the JSONException branch.
     */
    public void onFinish(String result, int requestId, boolean isSuccess){
        super.onFinish(result,requestId,isSuccess);
        if(requestId==38){
            hideAlert();
            try {
                JSONObject jsonObject=new JSONObject(result);
                int code=jsonObject.getInt("code");
                if(code==1){
                    JSONObject jsonObject_data = new JSONObject(AesUtils.aes_decryption_byte(jsonObject.getString("data"), BYTE_KEY2, BYTE_IV2));
                    Log.e("会员信息结果",jsonObject_data.toString());
                    // The spendable balance is principal plus give; for example 50 and 10 give 60,
                    // which is later passed on as the string "60".
                    blance=jsonObject_data.getInt("principal")+jsonObject_data.getInt("give");
                    member=jsonObject_data.getInt("grade");
                    if (nextScreen == 0) {
                        // 112 and 111 are the message ids that dealDataInMainThread acts on, so
                        // the screen is opened from there.
                        httpHandler.sendEmptyMessage(112);
                    } else {
                        httpHandler.sendEmptyMessage(111);
                    }
                }else {
                    firstSendMessage(-1, requestId, null, getIntent().getStringExtra("icafe"));
                    Toast.makeText(SelectTypeActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();

                }
            }catch (JSONException e){
                firstSendMessage(-1, requestId, null, getIntent().getStringExtra("icafe"));
                hideAlert();
                Toast.makeText(SelectTypeActivity.this,"解析会员余额信息异常"+e.getMessage(),Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onError(int what, Exception exception) {
        super.onError(what, exception);
        // Only errors tagged 111 show the exception message; every other id gets just the base
        // handling.
        if(what==111){
            Toast.makeText(SelectTypeActivity.this,exception.getMessage(),Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Starts the screen with no extras, so openPhoto and openType are absent and both buttons are
     * visible.
     */
    public static void actionStart(Context context){
        Intent intent=new Intent(context, SelectTypeActivity.class);
        context.startActivity(intent);
    }
    /**
     * Builds the next screen from the fetched member and blance, turned into strings, and copies
     * icafe, maxtime and icafe_name from this screen's own extras.
     */
    public void dealDataInMainThread(int what){
        super.dealDataInMainThread(what);
        if (what == 111) {
            Intent intent = new Intent(SelectTypeActivity.this, SeatsTypeActivity.class);
            intent.putExtra("icafe", getIntent().getStringExtra("icafe"));
            intent.putExtra("member", "" + member);
            intent.putExtra("balance", "" + blance);
            intent.putExtra("maxtime", getIntent().getStringExtra("maxtime"));
            intent.putExtra("icafe_name", getIntent().getStringExtra("icafe_name"));
            startActivity(intent);
        } else if (what == 112) {
            Intent intent = new Intent(SelectTypeActivity.this, BSPhotoActivity.class);
            intent.putExtra("icafe", getIntent().getStringExtra("icafe"));
            intent.putExtra("member", "" + member);
            intent.putExtra("balance", "" + blance);
            intent.putExtra("maxtime", getIntent().getStringExtra("maxtime"));
            intent.putExtra("icafe_name", getIntent().getStringExtra("icafe_name"));
            startActivity(intent);
        }
    }
}
