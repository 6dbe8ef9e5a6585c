package com.torbedor.iReader.read.ui;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.internal.util.Predicate;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIChapterPatchLoadCallback;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.idea.IdeaManager;
import com.torbedor.iReader.idea.bean.IdeaBean;
import com.torbedor.iReader.online.ui.ActivityOnline;
import com.torbedor.iReader.read.Book.ReadBook;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.AppFlags;
import com.torbedor.iReader.tools.ListViewUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;
import com.torbedor.iReader.ui.view.widget.IdeaListView;
import com.torbedor.iReader.ui.window.AbsWindow;
import com.torbedor.iReader.ui.window.ListenerWindowStatus;
import com.torbedor.iReader.ui.window.WindowIdea;
import util.ColorUtil;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * 阅读界面核心类
 */
public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements JNIChapterPatchLoadCallback,
                                                                                              JNIEventCallback,
                                                                                              JNITokenLoader,
                                                                                              GlobalObserver.EpubFontSwitchObserver
{
    public static boolean sEnabled;
    public static boolean sNeedReload = false;

    public boolean isSwitchingBook;
    private boolean isBookOpened;

    /**
     * 阅读页面视图
     */
    public BookView bookView;
    /**
     * 图书实例
     */
    public ReadBook book;
    public LayoutCore layoutCore;
    private boolean isFirstLoad3;


    private AbsWindow activeWindow;
    private boolean isBottomOffsetEnabled;
    private boolean ideaLoadEnded = false;
    private IdeaManager ideaManager;

    /**
     * Listens for idea changes per chapter. It holds the fragment only through a weak reference,
     * so a pending callback does not keep a closed reader alive.
     */
    private static class ChapterChangeListener implements IdeaManager.IdeaChangeListener
    {

        private WeakReference<BookBrowserFragment> fragmentRef;

        public ChapterChangeListener(BookBrowserFragment fragment)
        {
            fragmentRef = new WeakReference<BookBrowserFragment>(fragment);
            if (Boolean.FALSE)
            {
                System.out.println(Predicate.class);
            }
            if (Boolean.FALSE)
            {
                System.out.println(Predicate.class);
            }
            if (Boolean.FALSE)
            {
                System.out.println(Predicate.class);
            }
            if (Boolean.FALSE)
            {
                System.out.println(Predicate.class);
            }
            if (Boolean.FALSE)
            {
                System.out.println(Predicate.class);
            }
        }

        @Override
        public void onChaptersChanged(boolean success, ArrayList<Integer> seqs)
        {

            // Only a change that includes the chapter now being read triggers a relayout. Any
            // other chapter list, or a fragment that is gone or has no layout core, is ignored.
            if (fragmentRef == null || fragmentRef.get() == null || fragmentRef.get().layoutCore == null
                    || !seqs.contains(fragmentRef.get().currentChapterId))
            {
                return;
            }
            fragmentRef.get().layoutCore.applyConfigChange();
            fragmentRef.get().scheduleRefresh();
        }
    }

    class ReadKeyListener implements View.OnKeyListener
    {

        ReadKeyListener()
        {
            if (Boolean.FALSE)
            {
                System.out.println(Predicate.class);
            }
            if (Boolean.FALSE)
            {
                System.out.println(Predicate.class);
            }
            if (Boolean.FALSE)
            {
                System.out.println(Predicate.class);
            }
            if (Boolean.FALSE)
            {
                System.out.println(Predicate.class);
            }
            if (Boolean.FALSE)
            {
                System.out.println(Predicate.class);
            }
        }

        @Override
        public boolean onKey(View arg0, int arg1, KeyEvent arg2)
        {
            // While any window is showing, volume keys return false so they are not consumed here.
            // Every other key, and volume keys with no window, goes to the layout core as JNI key
            // and action codes.
            if (mControl.hasShowWindow())
            {
                switch (arg1)
                {
                case KeyEvent.KEYCODE_VOLUME_UP:
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    return false;
                default:
                    break;
                }
            }
            int action = Util.getJNIKeyEventCode(arg2);
            int state = Util.getJNIKeyEventAction(arg2);
            return layoutCore.onKey(action, state);
        }

    }

    private int mFontSizeLevel = 1;

    /**
     * Builds and shows the idea popup. It is used for a paragraph tap (type 1 is a highlight, type
     * -3 is a paragraph keyed by keyId) or for the page-level entry when isFromParagraphClick is
     * false. It opens below the tapped rect when there is more room there, and above it otherwise.
     */
    private final void showIdeaPopup(Rect actionRect, boolean isFromParagraphClick, int keyId, int chapterId, int type)
    {

        // The font size level is reset to 1 for every new popup, and again on each retry tap.
        mFontSizeLevel = 1;

        int ideaCount = 0;
        ArrayList<IdeaBean> poplistItems = null;

        if (isFromParagraphClick)
        {
            if (type == 1)
            {
                BookHighLight bookHighLight = DBAdapter.getInstance().queryHighLightByKeyID(keyId);
                // With no highlight stored for keyId, the group id stays -1.0 and is passed on
                // as-is.
                double groupId = -1.0;
                if (bookHighLight != null)
                {
                    groupId = bookHighLight.getGroupId();
                }
                ideaCount = ideaManager.getParagraphIdeaCount(chapterId, groupId, bookHighLight);
                poplistItems = ideaManager.getParagraphIdeas(chapterId, groupId, bookHighLight);

            } else if (type == -3)
            {
                // A filtered paragraph leaves ideaCount at 0, so no popup is shown.
                if (!ideaManager.isIdeaFiltered(chapterId, keyId))
                {
                    ideaCount = ideaManager.getParagraphIdeaCount(chapterId, keyId, null);
                    poplistItems = ideaManager.getParagraphIdeas(chapterId, keyId, null);
                }
            }
        } else
        {
            // With no idea manager the count stays 0 and the method returns without a popup.
            if (ideaManager != null)
            {

                // The idea manager is queried with the layout core's chapter index plus one. For
                // example, a page spanning indexes 4 to 5 queries chapter 5.
                int startChapter = layoutCore.getPageMinChapterIndex() + 1;
                int endChapter = layoutCore.getPageMaxChapterIndex() + 1;
                float startPercent = layoutCore.getPageMinPercentInChapter();
                float endPercent = layoutCore.getPageMaxPercentInChapter();
                // When the page crosses into the next chapter, only the start chapter is queried,
                // from startPercent up to its end (1.0).
                if (endChapter != startChapter)
                {
                    endPercent = 1.0f;
                }

                // With both the bottom infobar and the book's idea count disabled, the count is
                // forced to 0 and no popup opens, even though the idea list is still fetched.
                if (!ConfigMgr.getInstance().getReadConfig().mEnableShowBottomInfobar && !book.isIdeaCountEnabled())
                {
                    ideaCount = 0;
                } else
                {
                    ideaCount = ideaManager.getPageIdeaCount(startChapter, startPercent, endPercent);
                }

                poplistItems = ideaManager.getPageIdeas(startChapter, startPercent, endPercent);
            }
        }

        // Nothing is shown when the count is zero. This check runs before private ideas are
        // subtracted below.
        if (ideaCount == 0)
        {
            return;
        }

        int listViewCount = poplistItems == null ? 0 : poplistItems.size();
        float vDirection = 1.0f;

        int screenHeight = bookView.getMeasuredHeight();

        // This is the horizontal margin on each side, including the first screen padding value.
        // For example, a 1080 px wide view with a 45 px margin gives a popup width of 990 px.
        int windowMargin = getResources().getDimensionPixelSize(R.dimen.padding_margin_15) + AppFlags.getScreenPadding()[0];
        int windowMarginTB = getResources().getDimensionPixelSize(R.dimen.padding_margin_10);
        int finalW = bookView.getMeasuredWidth() - windowMargin * 2;

        int mItemViewHeight = Util.dipToPixel(getActivity(), 54);
        int mClickRLHeight = Util.dipToPixel(getActivity(), 50);
        int mAvatarIconHeight = Util.dipToPixel(getActivity(), 24);
        int tmp = 0;
        // The divider and footer heights are 0 here. They still appear in every height sum below,
        // so a non-zero value would shift all offsets.
        int dividerHeight = tmp;


        int windowFooterHeight = tmp * 3;

        boolean night = ConfigMgr.getInstance().getGeneralConfig().mEnableNight;
        final IdeaListView mListView = new IdeaListView(getActivity());
        View footView = View.inflate(getActivity(), R.layout.dialog_idea_list_view_foot_layout, null);

        mListView.setId(R.id.idea_dialog_listView);
        mListView.setDividerHeight(tmp);
        mListView.setCacheColorHint(0);
        mListView.setSelector(new ColorDrawable(0));
        mListView.setVerticalScrollBarEnabled(false);
        mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mListView.addFooterView(footView);

        final IdeaListAdapter mIdeaAdapter = new IdeaListAdapter(poplistItems, night, isFromParagraphClick);
        mListView.setAdapter(mIdeaAdapter);

        if (listViewCount > 0)
        {
            // The loading footer is shown only when some ideas are already available.
            showFooterLoading(mListView, footView);
        }

        Bitmap bookUpBitmap = VolleyLoader.getInstance().get(getActivity(), R.drawable.idea_triangle_on);
        Bitmap bookDownBitmap = VolleyLoader.getInstance().get(getActivity(), R.drawable.idea_triangle_down);
        // The shadow band under the up arrow is 10/23 of the arrow bitmap height. For example, a
        // 46 px bitmap gives a 20 px shadow.
        int mShadowHeight = bookUpBitmap.getHeight() * 10 / 23;

        StringBuilder unique = new StringBuilder();
        // Others' ideas are left alone. The user's own private ideas are dropped from ideaCount,
        // and the unique ids of the user's own public ideas are collected comma-separated.
        for (int i = 0; i < listViewCount; i++)
        {
            IdeaBean bean = poplistItems.get(i);
            if (!bean.isOrthersIdea())
            {
                if (bean.isPrivate())
                {
                    ideaCount--;
                } else
                {
                    unique.append(bean.getUnique());
                    unique.append(",");
                }
            }
        }

        // This drops the trailing comma, so "a,b," becomes "a,b". When no ids were collected, the
        // string stays empty.
        if (unique.length() > 0)
        {
            unique.deleteCharAt(unique.length() - 1);
        }

        boolean isShowUpdateAnim = listViewCount > 0 ? true : false;

        // With no items, the list reserves the height of one 54dp row. Otherwise its height is
        // measured by ListViewUtil for the given width.
        int listViewTotalHeight = !isShowUpdateAnim ? mItemViewHeight
                : ListViewUtil.getListViewHeight(mListView, mIdeaAdapter, 3, finalW);

        // The arrow's top offset is 3/23 of the up bitmap height. For example, a 46 px bitmap
        // gives 6 px.
        int mArrowMarginUp = bookUpBitmap.getHeight() * 3 / 23;
        // This is the full height for the above-the-rect layout: list, margin, down arrow, arrow
        // offset and bottom bar. The below-the-rect case recomputes it.
        int layoutH = listViewTotalHeight + windowMarginTB + bookDownBitmap.getHeight() + mArrowMarginUp + mClickRLHeight;
        int mArrowWidth = bookDownBitmap.getWidth();

        boolean isUpDirection = false;

        final TextView centerTipText = new TextView(getActivity());

        centerTipText.setGravity(Gravity.CENTER);
        centerTipText.setTextSize(13.5f);
        if (night)
        {
            centerTipText.setTextColor(APP.getResources().getColor(R.color.color_dark_text_primary));
        } else
        {
            centerTipText.setTextColor(APP.getResources().getColor(R.color.color_common_text_primary));
        }

        RelativeLayout rootView = new RelativeLayout(getActivity());

        RelativeLayout bgContentView = new RelativeLayout(getActivity());
        bgContentView.setId(R.id.idea_dialog_bg_context_view);
        ImageView arrow = new ImageView(getActivity());
        arrow.setId(R.id.idea_dialog_arrow_icon);

        RelativeLayout bottomClickLayout = new RelativeLayout(getActivity());

        View divideLine = new View(getActivity());
        divideLine.setBackgroundColor(getResources().getColor(R.color.color_common_text_tertiary));
        // A 1 px line across the top of the bottom bar.
        RelativeLayout.LayoutParams clickWriteTextViewRl = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
        bottomClickLayout.addView(divideLine, clickWriteTextViewRl);

        TextView mClickWriteTextView = new TextView(getActivity());
        mClickWriteTextView.setTextSize(14);
        mClickWriteTextView.setSingleLine();
        mClickWriteTextView.setGravity(Gravity.CENTER_VERTICAL);
        final String text = getResources().getString(R.string.idea_list_bottom_tip);
        mClickWriteTextView.setText(text);
        if (night)
        {
            mClickWriteTextView.setTextColor(APP.getResources().getColor(
                    R.color.bookshelf_idea_night_click_color));
        } else
        {
            mClickWriteTextView.setTextColor(APP.getResources().getColor(R.color.color_common_text_tertiary));
        }
        clickWriteTextViewRl = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, mClickRLHeight);
        clickWriteTextViewRl.addRule(RelativeLayout.CENTER_VERTICAL);
        clickWriteTextViewRl.leftMargin = Util.dipToPixel(getActivity(), 12);
        clickWriteTextViewRl.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        final int size = Util.dipToPixel(getContext(), 20);
        final Drawable ideaWriteDrawable = getResources().getDrawable(R.drawable.icon_idea_bottom_write);
        ideaWriteDrawable.setBounds(0, 0, size, size);
        mClickWriteTextView.setCompoundDrawablePadding(Util.dipToPixel(getContext(), 5));
        mClickWriteTextView.setCompoundDrawables(ideaWriteDrawable, null, null, null);

        bottomClickLayout.addView(mClickWriteTextView, clickWriteTextViewRl);

        final ArrayList<IdeaBean> finalPoplistItems1 = poplistItems;
        mClickWriteTextView.setOnClickListener(new View.OnClickListener()
        {
            {
                if (Boolean.FALSE)
                {
                    System.out.println(Predicate.class);
                }
                if (Boolean.FALSE)
                {
                    System.out.println(Predicate.class);
                }
                if (Boolean.FALSE)
                {
                    System.out.println(Predicate.class);
                }
                if (Boolean.FALSE)
                {
                    System.out.println(Predicate.class);
                }
                if (Boolean.FALSE)
                {
                    System.out.println(Predicate.class);
                }
            }

            @Override
            public void onClick(View v)
            {
                showIdeaEditor(finalPoplistItems1, isFromParagraphClick, text, keyId, type);

            }
        });

        // The "all ideas" entry appears only for paragraph taps, and only while the count, after
        // private ideas are removed, is still positive.
        if (ideaCount > 0 && isFromParagraphClick)
        {
            LinearLayout allIdeaLayout = new LinearLayout(getActivity());
            allIdeaLayout.setPadding(Util.dipToPixel2(getActivity(), 15), 0,
                    Util.dipToPixel2(getActivity(), 15), 0);
            allIdeaLayout.setId(R.id.idea_dialog_bottom_all_idea);
            allIdeaLayout.setGravity(Gravity.CENTER);
            ImageView mAllIdeaIcon = new ImageView(getActivity());
            mAllIdeaIcon.setImageResource(R.drawable.icon_for_all_idea);
            mAllIdeaIcon.setPadding(0, Util.dipToPixel2(getActivity(), 1), 0, 0);
            allIdeaLayout.addView(mAllIdeaIcon);
            TextView mAllIdeaTextView = new TextView(getActivity());
            mAllIdeaTextView.setTextSize(14);
            mAllIdeaTextView.setSingleLine();
            mAllIdeaTextView.setGravity(Gravity.CENTER_VERTICAL);
            mAllIdeaTextView.setPadding(Util.dipToPixel(getActivity(), 6), 0, 0, 0);
            mAllIdeaTextView.setTextColor(getResources().getColor(R.color.color_common_text_secondary));
            // Counts up to 15 use the plain label. Higher counts show the formatted number.
            if (ideaCount <= 15)
            {
                mAllIdeaTextView.setText(getResources().getString(R.string.idea_list_bottom_all_text));
            }
            else {
                mAllIdeaTextView.setText(String.format(getResources().getString(R.string.idea_list_bottom_text), Util.getFormatNum(ideaCount)));
            }
            allIdeaLayout.addView(mAllIdeaTextView);
            clickWriteTextViewRl = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, mClickRLHeight);
            clickWriteTextViewRl.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            bottomClickLayout.addView(allIdeaLayout, clickWriteTextViewRl);

            final ArrayList<IdeaBean> finalPoplistItems = poplistItems;
            allIdeaLayout.setOnClickListener(new View.OnClickListener()
            {
                {
                    if (Boolean.FALSE)
                    {
                        System.out.println(Predicate.class);
                    }
                    if (Boolean.FALSE)
                    {
                        System.out.println(Predicate.class);
                    }
                    if (Boolean.FALSE)
                    {
                        System.out.println(Predicate.class);
                    }
                    if (Boolean.FALSE)
                    {
                        System.out.println(Predicate.class);
                    }
                    if (Boolean.FALSE)
                    {
                        System.out.println(Predicate.class);
                    }
                }

                @Override
                public void onClick(View v)
                {
                    if (!Util.inQuickClick())
                    {
                        // The settings value names the idea group for the note list. It comes from
                        // the highlight's group id, else the first listed idea's group id, else
                        // keyId for type -3. It stays empty for page-level popups, so no page
                        // opens then.
                        String settings = "";
                        if (isFromParagraphClick)
                        {
                            if (type == 1)
                            {
                                BookHighLight bookHighLight = DBAdapter.getInstance().queryHighLightByKeyID(keyId);
                                if (bookHighLight != null)
                                {
                                    // String.valueOf(new BigDecimal(double)) writes the exact
                                    // value in plain digits rather than scientific notation. For
                                    // example, 1.0E7 becomes "10000000", not "1.0E7".
                                    settings = String.valueOf(new BigDecimal(bookHighLight.getGroupId()));
                                } else
                                {
                                    if (finalPoplistItems != null && finalPoplistItems.size() > 0)
                                    {
                                        settings = String.valueOf(new BigDecimal(finalPoplistItems.get(0).getGroupId()));
                                    }
                                }
                            } else if (type == -3)
                            {
                                settings = String.valueOf(new BigDecimal(keyId));
                            }
                        }
                        if (!TextUtils.isEmpty(settings))
                        {
                            Intent intent = new Intent(getActivity(), ActivityOnline.class);
                            intent.putExtra("url", URL.appendURLParam(String.format(
                                    URL.URL_IDEA_NOTE_LIST, book.getBookItem().mBookID, chapterId, settings)));
                            // The note list opens with request code 4099.
                            BookBrowserFragment.this.startActivityForResult(intent, 4099);
                            Util.overridePendingTransition(getActivity(), R.anim.push_left_in,
                                    R.anim.push_left_out);
                        }
                        // Closes the popup by the same id it was shown with (900000002), whether
                        // or not the note list opened.
                        mControl.dissmiss(900000002);

                        //  打点
                        ArrayMap<String, String> eventMap = new ArrayMap<>();
                        eventMap.put("page_type", "reading");
                        eventMap.put("page_name", "书籍阅读页");
                        eventMap.put("page_key", String.valueOf(book.getBookItem().mBookID));
                        eventMap.put("cli_res_type", "total_note");
                        eventMap.put("cli_res_name", "全部想法");
                        eventMap.put("block_name", "想法弹窗");
                        eventMap.put("block_type", "window");
                        BEvent.clickEvent(eventMap, true, null);
                    }
                }
            });

            View divide = new View(getActivity());
            divide.setBackgroundColor(ColorUtil.withAlpha(getResources().getColor(R.color.colorPrimaryDark), 0.15f));
            // The separator is at most 2 px wide: 1dp or 2 px, whichever is smaller.
            clickWriteTextViewRl = new RelativeLayout.LayoutParams(Math.min(2, Util.dipToPixel(getActivity(), 1)),
                    LayoutParams.MATCH_PARENT);
            clickWriteTextViewRl.topMargin = Util.dipToPixel(getActivity(), 8);
            clickWriteTextViewRl.bottomMargin = clickWriteTextViewRl.topMargin;
            clickWriteTextViewRl.addRule(RelativeLayout.LEFT_OF, allIdeaLayout.getId());
            bottomClickLayout.addView(divide, clickWriteTextViewRl);
        }

        // These are the free space above and below the tapped rect, each minus the vertical
        // margin. For example, with a 1920 px view, a rect from 300 to 360 and a 30 px margin,
        // there are 270 px above and 1530 px below, so the popup opens below. On a tie it opens
        // above.
        int windowTop = actionRect.top - windowMarginTB;
        int windowBottom = screenHeight - actionRect.bottom - windowMarginTB;
        int marginTop;
        int finalH;
        RelativeLayout.LayoutParams arrowRl;
        if (windowTop < windowBottom)
        {
            isUpDirection = true;
            layoutH = windowMarginTB + listViewTotalHeight + bookUpBitmap.getHeight() + mShadowHeight
                    + mClickRLHeight;
            mArrowWidth = bookUpBitmap.getWidth();
            marginTop = actionRect.bottom;
            // A pivot of 0 anchors the open animation at the top, near the up arrow. The above
            // case keeps 1.0, anchoring at the bottom.
            vDirection = 0;
            // The height is capped at the available space, so the list shrinks rather than running
            // off screen.
            if (windowBottom > layoutH)
            {
                finalH = layoutH;
            } else
            {
                finalH = windowBottom;
            }

            int l = Util.dipToPixel(getActivity(), 4);
            int r = finalW - mArrowWidth - Util.dipToPixel(getActivity(), 4);

            arrow.setImageResource(night ? R.drawable.idea_triangle_night_on : R.drawable.idea_triangle_on);

            arrowRl = new RelativeLayout.LayoutParams(bookUpBitmap.getWidth(), bookUpBitmap.getHeight());
            arrowRl.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            int middleOfClickText = actionRect.left + (actionRect.right - actionRect.left) / 2;// 画的小三角形中线
            // This centers the arrow on the tapped rect, in popup coordinates. It is then clamped
            // to stay 4dp inside both edges. For example, a rect spanning 500 to 600 with a 40 px
            // arrow and a 45 px margin gives 550 - 20 - 45 = 485.
            int marginLeftX = middleOfClickText - mArrowWidth / 2 - windowMargin;

            marginLeftX = Math.max(l, marginLeftX);
            arrowRl.leftMargin = Math.min(marginLeftX, r);
            arrowRl.topMargin = 0;
            bgContentView.addView(arrow, arrowRl);

            // The list gets what remains after the margin, bottom bar, shadow and arrow. It starts
            // just below the arrow.
            RelativeLayout.LayoutParams l1 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, finalH
                    - windowMarginTB - mClickRLHeight - mShadowHeight - bookUpBitmap.getHeight());
            l1.setMargins(0, bookUpBitmap.getHeight() + dividerHeight, 0, 0);
            bgContentView.addView(mListView, l1);

            RelativeLayout rlBottom = new RelativeLayout(getActivity());
            rlBottom.setId(R.id.idea_dialog_bottom_click_layout_up);
            l1 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, mClickRLHeight);
            l1.leftMargin = Util.dipToPixel(getActivity(), 3);
            l1.rightMargin = Util.dipToPixel(getActivity(), 3);
            l1.bottomMargin = mShadowHeight - dividerHeight;
            l1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            rlBottom.addView(bottomClickLayout, l1);

            l1 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(
                    R.dimen.item_idea_bottom_margin)
                    + mClickRLHeight + dividerHeight);
            l1.topMargin = finalH - mClickRLHeight
                    - getResources().getDimensionPixelSize(R.dimen.item_idea_bottom_margin) - windowMarginTB
                    - dividerHeight;
            l1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            bgContentView.addView(rlBottom, l1);

            View v = new View(getActivity());
            v.setBackgroundResource(night ? R.drawable.idea_night_top_layer : R.drawable.idea_day_top_layer);
            l1 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    getResources().getDimensionPixelSize(R.dimen.item_idea_top_margin));
            l1.topMargin = bookUpBitmap.getHeight() + dividerHeight;
            l1.leftMargin = getResources().getDimensionPixelSize(R.dimen.item_idea_content_padding);
            l1.rightMargin = getResources().getDimensionPixelSize(R.dimen.item_idea_content_padding);
            bgContentView.addView(v, l1);

            l1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, mAvatarIconHeight);
            // Centers the tip text vertically in the body between the arrow and the bottom bar.
            l1.topMargin = (bookUpBitmap.getHeight()) / 2
                    + (finalH - windowMarginTB - mClickRLHeight - dividerHeight) / 2 - l1.height / 2;
            l1.addRule(RelativeLayout.CENTER_HORIZONTAL);
            bgContentView.addView(centerTipText, l1);
            bgContentView.setBackgroundResource(night ? R.drawable.idea_content_night_on
                    : R.drawable.idea_content_on);

            l1 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, finalH - windowMarginTB);
            l1.bottomMargin = windowMarginTB;
            rootView.addView(bgContentView, l1);

            // With an empty list, the bottom bar carries its own background shape.
            if (listViewCount == 0)
            {
                bottomClickLayout.setBackgroundResource(night ? R.drawable.shape_bookshelf_idealist_bottom_bg_night
                        : R.drawable.shape_bookshelf_idealist_bottom_bg);
            }
        } else
        {
            if (windowTop > layoutH)
            {
                finalH = layoutH;
            } else
            {
                finalH = windowTop;
            }
            // Above the rect, the popup's bottom edge sits on the rect's top edge.
            marginTop = actionRect.top - finalH;

            RelativeLayout listRelativeLayout = new RelativeLayout(getActivity());
            listRelativeLayout.setId(R.id.idea_dialog_out_list_control);
            RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, finalH
                    - windowMarginTB - mClickRLHeight - bookDownBitmap.getHeight() - dividerHeight);
            l.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            // The list starts below the small top offset. The down arrow takes space at the bottom
            // instead.
            l.topMargin = mArrowMarginUp + dividerHeight;
            listRelativeLayout.addView(mListView, l);

            l = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, finalH - windowMarginTB - mClickRLHeight
                    - bookDownBitmap.getHeight());
            bgContentView.addView(listRelativeLayout, l);


            RelativeLayout rlBottom = new RelativeLayout(getActivity());
            rlBottom.setId(R.id.idea_dialog_bottom_click_layout_down);
            l = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, mClickRLHeight);
            l.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            l.bottomMargin = bookDownBitmap.getHeight() - dividerHeight;
            l.leftMargin = Util.dipToPixel(getActivity(), 3);
            if (night)
            {
                l.rightMargin = Util.dipToPixel(getActivity(), 3) - dividerHeight;
            } else
            {
                l.rightMargin = Util.dipToPixel(getActivity(), 3);
            }
            rlBottom.addView(bottomClickLayout, l);

            arrow.setImageResource(night ? R.drawable.idea_triangle_night_down : R.drawable.idea_triangle_down);

            arrowRl = new RelativeLayout.LayoutParams(bookDownBitmap.getWidth(),
                    bookDownBitmap.getHeight());
            arrowRl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            // Same centering and 4dp edge clamp as the up arrow, using the down bitmap's width.
            arrowRl.leftMargin = Math.min(
                    Math.max(Util.dipToPixel(getActivity(), 4),
                            actionRect.left + (actionRect.right - actionRect.left) / 2 - mArrowWidth / 2 - windowMargin),
                    finalW - mArrowWidth - Util.dipToPixel(getActivity(), 4));
            rlBottom.addView(arrow, arrowRl);

            RelativeLayout.LayoutParams l1 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    getResources().getDimensionPixelSize(R.dimen.item_idea_bottom_margin)
                    + mClickRLHeight + bookDownBitmap.getHeight() + dividerHeight);
            // Pins the bottom block to the bottom of the body, above the vertical margin.
            l1.topMargin = finalH - l1.height - windowMarginTB;
            l1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            bgContentView.addView(rlBottom, l1);

            View v = new View(getActivity());
            v.setBackgroundResource(night ? R.drawable.idea_night_top_layer : R.drawable.idea_day_top_layer);
            l1 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    getResources().getDimensionPixelSize(R.dimen.item_idea_top_margin));
            l1.addRule(RelativeLayout.ALIGN_TOP, R.id.idea_dialog_listView);
            l1.topMargin = mArrowMarginUp + dividerHeight;
            l1.leftMargin = getResources().getDimensionPixelSize(R.dimen.item_idea_content_padding);
            l1.rightMargin = getResources().getDimensionPixelSize(R.dimen.item_idea_content_padding);
            bgContentView.addView(v, l1);

            l1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, mAvatarIconHeight);
            l1.topMargin = ((finalH - windowMarginTB - mClickRLHeight - bookDownBitmap.getHeight()) / 2
                    - l1.height / 2) + 0;
            l1.addRule(RelativeLayout.CENTER_HORIZONTAL);
            bgContentView.addView(centerTipText, l1);
            bgContentView.setBackgroundResource(night ? R.drawable.idea_content_night_down
                    : R.drawable.idea_content_down);

            l1 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, finalH - windowMarginTB);
            l1.topMargin = windowMarginTB;
            rootView.addView(bgContentView, l1);
        }

        // A final copy of the direction, for use inside the listeners.
        final boolean isUpIcon1 = isUpDirection;

        centerTipText.setOnClickListener(new View.OnClickListener()
        {
            {
                if (Boolean.FALSE)
                {
                    System.out.println(Predicate.class);
                }
                if (Boolean.FALSE)
                {
                    System.out.println(Predicate.class);
                }
                if (Boolean.FALSE)
                {
                    System.out.println(Predicate.class);
                }
                if (Boolean.FALSE)
                {
                    System.out.println(Predicate.class);
                }
                if (Boolean.FALSE)
                {
                    System.out.println(Predicate.class);
                }
            }

            @Override
            public void onClick(View v)
            {
                // Tapping the tip retries loading. It is disabled while loading so repeat taps do
                // not start extra loads.
                mFontSizeLevel = 1;
                centerTipText.setEnabled(false);
                if (mListView.getAdapter().getCount() > 0)
                {
                    centerTipText.setText("");
                } else
                {
                    centerTipText.setText(getResources().getString(R.string.idea_loading_tip));
                }
                showIdeaList(mListView, centerTipText, isFromParagraphClick, keyId, chapterId, type,
                        unique.toString(), isUpIcon1, footView);
            }
        });

        // The first load starts immediately. The loading text is shown only when there are no
        // items yet.
        centerTipText.setEnabled(false);
        if (listViewCount == 0)
        {
            centerTipText.setText(getResources().getString(R.string.idea_loading_tip));
        }
        showIdeaList(mListView, centerTipText, isFromParagraphClick, keyId, chapterId, type,
                unique.toString(), isUpIcon1, footView);

        WindowIdea win = null;
        // The popup is built with the five-argument form when there are items, and with false as
        // the extra argument when there are none.
        if (!isShowUpdateAnim)
        {
            win = new WindowIdea(getActivity().getApplicationContext(), windowMargin, marginTop, finalW, finalH, false);
        } else
        {
            win = new WindowIdea(getActivity().getApplicationContext(), windowMargin, marginTop, finalW, finalH);
        }

        activeWindow = win;
        // This flag is true only for the page-level popup. Both fields are cleared again when the
        // window closes.
        isBottomOffsetEnabled = !isFromParagraphClick;
        win.noPaddingTop = true;
        // This is the horizontal pivot as a fraction of the popup width, taken at the arrow's
        // center. For example, (485 + 20) / 990 is about 0.51.
        float x = (arrowRl.leftMargin + mArrowWidth / 2) * 1.0f / finalW;
        win.setWindowPivotY(vDirection, x);
        win.setBodyView(rootView);
        win.setListenerWindowStatus(new ListenerWindowStatus()
        {
            {
                if (Boolean.FALSE)
                {
                    System.out.println(Predicate.class);
                }
                if (Boolean.FALSE)
                {
                    System.out.println(Predicate.class);
                }
                if (Boolean.FALSE)
                {
                    System.out.println(Predicate.class);
                }
                if (Boolean.FALSE)
                {
                    System.out.println(Predicate.class);
                }
                if (Boolean.FALSE)
                {
                    System.out.println(Predicate.class);
                }
            }

            @Override
            public void onOpened(int animationType)
            {

            }

            @Override
            public void onClosed(int animationType)
            {

                // On close, the page is refreshed and the idea manager is told which kind of popup
                // ended.
                scheduleRefresh();
                if (ideaManager != null)
                {
                    ideaManager.onIdeaWindowClosed(!isFromParagraphClick);
                }
                activeWindow = null;
                isBottomOffsetEnabled = false;
            }
        });
        // Shown under id 900000002, the same id the "all ideas" click dismisses.
        mControl.show(900000002, win);

        mListView.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            {
                if (Boolean.FALSE)
                {
                    System.out.println(Predicate.class);
                }
                if (Boolean.FALSE)
                {
                    System.out.println(Predicate.class);
                }
                if (Boolean.FALSE)
                {
                    System.out.println(Predicate.class);
                }
                if (Boolean.FALSE)
                {
                    System.out.println(Predicate.class);
                }
                if (Boolean.FALSE)
                {
                    System.out.println(Predicate.class);
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                // The next page is loaded when the view is within 3 rows of the end, loading has
                // not ended, and the footer is visible.
                if (!ideaLoadEnded && firstVisibleItem + visibleItemCount >= totalItemCount - 3
                        && mListView.getFooterViewsCount() > 0
                        && footView.findViewById(R.id.root_view).getVisibility() == View.VISIBLE)
                {
                    showIdeaList(mListView, centerTipText, isFromParagraphClick, keyId, chapterId, type,
                            unique.toString(), isUpIcon1, footView);
                }
            }
        });

        // Analytics tag the entry as "number" for paragraph taps and "bottom" for the page-level
        // entry, each followed by its own visit event.
        if (isFromParagraphClick)
        {
            //  想法入口
            ArrayMap<String, String> eventMap = new ArrayMap<>();
            eventMap.put("page_type", "reading");
            eventMap.put("page_name", "书籍阅读页");
            eventMap.put("page_key", String.valueOf(book.getBookItem().mBookID));
            eventMap.put("cli_res_type", "entre_note");
            eventMap.put("cli_res_name", "想法入口");
            eventMap.put("note_type", "number");
            BEvent.clickEvent(eventMap, true, null);

            BEvent.event("visitCtt_d");
        } else
        {
            //  想法入口
            ArrayMap<String, String> eventMap = new ArrayMap<>();
            eventMap.put("page_type", "reading");
            eventMap.put("page_name", "书籍阅读页");
            eventMap.put("page_key", String.valueOf(book.getBookItem().mBookID));
            eventMap.put("cli_res_type", "entre_note");
            eventMap.put("cli_res_name", "想法入口");
            eventMap.put("note_type", "bottom");
            BEvent.clickEvent(eventMap, true, null);

            BEvent.event("visitCtt_b");
        }
    }
}
