/*
 * Shows a bottom sheet list whose first row creates a new book list from the given book ids and
 * whose other rows are the user's existing lists. Building the helper shows the sheet at once,
 * after a toast when hasLocalBook is true. Picking a row closes the sheet and opens
 * ActivityOnline. The intent carries a creation URL for the first row, or the chosen list's id for
 * any other row.
 */
package com.torbedor.iReader.ui.view.widget.dialog.helper;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.torbedor.iReader.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.online.ui.ActivityOnline;
import com.torbedor.iReader.online.ui.booklist.AddToBookListListener;
import com.torbedor.iReader.online.ui.booklist.BookListInfo;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;

/**
 * Choice of the book list to put books in: a new list made of the books, or one of the user's
 * lists, whose page then opens. Local books cannot go into a list.
 */
public class Add2BookListDialogHelper {
    private Context mContext;
    private BookListInfo[] mLists;
    private String[] mBookIds;

    public Add2BookListDialogHelper(Context context, boolean hasLocalBook, BookListInfo[] lists, String[] bookIds,
                                    boolean hasMore, AddToBookListListener listener) {
        mContext = context;
        // A null array leaves only the new-list row, and showBookListDialog always passes null
        // here.
        mLists = lists == null ? new BookListInfo[0] : lists;
        mBookIds = bookIds;
        if (hasLocalBook) {
            APP.showToast(APP.getString(R.string.share_local_book_tips));
        }
        show();
    }

    public static void showBookListDialog(ActivityBase activity, String[] bookIds, boolean hasLocalBook, AddToBookListListener listener) {
        new Add2BookListDialogHelper(activity, hasLocalBook, null, bookIds, false, listener);
    }

    private void show() {
        // Row 0 is the new-list entry, so list i sits at row i + 1, and the click handler undoes
        // this offset with position - 1.
        String[] names = new String[mLists.length + 1];
        names[0] = APP.getString(R.string.uifw_booklist_new);
        for (int i = 0; i < mLists.length; i++) {
            names[i + 1] = mLists[i].name;
        }
        ListView list = new ListView(mContext);
        list.setBackgroundColor(0xFFFFFFFF);
        list.setAdapter(new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1, names));
        final ZYDialog dialog = ZYDialog.newDialog(mContext).setRootView(list).setGravity(Gravity.BOTTOM)
                .setWindowWidth(ViewGroup.LayoutParams.MATCH_PARENT).create();
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.dismiss();
                Intent intent = new Intent(mContext, ActivityOnline.class);
                if (position == 0) {
                    // The ids are joined with commas after the base URL, so ids 7 and 9 end it
                    // with book_ids=7,9.
                    intent.putExtra("url", URL.URL_CREATE_SUPPOSITIONAL_BOOKLIST + "book_ids=" + TextUtils.join(",", mBookIds));
                } else {
                    intent.putExtra("bookListId", mLists[position - 1].id);
                }
                mContext.startActivity(intent);
            }
        });
        dialog.show();
    }
}
