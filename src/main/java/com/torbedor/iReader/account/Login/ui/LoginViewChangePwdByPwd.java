/*
 * Builds a vertical form in code with two masked text fields and a confirm button; a tap hands the
 * raw text of both fields to the ChangePwdListener set through setListener.
 */
package com.torbedor.iReader.account.Login.ui;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.torbedor.iReader.tools.Util;

/**
 * Changes the password by the old one.
 */
public class LoginViewChangePwdByPwd extends LinearLayout {

    private ChangePwdListener mListener;

    public LoginViewChangePwdByPwd(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // Padding of 16 dp, converted to pixels by Util.dipToPixel2, on all four sides.
        int padding = Util.dipToPixel2(context, 16);
        setPadding(padding, padding, padding, padding);
        final EditText origin = new EditText(context);
        origin.setHint("原密码");
        origin.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        addView(origin);
        final EditText newPwd = new EditText(context);
        newPwd.setHint("新密码");
        newPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        addView(newPwd);
        Button submit = new Button(context);
        submit.setText("确定");
        submit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener the tap does nothing; both values go out untrimmed and
                // unchecked, so empty strings can reach the listener.
                if (mListener != null) {
                    mListener.onChangePwd(origin.getText().toString(), newPwd.getText().toString());
                }
            }
        });
        addView(submit);
    }

    /**
     * May be called at any time, since the click handler reads mListener only when tapped.
     */
    public void setListener(ChangePwdListener listener) {
        mListener = listener;
    }
}
