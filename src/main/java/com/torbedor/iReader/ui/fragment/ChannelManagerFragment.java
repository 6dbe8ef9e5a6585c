/*
 * Shows the user's channel list in a draggable grid and the remaining channels in a second grid
 * below it, so channels can be reordered, removed and added. Lists and the default id come from
 * ChannelDataManager, and the two adapters are built from those lists. A tap either selects a
 * channel and closes the page, or animates the channel into the other grid and moves the data once
 * the animation ends. The isAnimating flag and the grid's drag state form one busy lock, checked
 * by every tap, back press and close. On close, the list, selection and changed flag go to the
 * close listener, then saveChannels persists the lists if the adapter reports a change.
 */
package com.torbedor.iReader.ui.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torbedor.iReader.R;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookLibrary.model.Channel;
import com.torbedor.iReader.bookLibrary.model.ChannelDataManager;
import com.torbedor.iReader.bookLibrary.model.ChannelListJsonBean;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.adapter.MoreChannelAdapter;
import com.torbedor.iReader.ui.adapter.MyChannelAdapter;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.ChannelManagerPresenter;
import com.torbedor.iReader.ui.view.booklibrary.ChannelGridDimens;
import com.torbedor.iReader.ui.view.booklibrary.DraggableGridView;
import com.torbedor.iReader.ui.view.booklibrary.MoreChannelGridView;

import java.util.ArrayList;
import java.util.LinkedList;

import jsonutil.ChannelJsonUtil;

/**
 * Build instances through newInstance or createInstance, because only they attach the presenter
 * the base fragment expects.
 */
public class ChannelManagerFragment extends BaseFragment<ChannelManagerPresenter> implements AdapterView.OnItemClickListener {

    /**
     * Argument key for the index of the channel that was selected when the page opened.
     */
    public static final String CURRENT_SELECTED_KEY   = "currSelected";
    /**
     * Argument key for the parcelable list of user channels as it was when the page opened;
     * onCreateView compares it with the stored list.
     */
    public static final String ORIGINAL_CHANNELS_KEY  = "original_channels";

    private View                  rootView;
    private ScrollView            scrollView;
    private ViewGroup             userChannelContainer;  // 我的频道
    private ViewGroup             moreChannelContainer;  // 更多频道
    private TextView              editButton;            // 编辑/完成
    private TextView              operationText;
    private DraggableGridView     myChannelGrid;         // 我的频道网格
    private MoreChannelGridView   moreChannelGrid;       // 更多频道网格
    private MyChannelAdapter      myChannelAdapter;      // 我的频道适配器
    private MoreChannelAdapter    moreChannelAdapter;    // 更多频道适配器
    /**
     * Set true by every add or remove, and overwritten by the drag listener with whatever it
     * reports. saveChannels uses it to turn ChannelDataManager.channelsUnchanged to false.
     */
    private boolean               hasChannelMoved;       // 用户是否进行了频道的位置或增删变化
    private ChannelCloseListener  closeListener;         // 关闭事件监听器
    private ArrayList<Channel>    originalChannels;      // 进入页面时的列表数据
    private ArrayList<Channel>    activityChannels;      // 运营活动频道列表
    private ArrayList<Channel>    myChannels;            // 我的频道列表
    private ArrayList<Channel>    moreChannels;          // 更多频道列表
    private int                   lastSelectedPosition;
    private int                   selectedPosition;      // 本次选中项的位置
    private String                defaultChannelId;
    /**
     * Animation lock: set when a move animation starts and cleared about 20 ms after the first
     * redraw that follows the data swap.
     */
    private boolean               isAnimating;
    private boolean               hasPendingFlag;
    /**
     * True on API 16 and above, set in initListeners; gates the hardware layer used while the
     * lower grid slides.
     */
    private boolean               supportsLayerType;

    public ChannelManagerFragment() {
    }

