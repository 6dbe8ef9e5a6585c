package com.torbedor.iReader.module.proxy;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.torbedor.iReader.module.idriver.ad.IAdView;

/**
 * Entry to the ad module. No ad module is installed, so there is no ad view and no ad is shown.
 */
public class AdProxy {

	public IAdView getAdView(Context context, Handler handler, String positionId) {
		return null;
	}

	public boolean isShowAd(Bundle args) {
		return false;
	}
}
