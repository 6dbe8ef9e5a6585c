/*
 * Bottom bar with one button that opens the add-book page for this book list. Logged-in users go
 * straight there; otherwise the fragment starts the login page and mPendingAdd remembers the tap
 * so handleResultOk can continue after login. The owner must call setFragment and
 * setBookListIdAndName, and forward results to handleResultOk and handleActivityResult.
 */
package com.torbedor.iReader.online.ui.booklist.detail;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.R;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.LauncherByType;
import com.torbedor.iReader.account.Login.ui.LoginActivity;
import com.torbedor.iReader.online.ui.booklist.ActivityBookListAddBook;

/**
 * 书单详情底部的“补充书目”入口：非书单作者向书单推荐书籍，未登录时先登录
 */
public class ViewReplenishContainer extends LinearLayout {

    private TextView mButton;
    private BookListDetailFragment mFragment;
    private String mBookListId;
    private String mBookListName;
    /**
     * Set only when a tap starts login; cleared by every handleResultOk call.
     */
    private boolean mPendingAdd;

    public ViewReplenishContainer(Context context) {
        this(context, null);
    }

    public ViewReplenishContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        mButton = new TextView(context);
        mButton.setGravity(Gravity.CENTER);
        mButton.setText(R.string.booklist_detail_repenish);
        mButton.setTextColor(getResources().getColor(R.color.color_common_text_accent));
        addView(mButton, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Account.getInstance().isLoggedIn()) {
                    openAddBook();
                } else if (mFragment != null) {
                    mPendingAdd = true;
                    Intent intent = new Intent(getContext(), LoginActivity.class);
                    intent.putExtra("LauncherBy", LauncherByType.Person);
                    // Started from the fragment so the result is delivered to its
                    // onActivityResult.
                    mFragment.startActivityForResult(intent, 28672);
                }
            }
        });
    }

    public void setFragment(BookListDetailFragment fragment) {
        mFragment = fragment;
    }

    public void setBookListIdAndName(String bookListId, String bookListName) {
        mBookListId = bookListId;
        mBookListName = bookListName;
    }

    public void setReplenishVisibility(int visibility) {
        mButton.setVisibility(visibility);
    }

    public void setMultiWindowMode(boolean isInMultiWindowMode) {
        // setTextSize(float) takes sp: 12 in multi-window mode, 15 otherwise.
        mButton.setTextSize(isInMultiWindowMode ? 12 : 15);
    }

    public void resume() {
        // The button is disabled between pause and resume, so taps then do nothing.
        mButton.setEnabled(true);
    }

    public void pause() {
        mButton.setEnabled(false);
    }

    /**
     * 推荐书籍页返回后重新读取书单
     */
    public void handleActivityResult(Intent data) {
        if (data != null && mFragment != null) {
            // Any non-null result data triggers a full reload, whatever it contains.
            mFragment.reload();
        }
    }

    /**
     * 登录页返回，登录成功后继续打开推荐书籍页
     */
    public void handleResultOk(boolean ok) {
        // A login success with no pending tap does nothing; the flag is cleared either way, so a
        // later result cannot reopen the page.
        if (ok && mPendingAdd) {
            openAddBook();
        }
        mPendingAdd = false;
    }

    private void openAddBook() {
        // Both are required; without them the tap is dropped silently.
        if (mFragment == null || mBookListId == null) {
            return;
        }
        Intent intent = new Intent(getContext(), ActivityBookListAddBook.class);
        int id = 0;
        try {
            // The add-book page takes an int id; a non-numeric id or one beyond the int range is
            // sent as 0.
            id = Integer.parseInt(mBookListId);
        } catch (NumberFormatException e) {
        }
        intent.putExtra("BOOK_LIST_ID", id);
        intent.putExtra("FROM_SOURCE", 1);
        intent.putExtra("BOOK_LIST_NAME", mBookListName);
        mFragment.startActivityForResult(intent, BookListDetailFragment.REQUEST_ADD_BOOK);
    }
}
