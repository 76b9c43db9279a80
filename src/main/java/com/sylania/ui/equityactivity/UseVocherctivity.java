/*
 * Shows one voucher: it rebuilds the voucher from a JSON string extra, puts its name in the
 * toolbar, and shows its code value (getCpsn) both as a QR image and as text. The static helpers
 * turn a string into a bitmap. createQRCode maps a QR matrix to black and white pixels.
 * creatBarCode encodes CODE_128 bars through encodeAsBitmap. When showText is set, creatBarCode
 * also renders the content off-screen with creatCodeBitmap and stacks it under the bars with
 * mixtureBitmap.
 */
package com.sylania.ui.equityactivity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sylania.R;
import com.sylania.data.model.equity.VocherModel;
import com.sylania.ui.BaseActivity;
import com.sylania.util.Contant;
import com.sylania.util.LogUtil;

import java.util.Hashtable;

/**
 * 使用优惠券
 */
public class UseVocherctivity extends BaseActivity {
    ImageView vocher_imageView1,vocher_imageView2;
    /**
     * 数字优惠券号码
     */
    TextView number_text;
    /**
     * 当前优惠券对象
     */
    VocherModel vocherModel;
    /**
     * 二维码宽
     */
    int QRCODE_WIDTH=100;
    /**
     * 二维码高
     */
    int QRCODE_HEIGTH=200;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_use_vocherctivity);
        findViewById(R.id.cancleBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The extra key "vocherModel" must match the key VoucherActivity uses when it serializes
        // the tapped row with Gson, or the fields will not be restored.
        vocherModel=new Gson().fromJson(getIntent().getStringExtra("vocherModel"),VocherModel.class);
        ((TextView)findViewById(R.id.toobar_title)).setText(vocherModel.getName());
        vocher_imageView1=findViewById(R.id.vocher1_imageView);
        vocher_imageView2=findViewById(R.id.vocher2_imageView);
        // 500 is a pixel size, so the QR bitmap is always 500x500 whatever the image view's size.
        // The image view scales it to fit.
        vocher_imageView2.setImageBitmap(createQRCode( vocherModel.getCpsn(),500));

        LogUtil.i("DemoTag","手机的宽度："+ Contant.getWindowWidth(UseVocherctivity.this));
        number_text=findViewById(R.id.number_text);
        number_text.setText(vocherModel.getCpsn());
    }

    /**
     * 生成二维码Bitmap
     *
     * @param content   内容
     * @param widthAndHeight  图片的宽或高
     * @return BitMap
     */
    public static Bitmap  createQRCode(String content,int widthAndHeight){
        try {
            // The UTF-8 hint makes the encoder turn non-ASCII voucher codes into UTF-8 bytes
            // rather than the QR default character set.
            Hashtable<EncodeHintType, String> hst = new Hashtable<EncodeHintType, String>();
            hst.put(EncodeHintType.CHARACTER_SET, "utf-8"); // 编码

            QRCodeWriter writer = new QRCodeWriter();
            // Width and height are equal, so the matrix is square. ZXing scales the modules and
            // pads with a quiet zone to fill the requested size.
            BitMatrix encode = writer.encode(content, BarcodeFormat.QR_CODE, widthAndHeight,widthAndHeight, hst);
            int[] pixels = new int[widthAndHeight * widthAndHeight];
            // Pixels are stored row by row at index y*size+x. For size 500, module (3,2) lands at
            // 2*500+3 = 1003.
            for (int y = 0; y < widthAndHeight; y++) {
                for (int x = 0; x < widthAndHeight; x++) {
                    if (encode.get(x, y)) {
                        pixels[y * widthAndHeight + x] = 0xff000000;
                    } else {
                        pixels[y * widthAndHeight + x] = 0xffffffff;
                    }
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(widthAndHeight, widthAndHeight, Bitmap.Config.ARGB_8888);
            // The stride equals the width because the rows in the pixel array are packed with no
            // padding.
            bitmap.setPixels(pixels, 0, widthAndHeight, 0, 0, widthAndHeight, widthAndHeight);
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
        }
        // Reached only after a WriterException. A null bitmap passed to setImageBitmap leaves the
        // view without an image.
        return null;
    }

    /**
     * 条形码生成
     *
     * @param context   上下文
     * @param content   条形码内容
     * @param width     条形码图片宽度
     * @param height    条形码图片高度
     * @param showText  是否在条形码下面显示内容
     * @return 返回一个条形码的 bitmap 对象
     */
    public static Bitmap creatBarCode(Context context, String content, int width, int height, boolean showText) {

        Bitmap barcodeBitmap = null;

        // The width and height are the requested sizes, and the returned bitmap takes the matrix's
        // actual size.
        barcodeBitmap = encodeAsBitmap(content, BarcodeFormat.CODE_128, width, height);

        if (showText) {
            // The text bitmap is made 40 pixels wider than the bars.
            Bitmap codeBitmap = creatCodeBitmap(content, width+40, height, context);

            // The text is placed at y=height, directly under the bars. For width 300 and height
            // 100, the text is 340 wide, and mixtureBitmap makes a canvas 300+340+20 = 660 wide
            // and 100 plus the text height tall.
            barcodeBitmap = mixtureBitmap(barcodeBitmap, codeBitmap, new PointF(0f, height));
        }

        return barcodeBitmap;

    }

    protected static Bitmap encodeAsBitmap(String contents, BarcodeFormat format, int img_width, int img_height) {
        MultiFormatWriter writer = new MultiFormatWriter();
        BitMatrix result = null;
        try {
            // Passing null hints uses the writer's default settings.
            result = writer.encode(contents, format, img_width, img_height, null);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        int width = result.getWidth();
        int height = result.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            // The row offset is computed once per row, so each pixel index is offset+x, the same
            // row-major layout as createQRCode.
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = result.get(x, y) ? 0xff000000 : 0xffffffff;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    protected static Bitmap creatCodeBitmap(String contents, int width, int height, Context context) {
        TextView tv = new TextView(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tv.setLayoutParams(layoutParams);
        tv.setText(contents);
        tv.setHeight(height);
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        tv.setWidth(width);
        tv.setDrawingCacheEnabled(true);
        tv.setTextColor(Color.BLACK);
        // UNSPECIFIED lets the view take its own size from the fixed width and height set above.
        // layout must then run with that size, or the drawing cache would be built for an empty
        // view.
        tv.measure(View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        tv.layout(0, 0, tv.getMeasuredWidth(), tv.getMeasuredHeight());

        tv.buildDrawingCache();
        // The bitmap comes from the view's drawing cache.
        return tv.getDrawingCache();
    }

    protected static Bitmap mixtureBitmap(Bitmap first, Bitmap second, PointF fromPoint) {
        // Any null input yields null, so creatBarCode returns null when the bars or the text could
        // not be built.
        if (first == null || second == null || fromPoint == null) {
            return null;
        }
        // The canvas is wide enough for both bitmaps side by side plus the 20-pixel margin, and
        // tall enough for both stacked. ARGB_4444 stores fewer bits per channel than the ARGB_8888
        // source bitmaps.
        Bitmap newBitmap = Bitmap.createBitmap(first.getWidth()+second.getWidth()+20, first.getHeight() + second.getHeight(), Bitmap.Config.ARGB_4444);
        Canvas cv = new Canvas(newBitmap);
        cv.drawBitmap(first, 20, 0, null);//条形码左侧留出20像素
        // The caller's point decides where the second bitmap goes. creatBarCode passes (0, height)
        // to put the text below the bars.
        cv.drawBitmap(second, fromPoint.x, fromPoint.y, null);
        cv.save();
        cv.restore();
        return newBitmap;
    }
}
