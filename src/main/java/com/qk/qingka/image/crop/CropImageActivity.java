/*
 * Crops a picture to a centred region of the requested aspect ratio and saves it as a JPEG at the
 * caller's output URI. checkIntent reads and checks the input URI, the output URI and the ratio.
 * initData calls refresh, loadInBackground decodes the source and cuts the crop, and bindData
 * keeps the result in cropped and shows it. onClickOk writes cropped to the output and finishes
 * with RESULT_OK, returning the output URI as data.
 */
package com.qk.qingka.image.crop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.qk.qingka.R;
import com.qk.qingka.main.activity.MyActivity;

import java.io.InputStream;
import java.io.OutputStream;

import unnamed.ToastUtils;

/**
 * 裁剪图片。data 是原图，MediaStore.EXTRA_OUTPUT 是输出位置，"aspectX"/"aspectY" 是宽高比（ImageHelper
 * 给的是 1:1）。取原图中间最大的一块该比例区域，确定后写成 JPEG 并以 RESULT_OK 返回。
 */
public class CropImageActivity extends MyActivity {
    private Uri input;
    private Uri output;
    private int aspectX;
    private int aspectY;
    private Bitmap cropped;
    private ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView(R.layout.activity_crop_image);
    }

    @Override
    protected boolean checkIntent(Intent intent) {
        input = intent.getData();
        output = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // If the ratio extras are missing they default to 1, so an intent without them gets a
        // square crop.
        aspectX = intent.getIntExtra("aspectX", 1);
        aspectY = intent.getIntExtra("aspectY", 1);
        // A missing URI or a ratio that is not positive finishes the screen and returns false. A
        // zero aspectX would otherwise divide by zero in the size calculation.
        if (input == null || output == null || aspectX <= 0 || aspectY <= 0) {
            finish();
            return false;
        }
        return true;
    }

    @Override
    protected void initViews() {
        showTitleOnly("裁剪");
        imageView = (ImageView) findViewById(R.id.iv_image);
    }

    @Override
    protected void initData() {
        refresh(null);
    }

    @Override
    protected Object loadInBackground() {
        InputStream in = null;
        try {
            in = getContentResolver().openInputStream(input);
            Bitmap source = BitmapFactory.decodeStream(in);
            // A stream that BitmapFactory cannot decode gives null, and bindData stores that null
            // as cropped, so OK has nothing to save.
            if (source == null) {
                return null;
            }
            int width = source.getWidth();
            // The code tries the full source width first and derives the height with integer
            // division: 1000x1000 at 4:3 gives width 1000 and height 750.
            int height = width * aspectY / aspectX;
            // If that height does not fit, the height is pinned to the source height and the width
            // is derived instead: 800x600 at 1:1 first gives height 800, then becomes 600 wide and
            // 600 high.
            if (height > source.getHeight()) {
                height = source.getHeight();
                width = height * aspectX / aspectY;
            }
            // The offsets centre the region. In the 800x600 case x is (800-600)/2 = 100 and y is
            // 0.
            return Bitmap.createBitmap(source, (source.getWidth() - width) / 2, (source.getHeight() - height) / 2, width, height);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    @Override
    protected void bindData(Object data) {
        closeLoading(null);
        cropped = (Bitmap) data;
        imageView.setImageBitmap(cropped);
    }

    public void onClickOk(View v) {
        // Nothing is written until a crop has been bound.
        if (cropped == null) {
            return;
        }
        OutputStream out = null;
        try {
            out = getContentResolver().openOutputStream(output);
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
            // The result is set and the screen finishes only if opening and compressing did not
            // throw. A failed open or write shows a toast and keeps the screen open.
            setResult(RESULT_OK, new Intent().setData(output));
            finish();
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.show("图片保存失败");
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
