/*
 * Shows the price-reminder book list: a title bar with an audio-play entry menu, a recycler view
 * headed by a one-line hint, and an error view with a retry action. The presenter built in the
 * constructor supplies the books, and refreshList, showError and showContent switch between the
 * list and error states. PriceRemindManager is asked for data on retry and after one activity
 * result, and its requests are cancelled on pause. Download handler messages flag a listed book as
 * owned when its file finishes, matched by name against the file path.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torbedor.iReader.R;
import com.torbedor.iReader.app.HandlerMessageHelper;
import com.torbedor.iReader.bookshelf.item.PriceRemindBook;
import com.torbedor.iReader.bookshelf.manager.PriceRemindManager;
import com.torbedor.iReader.online.OnlineHelper;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.EmptyViewGroup;
import com.torbedor.iReader.ui.view.widget.PlayTrendsView;
import com.torbedor.iReader.ui.view.widget.SuperRecyclerView;
import com.torbedor.iReader.ui.view.widget.titlebar.Menu;
import com.torbedor.iReader.ui.view.widget.titlebar.TitleBar;

import java.io.Serializable;

import priceremind.PriceRemindPresenter;

/*价格提醒*/
public class PriceRemindFragment extends BaseFragment<PriceRemindPresenter> {

    private TitleBar titleBar;
    private SuperRecyclerView recyclerView;
    private EmptyViewGroup errorView;
    private TextView hintView;
    private PriceRemindAdapter adapter;
    private View rootView;
    private Menu<PlayTrendsView> menu;

    public PriceRemindFragment() {
        super();
        // The presenter exists before any view, so mPresenter can be handed to the adapter when
        // the title bar is set up.
        PriceRemindPresenter presenter = new PriceRemindPresenter(this);
        setPresenter(presenter);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is kept across view recreation, so the init steps run only when it is
        // first made.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.bookshelf_price_remind, null);
            // The hint view must exist first, because initTitleBar adds it to the recycler view as
            // a header.
            initHintView();
            initTitleBar();
            // initTitleBar has already run this, and the null check inside makes the second call
            // do nothing.
            initErrorView();
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        PluginRely.startCurrDownloadTask();
    }

    @Override
    public void onPause() {
        // Cancels outstanding price-reminder requests before the fragment leaves the foreground.
        PriceRemindManager.getInstance().cancel();
        super.onPause();
    }

    private void initTitleBar() {
        titleBar = (TitleBar) rootView.findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.price_remind_title);
        titleBar.setNavigationIconDefault();
        titleBar.setImmersive(getIsImmersive());
        titleBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        menu = new Menu<PlayTrendsView>() {
            @Override
            public PlayTrendsView getMenuView() {
                return createMenuView();
            }

            // Returns the cached view while the context is still reachable. If the context has
            // been collected, the cached view is dropped and null is returned, so callers of
            // getMenuView must accept null.
            public PlayTrendsView createMenuView() {
                if (mContextRef != null) {
                    Context ctx = mContextRef.get();
                    if (ctx != null) {
                        if (mView != null) return mView;
                        mView = new PlayTrendsView(ctx);
                        mView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        mView.setDefaultPadding();
                        return mView;
                    } else {
                        if (mView != null) {
                            mView = null;
                        }
                    }
                }
                return mView;
            }
        };
        titleBar.addMenu(menu);
        titleBar.onThemeChanged(true);
        Util.setActionBarBackground(titleBar.getNavigationView(), getActivity());
        // Registers the menu view as an audio play entry; onDestroy removes it through the same
        // method.
        updateAudioPlayEntry(false);

