package com.torbedor.iReader.ui.presenter;

import android.os.Bundle;
import android.view.View;

import com.torbedor.iReader.plugin.dync.DynamicPluginLauncher;
import com.torbedor.iReader.ui.fragment.LoadPluginFragment;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

/**
 * Loads the plugin page named by the "url" argument and puts it in this page's place; a plugin
 * that is not installed shows the error view.
 */
public class LoadPluginPresenter extends FragmentPresenter<LoadPluginFragment> {

    public LoadPluginPresenter(LoadPluginFragment view) {
        super(view);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadPlugin(mView.getArguments() == null ? null : mView.getArguments().getString("url"));
    }

    public void loadPlugin(String url) {
        BaseFragment fragment = DynamicPluginLauncher.createFragment(url, mView.getArguments());
        if (fragment == null || mView.getCoverFragmentManager() == null) {
            mView.showError(url);
            return;
        }
        mView.getCoverFragmentManager().startFragment(fragment);
        mView.getCoverFragmentManager().finishFragment(mView, false);
    }
}
