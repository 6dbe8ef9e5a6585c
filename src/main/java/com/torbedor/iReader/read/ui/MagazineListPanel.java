/*
 * Shows a slide-in panel listing the issues of a magazine, lets the reader switch between all
 * issues and only the downloaded ones, and opens, downloads, pauses or deletes an issue from its
 * cover. loadChapters fetches a first page and then more pages through a MagazineLoader, and each
 * result is posted to the application handler, where both lists are replaced or extended and
 * re-sorted by volume number. show() builds the overlay once per attach and wires the title, order
 * and cover clicks. MagazineAdapter draws each row from displayList. Issue file and download state
 * come from DBAdapter, DownloadManager and the file system.
 */
package com.torbedor.iReader.read.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.JNI.runtime.Book_Property;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.item.BookShelfState;
import com.torbedor.iReader.bookshelf.ui.BookImageView;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.core.ebk3.DownloadManager;
import com.torbedor.iReader.core.fee.FeeManager;
import com.torbedor.iReader.fileDownload.FileDownloadConfig;
import com.torbedor.iReader.guide.ImageViewSelector;
import com.torbedor.iReader.guide.RotateMagazineImageView;
import com.torbedor.iReader.read.Book.ReadBook;
import com.torbedor.iReader.read.chap.MagazineIssue;
import com.torbedor.iReader.read.chap.MagazineLoadListener;
import com.torbedor.iReader.read.chap.MagazineLoader;
import com.torbedor.iReader.tools.BitmapUtil;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.view.MagazineView;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * Holds the panel state between show() calls; magazineView is nulled when the overlay is touched
 * away, so the next show() inflates and wires a fresh view, list and adapter.
 */
public class MagazineListPanel {

    /**
     * Reading activity that hosts the overlay and is finished when another downloaded issue is
     * opened.
     */
    private Activity_BookBrowser_TXT activity;
    /**
     * Source of the book property that gives the magazine id for loading, ordering and magazine
     * detection.
     */
    private LayoutCore layoutCore;
    /**
     * Book currently open; its resource id keys saved progress and its book id marks the issue
     * being read.
     */
    private ReadBook book;

    /**
     * Overlay root; non-null with a parent only while the panel is on screen, which isShowing()
     * relies on.
     */
    private MagazineView magazineView;
    private RotateMagazineImageView rotateArrow;
    private LinearLayout titleLayout;
    private LinearLayout emptyLayout;
    private TextView titleText;
    /**
     * Public so other code can reach the order button; assigned only when show() builds the
     * overlay.
     */
    public TextView orderView;
    private ListView listView;
    private MagazineAdapter adapter;
    /**
     * Created lazily in loadChapters and reused, so repeated loads swap the listeners on one
     * loader.
     */
    private MagazineLoader chapterLoader;

    private ArrayList<MagazineIssue> displayList = new ArrayList<>(); // 当前展示的list；
    private ArrayList<MagazineIssue> allList = new ArrayList<>(); // 所有数目的list；

    /**
     * Toggled by switchMode: the field is true while displayList holds every issue and false while
     * it holds only issues whose file exists.
     */
    private boolean downloadedOnly = true;

    /**
     * Issues are fetched right away only when the book property reports a ZY magazine; otherwise
     * the first fetch waits for show().
     */
    public MagazineListPanel(Activity_BookBrowser_TXT activity, LayoutCore layoutCore, ReadBook reader) {
        this.layoutCore = layoutCore;
        this.book = reader;
        this.activity = activity;
        if (layoutCore != null && layoutCore.getBookProperty() != null && layoutCore.getBookProperty().isZYMagazine()) {
            loadChapters();
        }
    }

