/*
 * Requests the channel list from ChannelDataManager when the presenter is created and hands the
 * loaded channels to the fragment.
 */
package com.torbedor.iReader.ui.presenter;

import android.os.Bundle;

import com.torbedor.iReader.bookLibrary.model.Channel;
import com.torbedor.iReader.bookLibrary.model.ChannelDataManager;
import com.torbedor.iReader.ui.fragment.BookLibraryFragment;

import java.util.ArrayList;

/**
 * 书城：进入时从服务器读取频道导航
 */
public class BookLibraryPresenter extends FragmentPresenter<BookLibraryFragment> {

    public BookLibraryPresenter(BookLibraryFragment view) {
        super(view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ChannelDataManager.getInstance().requestChannels(new ChannelDataManager.OnChannelsLoadedListener() {
            @Override
            public void onChannelsLoaded(ArrayList<Channel> myChannels) {
                // The callback can arrive after the fragment has detached; the channels are then
                // dropped.
                if (isViewAttached()) {
                    mView.onChannelsChanged(myChannels, 0, true);
                }
            }
        });
    }
}
