/*
 * Fee page that marks itself loaded before ActivityFee's onStart runs.
 */
package com.torbedor.iReader.online.ui;

/**
 * 阅读中再次付费的页面，页面地址由intent的url给出，随网页页面一起加载
 */
public class ActivityReFee extends ActivityFee {

    @Override
    protected void onStart() {
        isLoaded = true;
        super.onStart();
    }
}
