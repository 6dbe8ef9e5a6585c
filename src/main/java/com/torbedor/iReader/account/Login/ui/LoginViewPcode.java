/*
 * Builds a phone plus sms-code form in code and reports two actions: asking for a code through
 * PcodeListener and submitting through LoginListener. mType decides both what the submit reports
 * and which code type is requested; it starts as Phone and is switched by enterChangePwdMode or
 * prepareForgetPassword, which need to run before the user taps, as both click handlers read mType
 * at tap time. Callers drive the remaining state: setGetCode for the countdown label,
 * setCodeFailVisible for the error line, and setSMSCode followed by onSmsCodeFilled for a code
 * filled in by the app.
 */
package com.torbedor.iReader.account.Login.ui;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.R;
import com.torbedor.iReader.account.LoginType;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.presenter.LoginPresenter;

/**
 * Phone number and sms code form. It submits as LoginType.Phone, or ChangePwd / Forget after
 * enterChangePwdMode / prepareForgetPassword.
 */
public class LoginViewPcode extends LinearLayout {

    /**
     * Default label of the get-code link, restored by setGetCode whenever no countdown text
     * applies.
     */
    private static final String GET_CODE = "获取验证码";

    private final EditText mPhone;
    private final EditText mCode;
    private final TextView mGetCode;
    private final TextView mCodeFail;
    private final Button mSubmit;
    private LoginListener mLoginListener;
    private PcodeListener mPcodeListener;
    /**
     * Starts as Phone; only enterChangePwdMode and prepareForgetPassword change it, and nothing
     * sets it back.
     */
    private LoginType mType = LoginType.Phone;

    public LoginViewPcode(Context context) {
        this(context, null);
    }

    public LoginViewPcode(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int padding = Util.dipToPixel2(context, 16);
        setPadding(padding, padding, padding, padding);
        mPhone = new EditText(context);
        mPhone.setHint("手机号");
        mPhone.setInputType(InputType.TYPE_CLASS_PHONE);
        addView(mPhone);
        LinearLayout codeRow = new LinearLayout(context);
        mCode = new EditText(context);
        mCode.setHint("验证码");
        mCode.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Width 0 with weight 1 gives the code field all of the row's width left after the
        // get-code link.
        codeRow.addView(mCode, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mGetCode = new TextView(context);
        mGetCode.setPadding(padding, padding / 2, 0, padding / 2);
        mGetCode.setText(GET_CODE);
        mGetCode.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPcodeListener != null) {
                    // Type 1 is sent only for Phone; ChangePwd and Forget both ask for type 2. The
                    // phone is sent trimmed and is not checked for being empty.
                    mPcodeListener.onSendPcode(getPhoneNum(), mType == LoginType.Phone ? 1 : 2);
                }
            }
        });
        codeRow.addView(mGetCode);
        addView(codeRow);
        mCodeFail = new TextView(context);
        mCodeFail.setText("验证码错误或已失效，请重新获取");
        mCodeFail.setTextColor(getResources().getColor(R.color.color_common_text_accent));
        // Hidden until a caller reports a bad code through setCodeFailVisible.
        mCodeFail.setVisibility(GONE);
        addView(mCodeFail);
        mSubmit = new Button(context);
        mSubmit.setText("登录");
        mSubmit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        addView(mSubmit);
    }

    /** The code page reports through the listeners; the presenter needs no more here. */
    public void setPresenter(LoginPresenter presenter) {
    }

    public void setLoginListener(LoginListener listener) {
        mLoginListener = listener;
    }

    public void setPcodeListener(PcodeListener listener) {
        mPcodeListener = listener;
    }

    public String getPhoneNum() {
        return mPhone.getText().toString().trim();
    }

    public void setPhoneNum(String phone) {
        mPhone.setText(phone);
        // Places the cursor after the prefilled number.
        mPhone.setSelection(mPhone.length());
    }

    /**
     * Disabling keeps the text in place, and getPhoneNum still reads it.
     */
    public void setNameEditable(boolean editable) {
        mPhone.setEnabled(editable);
    }

    public void setSMSCode(String code) {
        mCode.setText(code);
    }

    /**
     * Clears an earlier bad-code message and puts the cursor after the code; meant to follow
     * setSMSCode.
     */
    public void onSmsCodeFilled() {
        mCodeFail.setVisibility(GONE);
        mCode.setSelection(mCode.length());
    }

    /**
     * @param counting the label is the countdown msg
     * @param enable   a tap sends a code
     */
    public void setGetCode(boolean counting, boolean enable, String msg) {
        mGetCode.setEnabled(enable);
        // The msg shows only while counting and non-empty: setGetCode(true, false, "59s") shows
        // "59s" and ignores taps, while setGetCode(false, true, null) restores GET_CODE and
        // accepts taps again.
        mGetCode.setText(counting && !TextUtils.isEmpty(msg) ? msg : GET_CODE);
    }

    public void setCodeFailVisible(int visibility) {
        mCodeFail.setVisibility(visibility);
    }

    public void setSubmitName(String name) {
        mSubmit.setText(name);
    }

    /**
     * Focuses the phone field while it is empty, otherwise the code field, so a prefilled number
     * sends the user straight to the code.
     */
    public void onShow() {
        (TextUtils.isEmpty(getPhoneNum()) ? mPhone : mCode).requestFocus();
    }

    public void enterChangePwdMode() {
        mType = LoginType.ChangePwd;
        // Only this mode relabels the submit button; prepareForgetPassword keeps the current
        // label.
        mSubmit.setText("下一步");
    }

    public void prepareForgetPassword() {
        mType = LoginType.Forget;
    }

    public void submit() {
        // Hides the error line before each attempt so a message from an earlier attempt does not
        // stay up.
        mCodeFail.setVisibility(GONE);
        if (mLoginListener != null) {
            // The code is trimmed; both values go unchecked to the listener, which acts on mType.
            mLoginListener.onLogin(mType, getPhoneNum(), mCode.getText().toString().trim());
        }
    }
}