    /**
     * Reloads issues on every call, resets a filtered view back to the full list, then attaches
     * the overlay only when it is not already attached.
     */
    public void show() {
        loadChapters();
        // Field false means the downloaded-only view is active; switchMode(false) flips it back to
        // the full list.
        if (!downloadedOnly) {
            switchMode(downloadedOnly);
        }

        if (magazineView == null) {
            magazineView = (MagazineView) View.inflate(activity, R.layout.magazine_list_view, null);
        }
        // A non-null parent means the overlay is still attached, so the setup below and a second
        // addContentView are skipped.
        ViewParent mViewParent = magazineView.getParent();
        if (mViewParent == null) {
            // 设置content的大小，宽高
            LinearLayout mMagazineLl = (LinearLayout) magazineView.findViewById(R.id.magazine_ll);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mMagazineLl.getLayoutParams();
            // Cover width falls back to 96 dip when BookImageView has not measured it (value -1).
            int i1 = BookImageView.coverWidth == -1 ? Util.dipToPixel(activity, 96) : BookImageView.coverWidth;
            // Panel width is the cover width plus 60 dip of room; with a measured cover of 200 px
            // it is dipToPixel(60) + 200.
            lp.width = Util.dipToPixel(activity, 60) + i1;
            mMagazineLl.setLayoutParams(lp);
            rotateArrow = (RotateMagazineImageView) magazineView.findViewById(R.id.rotate_right_arrow);
            titleLayout = (LinearLayout) magazineView.findViewById(R.id.magazine_title_ll);
            emptyLayout = (LinearLayout) magazineView.findViewById(R.id.magazine_list_null_ll);
            titleText = (TextView) magazineView.findViewById(R.id.magazine_title_text);
            orderView = (TextView) magazineView.findViewById(R.id.order_textview);

            // The title bar toggles between all and downloaded issues and then scrolls to the
            // current issue.
            titleLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passing the current field value makes switchMode invert it, so each tap
                    // alternates the two views.
                    switchMode(downloadedOnly);
                    if(adapter != null){
                        adapter.notifyDataSetChanged();
                    }
                    // After switching to the full list, the jump to the current issue is skipped
                    // once a later page has arrived, keeping the scroll position; the filtered
                    // view always jumps.
                    if (downloadedOnly) {
                        if (!loadedMore) {
                            listView.setSelection(findCurrentPosition());
                        }
                    } else {
                        listView.setSelection(findCurrentPosition());
                    }

                    if (listView != null) {
                        listView.startLayoutAnimation();
                    }
                }
            });
            // The order button starts a fee flow for ordering more issues of this magazine.
            orderView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A net type of -1 shows the network error toast and no request is made.
                    if(Device.getNetType() == -1){
                        APP.showToast(R.string.tip_net_error);
                    } else {
                        // The request carries the book id, a fee unit of 10 and the magazine id
                        // from the book property, and URL.appendURLParam then adds the common
                        // parameters.
                        String feeUrl = URL.URL_MAGAZINE_ORDER + "?Act=magazineOrder&bid=" + book.getBookItem().mBookID + "&feeUnit=10&magaId=" + layoutCore.getBookProperty().getBookMagazineId() + "&pk=client_orderMoreIssues";
                        feeUrl = URL.appendURLParam(feeUrl);

                        FeeManager.getInstance().startFee(feeUrl, book.getBookItem().mResourceName, 1);
                        // Cancelling the progress dialog hands the resource name back to
                        // FeeManager.cancel, the same key passed to startFee above.
                        APP.showProgressDialog(APP.getString(R.string.dealing_tip),
                                new APP.CancelListener() {
                                    @Override
                                    public void onCancel(Object param) {
                                        String filePathName = (String) param;
                                        FeeManager.getInstance().cancel(filePathName);
                                    }
                                }, book.getBookItem().mResourceName);
                    }
                }
            });

            // The adapter is created with the view, so notifications made before the first show()
            // find a null adapter and are skipped by the null checks.
            listView = (ListView) magazineView.findViewById(R.id.magazine_listview);
            adapter = new MagazineAdapter();
            listView.setAdapter(adapter);
            APP.setPauseOnScrollListener(listView);

            // Touching outside removes the overlay and drops the view reference, so isShowing()
            // turns false and the next show() rebuilds everything.
            magazineView.setOnTouchCallBackListener(new MagazineView.IOnTouchCallBackListener() {

                @Override
                public void OnTouchCallBack() {
                    if (magazineView != null) {
                        ViewParent vp = magazineView.getParent();
                        if (vp != null) {
                            ViewGroup parent = (ViewGroup) vp;
                            parent.removeView(magazineView);
                            magazineView = null;
                            // 退出时清除未读标记;
                            resetSelectionFlags();
                        }
                    }
                }
            });
            // Added with full-parent size on top of the reading content.
            FrameLayout.LayoutParams mParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT);
            activity.addContentView(magazineView, mParams);

            magazineView.enter();
            // Saved progress of the open book, read here and checked in findCurrentPosition to
            // clear the stored last-read issue.
            readProgress = DownloadManager.getInstance().getReadProgress(book.getBookItem().mResourceId);
            // 延迟选中，
            IreaderApplication.getInstance().getHandler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    // 首次选中当前阅读的位置。再次切换，保持滚动位置
                    if (!loadedMore) {
                        listView.setSelection(findCurrentPosition());
                    }
                }
            }, 100);
        }
    }

    /**
     * Starts a two-stage load: refresh fetches the first page, and only inside its callback is the
     * load-more listener set and loadMore started, so pages arrive in order.
     */
    private void loadChapters() {
        if(chapterLoader == null){
            chapterLoader = new MagazineLoader();
        }
        // Replaced on each call; the listener captures this panel's lists, so results always go
        // into displayList and allList.
        chapterLoader.setRefreshListener(new MagazineLoadListener() {

            @Override
            public void onLoaded(String statusCode, int isZs, MagazineIssue magazine,
                    final ArrayList<MagazineIssue> categories, boolean isLoadAll, String comment, final boolean refresh) {
                // 加载第一页的数据
                if (categories != null && categories.size() > 0) {
                    // List changes are posted to the application handler so the adapter's data
                    // only changes on that handler's thread.
                    IreaderApplication.getInstance().getHandler().post(new Runnable() {

                        @Override
                        public void run() {
                            // The first page replaces both lists rather than appending, so calling
                            // loadChapters again does not duplicate issues.
                            displayList.clear();
                            displayList.addAll(categories);
                            allList.clear();
                            allList.addAll(categories);
                            sortDescending(displayList);
                            sortDescending(allList);
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    });
                }
                // Called even when the page is empty; the posted check runs after the list update
                // posted above on the same handler.
                updateEmptyState();

                // 继续加载下一页的数据
                chapterLoader.setLoadMoreListener(new MagazineLoadListener() {

                    @Override
                    public void onLoaded(String statusCode, int isZs, MagazineIssue magazine,
                            final ArrayList<MagazineIssue> categories, boolean isLoadAll,
                            String comment, final boolean refresh) {
                        // An empty next page leaves loadedMore and the lists unchanged.
                        if (categories != null && categories.size() > 0) {
                            // 刷新完成之后， 加载更多
                            loadedMore = true;
                            // Any non-empty later page sets loadedMore, which stops the automatic
                            // jumps to the current issue.
                            IreaderApplication.getInstance().getHandler().post(new Runnable() {

                                @Override
                                public void run() {
                                    // A refresh-flagged page replaces the lists; a normal page is
                                    // appended and its issues flagged new, so they show the unread
                                    // marker until read, downloaded or the panel closes.
                                    if (refresh) {
                                        displayList.clear();
                                        allList.clear();
                                    }
                                    for (int i = 0; i < categories.size(); i++) {
                                        MagazineIssue mMagicPeriodical = categories.get(i);
                                        // 未读标记；刷新的时候为false;
                                        if (!refresh) {
                                            mMagicPeriodical.isNew = true;
                                        }
                                        displayList.add(mMagicPeriodical);
                                        allList.add(mMagicPeriodical);
                                    }
                                    // Sorting after each append keeps the newest volume first
                                    // however pages arrive.
                                    sortDescending(displayList);
                                    sortDescending(allList);
                                    if (adapter != null) {
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            });
                        }

                        updateEmptyState();
                    }
                });
                if (layoutCore != null && layoutCore.getBookProperty() != null
                        && chapterLoader != null) {
                    // Paging continues from the volume id of the issue returned with the first
                    // page, or from 0 when none was returned.
                    chapterLoader.loadMore(layoutCore.getBookProperty().getBookMagazineId(), magazine == null ? 0 : Integer.parseInt(magazine.volumeId));
                }
            }
        });
        // Without a book property no magazine id exists and nothing is requested.
        if (layoutCore != null && layoutCore.getBookProperty() != null
                && chapterLoader != null) {
            chapterLoader.refresh(layoutCore.getBookProperty().getBookMagazineId());
        }
    }

    /**
     * Redraws the row for a book file after its download state changes; a hidden list or an empty
     * path is ignored.
     */
    public void refreshItem(String bookPathName) {
        if (TextUtils.isEmpty(bookPathName))
            return;
        if (listView == null || !listView.isShown())
            return;
        // Only child views currently on screen are scanned, so a row scrolled out of view is
        // redrawn later by getView instead.
        int lenght = listView.getChildCount();
        for (int i = 0; i < lenght; i++) {
            ViewHolder holder = (ViewHolder) listView.getChildAt(i)
                    .getTag();
            // Stops at the first row whose save path matches.
            if (refreshHolder(bookPathName, holder)) {
                return;
            }
        }
    }

    /**
     * Returns true only when the holder shows this file, after reloading its shelf state into the
     * drawable.
     */
    private boolean refreshHolder(String bookPathName, ViewHolder holder) {
        boolean refreshed = false;
        if (holder != null && bookPathName.equals(holder.savePath)) {
            BookShelfState status = DBAdapter.getInstance().initState(
                    bookPathName);
            // Fresh state from DBAdapter.initState lets the cover drawable show current download
            // progress.
            holder.drawable.item = status;
            holder.cover.setImageDrawable(holder.drawable);
            // postInvalidate asks for a redraw even when called off the UI thread.
            holder.cover.postInvalidate();
            refreshed = true;
        }
        return refreshed;
    }

    /**
     * Flips the field to the inverse of the argument and rebuilds displayList from allList; with
     * true it keeps only issues whose file exists, with false it copies every issue.
     */
    public void switchMode(boolean downloadedOnly) {
        // Callers pass the current field value, so this toggles it: true in, false stored and the
        // downloaded-only view shown.
        this.downloadedOnly = !downloadedOnly;
        // Requires show() to have built the view, since rotateArrow and titleText are only
        // assigned there.
        if (downloadedOnly) {
            rotateArrow.rotateForward();
            titleText.setText(APP
                    .getString(R.string.magazine_download));
            displayList.clear();
            for (MagazineIssue mMagicPeriodical : allList) {

                // Same save-path rule as getView: the database path, else the book directory plus
                // the issue name with an .epub ending.
                String savePath = DBAdapter.getInstance().queryMagazinePath(mMagicPeriodical.bookId);
                if(TextUtils.isEmpty(savePath)){
                    savePath = PATH.getBookDir() + mMagicPeriodical.bookName + ".epub";
                }
                if (FILE.isExist(savePath)) {
                    displayList.add(mMagicPeriodical);
                }
            }
        } else {
            // The full view copies allList, restoring issues hidden by the filter.
            rotateArrow.rotateBackward();
            titleText.setText(APP.getString(R.string.magazine_all));
            displayList.clear();
            displayList.addAll(allList);
        }
    }

    /**
     * Lets callers redraw rows after outside changes; does nothing before the adapter exists.
     */
    public void notifyDataChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Replaces the source used for later loads and order requests; already loaded lists are kept.
     */
    public void setLayoutCore(LayoutCore layoutCore) {
        this.layoutCore = layoutCore;
    }

    /**
     * True only while the overlay view exists and is attached to a parent.
     */
    public boolean isShowing() {
        return magazineView != null && magazineView.getParent() != null;
    }

    /**
     * Lets the view run its own dismiss; the touch callback registered in show() performs the
     * detach and cleanup.
     */
    public void dismissView() {
        if (magazineView != null) {
            magazineView.dismiss();
        }
    }

    /**
     * Sorts in place by volume id read as a number, largest first, so "12" comes before "9"
     * although as text it would not.
     */
    public void sortDescending(ArrayList<MagazineIssue> displayList2) {
        Collections.sort(displayList2, new Comparator<MagazineIssue>() {

            @Override
            public int compare(MagazineIssue lhs, MagazineIssue rhs) {
                int lVid = 0;
                int rVid = 0;
                // A volume id that does not parse leaves that side, or both, at 0, so such issues
                // sort after positive numbers; Collections.sort is stable, so equal keys keep
                // their order.
                try {
                    lVid = Integer.parseInt(lhs.volumeId);
                    rVid = Integer.parseInt(rhs.volumeId);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                return lVid > rVid ? -1 : (lVid < rVid ? 1 : 0);
            }
        });
    }

    /**
     * Returns the index in displayList of the issue to scroll to, or -1 when none matches.
     */
    public int findCurrentPosition() {
        int currPosition = -1;
        for (int i = 0; i < displayList.size(); i++) {
            MagazineIssue mMagicPeriodical = displayList.get(i);
            if (TextUtils.isEmpty(mMagicPeriodical.bookId))
                continue;
            // 找最后读到第几期； 或者，当前期刊
            if (mMagicPeriodical.bookId.equals(String.valueOf(SPHelper.getInstance()
                    .getInt(String.valueOf(book.getBookItem().mResourceId), 0)))) {
                // With no saved progress the stored last-read issue is reset to 0, so later
                // searches fall back to the book id.
                if(readProgress <= 0){
                    SPHelper.getInstance().setInt(String.valueOf(book.getBookItem().mResourceId), 0);
                }
                // A match on the stored last-read id overrides an earlier book id match; with
                // stored 1203, book id 1204 and list [1205, 1204, 1203], index 1 is taken first
                // and then replaced by 2.
                currPosition = i;
            } else if (mMagicPeriodical.bookId.equals(String.valueOf(book.getBookItem().mBookID))) {
                // The open book's issue is used only when nothing matched before it in the list.
                if (currPosition == -1) {
                    currPosition = i;
                }
            }
        }
        return currPosition;
    }

    /**
     * 记录旧的阅读位置
     */
    private int readProgress;

    /**
     * Builds the rows from displayList; each row shows a cover drawable with download, reading and
     * unread markers plus a title, and handles taps and long presses on the cover.
     */
    public class MagazineAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return displayList.size();
        }

        @Override
        public Object getItem(int num) {
            return displayList.get(num);
        }

        @Override
        public long getItemId(int prosition) {
            return prosition;
        }

        /**
         * Rows are recycled: a new row inflates the layout and sizes its cover once, and every
         * call then refreshes name, save path, state, markers and icon for the issue at this
         * position.
         */
        @Override
        public View getView(final int position, View contentView, ViewGroup arg2) {
            ViewHolder holder = null;
            final MagazineIssue mMagicPeriodical = displayList.get(position);
            // New holders get a cover sized from BookImageView, defaulting to 96 by 128 dip when
            // it has not been measured.
            if (contentView == null) {
                holder = new ViewHolder();
                contentView = View.inflate(activity, R.layout.magazine_list_item, null);
                holder.cover = (ImageViewSelector) contentView.findViewById(R.id.magazine_icon);
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.cover.getLayoutParams();
                // 设置content的大小，宽高
                int bookWidth = 0;
                if(BookImageView.coverWidth == -1){
                    bookWidth = Util.dipToPixel(activity, 96);
                } else {
                    bookWidth = BookImageView.coverWidth;
                }
                int bookHeight = 0;
                if(BookImageView.coverHeight == -1){
                    bookHeight = Util.dipToPixel(activity, 128);
                } else {
                    bookHeight = BookImageView.coverHeight;
                }
                lp.width = bookWidth;
                lp.height = bookHeight;
                holder.cover.setLayoutParams(lp);
                holder.nameText = (TextView) contentView.findViewById(R.id.magazine_name);
                contentView.setTag(holder);

                // One drawable per row view, reused for whatever issue the row shows later.
                CoverDrawable mMagazineDrawable = new CoverDrawable(activity,
                        mMagicPeriodical.title, null);
                mMagazineDrawable.setCoverBounds(0, 0,
                        BookImageView.coverWidth,
                        BookImageView.coverHeight);
                holder.drawable = mMagazineDrawable;
            } else {
                holder = (ViewHolder) contentView.getTag();
            }
            // A null title is replaced with an empty string so the replace and drawable calls
            // below get text.
            if (TextUtils.isEmpty(mMagicPeriodical.title)) {
                mMagicPeriodical.title = "";
            }
            //移除期刊名称中的书籍名称
            String magazineName = mMagicPeriodical.title;
            // Removes the magazine name from the issue title; with a resource name "Weekly" and
            // title "Weekly Issue 12" the row shows " Issue 12".
            if (!TextUtils.isEmpty(book.getBookItem().mResourceName)) {
                magazineName = magazineName.replace(book.getBookItem().mResourceName, "");
            }
            holder.nameText.setText(magazineName);
            // The save path is recomputed for each bind, so the holder always describes the issue
            // at this position.
            holder.savePath = DBAdapter.getInstance().queryMagazinePath(mMagicPeriodical.bookId);
            if(TextUtils.isEmpty(holder.savePath)){
                holder.savePath = PATH.getBookDir() + mMagicPeriodical.bookName + ".epub";
            }
            // A downloaded file clears the issue's unread flag for good.
            holder.exists = FILE.isExist(holder.savePath);
            if (holder.exists) {
                mMagicPeriodical.isNew = false;
            }
            // The old cover bitmap is cleared so a recycled row does not show the previous issue's
            // icon while the new one loads.
            holder.drawable.setCover(null);
            holder.drawable.title = mMagicPeriodical.title;
            holder.drawable.item = DBAdapter.getInstance().initState(holder.savePath);
            holder.drawable.setDownload(holder.exists);
            // The row counts as current when the issue id equals the open book's id; the long
            // press uses this to refuse deletion.
            holder.isCurrent = mMagicPeriodical.bookId.equals(String.valueOf(book.getBookItem().mBookID)) ? true
                    : false;
            holder.drawable.setReading(holder.isCurrent);
            holder.drawable.setNews(mMagicPeriodical.isNew);
            holder.cover.setImageDrawable(holder.drawable);
            holder.cover.invalidate();
            // Icon file path derived from the icon url; also used below to check that a loaded
            // bitmap still belongs to this row.
            holder.iconPath = FileDownloadConfig.getDownloadFullIconPath(mMagicPeriodical.iconUrl);

            final ViewHolder holderRef = holder;
            VolleyLoader.getInstance().get(mMagicPeriodical.iconUrl, holder.iconPath, new ImageListener() {

                @Override
                public void onErrorResponse(ErrorVolley error) {
                }

                @Override
                public void onResponse(ImageContainer response, boolean isImmediate) {
                    if (!BitmapUtil.isRecycle(response.mBitmap)) {
                        // The row may have been recycled for another issue before the image
                        // arrived, so the bitmap is used only when its cache key still equals the
                        // holder's icon path.
                        if(response.mCacheKey.equals(holderRef.iconPath)){
                            holderRef.drawable.setCover(response.mBitmap);
                            holderRef.cover.postInvalidate();
                        }
                    }
                }
            });
            // 长按删除期刊；
            holder.cover.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    // The tag is read from the cover's parent, so the cover must stay a direct
                    // child of the row root that carries the holder.
                    ViewHolder holderRef = (ViewHolder) ((View) v.getParent()).getTag();
                    // 正在阅读的期刊；
                    if (!holderRef.isCurrent) {
                        // Only a downloaded or downloading issue other than the one being read
                        // offers deletion; the long press is consumed either way.
                        if (holderRef.exists || DownloadManager.getInstance().isDownloading(holderRef.savePath)) {
                            String format = APP.getString(R.string.magazine_delete_toast);
                            String message = String.format(format, mMagicPeriodical.title);
                            final String savePath = holderRef.savePath;
                            APP.showDialog_custom(APP.getString(R.string.public_remove), message,
                                    R.array.alert_btn_d, new IDefaultFooterListener() {

                                        @Override
                                        public void onEvent(int index, Object object) {
                                            // Button index 11 runs the delete; any other index
                                            // only logs the event with tg 0.
                                            if (index == 11) {
                                                HashMap<String, String> map = new HashMap<String, String>();
                                                map.put("bid", mMagicPeriodical.bookId);
                                                map.put("tg", String.valueOf(1));
                                                BEvent.event("press_issue_select", map);

                                                // The download task and the download manager's
                                                // cached data go first, then the file and finally
                                                // the database record.
                                                DownloadManager.getInstance().removeTask(savePath);
                                                // 下载管理器的缓存数据删除
                                                DownloadManager.getInstance().clearCache();
                                                // 删除文件
                                                FILE.delete(savePath);
                                                // 数据库删除
                                                DBAdapter.getInstance().deleteBook(savePath);
                                                // In the downloaded-only view the deleted issue is
                                                // removed from the list; in the full view it stays
                                                // and redraws as not downloaded.
                                                if(!downloadedOnly){
                                                    displayList.remove(mMagicPeriodical);
                                                }
                                                if (adapter != null) {
                                                    adapter.notifyDataSetChanged();
                                                }
                                            } else {
                                                HashMap<String, String> map = new HashMap<String, String>();
                                                map.put("bid", mMagicPeriodical.bookId);
                                                map.put("tg", String.valueOf(0));
                                                BEvent.event("press_issue_select", map);
                                            }
                                        }
                                    }, false, null);
                        }
                    }
                    return true;
                }
            });
            // 点击跳转到当前的书籍
            holder.cover.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Reads the holder from the row at tap time, since the row may have been
                    // recycled since binding.
                    ViewHolder holderRef = (ViewHolder) ((View) v.getParent()).getTag();
                    // A stale position beyond the current list is ignored.
                    if (book == null || book.getBookItem() == null || position >= displayList.size())
                        return;
                    //标记已读
                    displayList.get(position).isNew = false;
                    adapter.notifyDataSetChanged();
                    // Tapping the issue already open and not in trial mode only shows a toast.
                    if (mMagicPeriodical.bookId.equals(String.valueOf(book.getBookItem().mBookID)) && !book.isTrial()) {
                        APP.showToast(APP.getString(R.string.magazine_reading_toast));
                        return;
                    }

                    // A state count of 0 is handled as open-or-download; otherwise the tap toggles
                    // the running download.
                    if (holderRef.drawable.item.count == 0) {
                        Book_Property mBook_Property = LayoutCore.getFileBookProperty(holderRef.savePath);
                        // A downloaded, non-trial issue that is not the open one is opened in a
                        // new reader activity.
                        if (holderRef.exists
                                && mBook_Property != null
                                && !mBook_Property.isZYEpubTrail()
                                && !mMagicPeriodical.bookId.equals(String.valueOf(book.getBookItem().mBookID))) {// 判断是试读


                            // The panel is dismissed first and the switch is delayed 300 ms on the
                            // activity handler.
                            if (magazineView != null && activity != null) {
                                magazineView.dismiss();
                                final String bookId = mMagicPeriodical.bookId;
                                final String saveFile = holderRef.savePath;
                                activity.getHandler().postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        // The activity may have finished during the delay, in
                                        // which case nothing is opened.
                                        if(activity == null || activity.isFinishing()){
                                            return;
                                        }
                                        Intent openIntent = new Intent(activity,
                                                Activity_BookBrowser_TXT.class);
                                        openIntent.putExtra("FilePath", saveFile);
                                        activity.startActivity(openIntent);
                                        activity.finish();
                                        Util.overridePendingTransition(activity, R.anim.anim_magazine_in, R.anim.anim_magazine_out);
                                    }
                                }, 300);
                            }
                        } else {
                            String bookName = mMagicPeriodical.bookName;
                            // Downloads use the url from the download manager for this book id,
                            // tagged with pk=MAZ and completed with the common url parameters.
                            int bookid = Integer.parseInt(mMagicPeriodical.bookId);
                            // 增加期刊的标记；
                            String tempURl = DownloadManager.getInstance().getDownloadUrl(bookid) + "&pk="
                                    + "MAZ";
                            String downloadURL = URL.appendURLParam(tempURl);
                            String saveFile = PATH.getBookDir() + bookName + ".epub";
                            // A full copy already in the book directory shows an "exists" toast
                            // instead of downloading again.
                            if (FILE.isExist(saveFile) && mBook_Property != null
                                    && !mBook_Property.isZYEpubTrail()) {
                                APP.showToast(APP.getString(R.string.txt_tip_bookexits)
                                        + mMagicPeriodical.title);
                            } else {
                                // A net type of -1 shows the network error toast; otherwise a fee
                                // flow of type 4 starts, and cancelling its dialog cancels by the
                                // save path.
                                if(Device.getNetType() == -1){
                                    APP.showToast(R.string.tip_net_error);
                                } else {
                                    FeeManager.getInstance().startFee(downloadURL, saveFile, 4);
                                    APP.showProgressDialog(APP.getString(R.string.dealing_tip),
                                            new APP.CancelListener() {
                                                @Override
                                                public void onCancel(Object param) {
                                                    String filePathName = (String) param;
                                                    FeeManager.getInstance().cancel(filePathName);
                                                }
                                            }, saveFile);
                                }
                            }
                        }
                    } else {
                        // 记录当前阅读期刊的id
                        if (book != null && book.getBookItem() != null) {
                            // Resuming a paused download records this issue as the last read one
                            // under the book's resource id, which findCurrentPosition later
                            // scrolls to.
                            if(DownloadManager.getInstance().isPaused(holderRef.savePath)){
                                SPHelper.getInstance().setInt(String.valueOf(book.getBookItem().mResourceId), Integer.parseInt(mMagicPeriodical.bookId));
                            }
                        }
                        // Toggles the task between running and paused, then redraws the row with
                        // the new state.
                        DownloadManager.getInstance().toggleStatus(holderRef.savePath);
                        refreshItem(holderRef.savePath);
                    }
                }
            });
            return contentView;
        }

    }

    /**
     * Called when the overlay closes: clears loadedMore so the next show() jumps to the current
     * issue again, and clears every unread marker in both lists.
     */
    public void resetSelectionFlags(){
        loadedMore = false;
        for (MagazineIssue mMagicPeriodical : displayList) {
            mMagicPeriodical.isNew = false;
        }
        for (MagazineIssue mMagicPeriodical : allList) {
            mMagicPeriodical.isNew = false;
        }
    }

    /**
     * Posted to the application handler so it runs after list updates already posted there; does
     * nothing before show() builds the views.
     */
    public void updateEmptyState() {
        IreaderApplication.getInstance().getHandler().post(new Runnable() {

            @Override
            public void run() {
                if(emptyLayout == null || listView == null){
                    return;
                }
                // The empty layout replaces the list whenever displayList is empty, including a
                // downloaded-only view with no files.
                if (displayList != null && displayList.size() > 0) {
                    emptyLayout.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                } else {
                    emptyLayout.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 加载更多
     */
    private boolean loadedMore;

    /**
     * Per-row cache of views and the bound issue's save path, file state and icon path, used by
     * getView, refreshItem and the click handlers.
     */
    static class ViewHolder {
        private ImageViewSelector cover;
        private TextView nameText;
        private boolean exists;
        private boolean isCurrent;
        private String savePath;
        private CoverDrawable drawable;
        private String iconPath;
    }

    /**
     * Stops the loader's pending requests; callbacks already posted to the handler still run.
     */
    public void cancelLoad() {
        if (chapterLoader != null)
            chapterLoader.cancel();
    }

    /**
     * Returns the live list, so changes made through it show up in the adapter after the next
     * notify.
     */
    public ArrayList<MagazineIssue> getDisplayList() {
        return displayList;
    }
}
