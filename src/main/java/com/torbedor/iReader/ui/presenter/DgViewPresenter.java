/*
 * Shows the installed plugins: loadPluginInfo takes them from PluginManager and makes one
 * addPluginView call per manifest, in the order the map's values iterate.
 */
package com.torbedor.iReader.ui.presenter;

import com.torbedor.iReader.hotfix.Plug_Manifest;
import com.torbedor.iReader.plugin.PluginManager;
import com.torbedor.iReader.ui.fragment.DgViewFragment;

/**
 * Lists the installed plugins on the page.
 */
public class DgViewPresenter extends FragmentPresenter<DgViewFragment> {

    public DgViewPresenter(DgViewFragment view) {
        super(view);
    }

    public void loadPluginInfo() {
        for (Plug_Manifest manifest : PluginManager.getInstalledPlugin().values()) {
            mView.addPluginView(manifest);
        }
    }
}
