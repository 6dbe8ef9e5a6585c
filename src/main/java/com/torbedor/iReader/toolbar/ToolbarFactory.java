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

    public ZYToolbar createToolbar(Activity activity, IToolbar owner) {
        return createToolbar(activity.getWindow().getDecorView(), owner);
    }

    public ZYToolbar createToolbar(View root, final IToolbar owner) {
        View view = root == null ? null : root.findViewById(R.id.titlebar_stub);
        if (!(view instanceof ZYToolbar)) {
            return null;
        }
        mToolbar = (ZYToolbar) view;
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
        owner.assembleToolbar();
        return mToolbar;
    }

    public void setTranslucentStatusBar(boolean translucent) {
        if (mToolbar != null) {
            mToolbar.setImmersive(translucent);
        }
    }
}
