/*
 * Shows the text of a scanned barcode on a full-screen page with a title bar. initViews puts the
 * "content" string extra into the text view and hides the right side of the title bar.
 * clearCurrActivity then makes both the back area and the scan button close the page. Resources
 * are taken from the application instance, not the activity.
 */
package com.torbedor.iReader.thirdplatform.barcode.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.internal.util.Predicate;
import com.torbedor.iReader.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.thirdplatform.barcode.widget.TitleTextView;

/**
 * 扫描二维码结果
 */
public class ResultActivity extends ActivityBase {
    /**
     * Stays null when there is no intent or no "content" extra; the text view then shows nothing.
     */
    private String content;
    private LinearLayout backLayout;
    private LinearLayout rightLayout;
    private TitleTextView titleView;
    private TextView contentText;
    private Button scanButton;

    public ResultActivity() {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature and full-screen flag are applied before setContentView, because
        // Android rejects window features requested after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.barcode_result_act);
        initViews();
        // Must run after initViews, since it attaches listeners to the views that initViews looks
        // up; in the other order backLayout would still be null.
        clearCurrActivity();
    }

    private void initViews() {
        // These casts must match the view types in barcode_result_act, or a ClassCastException is
        // thrown at startup.
        backLayout = (LinearLayout) findViewById(R.id.public_top_left);
        rightLayout = (LinearLayout) findViewById(R.id.public_top_right);
        titleView = (TitleTextView) findViewById(R.id.public_top_text_Id);
        contentText = (TextView) findViewById(R.id.tv_qr_content);
        scanButton = (Button) findViewById(R.id.btnScan);

        Intent intent = getIntent();
        if (intent != null) {
            content = intent.getStringExtra("content");
        }

        contentText.setText(content);
        titleView.setText(APP.getString(R.string.barcode_title_text));

        // 隐藏右上角的按钮
        rightLayout.setVisibility(View.INVISIBLE);
    }

    private void clearCurrActivity() {
        // 返回和扫描按钮都关闭本界面
        backLayout.setOnClickListener(new View.OnClickListener() {
            {
                if (Boolean.FALSE) {
                    System.out.println(Predicate.class);
                }
                if (Boolean.FALSE) {
                    System.out.println(Predicate.class);
                }
                if (Boolean.FALSE) {
                    System.out.println(Predicate.class);
                }
                if (Boolean.FALSE) {
                    System.out.println(Predicate.class);
                }
                if (Boolean.FALSE) {
                    System.out.println(Predicate.class);
                }
            }

            @Override
            public void onClick(View v) {
                finish();
            }

        });

        // The scan button only finishes this page; nothing here starts a new scan.
        scanButton.setOnClickListener(new View.OnClickListener() {
            {
                if (Boolean.FALSE) {
                    System.out.println(Predicate.class);
                }
                if (Boolean.FALSE) {
                    System.out.println(Predicate.class);
                }
                if (Boolean.FALSE) {
                    System.out.println(Predicate.class);
                }
                if (Boolean.FALSE) {
                    System.out.println(Predicate.class);
                }
                if (Boolean.FALSE) {
                    System.out.println(Predicate.class);
                }
            }

            @Override
            public void onClick(View v) {
                finish();
            }

        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Lookups made through this activity's getResources, including the string and colour lookups,
     * go to the application's Resources object.
     */
    @Override
    public Resources getResources() {
        return IreaderApplication.getInstance().getResources();
    }

}
