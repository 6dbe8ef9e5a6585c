/*
 * Builds a vertical sign-in form in code: a phone field, a masked password field, a right-aligned
 * forgotten-password link and a submit button. Each tap goes to its own listener, LoginListener
 * for the submit button and ForgetPasswordListener for the link, and does nothing while that
 * listener is null. setPhoneNum lets a caller prefill the phone field before the user submits.
 */
package com.torbedor.iReader.account.Login.ui;

import android.content.Context;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.account.LoginType;
import com.torbedor.iReader.tools.Util;

/**
 * Phone number and password form, with the forgotten-password link.
 */
public class LoginViewPassword extends LinearLayout {

    /**
     * Both fields are kept so the submit handler reads their text as it is at tap time.
     */
    private final EditText mPhone;
    private final EditText mPassword;
    private LoginListener mLoginListener;
    private ForgetPasswordListener mForgetPasswordListener;

    public LoginViewPassword(Context context) {
        super(context);
        setOrientation(VERTICAL);
        int padding = Util.dipToPixel2(context, 16);
        setPadding(padding, padding, padding, padding);
        mPhone = new EditText(context);
        mPhone.setHint("手机号");
        mPhone.setInputType(InputType.TYPE_CLASS_PHONE);
        addView(mPhone);
        mPassword = new EditText(context);
        mPassword.setHint("密码");
        mPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        addView(mPassword);
        TextView forget = new TextView(context);
        forget.setText("忘记密码");
        forget.setGravity(Gravity.RIGHT);
        // Half the outer padding above and below enlarges the link's tap area.
        forget.setPadding(0, padding / 2, 0, padding / 2);
        forget.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mForgetPasswordListener != null) {
                    mForgetPasswordListener.onForgetPassword();
                }
            }
        });
        addView(forget);
        Button submit = new Button(context);
        submit.setText("登录");
        submit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mLoginListener != null) {
                    // Submits as LoginType.Password; the phone number is trimmed of surrounding
                    // spaces, while the password is passed exactly as typed.
                    mLoginListener.onLogin(LoginType.Password, mPhone.getText().toString().trim(), mPassword.getText().toString());
                }
            }
        });
        addView(submit);
    }

    public void setLoginListener(LoginListener listener) {
        mLoginListener = listener;
    }

    public void setForgetPasswordListener(ForgetPasswordListener listener) {
        mForgetPasswordListener = listener;
    }

    /**
     * Replaces the phone field's whole text; unlike the sms-code form, the cursor is not moved.
     */
    public void setPhoneNum(String phone) {
        mPhone.setText(phone);
    }
}
