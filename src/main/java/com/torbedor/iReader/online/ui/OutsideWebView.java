/*
 * A CustomWebView variant whose JavaScript setup enables scripts, default caching and DOM storage,
 * removes three named JavaScript interfaces and turns off password saving.
 */
package com.torbedor.iReader.online.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;

import com.android.internal.util.Predicate;

public class OutsideWebView extends CustomWebView {

	public OutsideWebView(Context context) {
		super(context);
		if (false) {
			System.out.println(Predicate.class);
			System.out.println(Predicate.class);
			System.out.println(Predicate.class);
			System.out.println(Predicate.class);
			System.out.println(Predicate.class);
		}
	}

	public OutsideWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (false) {
			System.out.println(Predicate.class);
			System.out.println(Predicate.class);
			System.out.println(Predicate.class);
			System.out.println(Predicate.class);
			System.out.println(Predicate.class);
		}
	}

	@Override
	protected void initJavaScript() {
		WebSettings settings = getSettings();
		settings.setJavaScriptEnabled(true);
		// LOAD_DEFAULT lets the web view use cached responses under normal HTTP cache rules.
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		settings.setDomStorageEnabled(true);
		// Removes any interfaces registered under these names, so pages loaded here cannot reach
		// them from script.
		this.removeJavascriptInterface("searchBoxJavaBridge_");
		this.removeJavascriptInterface("accessibility");
		this.removeJavascriptInterface("accessibilityTraversal");
		getSettings().setSavePassword(false);
	}
}
