package com.torbedor.iReader.local.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.tools.FILE;

import java.io.InputStream;

/**
 * Picks an image of the device with the system picker and copies it to the image folder; the
 * result carries its path as "ImagePath".
 */
public class ActivityLocalImage extends ActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.setType("image/*");
        startActivityForResult(pick, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Uri uri = data == null ? null : data.getData();
        if (resultCode == RESULT_OK && uri != null) {
            try {
                InputStream in = getContentResolver().openInputStream(uri);
                String path = PATH.getImageSaveDir() + System.currentTimeMillis() + ".jpg";
                FILE.copy(in, path);
                setResult(RESULT_OK, new Intent().putExtra("ImagePath", path));
            } catch (Exception e) {
                setResult(RESULT_CANCELED);
            }
        }
        finish();
    }
}
