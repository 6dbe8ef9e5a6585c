/*
 * Shows a single-choice list in an AppCompat alert dialog built from a map of keys to labels. The
 * constructor sorts the map by key into two lists that stay in step by index. buildDialogSys makes
 * the dialog, updateView ticks a row and tryDimissAlertDialog closes it. A click on a row does not
 * close the dialog.
 */
package com.torbedor.iReader.ui.view.widget.dialog.helper;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.torbedor.iReader.ui.view.widget.dialog.OnZYItemClickListener;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

/**
 * Single-choice list dialog; the items are the map's values in key order, and a click reports the
 * item's key as its id.
 */
public class ListDialogHelper {
    private ArrayList<String> mItems;
    private ArrayList<Integer> mKeys;
    private ListView mListView;
    private AlertDialog mDialog;

    public ListDialogHelper(Context context, Map<Integer, String> items) {
        // Sorting by key keeps labels and keys aligned: {5:"b", 2:"a"} gives items [a, b] and keys
        // [2, 5].
        TreeMap<Integer, String> sorted = new TreeMap<Integer, String>(items);
        mItems = new ArrayList<String>(sorted.values());
        mKeys = new ArrayList<Integer>(sorted.keySet());
    }

    public AlertDialog buildDialogSys(Context activity, OnZYItemClickListener listener) {
        return buildDialogSys(activity, listener, null);
    }

    public AlertDialog buildDialogSys(Context activity, final OnZYItemClickListener listener, DialogInterface.OnDismissListener dismissListener) {
        mListView = new ListView(activity);
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mListView.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_single_choice, mItems));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    // The row's key goes out as the id, so in that example a click on row 1
                    // reports 5; the dialog argument is null.
                    listener.onItemClick(null, parent, view, position, mKeys.get(position));
                }
            }
        });
        mDialog = new AlertDialog.Builder(activity, android.support.v7.appcompat.R.style.Theme_AppCompat_Light_Dialog_Alert)
                .setView(mListView).create();
        // Passing null leaves the dialog with no dismiss listener.
        mDialog.setOnDismissListener(dismissListener);
        return mDialog;
    }

    /**
     * Takes a row position, not a key, and does nothing before buildDialogSys has run.
     */
    public void updateView(int position) {
        if (mListView != null) {
            mListView.setItemChecked(position, true);
        }
    }

    public void tryDimissAlertDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}
