package com.torbedor.iReader.read.ui;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIChapterPatchLoadCallback;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.R;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.core.serializedEpub.SerializedEpubKeys;
import com.torbedor.iReader.core.serializedEpub.bean.ChapPackFeeInfo;
import com.torbedor.iReader.guide.GuideHelper;
import com.torbedor.iReader.idea.IdeaManager.IdeaChangeListener;
import com.torbedor.iReader.idea.bean.IdeaBean;
import com.torbedor.iReader.read.Book.CacheCheckableBook;
import com.torbedor.iReader.read.Book.ReadBook;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.tools.BitmapUtil;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.view.AnimateCircleImageView;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;
import com.torbedor.iReader.ui.view.DrawableCover;
import com.torbedor.iReader.uploadicon.AvatarFrameManager;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;

import adv.ChapPageAdvManager;
import download.DownloadManager;
import download.DownloadTask;
import download.DrmTokenHelper;
import download.PresetSDK;
import download.SyncManager;
import ui.adapter.ChapterListWindow;
import readstyle.ReadStyleManager;

public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements JNIChapterPatchLoadCallback, JNIEventCallback, JNITokenLoader,
        GlobalObserver.EpubFontSwitchObserver {

    public static final String DICT_DIR = "dict";
    /**
     * utf8字典文件
     */
    public static final String DICT_FILE_NAME = "dict.utf8.xdb";
    public static boolean dictTestMode = false;
    public static boolean sEnabled;
    public boolean isActive;


    public LayoutCore layoutCore;
    public ConfigChanger configChanger;
    public BookView bookView;
    private boolean isBookOverStatus;
    public ReadBook book;
    public String bookPath;
    public MotionEvent lastMotionEvent2 = null;
    private float mLastScrollY;


    private boolean isBookLoaded;
    public String bookIdText = "";
    private int currentChapterId = -1;
    private ChapterListWindow dialogHelper;
    private boolean hasShownDialog = false;
    private int[] edgePaddings = new int[]{0, 0, 0, 0};
    private boolean hasPendingAction;
    private boolean isBrightnessChanged;
    private boolean isFirstLoad3;
    private GuideHelper guideHelper;

    /**
     * Keeps the caller's array itself, not a copy, so later changes to that array show through.
     */
    public void setDiffScreenPadding(int diffScreenPaddingArray[]) {
        edgePaddings = diffScreenPaddingArray;
    }

    /**
     * Sends nothing when no book item is loaded.
     */
    private void reportReadingEvent(String resType) {
        if(book != null && book.getBookItem() != null) {
            ArrayMap<String, String> params = new ArrayMap<>();
            params.put("page_type", "reading");
            params.put("page_name", book.getBookItem().mName);
            params.put("page_key", String.valueOf(book.getBookItem().mBookID));
            params.put("cli_res_type", resType);
            BEvent.clickEvent(params, true, null);
        }
    }

    public void resetScrollOffset() {
        if (book != null) {
            book.setScrollOffset(0.0F, 0.0F);
        }
    }

    /**
     * A chapter pack is unavailable without a book item, for restricted books, when
     * mBookOverStatus is 1, or when the book id is 0.
     */
    private boolean isChapPackUnavailable() {
        return book == null || book.getBookItem() == null || book.isRestricted()
                || book.getBookItem().mBookOverStatus == 1 || book.getBookItem().mBookID == 0;
    }

    private boolean isDragging;

    public static interface IdeaListCallback {
        void onLoaded(ListView listView, ArrayList<IdeaBean> list);

        void onEmpty();
    }


    private void requestChapPackDownload() {
        // Only runs for special books with a batch order pending and a loaded book.
        if (!isSpecialBook() || !batchOrderPending || book == null) {
            return;
        }
        // A fee task or a download task already queued for this book means a pack request is in
        // flight, so no second one is started.
        String downloadKey = SerializedEpubKeys.getFeeTaskKey(getBookIdStr());
        DownloadTask downloadTask = DownloadManager.getInstance().getTask(downloadKey);
        if (downloadTask != null) {
            return;
        }
        downloadKey = SerializedEpubKeys.getDownloadTaskKey(getBookIdStr());
        downloadTask = DownloadManager.getInstance().getTask(downloadKey);
        if (downloadTask != null) {
            return;
        }
        // first chapter from the current one that is not available locally
        int departIndex = book.getCurrChapIndex();
        // Walks forward from the current chapter to the first one not cached locally. If every
        // remaining chapter is cached, the loop stops at getChapterCount(). The cast assumes the
        // book is a CacheCheckableBook; any other ReadBook throws ClassCastException here.
        while (departIndex < book.getChapterCount() && !((CacheCheckableBook) book).isChapterMissing(departIndex)) {
            departIndex++;
        }
        // Turns the 0-based chapter index into the 1-based chapter number that ChapPackFeeInfo
        // uses (handleChapPackFee checks chapter i at index i - 1). Example: current index 3,
        // chapters 3 and 4 cached, 5 missing, so departIndex is 5 and startIndex is 6.
        departIndex = departIndex + 1;
        ChapPackFeeInfo requestInfo = new ChapPackFeeInfo();
        requestInfo.bookId = getBookIntId();
        requestInfo.bookName = getBookName();
        requestInfo.startIndex = departIndex;
        String requestUrl = URL.URL_EBK3_KEY_DOWNLOAD + getBookIdStr();
        requestUrl = URL.appendURLParam(requestUrl);
        SyncManager.getInstance().requestChapPack(1, requestUrl, requestInfo, getPageDataSource(), getChapPackFeeConfig());
    }

    public PresetSDK.Config getChapPackFeeConfig() {
        PresetSDK.Config config = null;
        // Both getters return null until dialogHelper exists, and that null is passed straight to
        // requestChapPack.
        if (dialogHelper != null) {
            config = dialogHelper.getFeeConfig();
        }
        return config;
    }

    public ReadStyleManager getPageDataSource() {
        ReadStyleManager dataSource = null;
        if (dialogHelper != null) {
            dataSource = dialogHelper.getDataSource();
        }
        return dataSource;
    }

    private boolean chapPageAdvInserted = false;
    boolean isRefreshing = false;

    private void reportChapAdShowEvent(final String adId) {
        LOG.D("chapad2", "reportChapAdShowEvent mBook: " + book + " adId: " + adId);
        // Without a book item there is no id or name to report, so nothing is sent.
        if (book == null || book.getBookItem() == null) {
            return;
        }
        String bookId = "" + book.getBookItem().mBookID;
        String bookName = book.getBookItem().mName;
        Map<String, String> params = new ArrayMap<>();
        params.put("page_type", "reading");
        params.put("page_name", bookName);
        params.put("page_key", bookId);
        params.put("cli_res_type", "show");
        params.put("block_type", "ad");
        params.put("block_id", adId);
        BEvent.showEvent(params, true, null);
        LOG.D("chapad2", "reportChapAdShowEvent done, bookId: " + bookId + " bookName: " + bookName + " adId: " + adId);
    }

    private void insertChapPageAdv() {
        LOG.D("chapad2", "insertChapPageAdv mIsChapPageAdvInserted: " + chapPageAdvInserted);
        if (!chapPageAdvInserted && book != null && book.getBookItem() != null) {
            // The flag is set before inserting, so the chapter page ads are inserted at most once
            // per fragment instance, even if insert() fails.
            chapPageAdvInserted = true;
            ChapPageAdvManager chapPageAdvManger = new ChapPageAdvManager(layoutCore, book.getBookItem().mBookID);
            chapPageAdvManger.insert();
        } else {
            LOG.D("chapad2", "insertChapPageAdv not valid, so return");
        }
    }

    private boolean batchOrderPending;

    private void handleChapPackFee(Message msg) {
        if (!isSpecialBook()) {
            return;
        }
        if (msg.obj == null || !(msg.obj instanceof ChapPackFeeInfo)) {
            return;
        }
        ChapPackFeeInfo resultInfo = (ChapPackFeeInfo) msg.obj;
        // An empty range (start past end) is treated as a failed purchase. The order dialog is
        // reopened only while the start still falls inside the catalog.
        if (resultInfo.startIndex > resultInfo.endIndex) {
            APP.showToast(APP.getResources().getString(R.string.chap_download_buy_fail));
            int chapCount = layoutCore.getCatalogCount();
            if (chapCount > 0 && resultInfo.startIndex <= chapCount) {
                if (mControl != null && mControl.isShowing(900000008)) {
                    mControl.dissmiss(900000008);
                }
                openPackOrder(0, true);
            }
        } else {
            boolean isExistAll = false;
            if (!StringUtil.isEmpty(resultInfo.assetInfo)) {
                try {
                    // assetInfo is a comma-separated list of 1-based "start-end" ranges. Entries
                    // without exactly one '-' are skipped. Example: "1-10,20-30" with startIndex 5
                    // checks chapters 5..10 and then 20..30.
                    String queryArray[] = resultInfo.assetInfo.split(",");
                    boolean isExistSome = false;
                    for (String currentQuery : queryArray) {
                        String currentRang[] = currentQuery.split("-");
                        if (currentRang.length == 2) {
                            int end = Integer.parseInt(currentRang[1].trim());
                            // Ranges that end before startIndex are ignored. A range that overlaps
                            // is clipped so checking starts at startIndex.
                            if (end >= resultInfo.startIndex) {

                                int start = Integer.parseInt(currentRang[0].trim());
                                if (start <= end) {
                                    int beginChap = start > resultInfo.startIndex ? start : resultInfo.startIndex;
                                    for (int i = beginChap; i <= end; i++) {
                                        // isExistSome is set as soon as any chapter in a checked
                                        // range is missing from the local cache. That ends both
                                        // loops.
                                        if (((CacheCheckableBook) book).isChapterMissing(i - 1)) {
                                            isExistSome = true;
                                            break;
                                        }
                                    }
                                }
                                if (isExistSome) {
                                    break;
                                }
                            }
                        }
                    }
                    if (!isExistSome) {
                        isExistAll = true;
                    }
                } catch (Exception e) {

                }
            }
            // Every owned chapter from startIndex on is already cached, so nothing is left to
            // fetch and the order dialog is shown again instead.
            if (isExistAll) {
                if (mControl != null && mControl.isShowing(900000008)) {
                    mControl.dissmiss(900000008);
                }
                openPackOrder(0, true);
            } else {
                // Re-sends the same result info with an empty URL so the missing chapters get
                // fetched.
                SyncManager.getInstance().requestChapPack(1, "", resultInfo, getPageDataSource(), getChapPackFeeConfig());
            }
        }
    }

    @Override
    public byte[] loadToken(int bookId, int chapterId) {
        // Collects the error tag from DrmTokenHelper. The token itself is returned on the calling
        // thread.
        final StringBuilder tempSb = new StringBuilder();
        byte[] result = DrmTokenHelper.loadToken(bookId, chapterId, tempSb);
        // The field write is posted to the UI thread, so drmErrorTag is only assigned there and
        // may lag behind the returned token.
        IreaderApplication.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                drmErrorTag = tempSb.toString();
            }
        });
        return result;
    }

    private String drmErrorTag;

    class EventKeys {
        final static String CALLBACK_KEY = "callback";
        final static String DATA_KEY = "data";
        final static String BEFORE_CLOSE_KEY = "before_close";
        final static String LOCATION_KEY = "location";
    }

    /**
     * Holds the fragment weakly so a registered listener does not keep a closed fragment alive. It
     * re-checks the reference on every callback.
     */
    private static class ChapterChangeListener implements IdeaChangeListener {
        private WeakReference<BookBrowserFragment> fragmentRef;

        public ChapterChangeListener(BookBrowserFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onChaptersChanged(boolean append, ArrayList<Integer> postions) {
            if (fragmentRef == null || fragmentRef.get() == null
                    || fragmentRef.get().layoutCore == null) {
                return;
            }
            // Only a change touching the current chapter forces a layout config reapply and a
            // refresh.
            if (postions.contains(fragmentRef.get().currentChapterId)) {
                fragmentRef.get().layoutCore.applyConfigChange();
                fragmentRef.get().scheduleRefresh();
            }
        }
    }

    public class IdeaListAdapter extends BaseAdapter {

        private ArrayList<IdeaBean> ideas;
        private boolean isNightMode;
        private boolean isFromParagraphClick;
        private AvatarClickListener avatarListener = new AvatarClickListener();

        public IdeaListAdapter(ArrayList<IdeaBean> ideas, boolean isNight, boolean fromParagraphClick) {
            this.ideas = ideas;
            this.isNightMode = isNight;
            this.isFromParagraphClick = fromParagraphClick;
        }

        public void setNightMode(boolean isNight) {
            this.isNightMode = isNight;
        }

        /**
         * Synchronized so concurrent page loads cannot interleave their list updates. For pages
         * after the first, only the items Util.getDifferent returns are appended to a non-empty
         * list. Otherwise a non-empty page replaces the list. An empty non-null page leaves the
         * old list untouched. A null page clears it.
         */
        public synchronized void setPageItems(ArrayList<IdeaBean> items, int nextPage) {
            if (items != null) {
                if (ideas != null && ideas.size() != 0 && nextPage != 1) {
                    // Works on a shallow copy so the adapter's list is not the caller's list
                    // object.
                    ArrayList<IdeaBean> list = (ArrayList<IdeaBean>) items.clone();
                    ArrayList<IdeaBean> different = Util.getDifferent(ideas, list);
                    ideas.addAll(different);
                } else if (items.size() > 0) {
                    ideas = (ArrayList<IdeaBean>) items.clone();
                }
            } else {
                ideas = null;
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return ideas == null ? 0 : ideas.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than the IdeaBean; callers wanting the bean must use the
            // adapter's list.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final IdeaBean poplistItem = ideas.get(position);
            IdeaItemHolder holder;
            if (convertView == null) {
                holder = new IdeaItemHolder();
                convertView = View.inflate(getActivity(), R.layout.list_item_idea, null);
                bindHolderViews(holder, convertView);
            } else {
                holder = (IdeaItemHolder) convertView.getTag();
            }

            // Rows are recycled, so every branch below must set each view's colour and visibility
            // explicitly. Otherwise a row keeps the state of the idea it showed before.
            if (isNightMode) {
                holder.userNameView.setTextColor(APP.getResources()
                        .getColor(R.color.color_dark_text_tertiary));
                holder.contentView.setTextColor(APP.getResources()
                        .getColor(R.color.color_dark_text_secondary));
            } else {
                holder.userNameView.setTextColor(APP.getResources()
                        .getColor(R.color.color_common_text_tertiary));
                holder.contentView.setTextColor(APP.getResources()
                        .getColor(R.color.color_common_text_primary));
            }
            holder.permissionIcon.setVisibility(poplistItem.isPrivate() ? View.VISIBLE
                    : View.INVISIBLE);
            if (!poplistItem.isPrivate() && isFromParagraphClick) {
                holder.vipIcon.setVisibility(View.VISIBLE);
                holder.levelView.setVisibility(poplistItem.level > 0 ? View.VISIBLE
                        : View.INVISIBLE);
                RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) holder.vipIcon.getLayoutParams();
                if (poplistItem.is_vip) {
                    holder.vipIcon.setImageResource(R.drawable.vip_list);
                    // VIP rows get a 5 dp right margin on the VIP icon; other rows reset it to 0.
                    rl.rightMargin = Util.dipToPixel2(getActivity(), 5);
                } else {
                    holder.vipIcon.setImageDrawable(null);
                    rl.rightMargin = 0;
                }

                holder.levelView.setText("LV" + poplistItem.level); //level 字符串
                // Without both a cycle id and a topic id, the like controls are hidden and the
                // author icon pins to the parent's right edge.
                if (TextUtils.isEmpty(poplistItem.getCycleId()) || TextUtils.isEmpty(poplistItem.getTopicId())) {
                    holder.upIcon.setVisibility(View.INVISIBLE);
                    holder.upCountView.setVisibility(View.INVISIBLE);

                    if (poplistItem.isAuthor) {
                        holder.authorIcon.setVisibility(View.VISIBLE);
                        RelativeLayout.LayoutParams rl1 = (RelativeLayout.LayoutParams) holder.authorIcon.getLayoutParams();
                        rl1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    } else {
                        holder.authorIcon.setVisibility(View.INVISIBLE);
                    }


                } else {
                    holder.upIcon.setVisibility(View.VISIBLE);
                    holder.upCountView.setVisibility(View.VISIBLE);

                    if (poplistItem.isAuthor) {
                        holder.authorIcon.setVisibility(View.VISIBLE);
                        RelativeLayout.LayoutParams rl1 = (RelativeLayout.LayoutParams) holder.authorIcon.getLayoutParams();
                        // With like controls shown, the right-alignment rule is cleared (0 removes
                        // it) and the author icon sits left of the like icon instead.
                        rl1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                        rl1.addRule(RelativeLayout.LEFT_OF, holder.upIcon.getId());

                    } else {
                        holder.authorIcon.setVisibility(View.INVISIBLE);
                    }


                    if (poplistItem.liked) { //已点赞
                        holder.upIcon.setImageResource(R.drawable.up_press);
                        holder.upCountView.setTextColor(BookBrowserFragment.this
                                .getResources().getColor(
                                        R.color.color_common_text_accent));
                    } else {
                        holder.upIcon.setImageResource(R.drawable.up_default);
                        holder.upCountView.setTextColor(BookBrowserFragment.this
                                .getResources().getColor(
                                        R.color.color_common_text_secondary));
                    }
                    holder.upIcon.setClickable(true);
                    bindUpClick(holder.upIcon, holder.upCountView,
                            holder.countAnimView, poplistItem, position);
                    holder.upCountView.setText(Util.getFormatNum(poplistItem.likeNum));

                    holder.levelView.setTag(poplistItem);
                    holder.vipIcon.setTag(poplistItem);
                    holder.levelView.setOnClickListener(avatarListener);
                    holder.vipIcon.setOnClickListener(avatarListener);
                }
            } else {
                // Private ideas, or lists not opened from a paragraph click, hide all social
                // decorations.
                holder.upIcon.setVisibility(View.INVISIBLE);
                holder.upCountView.setVisibility(View.INVISIBLE);
                holder.authorIcon.setVisibility(View.INVISIBLE);
                holder.vipIcon.setVisibility(View.INVISIBLE);
                holder.levelView.setVisibility(View.INVISIBLE);
            }
            holder.userNameView.setText(poplistItem.getNickName());

            holder.contentView.setText(poplistItem.getRemarkFormat() == null ? poplistItem
                    .getRemark() : poplistItem.getRemarkFormat());

            // Every row but the last shows a divider. The last row shows it only when the list
            // holds 15 or more items. Example: 10 items leave the last divider hidden; 15 show it.
            holder.dividerLine
                    .setVisibility(position != getCount() - 1 ? View.VISIBLE
                            : getCount() >= 15 ? View.VISIBLE : View.INVISIBLE);
            bindAvatar(holder, poplistItem);
            holder.userNameView.setTag(poplistItem);
            holder.avatarView.setTag(poplistItem);
            holder.userNameView.setOnClickListener(avatarListener);
            holder.avatarView.setOnClickListener(avatarListener);
            holder.layoutRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onIdeaItemClick(poplistItem, position);
                }
            });
            return convertView;
        }

        private void bindHolderViews(IdeaItemHolder holder, View convertView) {
            holder.layoutRoot = (ViewGroup) convertView
                    .findViewById(R.id.layoutRoot);
            holder.userNameView = (TextView) convertView
                    .findViewById(R.id.tv_user);
            holder.avatarView = (AnimateCircleImageView) convertView
                    .findViewById(R.id.iv_avatar);
            holder.permissionIcon = (ImageView) convertView
                    .findViewById(R.id.iv_permission);
            holder.upCountView = (TextView) convertView.findViewById(R.id.tv_up);
            holder.upIcon = (ImageView) convertView.findViewById(R.id.iv_up);
            holder.vipIcon = (ImageView) convertView.findViewById(R.id.iv_vip);
            holder.levelView = (TextView) convertView.findViewById(R.id.tv_level);

            holder.authorIcon = (ImageView) convertView
                    .findViewById(R.id.iv_author);
            holder.contentView = (TextView) convertView
                    .findViewById(R.id.tv_content);
            holder.dividerLine = convertView.findViewById(R.id.divide_line);
            holder.countAnimView = (TextView) convertView.findViewById(R.id.tv_count_anim);

            // The default avatar is applied once when the row view is created; bindAvatar resets
            // it again on every bind.
            Bitmap def = VolleyLoader.getInstance().get(getActivity(),
                    R.drawable.idea_default_avatar);
            Drawable drawable = new DrawableCover(getActivity(), null, def, null, Color.WHITE);
            holder.avatarView.setImageDrawable(drawable);
            convertView.setTag(holder);
        }

        private void bindAvatar(final IdeaItemHolder holder, IdeaBean idea) {
            String defIcon;
            // Other users' ideas use their own icon and frame. The user's own ideas use the
            // account avatar and the currently selected frame.
            if (idea.isOrthersIdea()) {
                defIcon = idea.getUserIcon();
            } else {
                defIcon = Account.getInstance().getUserAvatar();
            }
            String avatarFrame = "";
            if (idea.isOrthersIdea()) {
                avatarFrame = idea.getUserAvatarUrl();
            } else {
                avatarFrame = AvatarFrameManager.getInstance().getCurrentFrame().frameUrl;
            }
            // The expected cache path is stored on the holder so a late image response can be
            // matched against the row's current idea.
            holder.avatarPath = PATH.getUsrHeadPicPath(defIcon);
            // Resets to the default picture so a recycled row never briefly shows the previous
            // idea's avatar.
            holder.avatarView.setImageResource(R.drawable.idea_default_avatar);
            holder.avatarView.setFrame(avatarFrame);

            // Loads only when an icon URL exists, and for the user's own ideas only when the
            // account actually has an avatar.
            if (!StringUtil.isEmpty(defIcon) && (idea.isOrthersIdea() || Account.getInstance().hasUserAvatar())) {
                VolleyLoader.getInstance().get(defIcon, holder.avatarPath,
                        new ImageListener() {
                            @Override
                            public void onErrorResponse(ErrorVolley arg0) {

                            }

                            @Override
                            public void onResponse(ImageContainer container,
                                                   boolean arg1) {
                                // Ignores invalid bitmaps and responses whose cache key no longer
                                // matches. That happens when the row was rebound to another idea
                                // before the load finished.
                                if (!BitmapUtil.isInvalid(container.mBitmap)
                                        && container.mCacheKey
                                        .equals(holder.avatarPath)) {
                                    holder.avatarView
                                            .setImageBitmap(container.mBitmap);
                                }
                            }
                        });
            }
        }

    }

    /**
     * Holds the row views for one list item and is stored as the row view's tag. avatarPath
     * records which avatar the row currently expects.
     */
    private static class IdeaItemHolder {
        public ViewGroup layoutRoot;
        public TextView userNameView;
        public AnimateCircleImageView avatarView;
        public String avatarPath;
        public TextView upCountView;
        public TextView levelView;

        public ImageView vipIcon;
        public ImageView upIcon;
        public ImageView permissionIcon;
        public ImageView authorIcon;
        public TextView contentView;
        public View dividerLine;
        public TextView countAnimView;

        private IdeaItemHolder() {
        }
    }

    private static class HeaderHolder extends IdeaItemHolder {
        public TextView titleView;

        private HeaderHolder() {
        }
    }

}
