/*
 * Shows one theme's preview images in a horizontal gallery that snaps to each item, with a single
 * button that either downloads the theme or applies it. The title, the preview URLs and a download
 * file path come from the fragment arguments, and the path is used to look up the download record
 * in FileDownloadManager. A button click either applies the skin through ThemeManager or passes
 * the record to FileDownloadManager.changeStatus. Progress pushed into onDownloadInfoUpdated
 * redraws the button, and once a download reaches status 4 the skin is applied after a short
 * delay. The applying flag spans from applySkin until a listener callback and stops that delayed
 * apply from being scheduled again meanwhile.
 */
package com.torbedor.iReader.ui.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.core.download.DOWNLOAD_INFO;
import com.torbedor.iReader.fileDownload.FileDownloadConfig;
import com.torbedor.iReader.fileDownload.FileDownloadInfor;
import com.torbedor.iReader.fileDownload.FileDownloadManager;
import com.torbedor.iReader.fileDownload.UI.UIDownloadRoundTextView;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.task.TaskMgr;
import com.torbedor.iReader.theme.ITheme;
import com.torbedor.iReader.theme.listener.ThemeChangeListener;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.BitmapUtil;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.ThemeUtil;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.ThemeDetailPresenter;
import com.torbedor.iReader.ui.view.themeDetail.GalleryRecyclerView;
import com.torbedor.iReader.ui.view.themeDetail.GallerySnapHelper;
import com.torbedor.iReader.ui.view.themeDetail.PlaceholderDrawable;
import com.torbedor.iReader.ui.view.themeDetail.ThemeGalleryAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class ThemeDetailFragment extends BaseFragment<ThemeDetailPresenter> {
    public static final String KEY_TITLE = "title";
    public static final String KEY_URL = "url";
    public static final String KEY_FILE_PATH = "filePath";
    private String title = "";
    /**
     * May stay null when arguments are missing or hold no list; loadThumbnails counts null as zero
     * URLs.
     */
    private ArrayList<String> urls;
    private String filePath;
    private GalleryRecyclerView galleryView;
    private ThemeGalleryAdapter adapter;
    private GallerySnapHelper snapHelper = null;
    private ArrayList<Drawable> drawables;
    private DownloadButtonHolder downloadHolder;
    private FileDownloadInfor downloadInfo;
    private String skinName;
    /**
     * One shared instance fills every gallery slot that has no bitmap yet.
     */
    private Drawable placeholderDrawable = new PlaceholderDrawable(Color.parseColor("#F2F2F2"), BitmapFactory.decodeResource(
            APP.getResources(), R.drawable.logo));
    /**
     * Set at the start of applySkin and cleared on its early return or by either themeListener
     * result callback; refreshProgress checks it before scheduling another apply.
     */
    private volatile boolean applying = false;

    /**
     * The bundle should use KEY_TITLE, KEY_URL and KEY_FILE_PATH, which are read in onCreateView.
     */
    public static ThemeDetailFragment newInstance(Bundle bundle) {
        ThemeDetailFragment fragment = createInstance();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Links the presenter to the fragment before any caller can use it.
     */
    public static ThemeDetailFragment createInstance() {
        ThemeDetailFragment skinDetailFragment = new ThemeDetailFragment();
        ThemeDetailPresenter presenter = new ThemeDetailPresenter(skinDetailFragment);
        skinDetailFragment.setPresenter(presenter);
        return skinDetailFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (getArguments() != null) {
            Bundle bundle = getArguments();
            title = bundle.getString(KEY_TITLE);
            urls = bundle.getStringArrayList(KEY_URL);
            filePath = bundle.getString(KEY_FILE_PATH);
        }
        View view = inflater.inflate(R.layout.layout_theme_detail, container, false);
        galleryView = (GalleryRecyclerView) view.findViewById(R.id.recyclerView);
        downloadHolder = new DownloadButtonHolder();
        downloadHolder.bindView(view);
        // The lookup can return null when no record exists for filePath; bindDownloadInfo then
        // puts a built-in default-theme record in its place, so downloadInfo is non-null after
        // this method.
        downloadInfo = FileDownloadManager.getInstance().getProperty(filePath);
        downloadHolder.bindDownloadInfo(downloadInfo);
        initViews();
        return view;
    }

    @Override
    public void assembleToolbar() {
        mToolbar.setTitle(title);
        mToolbar.setBackgroundDrawable(ThemeUtil.getTitleBarBackground());
        mToolbar.onThemeChanged(true);
    }

    @Override
    public void onNavigationClick(View v) {
        getCoverFragmentManager().finishFragmentWithAnimation(this);
    }

    /**
     * The drawables list is shared with the adapter, so later changes to it appear only after
     * notifyDataSetChanged.
     */
    private void initViews() {
        drawables = new ArrayList<>();
        adapter = new ThemeGalleryAdapter(getActivity(), drawables);
        galleryView.setAdapter(adapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.HORIZONTAL, false);
        galleryView.setLayoutManager(linearLayoutManager);
        galleryView.setAdapter(adapter);
        snapHelper = new GallerySnapHelper();
        // The gallery starts snapped to the first preview.
        snapHelper.setCurrentPosition(0);
        snapHelper.attach(galleryView);
        loadThumbnails();
    }


    /**
     * Fills one slot per URL, or three placeholders when there are none. A valid cached bitmap is
     * shown at once; otherwise a placeholder holds the slot while an async load runs. For example,
     * with two URLs where only the first is cached, the list becomes [bitmap, placeholder] and
     * slot 1 is replaced when its load returns.
     */
    private void loadThumbnails() {
        int i, num = urls == null ? 0 : urls.size();
        if (num == 0) {
            for (i = 0; i < 3; i++) {
                drawables.add(placeholderDrawable);
            }
        }
        for (i = 0; i < num; i++) {
            // The local filePath hides the field; it is the cache key for both the lookup and the
            // async load.
            final String filePath = FileDownloadConfig.getDownloadFullIconPathHashCode(String.valueOf(urls.get(i)));
            Bitmap bitmap = VolleyLoader.getInstance().getCachedBitmap(filePath);
            if (!BitmapUtil.isInvalid(bitmap)) {
                // The list is still empty when URLs exist, so add(i, ...) here appends at the end.
                drawables.add(i, new BitmapDrawable(bitmap));
            } else {
                drawables.add(i, placeholderDrawable);
                // The loop index is copied because the anonymous listener can capture only an
                // effectively final value.
                final int j = i;
                VolleyLoader.getInstance().get(urls.get(i), filePath, new ImageListener() {
                    @Override
                    public void onResponse(ImageContainer response, boolean isImmediate) {
                        if (BitmapUtil.isInvalid(response.mBitmap))
                            return;
                        // Matching the cache key makes sure the bitmap belongs to this slot's
                        // request before it replaces the placeholder.
                        if (response.mCacheKey.equals(filePath)) {
                            drawables.set(j, new BitmapDrawable(response.getBitmap()));
                            adapter.notifyDataSetChanged();
                        }
                    }

                    // Failures are ignored, so the slot keeps the placeholder.
                    @Override
                    public void onErrorResponse(ErrorVolley error) {

                    }
                }, 0, 0, Bitmap.Config.ARGB_8888);
            }

        }
        // A single refresh covers every slot filled synchronously in the loop.
        adapter.notifyDataSetChanged();
    }

    /**
     * Updates are matched by filePathName. The held record keeps its identity, and only its
     * DOWNLOAD_INFO is swapped for the new one before the button redraws.
     */
    public void onDownloadInfoUpdated(FileDownloadInfor info) {
        if (downloadInfo != null && downloadInfo.mDownload_INFO.filePathName.equals(
                info.mDownload_INFO.filePathName)) {
            downloadInfo.mDownload_INFO = info.mDownload_INFO;
            downloadHolder.refreshProgress();
        }
    }

    /**
     * Returns early, clearing the flag, when the id is empty or is already the configured reader
     * skin. The default-theme title selects mode 0 with no path; any other id selects mode 4 with
     * the unpacked skin file. The event and feature task are recorded on every path past the early
     * return, whatever the listener later reports.
     */
    public void applySkin(String skinId, String fileSavePath) {
        applying = true;
        // Kept in a field because themeListener reads it on success; it always holds the id from
        // the latest call.
        skinName = skinId;
        if (TextUtils.isEmpty(skinId) || ConfigMgr.getInstance().getGeneralConfig().mReaderSkin.equals(skinId)) {
            applying = false;
            return;
        }
        if (skinId.equals(APP.getString(R.string.theme_default_title))) {
            ThemeManager.getInstance().setThemeMode(0, null, themeListener);
        } else {
            ThemeManager.getInstance().setThemeMode(4, fileSavePath, themeListener);
        }
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("val", skinId);
        BEvent.event("skin_select", hashMap);
        TaskMgr.getInstance().addFeatureTask(17);
    }

    private ThemeChangeListener themeListener = new ThemeChangeListener() {
        @Override
        public void onThemeChangeStart() {
        }

        @Override
        public void onThemeChangeSuccess() {
            // The new skin is stored only after success, so a failed change leaves the configured
            // skin as it was.
            ConfigMgr.getInstance().getGeneralConfig().changeReaderSkinTo(skinName);
            // Rebinding lets the button show this theme as the current skin.
            downloadHolder.bindDownloadInfo(downloadInfo);
            Message message = Message.obtain();
            message.what = 910035;
            APP.sendMessage(message);
            applying = false;
        }

        @Override
        public void onThemeChangeFail() {
            // The unpacked skin file is deleted on failure. The record is reset and a toast shown
            // only if that delete succeeds, while the flag is cleared either way.
            String fileSavePath = FileDownloadConfig.getSkinUnzipDstPath(downloadInfo.mShowName) + File.separator + "zy.skin";
            if (FILE.delete(fileSavePath)) {
                downloadInfo.mDownload_INFO.reset();
                downloadHolder.bindDownloadInfo(downloadInfo);
                APP.showToast(APP.getString(R.string.theme_apply_fail));
            }
            applying = false;
        }
    };


    /**
     * Reads and may replace the outer downloadInfo field, so every method here works on the
     * fragment's current record.
     */
    private class DownloadButtonHolder {
        private UIDownloadRoundTextView downloadButton;

        private void bindView(View rootView) {
            downloadButton = (UIDownloadRoundTextView) rootView.findViewById(R.id.tv_download_item_Status);
            downloadButton.setOnClickListener(clickListener);
        }

        private void bindDownloadInfo(FileDownloadInfor downloadInfo) {
            double downloadProgress = 0;
            String progressText = "";

            // With no record, a built-in default-theme entry is created and marked status 4 with
            // full progress.
            if (ThemeDetailFragment.this.downloadInfo == null) {
                ThemeDetailFragment.this.downloadInfo = new FileDownloadInfor(2, null,
                        2304, null, null, APP.getString(R.string.theme_default_title), "", "1.0",
                        null, null, 0.0, APP.getString(R.string.theme_default_title), false, null, APP.getString(R.string.theme_default_category), null);
                ThemeDetailFragment.this.downloadInfo.mDownload_INFO.downloadStatus = 4;
                downloadProgress = 1;
            } else {
                downloadProgress = ThemeDetailFragment.this.downloadInfo.mDownload_INFO.getDownloadProgress();
                progressText = DOWNLOAD_INFO.createProgressText(ThemeDetailFragment.this.downloadInfo.mDownload_INFO.fileTotalSize,
                        ThemeDetailFragment.this.downloadInfo.mDownload_INFO.fileCurrSize);
            }
            // A record marked 4 is changed to status 10000 before display when its unpacked
            // zy.skin file is missing. This does not happen for the default skin or for the
            // current reader skin.
            if (!TextUtils.isEmpty(ThemeDetailFragment.this.downloadInfo.mShowName)
                    && !ThemeDetailFragment.this.downloadInfo.mShowName.equals(ITheme.DEFAULT_SKIN_NAME)
                    && !ThemeDetailFragment.this.downloadInfo.mShowName.equals(ConfigMgr.getInstance().getGeneralConfig().mReaderSkin)
                    && ThemeDetailFragment.this.downloadInfo.mDownload_INFO.downloadStatus == 4
                    && !FILE.isExist(FileDownloadConfig.getSkinUnzipDstPath(ThemeDetailFragment.this.downloadInfo.mShowName) + File.separator + "zy.skin")) {
                ThemeDetailFragment.this.downloadInfo.mDownload_INFO.downloadStatus = 10000;
            }
            setDownloadState(ThemeDetailFragment.this.downloadInfo.mShowName, downloadProgress, progressText,
                    ThemeDetailFragment.this.downloadInfo.mDownload_INFO.downloadStatus);
        }

        private void setDownloadState(String resId, double progress, String progressText, int downloadStatus) {
            // The last argument is true when the given name equals the configured reader skin.
            downloadButton.setDownload(downloadStatus, progress, progressText, resId.equals(ConfigMgr.getInstance().getGeneralConfig().mReaderSkin));
        }

        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the theme that is already applied does nothing.
                if (!TextUtils.isEmpty(downloadInfo.mShowName)
                        && downloadInfo.mShowName.equals(ConfigMgr.getInstance().getGeneralConfig().mReaderSkin)) {
                    return;
                }
                // Applying needs status 4 plus either the built-in default title or an existing
                // unpacked file; in every other case the click is handed to the download manager.
                if (downloadInfo.mDownload_INFO.downloadStatus == 4 && (downloadInfo.mShowName.equals(APP.getString(R.string.theme_default_title)) || // 内置的默认皮肤
                        FILE.isExist(FileDownloadConfig.getSkinUnzipDstPath(downloadInfo.mShowName) + File.separator + "zy.skin"))) {
                    applySkin(downloadInfo.mShowName, FileDownloadConfig.getSkinUnzipDstPath(downloadInfo.mShowName) + File.separator + "zy.skin");
                } else {
                    FileDownloadManager.getInstance().changeStatus(downloadInfo.mDownload_INFO.filePathName);
                }
            }
        };

        private void refreshProgress() {
            // Progress and its text are both derived from the total and current sizes in the
            // latest DOWNLOAD_INFO.
            double downloadProgress = DOWNLOAD_INFO.createDownloadProgress(downloadInfo.mDownload_INFO.fileTotalSize, downloadInfo.mDownload_INFO.fileCurrSize);
            String progressText = DOWNLOAD_INFO.createProgressText(downloadInfo.mDownload_INFO.fileTotalSize, downloadInfo.mDownload_INFO.fileCurrSize);
            // A status-4 record is not redrawn here; the success callback rebinds the button once
            // the skin has been applied.
            if (downloadInfo.mDownload_INFO.downloadStatus != 4) {
                downloadButton.setDownload(downloadInfo.mDownload_INFO.downloadStatus, downloadProgress, progressText,
                        downloadInfo.mShowName.equals(ConfigMgr.getInstance().getGeneralConfig().mReaderSkin)
                                && FILE.isExist(FileDownloadConfig.getSkinUnzipDstPath(downloadInfo.mShowName) + File.separator + "zy.skin"));
            }
            // Auto-apply happens only while the fragment is showing and no apply is running, so
            // repeated status-4 updates do not queue more applies.
            if (downloadInfo.mDownload_INFO.downloadStatus == 4 && isShowing() && !applying) {
                // Handler() binds to the calling thread's Looper, so the delayed applySkin runs on
                // that thread 100 ms later.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        applySkin(downloadInfo.mShowName, FileDownloadConfig.getSkinUnzipDstPath(downloadInfo.mShowName) + File.separator + "zy.skin");
                    }
                }, 100L);
            }
        }
    }
}
