package com.vellelor.iReader.ui.activity.SelectBook;

import com.torbedor.iReader.ui.fragment.base.BaseFragment;

/**
 * The free book choice of the guide; its presenter closes the host activity.
 */
public class SelectBookFreeFragment extends BaseFragment<SelectBookFreePresenter> {

    public SelectBookFreeFragment() {
        setPresenter(new SelectBookFreePresenter(this));
    }
}
