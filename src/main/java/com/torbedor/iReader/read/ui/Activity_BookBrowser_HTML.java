package com.torbedor.iReader.read.ui;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import java.io.File;

/**
 * Reader of HTML and CHM books: the book file (extra "FilePath") shown in a web view.
 */
public class Activity_BookBrowser_HTML extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView view = new WebView(this);
        setContentView(view);
        String path = getIntent().getStringExtra(Activity_BookBrowser_TXT.FILE_PATH_KEY);
        if (path == null) {
            finish();
            return;
        }
        view.loadUrl(Uri.fromFile(new File(path)).toString());
    }
}
