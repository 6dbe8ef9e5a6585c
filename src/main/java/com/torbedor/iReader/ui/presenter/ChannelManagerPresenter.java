/*
 * Presenter bound to ChannelManagerFragment; it only passes the view to FragmentPresenter.
 */
package com.torbedor.iReader.ui.presenter;

import com.torbedor.iReader.ui.fragment.ChannelManagerFragment;

public class ChannelManagerPresenter extends FragmentPresenter<ChannelManagerFragment> {

    public ChannelManagerPresenter(ChannelManagerFragment view) {
        super(view);
    }
}
