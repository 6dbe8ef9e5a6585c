/*
 * Shows the names of the user's own or favorite book lists in a plain list under a toolbar; the
 * type extra chooses which, and TYPE_MINE is the default. load() asks BookListRequester for the
 * lists and, on success, replaces both mLists and the adapter rows on the UI thread. A tap opens
 * ActivityOnline with that list's id. Other screens can set the static needRefresh flag to make
 * this page reload once when it resumes.
 */
package com.torbedor.iReader.online.ui.booklist;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.torbedor.iReader.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.online.ui.ActivityOnline;
import com.torbedor.iReader.toolbar.ZYToolbar;

import booklist.BookListRequester;
import booklist.BookListResult;

/**
 * 我的书单 / 收藏的书单，点击打开书单详情
 */
public class ActivityMyBookList extends ActivityBase {

    public static final String EXTRA_TYPE = "type";
    public static final int TYPE_MINE = 1;
    public static final int TYPE_FAVORITE = 2;

    /** 书单有变化（点赞、收藏等），回到本页时重新读取 */
    public static boolean needRefresh;

    private ArrayAdapter<String> mAdapter;
    /**
     * Kept index-aligned with the adapter rows, since a tap reads mLists[position]. It starts
     * empty so that nothing can be indexed before the first load.
     */
    private BookListInfo[] mLists = new BookListInfo[0];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView listView = new ListView(this);
        mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ActivityMyBookList.this, ActivityOnline.class);
                // The list has no header views, so position indexes mLists directly.
                intent.putExtra("bookListId", mLists[position].id);
                startActivity(intent);
            }
        });
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        ZYToolbar titleBar = new ZYToolbar(this);
        titleBar.setNavigationIcon(R.drawable.titlebar_navi_back_icon);
        // The title is picked from the same type extra that load() sends, again defaulting to
        // TYPE_MINE.
        titleBar.setTitle(getIntent().getIntExtra(EXTRA_TYPE, TYPE_MINE) == TYPE_FAVORITE ? R.string.booklist_like_title : R.string.booklist_my_title);
        titleBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        root.addView(titleBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // Height 0 with weight 1 gives the list all the height left under the toolbar.
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        load();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (needRefresh) {
            // The flag is cleared before load, so a single set causes a single reload.
            needRefresh = false;
            load();
        }
    }

    private void load() {
        // The type extra is passed through unchanged; the remaining arguments are fixed literals.
        BookListRequester.getInstance().fetchMyBookList(getIntent().getIntExtra(EXTRA_TYPE, TYPE_MINE), 1, 100, "", new BookListRequester.FetchCallback() {
            @Override
            public void onFetchMyBookListError(int errorCode, final String infor) {
                // The request's error text goes to a toast; the list keeps its current rows.
                APP.showToast(infor);
            }

            @Override
            public void onFetchMyBookListSuccess(final BookListResult<BookListInfo[]> result) {
                // mLists and the adapter are replaced together on the UI thread, so taps never see
                // them out of step.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Null data counts as no lists, which empties the page.
                        mLists = result.data == null ? new BookListInfo[0] : result.data;
                        mAdapter.clear();
                        for (BookListInfo info : mLists) {
                            mAdapter.add(info.name);
                        }
                    }
                });
            }
        });
    }
}
