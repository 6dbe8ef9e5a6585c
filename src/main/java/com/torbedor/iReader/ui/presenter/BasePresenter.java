/*
 * Base for presenters bound to one view: the constructor rejects null and registers itself on the
 * view, and destroyUI nulls the view and passes the presenter to APP.watch.
 */
package com.torbedor.iReader.ui.presenter;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.ui.view.BaseView;

public abstract class BasePresenter<V extends BaseView> {
    protected V mView;

    public BasePresenter(V v) {
        if (v == null) {
            throw new NullPointerException("View cannot be null!");
        }
        mView = v;
        mView.setPresenter(this);
    }

    public final void destroyUI() {
        mView = null;
        APP.watch(this);
    }

    public V getView() {
        return mView;
    }

    public boolean isViewAttached() {
        return mView != null;
    }

}
