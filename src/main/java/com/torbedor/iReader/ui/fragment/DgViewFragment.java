/*
 * Lists plugin manifests as text rows, and a long press copies a row to the clipboard.
 * onViewCreated binds contentLayout and then asks the presenter to load plugin info. Each
 * addPluginView call appends one row plus a divider, so rows can only be added once the view
 * exists. Padding and divider sizes are computed in onCreate, before any row is built.
 */
package com.torbedor.iReader.ui.fragment;

import android.app.Service;
import android.content.ClipboardManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.hotfix.Plug_Manifest;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.DgViewPresenter;

public class DgViewFragment extends BaseFragment<DgViewPresenter> implements OnLongClickListener {

    /**
     * Pixel sizes converted once from dp in onCreate: 5 dp of padding on every side of a row and a
     * divider 0.5 dp high.
     */
    int padding;
    int lineHeight;
    private LinearLayout contentLayout;

    public DgViewFragment() {
        super();
        setPresenter(new DgViewPresenter(this));
    }

    /**
     * 组装toolbar
     */
    @Override
    public void assembleToolbar() {
        mToolbar.setTitle("PluginInfo");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initSizes();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_dg_view, null);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        contentLayout = (LinearLayout) findViewById(R.id.dg_view_content_layout);
        mPresenter.loadPluginInfo();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    private void initSizes() {
        padding = Util.dipToPixel(getActivity(), 5);
        lineHeight = Util.dipToPixel(getActivity(), 0.5f);
    }

    /**
     * Each call adds two children, the text row and a divider below it, so n manifests give 2n
     * children in call order.
     */
    public void addPluginView(Plug_Manifest manifest) {
        TextView tv = new TextView(getActivity());
        tv.setPadding(padding, padding, padding, padding);
        tv.setText(manifest.toString());
        // Only these TextViews get this listener, which keeps the cast in onLongClick valid.
        tv.setOnLongClickListener(this);
        contentLayout.addView(tv);

        View view = new View(getActivity());
        view.setBackgroundResource(R.drawable.drawable_common_divide_line);
        contentLayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, lineHeight));

    }

    @Override
    public boolean onLongClick(View v) {
        String text = ((TextView) v).getText().toString();
        ClipboardManager cm = (ClipboardManager) getActivity().getSystemService(
                getActivity().CLIPBOARD_SERVICE);
        cm.setText(text);
        ((Vibrator) APP.getAppContext().getSystemService(Service.VIBRATOR_SERVICE)).vibrate(30);
        APP.showToast("文本已复制到粘贴板");
        // Returning true consumes the long press, so no click follows it.
        return true;
    }

}
