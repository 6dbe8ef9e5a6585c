/*
 * Shows one list of DownloadData, passed in the arguments under "chapterList" together with an
 * "index", in a ListView built in code and backed by ChapterSelectionAdapter. The scroll position
 * is saved and restored under keys that include the index, so each instance keeps its own entries;
 * index 3, for example, writes "listView3lastPosition" and "listView3scrollY".
 */
package com.torbedor.iReader.batch.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.torbedor.iReader.R;
import com.torbedor.iReader.batch.adapter.ChapterSelectionAdapter;
import com.torbedor.iReader.batch.model.DownloadData;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

import java.util.List;

/**
 * @Description : 图书下载中表格选择
 */
public class SelectionItemFragment extends BaseFragment {
    public final static String TAG = SelectionItemFragment.class.getSimpleName();

    private int chapterIndex;
    private List<DownloadData> chapters;

    public SelectionItemFragment() {
        super();
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be set; a missing "index" reads as 0.
        chapterIndex = getArguments().getInt("index");
        chapters = (List<DownloadData>) getArguments().getSerializable("chapterList");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ListView listView = new ListView(getActivity());
        // Bottom padding of download_bottom_storage, with clipping turned off, lets rows scroll
        // through that area and lets the last row scroll clear of it.
        listView.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.download_bottom_storage));
        listView.setClipToPadding(false);
        listView.setFastScrollEnabled(true);
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        listView.setLayoutParams(llp);
        listView.setDividerHeight(0);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        ChapterSelectionAdapter adapter = new ChapterSelectionAdapter(getActivity(), chapters);
        listView.setAdapter(adapter);
        // The adapter is also stored as the view's tag so it can be read back from the ListView.
        listView.setTag(adapter);
        return listView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        restoreScrollPosition(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
        // Position is written only while a view exists; otherwise nothing is saved.
        if (getView() != null) {
            ListView mListView = (ListView) getView();
            int oldScrollPosition = mListView.getFirstVisiblePosition();
            View topChildView = mListView.getChildAt(0);
            // The offset is the first visible row's top minus the top padding, which is 0 here. A
            // list showing position 12 scrolled 40 px up saves 12 and -40, and
            // setSelectionFromTop(12, -40) puts it back.
            int top = topChildView != null ? topChildView.getTop() - mListView.getPaddingTop(): 0;
            outState.putInt("listView" + String.valueOf(chapterIndex) + "scrollY", top);
            outState.putInt("listView" + String.valueOf(chapterIndex) + "lastPosition", oldScrollPosition);
        }
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        restoreScrollPosition(savedInstanceState);
    }

    private void restoreScrollPosition(@Nullable Bundle savedInstanceState) {
        // Called from both onViewCreated and onViewStateRestored; it needs a saved bundle and a
        // view, and missing keys read as position 0 with offset 0.
        if(savedInstanceState != null && getView() != null){
            ListView mListView = (ListView) getView();
            mListView.setSelectionFromTop(
                    savedInstanceState.getInt("listView" + String.valueOf(chapterIndex) + "lastPosition"),
                    savedInstanceState.getInt("listView" + String.valueOf(chapterIndex) + "scrollY"));
        }
    }
}
