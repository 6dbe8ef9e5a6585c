package com.torbedor.iReader.read.ui;

import android.content.res.Resources;
import android.os.Build;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.torbedor.iReader.R;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIChapterPatchLoadCallback;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.core.ebk3.Ebk3Manager;
import com.torbedor.iReader.idea.IdeaManager;
import com.torbedor.iReader.idea.bean.IdeaBean;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;

public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements JNIChapterPatchLoadCallback, JNIEventCallback
        , JNITokenLoader, GlobalObserver.EpubFontSwitchObserver {
    public static boolean sReaderState;
    public static boolean sReaderSwitch = false;
    private boolean isFirstLoad3;
    public LayoutCore layoutCore;
    public ConfigChanger configChanger;
    public BookView bookView;

    public static final String DICT_DIR = "dict";
    public boolean isSwitchingBook;

    public interface IdeaListCallback {
        void onRetry();

        void onIdeasLoaded(ListView listView, ArrayList<IdeaBean> ideas);
    }

    class DownloadCancelListener implements APP.ProgressListener {
        DownloadCancelListener() {
        }

        @Override
        public void onCancel(Object msg) {
            // msg is cast to String, so callers must pass the download key as a String. The order
            // is cancel, stop auto scroll, then report a failed chapter download.
            Ebk3Manager.getInstance().cancelDownload((String) msg);
            layoutCore.onStopAutoScroll();
            layoutCore.notifyDownLoadChapFinish(false);
        }
    }

    class CancelListener implements APP.ProgressListener {
        CancelListener() {
        }

        @Override
        public void onCancel(Object msg) {
            // The failure code is recorded before the activity finishes.
            failOpenWithCode(2);
            getActivity().finish();
        }
    }

    class ReadKeyListener implements View.OnKeyListener {
        ReadKeyListener() {
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // While a window is showing, volume keys return false and bypass layoutCore, so the
            // system handles them. All other keys still go to layoutCore.
            if (mControl.hasShowWindow()) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_VOLUME_UP:
                    case KeyEvent.KEYCODE_VOLUME_DOWN:
                        return false;
                }
            }
            int keyCodeReal = Util.getJNIKeyEventCode(event);
            int keyActionReal = Util.getJNIKeyEventAction(event);
            return layoutCore.onKey(keyCodeReal, keyActionReal);
        }
    }

    private com.torbedor.iReader.guide.GuideHelper guideHelper;

    class TouchGestureDetector extends GestureDetector {
        public TouchGestureDetector(OnGestureListener listener) {
            super(getActivity(), listener);
        }

        @Override
        public boolean onTouchEvent(MotionEvent motionEvent) {
            // A null event is reported as unhandled and never reaches layoutCore.
            if (motionEvent == null) {
                return false;
            }
            // While the guide is showing, a touch only dismisses it, and the whole event is
            // consumed without reaching the reader.
            if (guideHelper != null && guideHelper.isShowing()) {
                guideHelper.dismiss();
                return true;
            }

            int action = Util.getJNIMotionEventAction(motionEvent);
            int newX = (int) motionEvent.getX();
            int newY = (int) motionEvent.getY();
            int screenX = newX;
            int screenY = newY;
            // On API 14 and above, the screen coordinates add bookView's offsets from
            // getViewTranslation. On older versions they stay equal to the view coordinates.
            if (Build.VERSION.SDK_INT >= 14) {
                screenX = (int) (newX + getViewTranslation(bookView, true));
                screenY = (int) (newY + getViewTranslation(bookView, false));
            }

            // layoutCore gets the first look at every event. If it claims the event, the gesture
            // detector never sees it, so no fling, scroll or tap fires for it.
            boolean han = layoutCore.onTouchEventBeforeGST(newX, newY, screenX, screenY, action);
            if (han) {
                return true;
            }

            boolean handler = false;
            // Exceptions from the platform detector are swallowed and count as unhandled, so the
            // event still falls through to onTouchEventAfterGST.
            try {
                handler = super.onTouchEvent(motionEvent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (handler) {
                return true;
            }

            // Reached only when neither layoutCore nor the gesture detector consumed the event.
            // The method still reports false.
            layoutCore.onTouchEventAfterGST(newX, newY, screenX, screenY, action);
            return false;
        }
    }

    class ReaderGestureListener extends GestureDetector.SimpleOnGestureListener {
        ReaderGestureListener() {
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            boolean handler = false;
            // If either event is null, the fling is reported as unhandled and layoutCore is not
            // called. onScroll follows the same rule.
            if (e1 != null && e2 != null) {
                boolean han = layoutCore.onFliping((int) e1.getX(), (int) e1.getY(), (int) e2.getX(), (int) e2.getY(), velocityX, velocityY);
                if (han) {
                    handler = true;
                } else {
                    handler = super.onFling(e1, e2, velocityX, velocityY);
                }
            }
            return handler;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            if (e != null) {
                boolean han = layoutCore.onLongPress((int) e.getX(), (int) e.getY());
                if (!han)
                    super.onLongPress(e);
            }
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                float distanceY) {
            boolean handler = false;
            if (e1 != null && e2 != null) {
                boolean han = layoutCore.onScroll((int) e1.getX(), (int) e1.getY(), (int) e2.getX(), (int) e2.getY(), distanceX, distanceY);
                if (han) {
                    handler = true;
                } else {
                    handler = super.onScroll(e1, e2, distanceX, distanceY);
                }
            }
            return handler;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (e == null) {
                return false;
            }
            boolean han = layoutCore.onSingleTap((int) e.getX(), (int) e.getY());
            if (han) {
                return true;
            }
            return super.onSingleTapUp(e);
        }
    }

    private boolean ideaLoadEnded = false;

    /**
     * Views and resources are held through weak references, so a pending load does not keep the
     * list alive. A result that arrives after any of them has been collected is dropped.
     */
    private class IdeaLoadHandler implements IdeaManager.IdeaItemListener {
        private WeakReference<ListView> listViewRef;
        private WeakReference<TextView> tipTextRef;
        private WeakReference<Resources> resourcesRef;
        private WeakReference<View> footViewRef;
        private IdeaListCallback listener;
        private boolean fromParagraphClick;

        public void setListener(IdeaListCallback listener) {
            this.listener = listener;
        }

        public IdeaLoadHandler(ListView listView, TextView timeTxt, Resources res, View footView, boolean fromParagraphClick) {
            this.listViewRef = new WeakReference<ListView>(listView);
            this.tipTextRef = new WeakReference<TextView>(timeTxt);
            this.resourcesRef = new WeakReference<Resources>(res);
            this.footViewRef = new WeakReference(footView);
            this.fromParagraphClick = fromParagraphClick;
        }

        @Override
        public void onLoaded(boolean bSuccess, ArrayList<IdeaBean> items, int page, int count, boolean end) {
            if (listViewRef == null || listViewRef.get() == null || tipTextRef == null || tipTextRef.get() == null || resourcesRef == null || resourcesRef.get() == null) {
                return;
            }
            if (bSuccess) {
                IdeaListAdapter adapter = getIdeaAdapter(listViewRef.get(), fromParagraphClick);

                boolean shouldUpdateUI = false;
                if (adapter != null && items != null) {
                    if (items.size() > 0) {
                        // The callback fires only when the adapter was empty before this page was
                        // added, and only for page 1. Later pages or reloads into a filled list do
                        // not trigger it.
                        if (adapter.getCount() == 0) {
                            shouldUpdateUI = true;
                        }
                        adapter.setPageItems(items, page);
                        if (shouldUpdateUI) {
                            if (page == 1) {
                                listener.onIdeasLoaded(listViewRef.get(), items);
                            }
                        }
                    }
                }
                if (!end) {
                    if (page == 1) {
                        // The loading footer is attached only after the first page, when more
                        // pages remain.
                        showFooterLoading(listViewRef.get(), footViewRef.get());
                    }
                }
                if (end) {
                    ideaLoadEnded = true;
                    listViewRef.get().setOnScrollListener(null);
                    // The end-of-list footer is shown only when at least 15 items are loaded. With
                    // fewer, the footer is removed entirely.
                    if (adapter.getCount() >= 15) {
                        showFooterFailure(listViewRef.get(), footViewRef.get(), APP.getResources().getString(R.string.idea_loading_end));
                    } else {
                        if (listViewRef.get().getFooterViewsCount() > 0) {
                            try {
                                listViewRef.get().removeFooterView(footViewRef.get());
                            } catch (Throwable e) {
                                if (footViewRef.get() != null)
                                    footViewRef.get().setVisibility(View.GONE);
                            }
                        }
                    }
                } else {
                    ideaLoadEnded = false;
                }

                if (items == null || items.size() == 0) {
                    // An empty first page with an empty adapter hides the list and shows the
                    // idea_delete_all message. An empty later page just clears the tip.
                    if (page <= 1 && adapter.getCount() == 0) {
                        listViewRef.get().setVisibility(View.INVISIBLE);
                        tipTextRef.get().setText(resourcesRef.get().getString(R.string.idea_delete_all));
                    } else {
                        tipTextRef.get().setText("");
                    }

                } else {
                    tipTextRef.get().setText("");
                }
                tipTextRef.get().setEnabled(false);
            } else {
                // A failed load also sets ideaLoadEnded, the same as reaching the end.
                ideaLoadEnded = true;
                // The retry footer is shown only if a footer is still attached to the list.
                if (listViewRef.get().getFooterViewsCount() > 0) {
                    showFooterRetry(listViewRef.get(), footViewRef.get(), listener);
                }
                if (page <= 1) {
                    // On a failed first page, the tip text is enabled and shows the error only
                    // when the list has no items. Otherwise it is cleared and disabled.
                    if (listViewRef.get().getAdapter().getCount() > 0) {
                        tipTextRef.get().setEnabled(false);
                        tipTextRef.get().setText("");
                    } else {
                        tipTextRef.get().setEnabled(true);
                        tipTextRef.get().setText(resourcesRef.get().getString(R.string.idea_loading_error));
                    }
                }
            }
        }
    }

    // Accesses the hidden WindowManager.LayoutParams.buttonBrightness field through reflection.
    static class ButtonBrightnessHelper {
        private static Field buttonBrightnessField;

        ButtonBrightnessHelper() {
        }

        static boolean isButtonBrightnessSupported() {
            // The field lookup is cached after the first success, so later calls return true
            // without reflection. A failed lookup leaves the cache null, and the next call tries
            // again.
            if (buttonBrightnessField == null) {
                try {
                    Class<?> clazz = Class.forName("android.view.WindowManager$LayoutParams");
                    buttonBrightnessField = clazz.getField("buttonBrightness");
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                    return false;
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                    return false;
                }
            }
            return true;
        }

        static void setButtonBrightness(WindowManager.LayoutParams params, float buttonBrightness) {
            // This does nothing until isButtonBrightnessSupported has found the field. Access
            // errors are logged and ignored.
            if (buttonBrightnessField != null) {
                try {
                    buttonBrightnessField.setFloat(params, buttonBrightness);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
    }


}
