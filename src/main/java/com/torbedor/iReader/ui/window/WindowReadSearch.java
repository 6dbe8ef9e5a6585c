/*
 * Builds a search panel in code: a bar with the keyword field and a search button, a status line,
 * and a result list that fills the rest. The button trims the keywords, stores them as the last
 * search, hides the keyboard and hands them to the Searcher. The list reads the searcher's items
 * directly, so the owner must call the onSearch methods to refresh it as results arrive. build
 * must run before the panel shows, since it attaches the content and the adapter.
 */
package com.torbedor.iReader.ui.window;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torbedor.iReader.R;
import com.torbedor.iReader.read.Search.SearchItem;
import com.torbedor.iReader.read.Search.Searcher;

import java.util.ArrayList;

/**
 * Search in the book: the keywords, the results found (the searcher stops at its limit), and the
 * keywords searched last time.
 */
public class WindowReadSearch extends AbsWindow {
    /**
     * Used as both the preferences file name and the key, so only the latest keywords are kept.
     */
    private static final String RECORD = "search_record";
    private final Searcher mSearcher;
    private final EditText mInput;
    private final TextView mStatus;
    private final ListView mList;
    public BaseAdapter mSearchBaseAdapter;
    private AdapterView.OnItemClickListener mItemClickListener;
    private final LinearLayout mContent;

    public WindowReadSearch(Activity activity, Searcher searcher) {
        super(activity);
        mSearcher = searcher;
        mContent = new LinearLayout(activity);
        mContent.setOrientation(LinearLayout.VERTICAL);
        mContent.setBackgroundColor(0xFFFFFFFF);
        LinearLayout bar = new LinearLayout(activity);
        mInput = new EditText(activity);
        mInput.setHint(R.string.readui_search_hint);
        mInput.setSingleLine();
        bar.addView(mInput, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        TextView go = new TextView(activity);
        go.setText(R.string.readui_search);
        go.setPadding(24, 24, 24, 24);
        go.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                search(mInput.getText().toString().trim());
            }
        });
        bar.addView(go);
        mContent.addView(bar);
        mStatus = new TextView(activity);
        mStatus.setPadding(24, 8, 24, 8);
        mContent.addView(mStatus);
        mList = new ListView(activity);
        mContent.addView(mList, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        // Has no list of its own: each call reads mSearcher.getItems(), so rows show whatever the
        // searcher holds now, and a change there appears only after notifyDataSetChanged.
        mSearchBaseAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return mSearcher.getItems().size();
            }

            @Override
            public Object getItem(int position) {
                return mSearcher.getItems().get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses a recycled row when it is a TextView; each row shows the chapter name on
                // one line and the summary below it.
                TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(getContext());
                view.setPadding(24, 16, 24, 16);
                SearchItem item = (SearchItem) getItem(position);
                view.setText(item.mChapterName + "\n" + item.mSummary);
                return view;
            }
        };
    }

    @Override
    public void build(int flags) {
        addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mList.setAdapter(mSearchBaseAdapter);
        // Clicks go through a wrapper that looks up mItemClickListener at click time, so the
        // listener may be set before or after build, and with none set clicks do nothing.
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(parent, view, position, id);
                }
            }
        });
    }

    private void search(String keywords) {
        // Keywords that are empty after trimming start no search and leave the stored record
        // alone.
        if (TextUtils.isEmpty(keywords)) {
            return;
        }
        // Overwrites the previous keywords; a later loadSearchRecord returns these.
        getContext().getSharedPreferences(RECORD, Context.MODE_PRIVATE).edit().putString(RECORD, keywords).apply();
        hideInput();
        mSearcher.search(keywords);
    }

    /** Puts the keywords searched last time in the input. */
    public void loadSearchRecord() {
        SharedPreferences sp = getContext().getSharedPreferences(RECORD, Context.MODE_PRIVATE);
        // With no record yet the field is emptied; the cursor then goes after the last character
        // so typing continues the old keywords.
        mInput.setText(sp.getString(RECORD, ""));
        mInput.setSelection(mInput.getText().length());
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    public void setContentPadding(int bottom) {
        mContent.setPadding(0, 0, 0, bottom);
    }

    public void hideInput() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(mInput.getWindowToken(), 0);
        }
    }

    public void onSearchStart() {
        mStatus.setText(R.string.readui_searching);
    }

    public void onSearchOK() {
        mSearchBaseAdapter.notifyDataSetChanged();
    }

    public void onSearchChange() {
        mSearchBaseAdapter.notifyDataSetChanged();
    }

    /**
     * The status after a run is the more-to-find text when hasNext is true, the no-result text
     * when the list is empty, and blank otherwise; for example hasNext false with 3 rows clears
     * the status.
     */
    public void onSearchEnd(boolean hasNext) {
        mSearchBaseAdapter.notifyDataSetChanged();
        if (hasNext) {
            mStatus.setText(R.string.readui_search_more);
        } else if (mSearchBaseAdapter.getCount() == 0) {
            mStatus.setText(R.string.readui_search_none);
        } else {
            mStatus.setText("");
        }
    }
}
