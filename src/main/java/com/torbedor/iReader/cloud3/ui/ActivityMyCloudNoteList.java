/*
 * Shows the user's cloud notebooks in a list, loaded through BookMarkManager while a progress
 * dialog is up. onCreate inflates the layout, themes the top shadow and calls setupList. setupList
 * builds the adapter and posts loadNotesTask after 800 ms. The load callbacks feed
 * updateNoteBooks, which switches between the list and the empty view on the handler. Tapping a
 * notebook saves the scroll position and opens a plugin fragment with request code 5, and
 * onActivityResult merges the returned notebook back and restores that position.
 */
package com.torbedor.iReader.cloud3.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import cloud.BookMarkManager;
import cloudnote.BookNoteRequest;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.cloud3.vo.NoteBook;
import com.torbedor.iReader.cloud3.vo.NoteListCallback;
import com.torbedor.iReader.plugin.dync.DynamicPluginLauncher;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;

/**
 * 我的云笔记本列表
 * 
 */
public class ActivityMyCloudNoteList extends ActivityBase {

	// 列表
	private ListView listView;
	// 云笔记本适配器
	private NoteBookAdapter adapter;
	// 记录当前页面位置
	private int savedPosition;
	// rootView
	private View contentView;
	private LinearLayout emptyView;
	private View topShadowView;

	/**
	 * This is set only when loadNotesTask runs and is cleared by the dialog's cancel listener, so
	 * a cancel within the first 800 ms finds nothing to cancel.
	 */
	private BookNoteRequest noteRequest;

	/**
	 * 异步加载我的云端笔记本列表
	 */
	private Runnable loadNotesTask = new Runnable() {
		@Override
		public void run() {
			noteRequest = BookMarkManager.getInstance().loadNoteBooks(new NoteListCallback() {
				@Override
				public void onLoaded(ArrayList result) {
					// 加载成功
					updateNoteBooks(result);
					// Message 4 is sent on both success and failure, so the handler gets the same
					// signal however the load ends.
					getHandler().sendEmptyMessage(4);
				}

				@Override
				public void onFailed(int result) {
					// 加载失败
					APP.showToast(R.string.tip_net_error);
					getHandler().sendEmptyMessage(4);
				}

			});
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		contentView = View.inflate(this, R.layout.cloud_my_note_book, null);
		setContentView(contentView);
		listView = (ListView) contentView.findViewById(R.id.cloudNoteBookList);
		emptyView = (LinearLayout) contentView.findViewById(R.id.mynoteNull);
		topShadowView = (View) contentView.findViewById(R.id.top_shadow_view);
		topShadowView.setBackgroundDrawable(ThemeManager.getInstance().getDrawable(R.drawable.cloud_slid_bar_layer));
		topShadowView.getLayoutParams().height = ThemeManager.getInstance().getDimensionPixelSize(
				R.dimen.theme_shadow_up_height);
		APP.setPauseOnScrollListener(listView);
		setupList();
		BEvent.event("uc01");
	}

	@Override
	public void assembleToolbar() {
		mToolbar.setTitle(R.string.high_line_note);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void finish() {
		super.finish();
		Util.overridePendingTransition(this, R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 5 with a non-null intent is handled. The adapter merges the returned
		// NoteBook, and the list jumps back to the row saved in openNoteBook.
		if (resultCode == 5 && data != null) {
			NoteBook noteBook = (NoteBook) data.getSerializableExtra("NoteBook");
			adapter.updateNoteBook(noteBook);
			adapter.notifyDataSetChanged();
			listView.setSelection(savedPosition);
			if (adapter.getCount() == 0) {// 为0时显示空提示
				// Passing null takes the size-0 branch of updateNoteBooks, which shows the empty
				// view.
				updateNoteBooks(null);
			}
		}
	}

	/**
	 * 初始化笔记列表及点击事件
	 */
	private void setupList() {
		APP.showProgressDialog(getString(R.string.cloud_load_my_notebook), new APP.CancelListener() {

			@Override
			public void onCancel(Object msg) {
				if (noteRequest != null) {
					noteRequest.cancel();
					noteRequest = null;
				}
			}
		}, null);
		adapter = new NoteBookAdapter(getApplicationContext());
		listView.setAdapter(adapter);
		adapter.setNoteBookClickListener(new NoteBookAdapter.NoteBookClickListener() {
			@Override
			public void onNoteBookClick(NoteBook noteBook) {
				openNoteBook(noteBook);
			}
		});
		// The load starts 800 ms after setup, while the progress dialog is already showing, and
		// the list stays empty until a callback arrives.
		getHandler().postDelayed(loadNotesTask, 800);

		onThemeChanged(true);
	}

	/**
	 * 打开笔记本
	 * 
	 * @param noteBook
	 */
	private void openNoteBook(NoteBook noteBook) {
		// This is saved so that onActivityResult can scroll back to the same first row when the
		// note list returns.
		savedPosition = listView.getFirstVisiblePosition();
		Bundle bundle = new Bundle();
		bundle.putSerializable("NoteBook", noteBook);
		DynamicPluginLauncher.startForResult(ActivityMyCloudNoteList.this,
				DynamicPluginLauncher.getFragmentPath("BookNoteListFragment"), bundle, 5, false);
		Util.overridePendingTransition(this, R.anim.push_left_in, R.anim.push_left_out);
	}

	/**
	 * 更新笔记
	 * 
	 * @param list
	 */
	private void updateNoteBooks(final ArrayList<NoteBook> list) {
		// Posting to the handler runs the view changes on the handler's thread, whichever thread
		// the callback came from.
		getHandler().post(new Runnable() {

			@Override
			public void run() {
				// A null or empty list hides the list and shows emptyView without changing the
				// adapter's data. Any other list replaces the adapter's contents.
				int size = (list == null ? 0 : list.size());
				if (size == 0) {
					listView.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
				} else {
					emptyView.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					adapter.setNoteBooks(list);
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

}
