/*
 * Ad view contract returned by AdProxy.getAdView, which in this code always returns null.
 */
package com.torbedor.iReader.module.idriver.ad;

import android.content.Intent;
import android.os.Bundle;

public interface IAdView {
	void setExtras(Bundle extras);

	void initAdManager();

	boolean loadAd();

	boolean isClickableAd();

	void cancelAdListener();

	Intent getIntent();

	void onDestroy();
}
