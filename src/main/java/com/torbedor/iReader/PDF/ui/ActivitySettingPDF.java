/*
 * Settings screen for PDF reading. It reuses ActivityReaderSetting, and when the settings are to
 * be shown it puts a new FragmentSettingPDF, tagged "pdf", into the activity_setting container.
 */
package com.torbedor.iReader.PDF.ui;

import com.android.internal.util.Predicate;
import com.torbedor.iReader.R;
import com.torbedor.iReader.setting.ui.ActivityReaderSetting;
import com.torbedor.iReader.setting.ui.FragmentSettingPDF;

public class ActivitySettingPDF extends ActivityReaderSetting
{
	public ActivitySettingPDF()
	{
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}

	@Override
	public void showSettingFragment(String info)
	{
		fragmentTransaction = getFragmentManager().beginTransaction();
		// Uses add rather than replace, so each call places another fragment instance under the
		// same tag.
		fragmentTransaction.add(R.id.activity_setting, new FragmentSettingPDF(), "pdf");
		fragmentTransaction.commit();
	}
}
