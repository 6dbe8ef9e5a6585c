package com.torbedor.iReader.read.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIChapterPatchLoadCallback;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.R;
import com.torbedor.iReader.account.AccountRequestHelper;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.idea.IdeaDialog;
import com.torbedor.iReader.idea.IdeaManager;
import com.torbedor.iReader.idea.bean.IdeaBean;
import com.torbedor.iReader.idea.bean.LocalIdeaBean;
import com.torbedor.iReader.idea.bean.PercentIdeaBean;
import com.torbedor.iReader.online.ui.ActivityOnline;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.dync.DynamicPluginLauncher;
import com.torbedor.iReader.read.Book.ReadBook;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;
import com.torbedor.iReader.uploadicon.AvatarUploadManager;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEventListener;
import ideastore.BehaviorTracker;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONObject;

public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements JNIChapterPatchLoadCallback, JNIEventCallback, JNITokenLoader, GlobalObserver.EpubFontSwitchObserver
{
    public static boolean sIsOpening;
    public static boolean sNeedReload = false;
    private boolean isBookOpened;
    private IdeaManager ideaManager;
    private IdeaDialog ideaDialog;
    public boolean isShopReadEnd;
    public LayoutCore layoutCore;
    public ConfigChanger configChanger;

    // currently loaded book, may be null
    public ReadBook book;
    public String bookPath;
    private long lastTouchTime;
    private boolean hasStarted;

    class CancelListener implements APP.ProgressListener
    {
        CancelListener()
        {

        }

        @Override
        public void onCancel(Object obj)
        {
            // Cancelling the open progress reports failure code 2, then closes the hosting
            // activity.
            failOpenWithCode(2);
            getActivity().finish();
        }
    }

    //交互的回调接口
    public interface IdeaListCallback
    {
        void onIdeasLoaded(ListView lstIdeas, ArrayList<IdeaBean> isideas);

        void onDataChanged();
    }

    public class IdeaListAdapter extends BaseAdapter
    {

        private ArrayList<IdeaBean> ideas;

        private boolean isLoading;
        private boolean isFromParagraphClick;

        private AvatarClickListener avatarListener = new AvatarClickListener();

        class AvatarClickListener implements View.OnClickListener
        {
            @Override
            public void onClick(View v)
            {
                // Each avatar view must carry its IdeaBean as the tag, or this cast fails.
                IdeaBean tag = (IdeaBean) v.getTag();
                Bundle bundle = new Bundle();
                bundle.putString("userName", tag.getUserId());
                // For the user's own idea, the current account icon and the default avatar frame
                // are used instead of the values stored on the item.
                bundle.putString("userIcon", tag.isOrthersIdea() ? tag.getUserIcon() : Account.getInstance().getUserIconUrl());
                bundle.putString("avatarFrame", tag.isOrthersIdea() ? tag.getUserAvatarUrl() : AvatarUploadManager.getInstance().getDefaultAvatar().frameUrl);
                DynamicPluginLauncher.launch(getActivity(), DynamicPluginLauncher.getPluginPath("pluginwebdiff_freebookdetail") + "/PersonalFragment", bundle, -1, true);
            }
        }

        /**
         * Handles a tap on one idea row. Private ideas are edited in place, others open a detail
         * page, and each accepted tap is tracked with its list position.
         */
        private void openIdeaItem(final IdeaBean poplistItem, final int position)
        {
            // Repeated taps within the quick-click window are ignored, including the tracking
            // events below.
            if (!Util.inQuickClick())
            {
                // Private ideas open the local edit dialog. All others open the online detail
                // page.
                if (poplistItem.isPrivate())
                {
                    final boolean initPublic;
                    final boolean initRemarkEmpty;
                    // This block only runs for private items, so initPublic is always false here.
                    // The tests on it below therefore turn on the new isPrivate choice alone.
                    initPublic = !poplistItem.isPrivate();
                    initRemarkEmpty = TextUtils.isEmpty(poplistItem.getRemark());

                    // The last argument is true only when the book is loaded, has info, and has a
                    // positive book ID.
                    Bundle bundle = IdeaDialog.buildArgs(poplistItem.getSummary(), poplistItem.getRemark(), true, book != null && book.getBookInfo() != null && book.getBookInfo().mBookID > 0);
                    addIdeaInfo(bundle);
                    ideaDialog = new IdeaDialog(getActivity(), new IdeaDialog.IdeaClickCallback() {

                        @Override
                        public void onSave(String ideaRemark, String summary, boolean isPrivate) {
                            // An unchanged, non-empty remark with unchanged privacy is a no-op. An
                            // empty remark always goes on to save.
                            if (!TextUtils.isEmpty(ideaRemark) && ideaRemark.equals(poplistItem.getRemark()) && poplistItem.isPrivate() == isPrivate) {
                                return;
                            }

                            // Private items opened here must be LocalIdeaBean instances, or this
                            // cast throws ClassCastException.
                            LocalIdeaBean localIdeaBean = (LocalIdeaBean) poplistItem;
                            localIdeaBean.summary = summary;
                            localIdeaBean.style = System.currentTimeMillis();

                            final boolean isEmptyRemark = TextUtils.isEmpty(ideaRemark);
                            if (poplistItem.isPercent()) {
                                PercentIdeaBean percentIdeaBean = (PercentIdeaBean) poplistItem;
                                // noteType is 1 for private and 2 for public, the same mapping as
                                // the highlight branch below.
                                percentIdeaBean.noteType = (isPrivate ? 1 : 2);
                                percentIdeaBean.style = System.currentTimeMillis();
                                percentIdeaBean.remark = ideaRemark;
                                BehaviorTracker.getInstance().savePercentIdea(percentIdeaBean);
                            } else {
                                ((BookHighLight)poplistItem).mIdea.noteType = (isPrivate ? 1 : 2);
                                book.saveIdeaRemark((LocalIdeaBean) poplistItem, ideaRemark);
                            }
                            if (poplistItem instanceof BookHighLight) {
                                ideaManager.onHighlightChanged((BookHighLight) poplistItem);
                            }

                            // With initPublic false, this is taken only when the idea is being
                            // made public. Otherwise the idea stays private and only the layout is
                            // refreshed.
                            if (initPublic || !isPrivate) {
                                if (!isPrivate) {
                                    // Because initPublic is false, highUpdate is always true, so
                                    // updateIdea is called with false as its second argument.
                                    boolean highUpdate = (((initRemarkEmpty && !isEmptyRemark) || !initPublic) ? true : false);
                                    ideaManager.updateIdea((LocalIdeaBean) poplistItem, !highUpdate, null);
                                    if (poplistItem instanceof PercentIdeaBean && !initPublic) {
                                        ideaManager.updatePercentNoteType(
                                                (PercentIdeaBean) poplistItem,
                                                1);
                                    }
                                } else {
                                    ideaManager.updateIdea((LocalIdeaBean) poplistItem, true, null);
                                    if (!isEmptyRemark)
                                    {
                                        ideaManager.updateIdeaText((LocalIdeaBean) poplistItem, false);
                                    }
                                    if (poplistItem instanceof PercentIdeaBean) {
                                        ideaManager.updatePercentNoteType(
                                                (PercentIdeaBean) poplistItem,
                                                2);
                                    }
                                }

                                scheduleRefresh();
                                saveIdeaText(ideaRemark, summary, isPrivate);
                            }
                            else {
                                // The idea stays private, so nothing is sent through updateIdea.
                                // Only the layout config is re-applied and a refresh scheduled.
                                layoutCore.applyConfigChange();
                                scheduleRefresh();
                            }
                        }
                    }, bundle);
                    ideaDialog.show();
                    mControl.dissmiss(900000002);
                } else {

                    // 去往我的想法／他的想法
                    Intent intent = new Intent(getActivity(), ActivityOnline.class);
                    // 是其他人的想法
                    if (poplistItem.isOrthersIdea())
                    {
                        try {
                            String topicId = poplistItem.getId();
                            // Format arguments are topicId, cycle ID, book ID and the UTF-8
                            // URL-encoded unique value, in that order. The key suffix also carries
                            // topicId.
                            intent.putExtra("url", URL.appendURLParam(String.format(URL.URL_IDEA_OTHER_DETAIL + "&key=BIDEA" + topicId,
                                    topicId, poplistItem.getCycleId(), String.valueOf(book.getBookInfo().mBookID),
                                    URLEncoder.encode(poplistItem.getUnique(), "utf-8"))));
                        } catch (UnsupportedEncodingException e) {
                            // UTF-8 is supported on every Java platform, so this path is not
                            // expected. If it were hit, the intent would start without a url
                            // extra.
                            e.printStackTrace();
                        }
                    } else {
                        // 是我自己的想法
                        try {
                            String bookid = String.valueOf(book.getBookInfo().mBookID);
                            // Arguments are book ID and the encoded unique value. The key suffix
                            // carries the book ID.
                            intent.putExtra("url", URL.appendURLParam(String.format(URL.URL_IDEA_OWNER_DETAIL + "&key=BIDEA" + bookid,
                                    bookid, URLEncoder.encode(poplistItem.getUnique(), "utf-8"))));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                    startActivityForResult(intent, 0x1003);
                    Util.overridePendingTransition(getActivity(), R.anim.push_left_in, R.anim.push_left_out);
                }

                // These events are sent for both private and public items once the quick-click
                // guard passes.
                ArrayMap<String, String> arrayMap = new ArrayMap<String, String>();
                arrayMap.put("idear id", poplistItem.getId());
                arrayMap.put("pca", "readingMenu");
                BEvent.event("contEntra_user", arrayMap);

                ArrayMap<String, String> track1 = new ArrayMap<>();
                track1.put("page_type", "reading");
                track1.put("page_name", "书籍阅读页");
                track1.put("block_type", "window");
                // This reads book and its info without the null checks used above, so both must be
                // non-null whenever an item is opened.
                track1.put("page_key", String.valueOf(book.getBookInfo().mBookID));
                track1.put("cli_res_type", "note");
                track1.put("cli_res_name", "想法");
                track1.put("block_name", "想法弹窗");
                track1.put("cli_res_pos", String.valueOf(position));
                track1.put("cli_res_id", poplistItem.getId());
                BEvent.clickEvent(track1, true, null);
            }
        }

        /**
         * Wires the like toggle for one row. The count and icon are updated at once, and the model
         * is committed only on a successful server reply.
         */
        private void bindLikeButton(final ImageView ivUp, final TextView tvUpCount,
                                    final TextView tvCountAnim, final IdeaBean poplistItem,
                                    final int position) {
            ivUp.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {

                    // A network type of -1 is treated as offline. The like-fail toast is shown and
                    // no request or UI change is made.
                    if (DeviceInfor.getNetTypeImmediately(APP.getAppContext()) == -1)
                    {
                        APP.showToast(APP.getString(R.string.booklist_detail_do_like_fail));
                    } else {
                        // The button stays disabled until a reply arrives with msg 0 or 5, so a
                        // second tap cannot send a second toggle while one is pending.
                        ivUp.setClickable(false);
                        // The display is changed before the request is sent, but liked and likeNum
                        // are not. They change only when the server answers with code 0, so every
                        // failure path can restore the view from the unchanged model.
                        if (poplistItem.liked) {//如果相对自己的带按钮执行取消顶
                            tvUpCount.setText(Util.getFormatNum((poplistItem.likeNum - 1)));
                            ivUp.setImageResource(R.drawable.up_default);
                            tvUpCount.setTextColor(getResources().getColor(R.color.color_common_text_secondary));
                        }
                        else {
                            tvCountAnim.setVisibility(View.VISIBLE);
                            tvUpCount.setText(Util.getFormatNum((poplistItem.likeNum + 1)));
                            ivUp.setImageResource(R.drawable.up_press);
                            tvUpCount.setTextColor(getResources().getColor(R.color.color_common_text_accent));
                            // The animation runs 0 to 1 over 300 ms, lifting the "+1" label by up
                            // to y pixels while it fades. At 0.5 it sits y/2 above its start with
                            // alpha 0.5. At the end it is hidden again.
                            int y = Util.dipToPixel2(APP.getAppContext(), 20);
                            ValueAnimator translateAnim = ValueAnimator.ofFloat(0, 1f);
                            translateAnim.setDuration(300);
                            translateAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator animation) {
                                    tvCountAnim.setTranslationY((float) animation.getAnimatedValue() * -y);
                                    tvCountAnim.setAlpha(1f - (float) animation.getAnimatedValue());
                                }
                            });
                            translateAnim.addListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    tvCountAnim.setVisibility(View.INVISIBLE);
                                }
                            });
                            translateAnim.start();
                        }
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("circleId", poplistItem.getCycleId());
                        map.put("topicId", poplistItem.getTopicId());
                        // Both request fields are put into the map before it is passed for
                        // signing.
                        AccountRequestHelper.signPostData(map);
                        HttpChannel httpChannel = new HttpChannel() ;
                        httpChannel.setListener(new HttpEventListener() {
                            @Override
                            public void onHttpEvent(AbsHttpChannel httpClient, int msg, Object obj) {
                                switch (msg){
                                    case 0:
                                        IreaderApplication.getInstance().getHandler().post(new Runnable() {
                                            @Override
                                            public void run() {
                                                ivUp.setClickable(true);
                                            }
                                        });
                                        // liked has not been flipped yet, so true here means the
                                        // user was trying to cancel a like.
                                        if (poplistItem.liked) {
                                            PluginRely.showToast(R.string.detail_vote_cancel_fail);
                                        } else {
                                            PluginRely.showToast(R.string.detail_vote_fail);
                                        }
                                        break;
                                    case 5:
                                        IreaderApplication.getInstance().getHandler().post(new Runnable() {
                                            @Override
                                            public void run() {
                                                ivUp.setClickable(true);
                                            }
                                        });
                                        if (obj != null){
                                            final String strData = (String) obj;
                                            // The reply is parsed and the views are updated in a
                                            // runnable posted to the application handler, not in
                                            // the listener callback itself.
                                            IreaderApplication.getInstance().getHandler().post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        JSONObject json = new JSONObject(strData);
                                                        int code = json.optInt("code");
                                                        // Only code 0 counts as success. The model is
                                                        // flipped here so it matches what the optimistic
                                                        // display already shows.
                                                        if (code == 0) {
                                                            if (poplistItem.liked) {//如果相对自己的带按钮执行取消顶
                                                                poplistItem.liked = false;
                                                                APP.showToast(R.string.detail_vote_cancel_success);
                                                                // Net effect is one decrement, e.g. likeNum 5
                                                                // becomes 4. The display already showed 4.
                                                                poplistItem.likeNum = --poplistItem.likeNum;
                                                                ArrayMap<String,String> track1 = new ArrayMap<>();
                                                                track1.put("page_type", "reading");
                                                                track1.put("page_name", "书籍阅读页");
                                                                track1.put("page_key", String.valueOf(book.getBookInfo().mBookID));
                                                                track1.put("cli_res_type", "unlike");
                                                                track1.put("cli_res_name", "取消点赞");
                                                                track1.put("cli_res_id", poplistItem.getId());
                                                                track1.put("cli_res_pos", String.valueOf(position));
                                                                track1.put("block_type", "window");
                                                                track1.put("block_name", "想法弹窗");
                                                                BEvent.clickEvent(track1, true, null);
                                                            }
                                                            else {
                                                                poplistItem.liked = true;
                                                                APP.showToast(R.string.detail_vote_success);
                                                                // Net effect is one increment, e.g. likeNum 5
                                                                // becomes 6, which matches the display set before
                                                                // sending.
                                                                poplistItem.likeNum = ++poplistItem.likeNum ;
                                                                ArrayMap<String,String> track = new ArrayMap<>();
                                                                track.put("page_type", "reading");
                                                                track.put("page_name", "书籍阅读页");
                                                                track.put("page_key", String.valueOf(book.getBookInfo().mBookID));
                                                                track.put("cli_res_type", "like");
                                                                track.put("cli_res_name", "点赞");
                                                                track.put("cli_res_pos", String.valueOf(position));
                                                                track.put("cli_res_id", poplistItem.getId());
                                                                track.put("block_type", "window");
                                                                track.put("block_name", "想法弹窗");
                                                              BEvent.clickEvent(track, true, null);
                                                            }
                                                        }
                                                        else{
                                                            tvUpCount.setText(Util.getFormatNum(poplistItem.likeNum));
                                                            if (poplistItem.liked) {
                                                                ivUp.setImageResource(R.drawable.up_press);
                                                                tvUpCount.setTextColor(getResources().getColor(R.color.color_common_text_accent));
                                                                APP.showToast(R.string.detail_vote_cancel_fail);
                                                            } else {
                                                                ivUp.setImageResource(R.drawable.up_default);
                                                                tvUpCount.setTextColor(getResources().getColor(R.color.color_common_text_secondary));
                                                                APP.showToast(R.string.detail_vote_fail);
                                                            }
                                                        }
                                                    } catch (Exception e) {
                                                        tvUpCount.setText(Util.getFormatNum(poplistItem.likeNum));
                                                        if (poplistItem.liked) {
                                                            ivUp.setImageResource(R.drawable.up_press);
                                                            tvUpCount.setTextColor(getResources().getColor(R.color.color_common_text_accent));
                                                            APP.showToast(R.string.detail_vote_cancel_fail);
                                                        } else {
                                                            ivUp.setImageResource(R.drawable.up_default);
                                                            tvUpCount.setTextColor(getResources().getColor(R.color.color_common_text_secondary));
                                                            APP.showToast(R.string.detail_vote_fail);
                                                        }
                                                    }
                                                }
                                            });
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
                        httpChannel.send(URL.appendURLParamNoSign(URL.URL_PRAISE_IDEA), map);
                    }
                }
            });
        }
    }
}
