package com.vellelor.iReader.ui.activity.SelectBook;

import android.os.Bundle;

import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;

public class SelectBookFreePresenter extends FragmentPresenter<SelectBookFreeFragment>{

    public SelectBookFreePresenter(SelectBookFreeFragment view) {
        super(view);
    }

    @Override
    public void onCreate(Bundle saved) {
        super.onCreate(saved);
    }

    /**
     * Finishes the host activity 500 ms later on the app handler. If the view has detached by
     * then, nothing happens, so a gone fragment is never touched.
     */
    public void finishHostActivity(){
        IreaderApplication.getInstance().getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {

                if(isViewAttached()){
                    mView.getActivity().finish();
                }
            }
        },500);
    }
}
