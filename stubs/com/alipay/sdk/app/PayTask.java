// Stand-in for the Alipay SDK's PayTask: no payment is made; every order answers unpaid (status
// 4000, the order was not paid).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean showLoading) {
        return "resultStatus={4000};memo={};result={}";
    }
}
