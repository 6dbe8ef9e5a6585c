package com.torbedor.iReader.module.proxy;

import android.content.Context;
import android.view.ViewGroup;

import com.torbedor.iReader.module.idriver.business.IReadWidget;

/**
 * Entry to the business module. It is not installed: no reading widget, and no url is taken over.
 */
public class BusinessProxy {

	public IReadWidget getReadWidget(Context context, ViewGroup parent) {
		return null;
	}

	public boolean processUrl(String url) {
		return false;
	}
}
