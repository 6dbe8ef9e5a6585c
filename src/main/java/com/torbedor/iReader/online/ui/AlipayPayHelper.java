/*
 * Runs an Alipay SDK payment on a background thread and reports the outcome to the app. pay stores
 * the fee purpose and order flag, then starts a thread that calls PayTask.pay with the order
 * string and parses the raw result into a PayResult. On the success status it sends message 614
 * and a success broadcast. Otherwise, when a current handler exists, it sends message 615 carrying
 * a mapped code plus a failure broadcast. The worker reads the two fields when it reports, not
 * when it starts, so they hold whatever the latest pay call set.
 */
package com.torbedor.iReader.online.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.online.OnlineHelper;

/**
 * 支付宝支付
 */
public class AlipayPayHelper {

    public static final String ALIPAY_PACKAGE = "com.alipay.mobilepay.android";
    /**
     * Only this result status takes the success path; any other status, or a result that fails to
     * parse, is treated as failure.
     */
    public static final String SUCCESS_CODE = "9000";
    public static final String ACTION_PAY_SUCCESS = "com.alipay.android.app.pay.ACTION_PAY_SUCCESS";
    public static final String ALIPAY_PAY_PACKAGE = "com.alipay.android.app.pay";
    /**
     * Both values come from pay's arguments and are returned unchanged as arg2 and arg1 of the
     * result messages.
     */
    private int fullOrder;
    private int feePurpose;

    public void pay(final Activity activity, final String msg, int feePurpose, int fullOrder) {
        this.feePurpose = feePurpose;
        this.fullOrder = fullOrder;
        new Thread(new Runnable() {
            public void run() {
                // 构造PayTask 对象
                PayTask payTask = new PayTask(activity);
                // 调用支付接口，获取支付结果
                String result = payTask.pay(msg, true);
                // A parse failure is only logged: payResult stays null, status and ret stay null,
                // and the outcome stays 615.
                PayResult payResult = null;
                try {
                    payResult = new PayResult(result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String status = null;
                String ret = null;
                // Starts as the failure code and becomes 614 only when the parsed status equals
                // SUCCESS_CODE.
                int what = 615;
                if (payResult != null) {
                    status = payResult.getResultStatus();
                    ret = payResult.getResult();
                    if (TextUtils.equals(payResult.getResultStatus(), SUCCESS_CODE)) {
                        what = 614;
                    }
                }
                if (what == 614) {
                    // The success message is sent without the current-handler check that the
                    // failure branch makes.
                    APP.sendMessage(what, AlipayPayHelper.this.feePurpose, AlipayPayHelper.this.fullOrder);

                    //支付宝支付结果广播
                    Intent intent = new Intent("com.torbedor.iReader.RECEIVER_FEE_ZHIFUBAO_OK");
                    intent.putExtra("status", status);
                    intent.putExtra("result", ret);
                    APP.getAppContext().sendBroadcast(intent);

                } else {
                    // With no current handler, a failure produces neither a message nor the
                    // failure broadcast.
                    if (APP.getCurrHandler() != null) {
                        Message m = APP.getCurrHandler().obtainMessage();
                        m.what = what;
                        m.arg1 = AlipayPayHelper.this.feePurpose;
                        m.arg2 = AlipayPayHelper.this.fullOrder;
                        int code;
                        String resultStatus = payResult != null ? payResult.getResultStatus() : null;
                        // A null status, including after a parse failure, becomes an empty string
                        // because a switch on a null String throws; that falls to the default
                        // -8000, while for example status 6002 yields -9001.
                        switch (resultStatus != null ? resultStatus : "") {
                            case "6001":
                                code = -9000;
                                break;
                            case "6002":
                                code = -9001;
                                break;
                            default:
                                code = -8000;
                        }
                        // The object built by OnlineHelper.getPayResultJson from the mapped code
                        // travels as m.obj.
                        m.obj = OnlineHelper.getPayResultJson(code);
                        APP.sendMessage(m);

                        //支付宝支付失败广播通知
                        Intent intent = new Intent("com.torbedor.iReader.RECEIVER_FEE_ZHIFUBAO_FAIL");
                        // status and result can both be null here when parsing failed.
                        intent.putExtra("status", status);
                        intent.putExtra("result", ret);
                        APP.getAppContext().sendBroadcast(intent);
                    }
                }
            }
        }).start();
    }
}