        recyclerView = (SuperRecyclerView) rootView.findViewById(R.id.recyclerView);
        // The header row has a fixed height of 34 dp, converted to pixels.
        hintView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, Util.dipToPixel(getActivity(), 34)));
        recyclerView.addHeaderView(hintView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new PriceRemindAdapter(getActivity(), mPresenter);
        recyclerView.setAdapter(adapter);
        initErrorView();
    }

    private void initHintView() {
        if (hintView == null) {
            hintView = new TextView(getActivity());
            hintView.setText(R.string.price_remind_hint);
            hintView.setTextColor(0x59222222);
            hintView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            hintView.setLines(1);
            hintView.setEllipsize(TextUtils.TruncateAt.END);
            hintView.setGravity(Gravity.CENTER);
            hintView.setPadding(Util.dipToPixel(getActivity(), 20), 0, Util.dipToPixel(getActivity(), 20), 0);
            hintView.setBackgroundColor(0xFFF5F5F5);
        }
    }

    private void initErrorView() {
        if (errorView == null) {
            errorView = (EmptyViewGroup) rootView.findViewById(R.id.error_view);
            errorView.setVisibility(View.GONE);
            errorView.setReFetchListener(new EmptyViewGroup.ReFetchListener() {
                @Override
                public void onReFetch() {
                    // Retries fired as a quick repeat click are skipped.
                    if (!PluginRely.inQuickClick()) {
                        PriceRemindManager.getInstance().requestData();
                    }
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        updateAudioPlayEntry(true);
    }

    /**
     * Does nothing if the title bar was never built, because menu is then still null.
     */
    public void updateAudioPlayEntry(boolean isDestory) {
        if (menu != null) {
            if (isDestory) {
                PluginRely.removeViewAudioPlayEntry(menu.getMenuView());
            } else {
                PluginRely.addViewAudioPlayEntry(menu.getMenuView());
            }
        }
    }


    /**
     * Replaces the adapter's data with the presenter's current books and redraws the whole list.
     * Before onCreateView the adapter is null and the call is ignored.
     */
    public void refreshList() {
        if (adapter != null) {
            adapter.setData(mPresenter.getBooks());
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * errorView is used without a null check, so this must run only after onCreateView has built
     * the view.
     */
    public void showError() {
        errorView.setVisibility(View.VISIBLE);
        errorView.setState(1, getResources().getString(R.string.network_general_error));
        if (recyclerView != null) {
            recyclerView.setVisibility(View.GONE);
        }
    }

    public void showContent() {
        errorView.setVisibility(View.GONE);
        if (recyclerView != null) {
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 28672 triggers a reload, and only while a presenter is set. Every
        // result is still passed to super.
        switch (requestCode) {
            case 28672:
                if (mPresenter != null) {
                    PriceRemindManager.getInstance().requestData();
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onFragmentResult(int requestCode, int resultCode, Intent data) {
        super.onFragmentResult(requestCode, resultCode, data);
    }

    @Override
    protected HandlerMessageHelper onCreateHandlerMessager() {
        return new OnlineHelper<>(getActivity(), null, this, this);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 121: {
                // Messages flagged with fromSerializedEpub = 1 are ignored. Otherwise the progress
                // is computed but only logged.
                boolean isFromSerialEpub = msg.getData() != null && msg.getData().getInt("fromSerializedEpub") == 1;
                if (isFromSerialEpub) {
                    break;
                }
                int progress = getDownloadProgress(msg.getData().getSerializable("downloadInfo"));
                LOG.D("handleMessage", "progress = " + progress);
                break;
            }
            case 122: {
                LOG.D("handleMessage", "data = " + msg.getData());
                // Outside the serialized-epub case, a finished download marks the matching book. A
                // null obj becomes an empty path, which markBookDownloaded ignores.
                boolean isFromSerialEpub = msg.getData() != null && msg.getData().getInt("fromSerializedEpub") == 1;
                if (!isFromSerialEpub) {
                    String filePathName = msg.obj == null ? "" : String.valueOf(msg.obj);
                    markBookDownloaded(filePathName);
                }
                break;
            }
            default:
                break;
        }
        // Every message, whether handled here or not, also reaches the base class.
        return super.handleMessage(msg);
    }

    /**
     * Returns -1 unless the info is a three-element array of a String path, a Boolean and a Double
     * percentage, and also the path is non-empty, a presenter is set, the Boolean is false and the
     * percentage is above zero. In that case the percentage is truncated: 42.7 gives 42, and 0.0
     * gives -1.
     */
    private int getDownloadProgress(Serializable bundleInfo) {
        int ret = -1;
        Object[] downloadInfo = PluginRely.getDownloadInfo(bundleInfo);
        if (downloadInfo != null && downloadInfo.length == 3 && String.class.isInstance(downloadInfo[0]) && Boolean.class.isInstance(downloadInfo[1]) && Double.class.isInstance(downloadInfo[2])) {
            if (canHandleFile((String) downloadInfo[0])) {
                if (!((Boolean) downloadInfo[1])) {
                    double percentage = (Double) downloadInfo[2];
                    if (percentage > 0.0) {
                        ret = (int) percentage;
                    }
                }
            }
        }
        return ret;
    }

    private boolean canHandleFile(String filePathName) {
        return !TextUtils.isEmpty(filePathName) && mPresenter != null;
    }

    /**
     * Marks only the first book whose name occurs in the path. For example, path /books/Foo.epub
     * with bookName Foo sets isAsset, redraws the list and stops. With no match, the data is left
     * unchanged.
     */
    private void markBookDownloaded(String filePathName) {
        if (adapter == null || adapter.getData() == null || TextUtils.isEmpty(filePathName)) {
            return;
        }
        for (int i = 0; i < adapter.getData().size(); i++) {
            if ((((PriceRemindBook) adapter.getData().get(i)).bookName != null) && filePathName.contains(((PriceRemindBook) adapter.getData().get(i)).bookName)) {
                ((PriceRemindBook) adapter.getData().get(i)).isAsset = true;
                recyclerView.getAdapter().notifyDataSetChanged();
                return;
            }
        }
    }

}
