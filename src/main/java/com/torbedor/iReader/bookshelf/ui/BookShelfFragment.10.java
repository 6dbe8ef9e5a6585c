package com.torbedor.iReader.bookshelf.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Point;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.BehaviorLogger;
import com.torbedor.iReader.Platform.Share.BookShareHelper;
import com.torbedor.iReader.Platform.Share.OnShareSuccessListener;
import com.torbedor.iReader.Platform.Share.Share;
import com.torbedor.iReader.Platform.Share.ShareUtil;
import com.torbedor.iReader.R;
import com.torbedor.iReader.account.AccountHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookshelf.item.BookShelfItem;
import com.torbedor.iReader.bookshelf.manager.BookShelfManager;
import com.torbedor.iReader.bookshelf.ui.bookDetail.BookDetailPagerAdapter;
import com.torbedor.iReader.bookshelf.ui.bookDetail.BookDetailView;
import com.torbedor.iReader.guide.GuideHelper;
import com.torbedor.iReader.guide.GuideHelper2;
import com.torbedor.iReader.online.ui.ActivityOnline;
import com.torbedor.iReader.online.ui.booklist.detail.BookListRequest;
import com.torbedor.iReader.online.ui.booklist.detail.BookListUtil;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.sign.SignCallback;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.BookShelfPresenter;
import com.torbedor.iReader.ui.view.widget.dialog.OnZYKeyListener;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;
import com.torbedor.iReader.ui.window.WindowControl;
import com.torbedor.net.ResponseListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import shelfdialog.BookshelfDialogHelper;

public class BookShelfFragment extends BaseFragment<BookShelfPresenter> implements SignCallback {
	private static final int MEDIUM_PADDING = Util.dipToPixel2(APP.getAppContext(), 10);

	public enum ShelfMode {
		Normal, Edit_Normal, Eidt_Drag
	}
	interface ShelfAnimationListener {
		public void onStart2();

		public void onEnd();
	}

	private TextView editModeText;
	private FrameLayout shelfContainer;
	private ViewGridBookShelf gridBookShelf;
	private ViewShelfHeadParent shelfHeadParent;
	private LinearLayout emptyLayout;
	private LinearLayout folderContainer;
	private long animDuration = 250;
	public ShelfMode shelfMode = ShelfMode.Normal;
	private BottomRelativeLayout mBottomLayout;

	protected WindowControl windowControl;
	private String currentFolderName;
	private Point point;
	private boolean viewFlag;
	private boolean stateFlag;
	FolderPagerAdapter folderPagerAdapter;

	private BookImageView floatBookView;
	private boolean coverShown = false;
	private boolean deleting = false;

	private static HashSet<PluginRely.IPluginShelfLongClickListener> longClickListeners = new HashSet<PluginRely.IPluginShelfLongClickListener>();

