/*
 * Shows a full-width animated dialog with one switch that controls whether epub books may use the
 * changed font. The switch starts from the read config's mEnableEpubChangeFont. Each toggle passes
 * the new state to changeEpubFont, broadcasts it through GlobalObserver, updates the switch's
 * content description with an on or off suffix, and shows a success toast.
 */
package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.ViewGroup.LayoutParams;
import android.widget.CompoundButton;

import com.torbedor.iReader.R;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.ToastHelper;

public class EpubSettingFontDilaog extends BaseDialog
{

	private SwitchCompat switchButton;
	
	public EpubSettingFontDilaog(Context context)
	{
		super(context, R.style.EpubSettingFontDilaog);
		getWindow().setWindowAnimations(R.style.Animation_menuAnim);
	}
	
	@Override
	protected int getDialogWidth()
	{
		return LayoutParams.MATCH_PARENT;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_epub_font_setting);
		switchButton = (SwitchCompat) findViewById(R.id.switch_button);
		// The initial state is set before the listener is attached, so opening the dialog does not
		// fire the callback, broadcast a change or show a toast.
		switchButton.setChecked(ConfigMgr.getInstance().getReadConfig().mEnableEpubChangeFont);
		switchButton.setOnCheckedChangeListener(checkedChangeListener);
		Util.setContentDesc(switchButton, "epub_support_change_font/" + (ConfigMgr.getInstance().getReadConfig().mEnableEpubChangeFont ? "on" : "off"));
	}
	
	/**
	 * The callback reads switchButton, which onCreate assigns before it attaches this listener.
	 */
	private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			ConfigMgr.getInstance().getReadConfig().changeEpubFont(isChecked);
			// 发送事件更新
			GlobalObserver.getInstance().notifyEpubFontSwitchChange(isChecked);
			Util.setContentDesc(switchButton, "epub_support_change_font/" + (isChecked ? "on" : "off"));
			ToastHelper.show(R.string.set_success);
		}
	};

}
