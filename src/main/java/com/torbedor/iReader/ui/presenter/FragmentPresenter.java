/*
 * Presenter with empty hooks, named after fragment lifecycle callbacks, that subclasses override;
 * as a Handler.Callback it handles no message by default.
 */
package com.torbedor.iReader.ui.presenter;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;

import com.torbedor.iReader.ui.view.BaseView;

public abstract class FragmentPresenter<V extends BaseView> extends BasePresenter<V> implements Handler.Callback {
    public FragmentPresenter(V v) {
        super(v);
    }

    public void onCreate(Bundle savedInstanceState) {

    }

    public void onAttach(Activity activity) {

    }

    /** @see Fragment#onViewCreated(View, Bundle) */
    public void onViewCreated(View view, Bundle savedInstanceState) {

    }

    /** @see Fragment#onActivityCreated(Bundle) */
    public void onActivityCreated(Bundle savedInstanceState) {

    }

    public void onStart() {

    }

    public void onResume() {

    }

    public void onPause() {

    }

    public void onStop() {

    }

    public void onDestroyView() {

    }

    public void onDestroy() {

    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDetach() {

    }

    @Override
    public boolean isViewAttached() {
        // Casts the view to Fragment, so a view of any other type throws ClassCastException;
        // attachment also needs the fragment's activity to be non-null.
        return mView != null && ((Fragment) mView).getActivity() != null;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returning false lets the Handler fall back to its own handleMessage.
        return false;
    }
}
