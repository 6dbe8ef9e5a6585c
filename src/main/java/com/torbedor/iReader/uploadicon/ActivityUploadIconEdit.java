package com.torbedor.iReader.uploadicon;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.torbedor.iReader.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ui.ActivityBase;

import java.io.ByteArrayOutputStream;

/**
 * 头像编辑页（系统栏按锁屏页的方式处理）：把拍下或选中的图裁成居中的正方形，确认后上传
 */
public class ActivityUploadIconEdit extends ActivityBase {

    public static final String EXTRA_PATH = "path";
    /** The side of the uploaded avatar, in pixels. */
    public static final int ICON_SIZE = 200;

    private Bitmap mIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bitmap image = BitmapFactory.decodeFile(getIntent().getStringExtra(EXTRA_PATH));
        if (image == null) {
            APP.showToast(R.string.editor_submit_imgfail);
            finish();
            return;
        }
        int side = Math.min(image.getWidth(), image.getHeight());
        Bitmap square = Bitmap.createBitmap(image, (image.getWidth() - side) / 2, (image.getHeight() - side) / 2, side, side);
        mIcon = Bitmap.createScaledBitmap(square, ICON_SIZE, ICON_SIZE, true);
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        ImageView preview = new ImageView(this);
        preview.setImageBitmap(mIcon);
        root.addView(preview, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        Button ok = new Button(this);
        ok.setText(R.string.btn_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                mIcon.compress(Bitmap.CompressFormat.JPEG, 90, out);
                PhotoUploadHelper.upload(out.toByteArray());
                finish();
            }
        });
        root.addView(ok, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        setContentView(root);
    }
}