	private void moveBooksToClass(final BookImageView bookView, final String className, final Runnable runnable) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				
				if(APP.getString(R.string.bksh_all_class).equals(className)) {
					final ConcurrentHashMap<Long, BookShelfItem> map = VoiceStatusHolder.getInstance().getEditMap();
					Iterator<Entry<Long, BookShelfItem>> iterator = map.entrySet().iterator();
					int sortId = 0;
					sortId = DBAdapter.getInstance().queryFirstOrder();
					sortId--;

					LinkedList<String> checkClassNames = new LinkedList<String>();
					int count = 0;
					deleting = true;
					while(iterator.hasNext() && deleting) {
						Entry<Long, BookShelfItem> entry = iterator.next();
						Long id = entry.getKey();
						BookShelfItem bookholder = map.get(id);
						String oldClassName = DBAdapter.getInstance().queryShelfItemClassById(id);
						if(!DBAdapter.isFolderTypeBookShelf(oldClassName)) {
							if(!checkClassNames.contains(oldClassName))
								checkClassNames.add(oldClassName);
						}
						
						bookholder.cloudId = "";
						VoiceStatusHolder.getInstance().updateHolder(bookholder);
						DBAdapter.getInstance().updateBookClass(id, "");
						DBAdapter.getInstance().updateShelfItemAll(id, "", -1, sortId, 1);
						sortId--;
						count++;
					}
					dismissProgressDialog();
					
					final int pushSize = count;
					DBAdapter.getInstance().clearInvalidClass(checkClassNames);
					
					getHandler().post(new Runnable() {
						@Override
						public void run() {
							bookView.setPushFolderBookCount(pushSize, runnable);
						}
					});
				} else {
					final ConcurrentHashMap<Long, BookShelfItem> map = VoiceStatusHolder.getInstance().getEditMap();
					Iterator<Entry<Long, BookShelfItem>> iterator = map.entrySet().iterator();
					int sortId = 0;
					sortId = DBAdapter.getInstance().queryFirstInFolderOrder(className);
					sortId--;
					LinkedList<String> checkClassNames = new LinkedList<String>();
					int count = 0;
					deleting = true;
					while(iterator.hasNext() && deleting) {
						Entry<Long, BookShelfItem> entry = iterator.next();
						Long id = entry.getKey();
						BookShelfItem bookholder = map.get(id);
						String oldClassName = DBAdapter.getInstance().queryShelfItemClassById(id);
						if(!checkClassNames.contains(oldClassName))
							checkClassNames.add(oldClassName);
						VoiceStatusHolder.getInstance().removeHolder(id);
						DBAdapter.getInstance().updateBookClass(id, className);
						DBAdapter.getInstance().updateShelfItemAll(id, className, sortId, -1, 3);
						sortId--;
						count++;
					}
					dismissProgressDialog();

					DBAdapter.getInstance().clearInvalidClass(checkClassNames);
					DBAdapter.getInstance().pushFolderToFirstOrder(className);

					final int pushSize = count;
					
					getHandler().post(new Runnable() {
						@Override
						public void run() {
							bookView.setPushFolderBookCount(pushSize, runnable);
						}
					});
				}
			}
		}).start();
	}

	private void toggleSelectAll() {
		if(isFolderDialogShowing())
			return;

		String txt = editModeText.getText().toString();

		CopyOnWriteArrayList<BookShelfItem> folderList = null;
		BookShelfManager mgr = BookShelfManager.getInstance();
		folderList = mgr.getFolderBooks(currentFolderName);

		ArrayMap<String, String> eventHashMap = new ArrayMap<String, String>();

		if (getResources().getString(R.string.public_select_all).equals(txt)) {
			// 添加所有的书籍
			eventHashMap.put("", "1");

			int count = 0;
			if (folderList != null) {
				count = folderList.size();
				for (int i = 0; i < folderList.size(); i++) {
					BookShelfItem holder = folderList.get(i);
					if (holder != null) {
						addSelectedBook(holder);
					}
				}
			}
			BookImageView bookImage = gridBookShelf.findFolderView(currentFolderName);
			if (bookImage != null) {
				// 更新bookImage
				bookImage.setFolderSelectedBookCounts(count);
				bookImage.invalidate();
			}
			editModeText.setText(R.string.public_cancel_select_all);
		} else {

			eventHashMap.put("", "2");

			// 取消选择
			if (folderList != null) {

				for (int i = 0; i < folderList.size(); i++) {
					BookShelfItem holder = folderList.get(i);
					if (holder != null) {
						removeSelectedBook(holder);
					}
				}

			}
			BookImageView bookImage = gridBookShelf.findFolderView(currentFolderName);
			if (bookImage != null) {
				// 更新bookImage
				bookImage.setFolderSelectedBookCounts(0);
				bookImage.invalidate();
			}
			editModeText.setText(R.string.public_select_all);
		}

		BEvent.event("selectAll", eventHashMap);

		FolderAdapter adapterFolder = getFolderAdapter();
		if (adapterFolder != null) {
			adapterFolder.notifyDataSetChanged();
		}
	}

	private void refreshShelfHead() {
		if (shelfMode != ShelfMode.Normal) {
			shelfHeadParent.setNormalMode(false);
		} else {
			shelfHeadParent.setNormalMode(true);
		}
	}
	
	private void showAddFolderDialog(Activity act) {
		ShelfDialogHelper.showInputDialog(act,
				APP.getString(R.string.add_new_folder_name),  folderFooterListener);

	}

	private void addToBookList(ArrayMap<String, String> eventHashMap) {

		ConcurrentHashMap<Long, BookShelfItem> selectMap = VoiceStatusHolder.getInstance().getSelectMap();
		Iterator<Map.Entry<Long, BookShelfItem>> iter = selectMap.entrySet().iterator();
		String[] temp = new String[selectMap.size()];
		int size = 0;

		while(iter.hasNext()) {
			Map.Entry<Long, BookShelfItem> entry = iter.next();

			BookShelfItem book = entry.getValue();

			if(book != null && book.bookId > 0
					&& book.type != 26
					&& book.type != 27
					&& book.type != 29) {

				temp[size++] = String.valueOf(book.bookId);
			}
		}
		if(size == 0) {
			APP.showToast(R.string.book_list__general__local_book_can_not_add_to_book_list);
			return;
		}

		String[] bookIds = Arrays.copyOf(temp, size);

		eventHashMap.put("page", "4");
		BEvent.event("bklistPlus_click", eventHashMap);

		final boolean hasLocalBook = size < selectMap.size();
		final String[] books = bookIds;

		AccountHelper.checkAndRun(getActivity(), new Runnable() {
			@Override
			public void run() {
				com.torbedor.iReader.app.APP.showAdd2BookListDialog(getActivity(), hasLocalBook, "", books, null);
			}
		});

		return;
	}

	private void shareSelectedBooks(int bookTotal, ArrayMap<String, String> eventHashMap) {

		int select = VoiceStatusHolder.getInstance().getSelectCount();

		if (select == 1) {
			ArrayList<BookShelfItem> localBooks = VoiceStatusHolder.getInstance().getCityBooks();
			int totalLocalBooks = localBooks == null ?0 : localBooks.size();
			if(totalLocalBooks <= 0) {
				APP.showToast(APP.getString(R.string.share_local_book_tips));
				return;
			}

			Long id = VoiceStatusHolder.getInstance().getSelectId();
			DBAdapter db = DBAdapter.getInstance();
			final BookItem item = db.queryBook(id);

			if(item != null) {
				Share share = Share.getInstance();
				share.shareBook(getActivity(), String.valueOf(item.mBookID), "",
						ShareUtil.getBookType(item), ShareUtil.getPosShelf(), new OnShareSuccessListener() {
							@Override
							public void onShareSuccesss() {
								BehaviorLogger.logEvent("share_suc", String.valueOf(item.mBookID), item.mName, "", "", "edit");
							}
						});
				eventHashMap.put("num", bookTotal + "_" + totalLocalBooks);

			}


		} else if (select > 1) {
			ArrayList<BookShelfItem> localBooks = VoiceStatusHolder.getInstance().getCityBooks();
			int totalLocalBooks = localBooks == null ?0 : localBooks.size();
			eventHashMap.put("num", bookTotal + "_" + totalLocalBooks);

			BEvent.event("share02", eventHashMap);

			if (totalLocalBooks <= 0) {
				APP.showToast(APP.getString(R.string.share_local_book_tips));
			} else if (totalLocalBooks == 1) {
				BookShelfItem bookshelf = localBooks.get(0);
				if (bookshelf != null) {
					DBAdapter db = DBAdapter.getInstance();
					BookItem item = db.queryBook(bookshelf.fileSize);
					if (item != null) {
						BookShareHelper share = new BookShareHelper();
						share.share(item, getActivity(), ShareUtil.getPosShelf());
					}
				}
			} else {
				BookListRequest mDataRequest = new BookListRequest();
				mDataRequest.requestShare(localBooks, new ResponseListener() {

					@Override
					public void onHttpEvent(int event, Object obj) {
						switch (event) {
							case 5:
								if (obj != null) {
									String msg = (String) obj;
									try {
										JSONObject jsonObject = new JSONObject(msg);
										msg = jsonObject.getString("msg");
										String code = jsonObject.getString("code");
										if (!"0".equals(code)) {
											APP.showToast("" + msg);
											return;
										}
										if (!"".equalsIgnoreCase(msg)) {
											return;
										}
										JSONObject body = jsonObject.getJSONObject("body");
										String desc = body.optString("desc", "");
										String bookListName = body.optString("name");
										String bookListId = body.optString("");
										String cover = body.optString("cover");
										String url = URL.URL_BOOKLIST_MANY_BOOK_SHARE + bookListId + "&id=multi_" + bookListId + "&act=share";
										if ((desc.length()) >= 60) {
											desc = desc.substring(0, 60);
											StringBuilder sb = new StringBuilder(desc);
											sb.setCharAt(sb.length() - 1, '.');
											sb.setCharAt(sb.length() - 2, '.');
											sb.setCharAt(sb.length() - 3, '.');
											desc = sb.toString();
										}
										String title = bookListName;
										String content = APP.getString(R.string.bookshelf_share_recommend) + "" + desc;
										JSONObject json = BookListUtil.buildShareJson(title, content, URL.appendURLParam(url), cover);

										BookShareHelper shareBookList = new BookShareHelper();
										shareBookList.setBookShelfMoreBookHideEdit(false);
										Share.getInstance().shareWeb(getActivity(), json, shareBookList);
									} catch (JSONException e) {
										e.printStackTrace();
										APP.showToast(R.string.send_failed);
									}
								}
								break;
							case 0:
								APP.showToast(R.string.tip_net_error);
								break;
						}
					}
				});
			}
		}
	}


	private Dialog bookDetailDialog = null;
	protected ZYDialog deleteDialog = null;
	private BookDetailView bookDetailView = null;

	protected void showBookDetail() {
		bookDetailView = new BookDetailView(getActivity());

		bookDetailDialog = ZYDialog.newDialog(getActivity())
				.setGravity(Gravity.BOTTOM)
				.setContent(bookDetailView.getContentView())
				.setOnZYKeyCallbackListener(new OnZYKeyListener() {
					@Override
					public boolean onKeyCallback(ZYDialog dialog, int keyCode, KeyEvent event) {
						if(event.getKeyCode() == KeyEvent.KEYCODE_MENU && 1 == event.getAction()) {
							return true;
						}
						return false;
					}
				}).create();

		bookDetailView.setOnCloseListener(new BookDetailPagerAdapter.OnCloseListener() {
			@Override
			public void onClose() {
				bookDetailDialog.dismiss();
			}
		});

		if(!bookDetailDialog.isShowing()) {
			bookDetailDialog.show();
		}
	}

	private void openOnlinePage(String url) {
		Intent intent = new Intent(getActivity(), ActivityOnline.class);
		if(!TextUtils.isEmpty(url)) {
			intent.putExtra("url", url);
		}
		startActivityForResult(intent, 4099);
		Util.overridePendingTransition(getActivity(), R.anim.push_left_in, R.anim.push_left_out);
	}

	private GuideHelper guideHelper;

	private void showShelfGuide() {
		if(shelfContainer == null) {
			return;
		}
		
        if (!BookshelfDialogHelper.getInstance().isShowing()) {
            if (GuideHelper2.needShowGuide("guideNew2", 1001)) {
                shelfContainer.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (guideHelper == null) {
                            guideHelper = new GuideHelper();
                        }
                        if (!BookshelfDialogHelper.getInstance().isShowing()) {
                            
                            int[] location = getBookPosition(floatBookView);
                            if (BookSHUtil.isTimeSort()) {
                                if (gridBookShelf != null && gridBookShelf.getChildCount() > 0) {
                                    BookImageView newBookImage = (BookImageView) gridBookShelf.getChildAt(0);
                                    location[0] = computeCoverX(newBookImage);
                                    location[1] = gridBookShelf.getTop() + gridBookShelf.getPaddingTop() + shelfHeadParent.getTop() 
                                            + BookImageView.COVER_PADDING_TOP
                                            + BookImageView.COVER_MARGIN
                                            - shelfHeadParent.getScrollY();
                                }
                            }
                            location[1] += ((ActivityBase)getActivity()).isTransparentStatusBarAble() ? 0
                                    : Util.getStatusBarHeight();
                            guideHelper.showGuide(getActivity(), floatBookView, location, "guideNew2");
                        }
                    }
                }, 800);
            }
        }
	}
}
