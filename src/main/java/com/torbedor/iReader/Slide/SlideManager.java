package com.torbedor.iReader.Slide;

import com.torbedor.iReader.plugin.PluginInstaller;
import com.torbedor.iReader.plugin.PluginUtil;

/**
 * Whether the installed PDF plugin is older than the one the server offers; worked out by init.
 */
public class SlideManager {

	private static final SlideManager sInstance = new SlideManager();
	private boolean mPdfUpdateNeeded;

	public static SlideManager getInstance() {
		return sInstance;
	}

	public void init() {
		PluginInstaller pdf = new PluginInstaller("pluginwebdiff_pdf");
		mPdfUpdateNeeded = pdf.isInstall(PluginInstaller.NO_CHECK_VERSION, false)
				&& pdf.hasUpdate(PluginUtil.getPluginNewestVersion("pluginwebdiff_pdf"));
	}

	public boolean isEnabled() {
		return mPdfUpdateNeeded;
	}

	public boolean isPdfUpdateNeeded() {
		return mPdfUpdateNeeded;
	}

	public boolean needUpdatePdf() {
		return mPdfUpdateNeeded;
	}
}
