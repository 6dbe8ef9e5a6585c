/*
 * Full-screen centred text built from the rest-reminder string and the book name in the "bname"
 * extra. A tap anywhere on it finishes the activity.
 */
package com.torbedor.iReader.read.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.torbedor.iReader.R;

/**
 * Reminds the reader to rest after the configured reading time; a tap closes it.
 */
public class Activity_RestMinder extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String name = getIntent().getStringExtra("bname");
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setPadding(48, 48, 48, 48);
        // A missing name is formatted as an empty string, so the text never shows "null".
        text.setText(getString(R.string.readui_rest_remind, name == null ? "" : name));
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setContentView(text);
    }
}
