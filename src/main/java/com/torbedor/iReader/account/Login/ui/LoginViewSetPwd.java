/*
 * Builds a form in code with one masked password field and a confirm button that checks the length
 * locally before handing the password to SetPwdListener.
 */
package com.torbedor.iReader.account.Login.ui;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.Util;

/**
 * Sets a new password (6 to 16 characters).
 */
public class LoginViewSetPwd extends LinearLayout {

    /**
     * Receives only a password that passed the 6 to 16 length check.
     */
    public interface SetPwdListener {
        void onSubmitPwd(String pwd);
    }

    private SetPwdListener mListener;

    public LoginViewSetPwd(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int padding = Util.dipToPixel2(context, 16);
        setPadding(padding, padding, padding, padding);
        final EditText password = new EditText(context);
        password.setHint("6-16位新密码");
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        addView(password);
        Button submit = new Button(context);
        submit.setText("确定");
        submit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String pwd = password.getText().toString();
                // Length counts UTF-16 chars of the untrimmed text: "abc12" (5) shows the toast
                // and stops, "abc123" (6) is submitted; a bad length shows the toast even with no
                // listener set.
                if (pwd.length() < 6 || pwd.length() > 16) {
                    APP.showToast("密码须为6-16位");
                } else if (mListener != null) {
                    mListener.onSubmitPwd(pwd);
                }
            }
        });
        addView(submit);
    }

    /**
     * May be set at any time, since the click handler reads mListener when tapped.
     */
    public void setOnClickSubmitPwdListener(SetPwdListener listener) {
        mListener = listener;
    }
}
