/*
 * Collects the non-empty texts of a view tree, walked depth first from the root. Any view that is
 * not VISIBLE is skipped together with all its children.
 */
package com.torbedor.iReader;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The visible texts of a view tree, in drawing order.
 */
final class Texts {

    private Texts() {
    }

    static List<String> of(View view) {
        List<String> texts = new ArrayList<String>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // An INVISIBLE or GONE view cuts off its whole subtree, even children that are visible
        // themselves.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
