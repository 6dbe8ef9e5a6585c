// Stand-in for the maker's ad library: the video ad screen; no ad is shown, it closes at once.
package com.torbedor.ad.ui.video;

import android.app.Activity;
import android.os.Bundle;

public class AdVideoActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
