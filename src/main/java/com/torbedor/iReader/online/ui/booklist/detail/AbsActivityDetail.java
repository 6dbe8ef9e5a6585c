/*
 * Shared base for book list detail screens. Subclasses supply the layout, which must hold a
 * ViewLoadMore with id listView_lv, along with the refresh flag for paged requests, the first load
 * and click handling. onCreate calls setContentLayout, finds the list, builds the header, wires
 * the listeners and only then calls loadData, so loadData can use every header view. Subclasses
 * must set bookListRequest, adapter, bookListId and totalBookCount before load-more fires;
 * startAddBook also needs Detail.
 */
package com.torbedor.iReader.online.ui.booklist.detail;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.online.ui.booklist.ActivityBookListAddBook;
import com.torbedor.iReader.tools.UiUtil;
import com.torbedor.net.ResponseListener;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 书单详情页的公共部分：书目列表分页、补充开关、添加书籍、重新加载
 */
public abstract class AbsActivityDetail extends ActivityBase {

    protected BeanDetail Detail;
    protected String bookListId;
    /**
     * The total number of books expected; paging stops once the adapter holds this many.
     */
    protected int totalBookCount;
    protected int loadCount;
    protected BookListRequest bookListRequest;
    protected BookListAdapter adapter;
    protected ViewLoadMore listView;
    protected View headerView;
    protected View emptyView;
    protected View addEntranceView;
    protected TextView tagView, userNameView, userLevelView, nameView, introduceView, askView, timeView, replenishView;
    private TextView mCountView;
    /**
     * The next page to request. Its value of 2 reflects that the first page comes with the detail;
     * it grows only after a non-empty page.
     */
    private int mPageIndex = 2;
    /**
     * Blocks a second page request while one is in flight; it is cleared on the UI thread when a
     * handled response arrives.
     */
    private boolean mLoadingMore;

    /**
     * A single listener for the header views, forwarding to the subclass's onViewClick.
     */
    protected View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onViewClick(v);
        }
    };

    /**
     * 详情带回第一页书目，之后按页加载
     */
    protected ViewLoadMore.LoadMoreListener loadMoreListener = new ViewLoadMore.LoadMoreListener() {
        @Override
        public void onLoadMore() {
            // Nothing happens while busy, without an adapter, or once every book is loaded; with
            // 40 of 40 shown, no request is made.
            if (mLoadingMore || adapter == null || adapter.getCount() >= totalBookCount) {
                return;
            }
            mLoadingMore = true;
            bookListRequest.requestBooks(bookListId, mPageIndex, getLoadFlag(), new ResponseListener() {
                @Override
                public void onHttpEvent(int eventType, Object obj) {
                    // Only event types 0 and 5 go further; any other type returns without touching
                    // the UI.
                    if (eventType != 0 && eventType != 5) {
                        return;
                    }
                    ArrayList<AbsBeanDetail> books = null;
                    try {
                        // Only type 5 is parsed, as JSON text with a body array. Type 0, or any
                        // parse error, which is swallowed, leaves books null.
                        books = eventType == 5 ? BookListParser.parseBooks(new JSONObject((String) obj).optJSONArray("body")) : null;
                    } catch (Exception e) {
                    }
                    final ArrayList<AbsBeanDetail> page = books;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mLoadingMore = false;
                            // A null page shows the no-net state and keeps mPageIndex, so the next
                            // load-more asks for the same page again.
                            if (page == null) {
                                listView.setNoNet();
                            } else if (!page.isEmpty() && adapter != null) {
                                // After page 2 is appended, the next request asks for page 3. An
                                // empty page changes nothing.
                                mPageIndex++;
                                adapter.appendBooks(page);
                                adapter.notifyDataSetChanged();
                                updateBookCount(adapter.getCount());
                            }
                        }
                    });
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be in place before findViewById, and the list before the header is added
        // to it.
        setContentLayout();
        listView = (ViewLoadMore) findViewById(R.id.listView_lv);
        initHeaderView();
        initListeners();
        loadData();
    }

    protected abstract void setContentLayout();

    /**
     * 分页请求的refresh参数
     */
    protected abstract String getLoadFlag();

    protected abstract void loadData();

    protected abstract void onViewClick(View v);

    /**
     * 列表最上方：补充开关、补充书目入口、书目数，以及加载失败时的重试提示
     */
    protected void initHeaderView() {
        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        replenishView = new TextView(this);
        bar.addView(replenishView);
        TextView entrance = new TextView(this);
        entrance.setText(R.string.booklist_detail_repenish);
        addEntranceView = entrance;
        // Weight 1 gives the entrance all the width between the switch and the count.
        bar.addView(entrance, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        mCountView = new TextView(this);
        bar.addView(mCountView);
        TextView empty = new TextView(this);
        empty.setText(R.string.tip_net_error);
        empty.setGravity(Gravity.CENTER);
        // Hidden at first; subclasses decide when to show it, and its taps reach onViewClick.
        empty.setVisibility(View.GONE);
        emptyView = empty;
        LinearLayout top = new LinearLayout(this);
        top.setOrientation(LinearLayout.VERTICAL);
        top.addView(bar);
        top.addView(empty);
        listView.addHeaderView(top);
    }

    protected void initListeners() {
        // Both views share clickListener, so onViewClick has to tell them apart by the view it
        // receives.
        emptyView.setOnClickListener(clickListener);
        addEntranceView.setOnClickListener(clickListener);
    }

    protected void updateBookCount(int count) {
        // The total shown is never below the loaded count: 20 loaded of 40 reads "20/40", while 45
        // loaded of 40 reads "45/45".
        mCountView.setText(count + "/" + Math.max(count, totalBookCount));
    }

    protected void startAddBook(int fromSource, int requestCode) {
        // Both the list name and book count are read from Detail.mBeanUpdate, so nothing starts
        // until Detail is set.
        if (Detail == null) {
            return;
        }
        Intent intent = new Intent(this, ActivityBookListAddBook.class);
        int id = 0;
        try {
            // A null or non-numeric bookListId sends id 0, because parseInt throws
            // NumberFormatException in both cases.
            id = Integer.parseInt(bookListId);
        } catch (NumberFormatException e) {
        }
        intent.putExtra("BOOK_LIST_ID", id);
        intent.putExtra("FROM_SOURCE", fromSource);
        intent.putExtra("BOOK_LIST_NAME", Detail.mBeanUpdate.mName);
        intent.putExtra("BOOK_LIST_BOOK_COUNT", Detail.mBeanUpdate.getTotalBookCount());
        startActivityForResult(intent, requestCode);
    }

    /**
     * 添加书籍后从第一页重新读取
     */
    protected void onBookAdded() {
        // The page counter is reset before reloading, so paging after the reload starts again from
        // page 2.
        mPageIndex = 2;
        loadData();
    }

    protected void beforeMenuItemClick() {
        // The soft keyboard is hidden through the list's window before the subclass handles the
        // menu item.
        UiUtil.hideVirtualKeyboard(APP.getAppContext(), listView);
    }
}
