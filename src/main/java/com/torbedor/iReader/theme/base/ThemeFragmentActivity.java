package com.torbedor.iReader.theme.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.torbedor.iReader.theme.listener.OnThemeChangedListener;

import java.util.ArrayList;

/**
 * Activity whose registered views are told when the theme changes.
 */
public class ThemeFragmentActivity extends FragmentActivity implements OnThemeChangedListener {
    private ArrayList<View> mThemeViews = new ArrayList<View>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The pages' fragments are not restored by the FragmentManager: each activity starts its
        // own cover stack again.
        if (savedInstanceState != null) {
            savedInstanceState.remove("android:support:fragments");
        }
        super.onCreate(savedInstanceState);
    }

    public void addThemeView(View view) {
        if (view != null && !mThemeViews.contains(view)) {
            mThemeViews.add(view);
        }
    }

    @Override
    public void onThemeChanged(boolean isChanged) {
        for (View view : mThemeViews) {
            if (view instanceof OnThemeChangedListener) {
                ((OnThemeChangedListener) view).onThemeChanged(isChanged);
            }
        }
    }
}