    /**
     * The bundle may carry CURRENT_SELECTED_KEY and ORIGINAL_CHANNELS_KEY; both are read in
     * onCreateView.
     */
    public static ChannelManagerFragment newInstance(Bundle bundle) {
        ChannelManagerFragment fragment = createInstance();
        fragment.setArguments(bundle);
        return fragment;
    }

    public static ChannelManagerFragment createInstance() {
        ChannelManagerFragment fragment = new ChannelManagerFragment();
        ChannelManagerPresenter presenter = new ChannelManagerPresenter(fragment);
        fragment.setPresenter(presenter);
        return fragment;
    }

    @Override
    public void assembleToolbar() {
        mToolbar.setTitle(R.string.channel_manager);
        mToolbar.setNavigationIcon(R.drawable.booklibrary_channel_manager_close_icon_selector);
    }

    @Override
    @SuppressLint("InflateParams")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments must be read before initData, which uses selectedPosition and
        // originalChannels. Without a bundle the selection stays 0 and originalChannels stays
        // null, so no remapping happens.
        super.onCreateView(inflater, container, savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            selectedPosition = bundle.getInt(CURRENT_SELECTED_KEY, 0);
            originalChannels = bundle.getParcelableArrayList(ORIGINAL_CHANNELS_KEY);
        }
        rootView = inflater.inflate(R.layout.booklibrary_window_channel_manager, null, true);
        scrollView = (ScrollView) rootView.findViewById(R.id.sv_channel_manager);
        userChannelContainer = (ViewGroup) rootView.findViewById(R.id.rl_user_channel_grid);
        moreChannelContainer = (ViewGroup) rootView.findViewById(R.id.rl_more_channel_grid);
        editButton = (TextView) rootView.findViewById(R.id.tv_edit);
        operationText = (TextView) rootView.findViewById(R.id.tv_channel_operation);
        myChannelGrid = (DraggableGridView) rootView.findViewById(R.id.grid_my_channel);
        moreChannelGrid = (MoreChannelGridView) rootView.findViewById(R.id.grid_add_channel);
        myChannelGrid.setMotionEventSplittingEnabled(false);
        myChannelGrid.setMotionEventSplittingEnabled(false);
        initData();
        initListeners();
        // Posted so it runs after layout, when the user container has a real height. The lower
        // container is placed with a top margin equal to that height, and animateMoreGridOffset
        // redoes the same step after each row change.
        rootView.post(new Runnable() {
            public void run() {
                // 让更多频道区域紧贴在我的频道区域下方
                RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) moreChannelContainer.getLayoutParams();
                rlp.topMargin = userChannelContainer.getHeight();
                moreChannelContainer.setLayoutParams(rlp);
            }
        });
        return rootView;
    }

    @Override
    public boolean needsetFitsSystemWindows() {
        return false;
    }

    @Override
    public boolean isTranslucentStatus() {
        return true;
    }

    @Override
    protected boolean enableGesture() {
        return false;
    }

    /**
     * Loads the three lists from the manager's map by key and binds the adapters. If the stored
     * list differs from the list passed in, the selection is re-found by channel id. Example: the
     * list passed in is [A,B,C] with selection 1 (B) and the stored list is [A,C,B]; the lists
     * differ, B's id is found at index 2, and 2 is selected.
     */
    private void initData() {
        myChannels = (ArrayList) ChannelDataManager.getInstance().getChannelMap().get("channel_my");
        moreChannels = (ArrayList) ChannelDataManager.getInstance().getChannelMap().get("channel_more");
        activityChannels = (ArrayList) ChannelDataManager.getInstance().getChannelMap().get("channel_activity");
        defaultChannelId = ChannelDataManager.getInstance().getDefaultChannelId();
        myChannelAdapter = new MyChannelAdapter(myChannels);
        moreChannelAdapter = new MoreChannelAdapter(moreChannels);
        myChannelGrid.setAdapter(myChannelAdapter);
        moreChannelGrid.setAdapter(moreChannelAdapter);
        // ArrayList.equals compares element by element in order, so a pure reorder also counts as
        // a change.
        if (originalChannels != null && !originalChannels.equals(myChannels)) {
            //我的频道列表有变化，标记为需要保存
            myChannelAdapter.setChanged(true);
            // The id comes from the list the caller passed in, and the search runs over the
            // current list. An empty id or an id that is not found leaves selection at 0.
            String key = originalChannels.get(selectedPosition).id;
            int size = myChannels == null ? 0 : myChannels.size();
            //用频道id在当前列表中找到选中项的位置，找不到则选中第一项
            selectedPosition = 0;
            if (!TextUtils.isEmpty(key)) {
                for (int i = 0; i < size; i++) {
                    if (key.equals(myChannels.get(i).id)) {
                        selectedPosition = i;
                        break;
                    }
                }
            }
        }
        // Applied on both paths, so the adapter always shows the final selection.
        myChannelAdapter.setSelectedPosition(selectedPosition);
        myChannelAdapter.notifyDataSetChanged();
    }

    @Override
    public void onNavigationClick(View v) {
        closePage();
    }

    private void initListeners() {
        editButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // While busy, the tap does not toggle edit mode, but the click event below is
                // still recorded.
                if (!isBusy()) {
                    boolean isEditing = myChannelGrid.isDeleteMode();
                    BEvent.event(isEditing ? "channel-done" : "channel-edit");
                    myChannelGrid.setDeleteMode(!isEditing);
                }

                // BI
                EventMapData data = new EventMapData();
                data.page_type = "all_channel";
                data.cli_res_type = "edit";
                Util.clickEvent(data);
            }
        });

        myChannelGrid.setOnEditStateChangedListener(new DraggableGridView.OnEditStateChangedListener() {
            @Override
            public void onEditStateChanged(boolean isEditing) {
                updateEditState(isEditing);
            }
        });

        myChannelGrid.setOnDragHappenedListener(new DraggableGridView.OnDragHappenedListener() {
            @Override
            public void onDragHappened(boolean isHappen) {
                // Can reset the flag to false after an earlier add or remove set it true, because
                // it stores the value it is given.
                hasChannelMoved = isHappen;
            }

            @Override
            public void onItemMoved(int position) {
                // Analytics runs in a try that swallows any Throwable, so a failed lookup cannot
                // break the drag.
                try {
                    EventMapData data = new EventMapData();
                    data.page_type = "all_channel";
                    data.cli_res_type = "move";
                    data.cli_res_name = myChannelAdapter.getChannel(position).name;
                    Util.clickEvent(data);
                } catch (Throwable e) {
                }
            }
        });
        myChannelGrid.setOnItemClickListener(this);
        moreChannelGrid.setOnItemClickListener(this);
        // Hardware layers are only used in animateMoreGridOffset when this flag is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            supportsLayerType = true;
        }
    }

    /**
     * Swaps the button label and the hint text between edit and normal wording, pushes the mode to
     * the adapter, then asks the grid to redraw its edit badges.
     */
    private void updateEditState(boolean isEditing) {
        editButton.setText(isEditing ? getResources().getString(R.string.channel_editing_finish) : getResources().getString(R.string.channel_editing) );
        operationText.setText(isEditing ? getResources().getString(R.string.channel_drag_order) : getResources().getString(R.string.channel_change));
        myChannelAdapter.setEditMode(isEditing);
        myChannelGrid.refreshEditState();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Drops rapid repeat taps and any tap during an animation or drag, so two moves never
        // overlap on the same positions.
        if (Util.inQuickClick(100) || isBusy()) return;
        switch (parent.getId()) {
        case R.id.grid_my_channel:
            //处于编辑状态时的操作，此时点击我的频道列表的可编辑频道项
            if (myChannelGrid.isDeleteMode() && myChannelAdapter.getChannel(position).isEditable) {
                removeFromMyChannel(parent, view, position);
                break;
            }
            try {
                EventMapData data = new EventMapData();
                data.page_type = "all_channel";
                data.cli_res_type = "freq";
                data.cli_res_name = myChannelAdapter.getChannel(position).name;
                data.block_type = "tab";
                data.block_name = "切换频道";
                Util.clickEvent(data);
            } catch (Throwable e) {
            }
            // The selection is stored in the adapter so that closePage can read it back through
            // getSelectedPosition.
            myChannelAdapter.setSelectedPosition(position);
            closePage();
            break;

        case R.id.grid_add_channel:
            // Every tap in the lower grid adds the channel, whatever the edit mode. The analytics
            // step afterwards reads the adapter at the same position, before the deferred data
            // swap has run.
            addToMyChannel(parent, view, position);
            try {
                EventMapData data = new EventMapData();
                data.page_type = "all_channel";
                data.cli_res_type = "freq";
                data.cli_res_name = moreChannelAdapter.getChannel(position).name;
                data.block_type = "tab";
                data.block_name = "添加更多频道";
                Util.clickEvent(data);
            } catch (Throwable e) {
            }
            break;
        }
    }

    /**
     * Resets the tapped item to its plain look (no delete badge, primary text colour), works out
     * its start and end in window coordinates, and starts the item move and the lower-grid slide
     * together.
     */
    private void removeFromMyChannel(AdapterView<?> parent, View view, int position) {
        if (isBusy()) return;
        hasChannelMoved = true;
        Channel moveChannel = (Channel) parent.getAdapter().getItem(position);
        view.findViewById(R.id.iv_editing).setVisibility(View.INVISIBLE);
        ((TextView) view.findViewById(R.id.tv_channel)).setTextColor(APP.getResources().getColor(R.color.color_common_text_primary));
        myChannelGrid.setDrawingTopPosition(position);
        myChannelGrid.invalidate();

        int startLocation[] = new int[2];
        int endLocation[] = new int[2];
        view.getLocationInWindow(startLocation);
        // The target is the free slot just after the last channel of the lower grid.
        computeEndLocation(moreChannelGrid, endLocation);
        // Negative when this removal empties the last row of the user grid, so the lower grid has
        // to move up one row.
        int translateY = computeTranslateY(true);
        animateChannelMove(myChannelGrid, view, position, moveChannel, startLocation, endLocation, translateY, true);
        animateMoreGridOffset(translateY, true);
    }

    /**
     * Mirror of removeFromMyChannel. The delete badge is shown if the user grid is in delete mode,
     * so the new item matches its future neighbours, and the tag icon is hidden.
     */
    private void addToMyChannel(AdapterView<?> parent, View view, int position) {
        if (isBusy()) return;
        hasChannelMoved = true;
        Channel moveChannel = (Channel) parent.getAdapter().getItem(position);
        view.findViewById(R.id.iv_editing).setVisibility(myChannelGrid.isDeleteMode() ? View.VISIBLE : View.INVISIBLE);
        view.findViewById(R.id.iv_tag).setVisibility(View.INVISIBLE);
        int startLocation[] = new int[2];
        int endLocation[] = new int[2];
        view.getLocationInWindow(startLocation);
        computeEndLocation(myChannelGrid, endLocation);
        int translateY = computeTranslateY(false);
        animateChannelMove(moreChannelGrid, view, position, moveChannel, startLocation, endLocation, translateY, false);
        animateMoreGridOffset(translateY, false);
    }

    /**
     * Animates moveView from its window start to its window end, and slides every later item in
     * the source grid back one slot, all in one 400 ms set. The adapters are changed only when it
     * ends, inside a posted runnable. The lock is released later, after the next pre-draw plus 20
     * ms, so taps stay blocked until the regrouped grid has been drawn.
     */
    private void animateChannelMove(final GridView gridView, final View moveView,
            final int position, final Channel moveChannel, final int[] startLocation,
            final int[] endLocation, final int translate, final boolean addToMoreChannel) {
        AnimatorListenerAdapter listener = new AnimatorListenerAdapter() {
            public void onAnimationStart(Animator animation) {
                myChannelGrid.setIsToOtherGridAnimating(true);
            }

            public void onAnimationEnd(Animator animation) {
                getHandler().post(new Runnable() {
                    public void run() {
                        if (addToMoreChannel) {
                            myChannelAdapter.removeChannel(position);
                            moreChannelAdapter.addChannel(moveChannel);
                        } else {
                            moreChannelAdapter.removeChannel(position);
                            myChannelAdapter.addChannel(moveChannel);
                        }
                        myChannelAdapter.notifyDataSetChanged();
                        moreChannelAdapter.notifyDataSetChanged();
                        myChannelGrid.setIsToOtherGridAnimating(false);
                        //把解除动画锁定的时机推后到下一次绘制之后
                        final ViewTreeObserver observer = myChannelGrid.getViewTreeObserver();
                        observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                            public boolean onPreDraw() {
                                observer.removeOnPreDrawListener(this);
                                getHandler().postDelayed(new Runnable() {
                                    public void run() {
                                        isAnimating = false;
                                    }
                                }, 20);
                                return true;
                            }
                        });
                    }
                });
            }
        };

        //item对象从起点移动到终点
        float curX = moveView.getTranslationX();
        float curY = moveView.getTranslationY();
        float offsetX = endLocation[0] - startLocation[0];
        float offsetY = endLocation[1] - startLocation[1];
        // Corrects for the lower container moving by translate at the same time. Adding to a user
        // grid of 8 gives translate = spacing + row height, for example 10 + 40 = 50. The lower
        // grid, which holds the view, slides down 50, so 50 is subtracted from offsetY. On removal
        // translate is negative and the target grid itself moves up, so translate is added.
        if (addToMoreChannel) {
            offsetY += translate;
        } else {
            offsetY -= translate;
        }
        ObjectAnimator translationX = ObjectAnimator.ofFloat(moveView, "translationX", new float[] { curX, offsetX});
        ObjectAnimator translationY = ObjectAnimator.ofFloat(moveView, "translationY", new float[] { curY, offsetY});
        //sdk18以下的设备上手动重绘移动项和网格
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            translationY.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    if (moveView.getY() > gridView.getHeight() - moveView.getHeight() || !addToMoreChannel) {
                        moveView.invalidate();
                        gridView.invalidate();
                    }
                }
            });
        }
        AnimatorSet anSet = new AnimatorSet();
        anSet.playTogether(translationX, translationY);

        //处于移除的位置后面的item对象都向前面的空位置移动一格
        int[] itemTargetLocation = new int[2];
        LinkedList<Animator> localLinkedList = new LinkedList<Animator>();
        // Items after the removed position each shift into the previous slot of a 4-column grid.
        // Example: position 5 of 10 gives 4 items; item 6 goes to slot 5, that is column 1, row 1,
        // so x = 1*(w+hs) and y = 1*(h+vs), relative to the grid.
        int moveCount = gridView.getCount() - 1 - position;
        for (int i = 0; i < moveCount; i++) {
            int movePosition = position + i + 1;
            View itemView = gridView.getChildAt(movePosition);
            // Sizes come from the child at the tapped index. getChildAt indexes visible children,
            // so these targets line up with adapter positions when each item has a child view.
            itemTargetLocation[0] = ((movePosition - 1) % 4) * (gridView.getChildAt(position).getWidth() + ChannelGridDimens.horizontalSpacing);
            itemTargetLocation[1] = (((movePosition - 1) / 4) * (gridView.getChildAt(position).getHeight() + ChannelGridDimens.verticalSpacing));

            ObjectAnimator itemtranslationX = ObjectAnimator.ofFloat(itemView, "x", itemTargetLocation[0]);
            ObjectAnimator itemtranslationY = ObjectAnimator.ofFloat(itemView, "y", itemTargetLocation[1]);
            AnimatorSet animatorset = new AnimatorSet();
            animatorset.playTogether(itemtranslationX, itemtranslationY);
            localLinkedList.add(animatorset);
        }

        localLinkedList.add(anSet);

        AnimatorSet as = new AnimatorSet();
        as.addListener(listener);
        as.playTogether(localLinkedList);
        // The lock is set before start() rather than in onAnimationStart, so a tap in between is
        // already rejected.
        isAnimating = true;
        as.setInterpolator(new AccelerateDecelerateInterpolator());
        // Same 400 ms as the lower-grid slide, so both movements end together.
        as.setDuration(400);
        as.start();

    }

    /**
     * Returns the vertical shift the lower grid needs when the user grid gains or loses a row,
     * otherwise 0. Adding to a grid of 8 (count % 4 == 0) opens a new row: + (spacing + height of
     * a lower-grid item). Removing from 9 (count % 4 == 1) empties the last row: - (spacing +
     * height of a user-grid item).
     */
    public int computeTranslateY(boolean addItemToMoreChannel) {
        int translateY = 0;
        if ((!addItemToMoreChannel && myChannelGrid.getCount() % 4 == 0) || (addItemToMoreChannel && myChannelGrid.getCount() % 4 == 1)) {
            if (addItemToMoreChannel) {
                // Reads child 0 of the user grid, which is non-empty because a channel in it was
                // just tapped.
                translateY = -(ChannelGridDimens.verticalSpacing + myChannelGrid.getChildAt(0).getHeight());
            } else {
                translateY = ChannelGridDimens.verticalSpacing + moreChannelGrid.getChildAt(0).getHeight();
            }
        }
        return translateY;
    }

    /**
     * Does nothing for a zero shift. Otherwise it slides the lower container by the shift from its
     * current translation, then 100 ms after the end it turns the result into a top margin equal
     * to the new user container height and resets the translation. It sets isAnimating but never
     * clears it; animateChannelMove releases the lock.
     */
    private void animateMoreGridOffset(int verticalSpacing, final boolean isAddToMoreChannel) {
        if (verticalSpacing != 0) {
            Animator.AnimatorListener listener = new AnimatorListenerAdapter() {
                public void onAnimationStart(Animator animation) {
                    // The hardware layer is used only when moving a channel into the lower grid,
                    // and only where supportsLayerType is set; it is removed again at the end.
                    if (supportsLayerType && isAddToMoreChannel) {
                        moreChannelContainer.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                    }
                    isAnimating = true;
                }

                public void onAnimationEnd(Animator animation) {
                    if (supportsLayerType && isAddToMoreChannel) {
                        moreChannelContainer.setLayerType(View.LAYER_TYPE_NONE, null);
                    }
                    getHandler().postDelayed(new Runnable() {
                        public void run() {
                            RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) moreChannelContainer.getLayoutParams();
                            rlp.topMargin = userChannelContainer.getHeight();
                            moreChannelContainer.setLayoutParams(rlp);
                            moreChannelContainer.setTranslationY(0f);
                        }
                    }, 100);
                }
            };
            float currentTranslationY = moreChannelContainer.getTranslationY();
            moreChannelContainer.animate()
                    .translationY(verticalSpacing + currentTranslationY)
                    .setDuration(400)
                    .setListener(listener)
                    .start();
        }
    }

    /**
     * Writes into endLocation the window position of the slot after the last item of a 4-column
     * grid. Example: with 7 items the last one is in column 2, so one column width plus spacing is
     * added. With 8 the row is full, so the point moves back three columns and down one row. If
     * the last item has no child view, the offsets apply to whatever the array already holds. An
     * empty grid uses its own origin.
     */
    public void computeEndLocation(GridView gridView, int[] endLocation) {
        if (gridView.getCount() != 0) {
            if (gridView.getChildAt(gridView.getCount() - 1) != null) {
                gridView.getChildAt(gridView.getCount() - 1).getLocationInWindow(endLocation);
            }
            // 检测末行频道个数是否满4个,如果没满,则终点为末尾，如果满了，换到下一行的第一个位置
            if (gridView.getCount() % 4 == 0) {
                endLocation[0] -= (gridView.getChildAt(0).getWidth() + ChannelGridDimens.horizontalSpacing) * 3;
                endLocation[1] += (gridView.getChildAt(0).getHeight() + ChannelGridDimens.verticalSpacing);
            } else {
                endLocation[0] += gridView.getChildAt(0).getWidth() + ChannelGridDimens.horizontalSpacing;
            }
        } else {
            gridView.getLocationInWindow(endLocation);
        }
    }

    /**
     * Persists only when the adapter reports a change. The bean holds the user channels and their
     * ids, all activity channels, the activity channels still in the lower list, the lower list,
     * and a timestamp in seconds.
     */
    public void saveChannels() {
        if (myChannelAdapter.isChanged()) {
            ChannelListJsonBean channelListJsonBean = new ChannelListJsonBean();
            if (myChannels == null) {
                channelListJsonBean.myChannels = ChannelJsonUtil.channelsToJson((ArrayList<Channel>) null, 0);
            } else {
                // One snapshot feeds both the channel JSON and the id list, so the two match.
                ArrayList<Channel> temp1 = new ArrayList<Channel>(myChannels);
                channelListJsonBean.myChannels = ChannelJsonUtil.channelsToJson(temp1, 0);
                ArrayList<String> ids = new ArrayList<String>();
                for (int i = 0; i < temp1.size(); i++) {
                    ids.add(temp1.get(i).id);
                }
                channelListJsonBean.myChannelIds = ChannelJsonUtil.idsToJson(ids);
            }
            ArrayList<Channel> temp2 = new ArrayList<Channel>(activityChannels);
            // 只保留仍在更多频道列表中的运营频道
            temp2.retainAll(moreChannels);
            channelListJsonBean.activityChannels = ChannelJsonUtil.channelsToJson(activityChannels, 2);
            channelListJsonBean.activityGarbage = ChannelJsonUtil.channelsToJson(temp2, 2);
            channelListJsonBean.moreChannels = ChannelJsonUtil.channelsToJson(moreChannels, 1);
            channelListJsonBean.timestamp = System.currentTimeMillis() / 1000;
            // Can only turn the manager's flag from true to false; a later save never sets it back
            // to true.
            if (ChannelDataManager.channelsUnchanged) {
                ChannelDataManager.channelsUnchanged = !hasChannelMoved;
            }
            LOG.I("postChannelList", "saveChannels: " + channelListJsonBean.myChannelIds);
            ChannelDataManager.getInstance().saveChannelList(channelListJsonBean);
        }
    }

    /**
     * Busy means a move animation holds the lock or the user is dragging in the user grid.
     */
    private boolean isBusy() {
        return isAnimating || myChannelGrid.isDragging();
    }

    @Override
    public boolean onBackPress() {
        // The first back press leaves delete mode; otherwise it tries to close. It always returns
        // true, so while busy the press is consumed and nothing happens.
        if (myChannelGrid != null && myChannelGrid.isDeleteMode() && !isBusy()) {
            myChannelGrid.setDeleteMode(false);
        } else {
            closePage();
        }
        return true;
    }

    public void setCloseListener(ChannelCloseListener listener) {
        closeListener = listener;
    }

    @Override
    protected int onCreateAnimation(boolean show) {
        return show ? R.anim.push_bottom_in : R.anim.options_panel_exit;
    }

    /**
     * Does nothing while busy. Otherwise it reports to the listener first, then saves and
     * finishes. The third argument is the adapter's changed flag.
     */
    public void closePage() {
        if (!isBusy()) {
            if (closeListener != null) {
                closeListener.onChannelsChanged(myChannels, myChannelAdapter.getSelectedPosition(), myChannelAdapter.isChanged());
            }
            saveChannels();
            finish();
        }
    }

    public interface ChannelCloseListener {
        /**
         * Receives the current user list, the selected index, and in backDefaultChannel the
         * adapter's changed flag.
         */
        void onChannelsChanged(ArrayList<Channel> adapterList, int position, boolean backDefaultChannel);
    }
}
