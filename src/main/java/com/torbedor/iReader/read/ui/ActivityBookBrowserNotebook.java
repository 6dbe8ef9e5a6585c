/*
 * Shows a handwritten note as plain scrolling text: its title, a blank line, then its content. The
 * open helper passes the file path under the TXT reader's extra key, and onCreate reads it back
 * from there.
 */
package com.torbedor.iReader.read.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torbedor.iReader.handwrite.engine.NoteInfo;
import com.torbedor.iReader.handwrite.engine.NoteManager;

/**
 * Reader of a handwritten notebook file: its title and text.
 */
public class ActivityBookBrowserNotebook extends Activity {

    public static void open(Activity activity, String path) {
        Intent intent = new Intent(activity, ActivityBookBrowserNotebook.class);
        intent.putExtra(Activity_BookBrowser_TXT.FILE_PATH_KEY, path);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NoteInfo info = NoteManager.getNoteInfo(getIntent().getStringExtra(Activity_BookBrowser_TXT.FILE_PATH_KEY));
        // The early return matters: without it, the activity would go on building a view after
        // finish for a note that could not be read.
        if (info == null) {
            finish();
            return;
        }
        TextView text = new TextView(this);
        // The padding is raw pixels, not dp.
        text.setPadding(48, 48, 48, 48);
        text.setText(info.title + "\n\n" + info.content);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(text);
        setContentView(scroll);
    }
}
