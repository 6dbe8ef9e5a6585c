package com.torbedor.iReader.ui.presenter;

import com.torbedor.iReader.ui.fragment.ThemeDetailFragment;

/**
 * The skin detail page keeps its state itself.
 */
public class ThemeDetailPresenter extends FragmentPresenter<ThemeDetailFragment> {

    public ThemeDetailPresenter(ThemeDetailFragment view) {
        super(view);
    }
}
