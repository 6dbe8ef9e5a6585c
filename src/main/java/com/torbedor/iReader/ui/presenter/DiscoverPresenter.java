package com.torbedor.iReader.ui.presenter;

import android.os.Bundle;
import android.view.View;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Entrance.UrlRouter;
import com.torbedor.iReader.bookshelf.manager.DiscoveryListManager;
import com.torbedor.iReader.discover.DiscoverData;
import com.torbedor.iReader.discover.LineItemData;
import com.torbedor.iReader.tools.JsonUtil;
import com.torbedor.iReader.ui.fragment.DiscoverFragment;

/**
 * Discover tab: the rows come from the discovery list kept by DiscoveryListManager; a row's focus
 * mark is hidden for good once the row has been opened.
 */
public class DiscoverPresenter extends FragmentPresenter<DiscoverFragment> {

    public DiscoverPresenter(DiscoverFragment view) {
        super(view);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        DiscoverData data = null;
        try {
            data = JsonUtil.parseObject(DiscoveryListManager.getInstance().getData(), DiscoverData.class);
        } catch (Exception e) {
            // no list kept yet, or not a list
        }
        mView.renderData(data != null && data.items != null ? data : new DiscoverData());
    }

    public void onItemClick(LineItemData item) {
        String key = getFocusKey(item);
        if (key.length() > 0) {
            SPHelperTemp.getInstance().setBoolean(key, true);
            item.focus.visible = false;
        }
        UrlRouter.openUrl(mView.getActivity(), item.url);
    }

    /** "" for a row without a focus mark. */
    public String getFocusKey(LineItemData item) {
        if (item.focus == null) {
            return "";
        }
        return "discover_focus_" + item.url + "_" + item.focus.style + "_" + item.focus.text;
    }

    public boolean isFocusVisible(String key, LineItemData.FocusStyle focusStyle) {
        return focusStyle.visible && !SPHelperTemp.getInstance().getBoolean(key, false);
    }
}
