package com.torbedor.iReader.read.ui;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torbedor.iReader.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIChapterPatchLoadCallback;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.idea.IdeaDialog;
import com.torbedor.iReader.idea.IdeaManager;
import com.torbedor.iReader.idea.bean.IdeaBean;
import com.torbedor.iReader.read.Book.HighlightBook;
import com.torbedor.iReader.read.Book.ReadBook;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.task.TaskMgr;
import com.torbedor.iReader.tools.BitmapUtil;
import com.torbedor.iReader.tools.ListViewUtil;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;
import com.torbedor.iReader.ui.window.AbsWindow;
import com.torbedor.iReader.ui.window.WindowIdea;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements JNIChapterPatchLoadCallback,
		JNIEventCallback, JNITokenLoader, GlobalObserver.EpubFontSwitchObserver {
	public static boolean sEnabled;
	public static boolean dictTestMode = false;

	private boolean isBookOpened;
	public boolean isSwitchingBook;
	private IdeaManager ideaManager;
	private boolean ideaLoadEnded = false;
	private int mFontSizeLevel = 1;
	public LayoutCore layoutCore;
	private IdeaDialog ideaDialog;
	private long lastTouchTime;
	public MotionEvent lastMotionEvent2 = null;
	public ConfigChanger configChanger;
	public BookView bookView;
	public ReadBook book;
	public String bookIdText = "";

	private BookHighLight bookHighLight;

	public interface IdeaListCallback {
		void onIdeasLoaded(ListView listView, ArrayList<IdeaBean> ideabean);

		void onDataChanged();
	}

	/**
	 * Cancelling the opening progress reports failure code 2 and closes the reading activity.
	 */
	class CancelListener implements APP.ProgressListener {
		@Override
		public void onCancel(Object v) {
			failOpenWithCode(2);
			getActivity().finish();
		}
	}

	private void loadAvatar(final ImageView writeIcon, final String avarStr) {
		// The default avatar stays unless the user is logged in and the download succeeds; errors
		// are ignored.
		writeIcon.setImageResource(R.drawable.idea_default_avatar);
		String path = PATH.getUsrHeadPicPath(avarStr);
		writeIcon.setTag(R.id.bitmap_str_key, path);
		if (!StringUtil.isEmpty(Account.getInstance().getUserName())) {
			VolleyLoader.getInstance().get(avarStr, path, new ImageListener() {

				@Override
				public void onErrorResponse(ErrorVolley error) {

				}

				@Override
				public void onResponse(ImageContainer response, boolean isImmediate) {
					// The view may have been given another avatar since this request started, so
					// the bitmap is applied only when its cache key still matches the tag.
					if (!BitmapUtil.isRecycle(response.mBitmap) && response.mCacheKey.equals(writeIcon.getTag(R.id.bitmap_str_key))) {
						writeIcon.setImageBitmap(response.mBitmap);
					}
				}

			});
		}
	}

	// 显示想法编辑界面
	private void showIdeaEditor(final ArrayList<IdeaBean> ideas, final boolean isFromParagraphClick,
								String chapterName, final int chapterIndex, int paraIndex) {

		final int finalParagraphId;

		boolean hasIdea;
		String bottomTipText;
		String ideaText;
		boolean isSyncRemark;
		if (isFromParagraphClick) {
			// 段评
			if (paraIndex == 1) {
				// 高亮段版
				BookHighLight high = DBAdapter.getInstance().queryHighLightByKeyID(chapterIndex);
				if (high != null) {
					finalParagraphId = (int) high.getGroupId();
				} else {
					if (ideas != null && ideas.size() > 0) {
						finalParagraphId = (int) ideas.get(0).getGroupId();
					} else {
						finalParagraphId = -1;
					}
				}
			} else if (paraIndex == -3) {// 段版
				finalParagraphId = chapterIndex;
			} else {
				finalParagraphId = -1;
			}
			// 从段评进入
			layoutCore.highlightParagraph(finalParagraphId);
			// The paragraph must be highlighted before its text is read. The tip gets that text,
			// and ideaText is then replaced by any saved remark.
			ideaText = this.layoutCore.getHighlightContent(-1, 0);
			bottomTipText = ideaText;
			ideaText = ideaManager.getParagraphRemark(this.layoutCore.getHighlightParagraphChapterIndex() + 1,
					(double) finalParagraphId);
			// True when the paragraph has no remark yet.
			hasIdea = TextUtils.isEmpty(ideaText);
			isSyncRemark = ConfigMgr.getInstance().getReadConfig().mEnableSendIdeaOnlyForself;
			ArrayMap<String, String> map = new ArrayMap<>();
			map.put("way", "1");
			BEvent.event("ps_note", map);

		} else {
			// 从页底部进入
			finalParagraphId = -1;
			bottomTipText = layoutCore.getPageContent();
			ideaText = "";
			hasIdea = true;
			isSyncRemark = ConfigMgr.getInstance().getReadConfig().mEnableSendIdeaOnlyForself;

			ArrayMap<String, String> map = new ArrayMap<>();
			map.put("way", "1");
			BEvent.event("bkmu_idea", map);

		}

		Bundle bundle = IdeaDialog.buildArguments(bottomTipText, chapterName, ideaText, isSyncRemark,
				book != null && book.getBookItem() != null && book.getBookItem().mBookID > 0);
		addIdeaInfo(bundle);

		ideaDialog = new IdeaDialog(getActivity(), new IdeaDialog.IdeaDialogListener() {

			@Override
			public void onSubmit(String content, String summary, boolean isOnlyForSelf) {

				boolean hasAddNote = false;
				saveIdeaText(content, summary, isOnlyForSelf);

				if (isFromParagraphClick) {
					// 从段评进入的笔记，确定保存时需要将笔记置为段版链接笔记
					int mHightLightColor = SPHelper.getInstance().getInt("HighlightColor", -36352);
					long ideaID = -1;
					if (book instanceof HighlightBook) {
						// The paragraph is highlighted again just before adding, so the highlight
						// stored is for finalParagraphId.
						layoutCore.highlightParagraph(finalParagraphId);
						bookHighLight = ((HighlightBook) book).addParagraphHighlight(null, mHightLightColor, false);
						hasAddNote = bookHighLight != null && bookHighLight.hasRemark;

						// An id of -1 means nothing new was stored. The existing record is then
						// found by book id, "_", and both highlight positions joined with no
						// separator.
						ideaID = lastTouchTime = bookHighLight.id;
						if (ideaID == -1) {
							BookHighLight tempHigh = DBAdapter.getInstance().queryHighLightByUnique(book.getBookItem().mBookID, book.getBookItem().mBookID + "_" + layoutCore.getHighlightPosition(true) + layoutCore.getHighlightPosition(false));
							if (tempHigh != null) {
								ideaID = tempHigh.id;
								bookHighLight.id = ideaID;
								if (bookHighLight != null) {
									bookHighLight.remark = tempHigh.remark;
								}
								DBAdapter.getInstance().updateHighLight(bookHighLight);
							}
						}

					} else {
						ideaID = lastTouchTime = book.addHighlight(content, mHightLightColor);
					}
					resetHighlightView(true);
					TaskMgr.getInstance().addFeatureTask(16);
					// The note is saved only when a highlight id was obtained.
					if (ideaID != -1) {
						bookHighLight = DBAdapter.getInstance().queryHighLightByKeyID(ideaID);
						if (hasAddNote && bookHighLight != null) {
							bookHighLight.remark = "remark";
						}
						saveIdeaNote(content, isOnlyForSelf, summary, isSyncRemark, hasIdea);
					}
				} else if (!TextUtils.isEmpty(content)) {
					// 从页底部以及其他非段评类型的进入
					saveIdea(content, summary, isOnlyForSelf);
				}

			}
		}, bundle);
		ideaDialog.show();

		mControl.dissmiss(900000002);

		ArrayMap<String, String> map = new ArrayMap<>();
		map.put("page_type", "reading");
		map.put("page_name", "\u4e66\u7c4d\u9605\u8bfb\u9875");
		map.put("page_key", String.valueOf(book.getBookItem().mBookID));
		map.put("cli_res_type", "take_note");
		map.put("cli_res_name", "\u5199\u60f3\u6cd5");
		map.put("block_type", "window");
		map.put("block_name", "\u60f3\u6cd5\u5f39\u7a97");
		BEvent.clickEvent(map, true, null);
	}

	/**
	 * Loads ideas into the list and sets up the callback that resizes the window after each load
	 * and retries after a failure.
	 */
	public void showIdeaList(final ListView listView, final TextView chapterTextView, final boolean isFromParagraphClick, final int uniPosOrChapterIdx, final int chapterIndex,
							 final int paragraph, final String bookId, final boolean isUpIcon, final View footView) {
		ideaLoadEnded = true;
		final IdeaLoadHandler listener = new IdeaLoadHandler(listView, chapterTextView, getResources(), footView, isFromParagraphClick);
		// 加载笔记
		loadIdeas(isFromParagraphClick, uniPosOrChapterIdx, chapterIndex, paragraph, bookId, listener);
		listener.setListener(new IdeaListCallback() {

			@Override
			public void onIdeasLoaded(ListView listView, ArrayList<IdeaBean> ideabean) {
				adjustIdeaListHeight(listView, isUpIcon);
			}

			@Override
			public void onDataChanged() {
				// loadIdeas post-increments mFontSizeLevel, so stepping back one makes the retry
				// request the same page that failed.
				mFontSizeLevel--;
				footView.findViewById(R.id.idea_list_view_foot_loading_img).setVisibility(View.VISIBLE);
				footView.findViewById(R.id.idea_list_view_foot_fail_txt).setVisibility(View.INVISIBLE);
				loadIdeas(isFromParagraphClick, uniPosOrChapterIdx, chapterIndex, paragraph, bookId, listener);
			}
		});
	}

	// 下载笔记
	private void loadIdeas(boolean isFromParagraphClick, int uniPosOrChapterIdx, int chapterIndex, int paragraph, String bookId, IdeaLoadHandler listener) {
		if (isFromParagraphClick) {
			double paraIndex = -1;
			BookHighLight highLight = null;
			// With a paragraph flag of 1, uniPosOrChapterIdx is a highlight key id; with -3 it is
			// the paragraph id itself. Other values send -1.
			if (paragraph == 1) {
				// 高亮段版
				highLight = DBAdapter.getInstance().queryHighLightByKeyID(uniPosOrChapterIdx);
				paraIndex = highLight.getGroupId();
			} else if (paragraph == -3) {// 段版
				paraIndex = uniPosOrChapterIdx;
			}
			ideaManager.loadParagraphIdeas(chapterIndex, paraIndex, highLight, this.mFontSizeLevel++, 15, bookId, listener);
		} else {
			// 章节下载开始
			int startIndex = layoutCore.getPageMinChapterIndex() + 1;
			int endIndex = layoutCore.getPageMaxChapterIndex() + 1;
			float startPercent = layoutCore.getPageMinPercentInChapter();
			float endPercent = layoutCore.getPageMaxPercentInChapter();

			// 如果不在同一章，需要下载到本章节尾部
			if (endIndex != startIndex) {
				endPercent = 1;
			}

			ideaManager.loadPageIdeas(startIndex, startPercent, endPercent, this.mFontSizeLevel++, 3, bookId, listener);
		}
		// After the first request the counter is 2, so the load event is only logged from the
		// second request onward.
		if (mFontSizeLevel > 2) {
			ArrayMap<String, String> map = new ArrayMap<>();
			map.put("page_type", "reading");
			map.put("page_name", "\u4e66\u7c4d\u9605\u8bfb\u9875");
			map.put("page_key", String.valueOf(book.getBookItem().mBookID));
			map.put("cli_res_type", "load");
			map.put("cli_res_name", "\u52a0\u8f7d");
			map.put("block_type", "window");
			map.put("block_name", "\u60f3\u6cd5\u5f39\u7a97");
			BEvent.clickEvent(map, true, null);
		}
	}

	/**
	 * Grows the idea window by the measured list height and animates the change, but only while
	 * window 900000002 is showing.
	 */
	private synchronized void adjustIdeaListHeight(final ListView mListView, final boolean isUpIcon) {
		final int mPaddingMagin = getResources().getDimensionPixelSize(R.dimen.padding_margin_10);
		final int mLRMagin = getResources().getDimensionPixelSize(R.dimen.dialog_idea_lr_margin);
		IdeaListAdapter adapter = null;
		// Footer views wrap the adapter in HeaderViewListAdapter, so it is unwrapped here.
		if (mListView.getAdapter() instanceof IdeaListAdapter) {
			adapter = (IdeaListAdapter) mListView.getAdapter();
		} else if (mListView.getAdapter() instanceof HeaderViewListAdapter) {
			adapter = (IdeaListAdapter) ((HeaderViewListAdapter) mListView.getAdapter()).getWrappedAdapter();
		}
		// 38 + 15 + 1 dip is the empty-list height, so an empty adapter adds no extra height.
		int buttomH = Util.dipToPixel(getActivity(), 38 + 15 + 1);
		int ideaHeight = buttomH;
		if (adapter != null && adapter.getCount() != 0) {
			// Subtraction binds tighter than the shift, so the width passed is (width - margin) *
			// 2; for example (1080 - 40) << 1 = 2080.
			ideaHeight = ListViewUtil.measureListHeight(mListView, adapter, 3, bookView.getMeasuredWidth() - mLRMagin << 1);
		}

		if (mControl.isShowing(900000002)) {
			AbsWindow win = mControl.getWindow(900000002);
			if (win != null && win instanceof WindowIdea) {
				WindowIdea wIdea = (WindowIdea) win;
				View rootView = wIdea.getChildAt(0);
				View bgContentView = rootView.findViewById(R.id.idea_dialog_bg_context_view);
				View listViewConrol = bgContentView.findViewById(R.id.idea_dialog_out_list_control);

				int listExtHeight = ideaHeight - buttomH;
				int remainValue = listExtHeight;
				// Opening downward, the dialog grows below and must end inside bookView. For
				// example, top 300, height 400, growth 500 against a height of 1000 is clamped to
				// 300.
				if (isUpIcon) {
					int temp = bookView.getMeasuredHeight();
					if ((((RelativeLayout.LayoutParams) rootView.getLayoutParams()).topMargin + ((RelativeLayout.LayoutParams) rootView.getLayoutParams()).height + remainValue) >= temp) {
						remainValue = temp - (((RelativeLayout.LayoutParams) rootView.getLayoutParams()).topMargin + ((RelativeLayout.LayoutParams) rootView.getLayoutParams()).height);
					}
				} else if (remainValue > ((RelativeLayout.LayoutParams) rootView.getLayoutParams()).topMargin) {
					remainValue = ((RelativeLayout.LayoutParams) rootView.getLayoutParams()).topMargin;
				}

				// Only the upward-growing case moves the top edge; the other keeps its top margin.
				final int bg_top = !isUpIcon ? ((RelativeLayout.LayoutParams) rootView.getLayoutParams()).topMargin - remainValue
						: ((RelativeLayout.LayoutParams) rootView.getLayoutParams()).topMargin;
				RelativeLayout.LayoutParams bg_param = new RelativeLayout.LayoutParams(rootView.getWidth(), rootView.getHeight() + remainValue);
				bg_param.leftMargin = ((RelativeLayout.LayoutParams) rootView.getLayoutParams()).leftMargin;
				bg_param.topMargin = bg_top;

				rootView.setLayoutParams(bg_param);

				RelativeLayout.LayoutParams context_param = new RelativeLayout.LayoutParams(bgContentView.getWidth(),
						bgContentView.getHeight() + remainValue);
				bgContentView.setLayoutParams(context_param);

				if (!isUpIcon && listViewConrol != null) {
					RelativeLayout.LayoutParams list_param = new RelativeLayout.LayoutParams(listViewConrol.getWidth(),
							listViewConrol.getHeight() + remainValue);
					listViewConrol.setLayoutParams(list_param);
				}

				ViewGroup.LayoutParams mListViewParams = mListView.getLayoutParams();
				mListViewParams.height = mListView.getHeight() + remainValue;
				mListView.setLayoutParams(mListViewParams);

				if (isUpIcon) {
					View viewClick = bgContentView.findViewById(R.id.idea_dialog_bottom_click_layout_up);
					if (bgContentView != null && viewClick != null) {
						animateViews(new View[]{bgContentView, viewClick},
								new int[]{bgContentView.getHeight(), 0},
								new int[]{bgContentView.getHeight() + remainValue, 0}, new int[]{0, ((RelativeLayout.LayoutParams) viewClick.getLayoutParams()).topMargin},
								new int[]{0, ((RelativeLayout.LayoutParams) viewClick.getLayoutParams()).topMargin + remainValue}, 300);
					}

				} else {
					View viewClick = bgContentView.findViewById(R.id.idea_dialog_bottom_click_layout_down);
					if (bgContentView != null && viewClick != null && listViewConrol != null) {
						animateViews(new View[]{bgContentView, viewClick, listViewConrol},
								new int[]{bgContentView.getHeight(), 0, listViewConrol.getHeight()},
								new int[]{bgContentView.getHeight() + remainValue, 0, listViewConrol.getHeight() + remainValue},
								new int[]{((RelativeLayout.LayoutParams) bgContentView.getLayoutParams()).topMargin + remainValue + mPaddingMagin,
										((RelativeLayout.LayoutParams) viewClick.getLayoutParams()).topMargin,
										0},
								new int[]{((RelativeLayout.LayoutParams) bgContentView.getLayoutParams()).topMargin + mPaddingMagin,
										((RelativeLayout.LayoutParams) viewClick.getLayoutParams()).topMargin + remainValue,
										0}, 300);
					}
				}
			}
		}
	}

	// ValueAnimator异步动画
	private void animateViews(final View[] targets, final int[] starts, final int[] ends, final int[] startTops,
			final int[] endTops, final int time) {
		if (targets != null) {
			// setFrame is reached by reflection to move the view on every frame without a layout
			// pass. If it is not found, only the layout params change, and invoke errors are
			// logged so the remaining targets still update.
			final Method method = Util.getMethod(View.class, "setFrame", int.class, int.class, int.class, int.class);
			ValueAnimator valueAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
			valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				@TargetApi(11)
				public void onAnimationUpdate(ValueAnimator animation) {
					Float frameFraction = (Float) animation.getAnimatedValue();
					for (int i = 0; i < targets.length; i++) {
						View target = targets[i];
						RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) target.getLayoutParams();
						// A start and end pair of 0 and 0 means this dimension is left unchanged
						// for this target.
						if (startTops[i] != 0 || endTops[i] != 0) {
							float count = frameFraction * (endTops[i] - startTops[i]);
							// Positive fractional steps are rounded up so growth reaches its end
							// value: fraction 0.5 over a delta of 5 gives 2.5, then 3.5, so a
							// start of 100 becomes 103. Negative steps are truncated toward zero
							// instead.
							if (count > 0 && (count % 1 != 0)) {
								count += 1;
							}
							params.topMargin = (int) (startTops[i] + count);
						}

						if (starts[i] != 0 || ends[i] != 0) {
							float count = frameFraction * (ends[i] - starts[i]);
							if (count > 0 && (count % 1 != 0)) {
								count += 1;
							}
							params.height = (int) (starts[i] + count);
						}
						try {
							if (method != null) {
								method.invoke(target, target.getLeft(), params.topMargin, target.getRight(), params.topMargin + params.height);
							}
						} catch (IllegalAccessException e) {
							e.printStackTrace();
						} catch (InvocationTargetException e) {
							e.printStackTrace();
						}
					}
				}
			});
			valueAnimator.setDuration(time).start();
		}
	}

	/**
	 * Returns the list's own adapter, unwrapping any footer wrapper, or a new empty one when the
	 * list has neither.
	 */
	private IdeaListAdapter getIdeaAdapter(final ListView listView, final boolean isFromParagraphClick) {
		IdeaListAdapter adapter = new IdeaListAdapter(null, false, isFromParagraphClick);
		if (listView.getAdapter() instanceof IdeaListAdapter) {
			adapter = (IdeaListAdapter) listView.getAdapter();
		} else if (listView.getAdapter() instanceof HeaderViewListAdapter) {
			adapter = (IdeaListAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter();
		}
		return adapter;
	}

	private void showFooterLoading(ListView listView, View footView) {
		int temp = listView.getFooterViewsCount();
		// This only acts when the list has exactly one footer. A footer without an animated
		// loading image is removed instead.
		if (temp == 1) {
			footView.findViewById(R.id.root_view).setVisibility(View.VISIBLE);
			((TextView) footView.findViewById(R.id.idea_list_view_foot_fail_txt)).setVisibility(View.INVISIBLE);
			ImageView imageView = (ImageView) footView.findViewById(R.id.idea_list_view_foot_loading_img);
			imageView.setVisibility(View.VISIBLE);
			Drawable drawable = imageView.getDrawable();
			if (drawable != null && drawable instanceof AnimationDrawable) {
				((AnimationDrawable) drawable).start();
			} else {
				listView.removeFooterView(footView);
			}
		}
	}

}
