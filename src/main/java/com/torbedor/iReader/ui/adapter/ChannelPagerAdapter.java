/*
 * Pages the book store channels, building one web fragment per channel from its URL and name. The
 * adapter keeps each channel's FragmentClient pointing at that channel's live web fragment and
 * tracks which fragment is primary. setPrimaryItem only marks a changed selection as pending, and
 * finishUpdate reports it to the listener after the pager's update pass. Delivery needs both a
 * bound pager and a listener.
 */
package com.torbedor.iReader.ui.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookLibrary.model.Channel;
import com.torbedor.iReader.ui.fragment.BookLibraryFragment;
import com.torbedor.iReader.ui.fragment.WebFragment;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.fragment.base.CoverFragmentManager;
import com.torbedor.iReader.ui.view.CustomNestedScrollView;
import com.torbedor.iReader.ui.view.InterceptScrollViewPager;

import java.util.ArrayList;

/**
 * 书城频道页：每个频道一个网页页面
 */
public class ChannelPagerAdapter extends FragmentPagerAdapter {

    private ArrayList<Channel> mChannels;
    /**
     * The primary page and its index. An index of -1 means none yet, so the first setPrimaryItem
     * always counts as a change.
     */
    private BaseFragment mCurrentFragment;
    private int mCurrentPosition = -1;
    /**
     * Set when the primary page changes and cleared when the listener is told, so each change is
     * reported once.
     */
    private boolean mSelectionPending;
    /**
     * Only checked for null before notifying, so bindViewPager must be called before any selection
     * is delivered.
     */
    private InterceptScrollViewPager mViewPager;
    private OnChannelSelectedListener mListener;

    public interface OnChannelSelectedListener {
        void onChannelSelected(int position);
    }

    /**
     * The cover fragment manager and scroll view are not kept. Pages live in the library
     * fragment's child fragment manager.
     */
    public ChannelPagerAdapter(CoverFragmentManager coverFragmentManager, ArrayList<Channel> channels,
                               CustomNestedScrollView scrollView, BookLibraryFragment libraryFragment) {
        super(libraryFragment.getChildFragmentManager());
        mChannels = channels;
    }

    public void bindViewPager(InterceptScrollViewPager viewPager) {
        mViewPager = viewPager;
    }

    public void setOnChannelSelectedListener(OnChannelSelectedListener listener) {
        mListener = listener;
    }

    /**
     * Resets primary tracking so the next setPrimaryItem reports a selection, even at the same
     * index as before.
     */
    public void setChannels(ArrayList<Channel> channels) {
        mChannels = channels;
        mCurrentFragment = null;
        mCurrentPosition = -1;
        notifyDataSetChanged();
    }

    public ArrayList<Channel> getChannels() {
        return mChannels;
    }

    public BaseFragment getCurrentFragment() {
        return mCurrentFragment;
    }

    /**
     * Called when a page's fragment is swapped. The primary reference follows the swap, and any
     * channel whose client wrapped the old fragment gets a client for the new one, or null if the
     * new one is not a WebFragment.
     */
    public void onFragmentReplaced(BaseFragment oldFragment, BaseFragment newFragment) {
        if (mCurrentFragment == oldFragment) {
            mCurrentFragment = newFragment;
        }
        for (int i = 0; mChannels != null && i < mChannels.size(); i++) {
            Channel channel = mChannels.get(i);
            if (channel.mFragmentClient != null && channel.mFragmentClient.getFragment() == oldFragment) {
                channel.mFragmentClient = newFragment instanceof WebFragment ? new Channel.FragmentClient((WebFragment) newFragment) : null;
            }
        }
    }

    @Override
    public int getCount() {
        return mChannels == null ? 0 : mChannels.size();
    }

    /**
     * Page arguments are the channel URL with parameters appended by URL.appendURLParam, the
     * channel name, no title bar, and home page mode.
     */
    @Override
    public Fragment getItem(int position) {
        Channel channel = mChannels.get(position);
        Bundle bundle = new Bundle();
        bundle.putString("url", URL.appendURLParam(channel.url));
        bundle.putString("channelName", channel.name);
        bundle.putBoolean("isShowTitleBar", false);
        bundle.putBoolean("isHomePage", true);
        return WebFragment.newInstance(bundle);
    }

    /**
     * The base adapter looks up an existing fragment by this id. A channel with the same hash code
     * therefore gets its earlier fragment back instead of a new getItem call.
     */
    @Override
    public long getItemId(int position) {
        return mChannels.get(position).hashCode();
    }

    /**
     * The base class returns either an existing fragment or a new one from getItem. Either way the
     * channel is given a fresh client for it.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object item = super.instantiateItem(container, position);
        if (item instanceof WebFragment) {
            mChannels.get(position).mFragmentClient = new Channel.FragmentClient((WebFragment) item);
        }
        return item;
    }

    /**
     * POSITION_NONE makes the pager drop and re-instantiate every page on notifyDataSetChanged, so
     * a new channel list is fully rebuilt.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mChannels.get(position).name;
    }

    /**
     * Runs on every pager update but marks a selection only when the index or fragment differs.
     * For example, after setChannels resets the index to -1, position 0 counts as new.
     */
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        if (position != mCurrentPosition || object != mCurrentFragment) {
            mCurrentPosition = position;
            mCurrentFragment = object instanceof BaseFragment ? (BaseFragment) object : null;
            mSelectionPending = true;
        }
    }

    /**
     * Delivers the pending selection after the update transaction. If the listener or pager is
     * missing, the flag stays set and is delivered on a later update once both are present.
     */
    @Override
    public void finishUpdate(ViewGroup container) {
        super.finishUpdate(container);
        if (mSelectionPending && mListener != null && mViewPager != null) {
            mSelectionPending = false;
            mListener.onChannelSelected(mCurrentPosition);
        }
    }
}
