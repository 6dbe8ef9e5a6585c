/*
 * Hosts the network diagnosis page by making an empty fragment container the whole content and
 * starting the diagnosis fragment in it through the cover fragment manager.
 */
package com.torbedor.iReader.ui.activity;

import android.os.Bundle;
import android.view.ViewGroup;

import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.ui.fragment.NetworkDiagnoseFragment;
import com.torbedor.iReader.ui.fragment.base.WrapNoSaveStateFrameLayout;

/**
 * 网络诊断：承载网络诊断页面
 */
public class NetworkDiagnoseActivity extends ActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewGroup container = new WrapNoSaveStateFrameLayout(this);
        setContentView(container);
        // The container must already be the content view here, because the fragment is added into
        // it.
        getCoverFragmentManager().startFragment(NetworkDiagnoseFragment.newInstance(), container);
    }
}
