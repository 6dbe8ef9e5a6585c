package com.torbedor.iReader.toolbar;

import android.app.Activity;
import android.view.MenuItem;
import android.view.View;

import com.torbedor.iReader.R;

/**
 * Finds the toolbar (id titlebar_stub) of a page and wires it to its owner.
 */
public class ToolbarFactory {
    private ZYToolbar mToolbar;

    /**
     * The activity fills its toolbar once this has returned and its field holds it.
     */
    public ZYToolbar createToolbar(Activity activity, final IToolbar owner) {
        ZYToolbar toolbar = createToolbar(activity.getWindow().getDecorView(), owner);
        if (toolbar != null) {
            toolbar.post(new Runnable() {
                @Override
                public void run() {
                    owner.assembleToolbar();
                }
            });
        }
        return toolbar;
    }

    /**
     * Finds and wires the toolbar; the owner fills it (assembleToolbar) once it holds the result.
     */
    public ZYToolbar createToolbar(View root, final IToolbar owner) {
        View view = root == null ? null : root.findViewById(R.id.titlebar_stub);
        if (!(view instanceof ZYToolbar)) {
            return null;
        }
        mToolbar = (ZYToolbar) view;
        mToolbar.setNavigationIcon(R.drawable.titlebar_navi_back_icon);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                owner.onNavigationClick(v);
            }
        });
        mToolbar.setOnMenuItemClickListener(new ZYToolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return owner.onToolMenuItemClick(item);
            }
        });
        return mToolbar;
    }

    public void setTranslucentStatusBar(boolean translucent) {
        if (mToolbar != null) {
            mToolbar.setImmersive(translucent);
        }
    }
}
