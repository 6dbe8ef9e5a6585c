/*
 * Builds a chapter row for a batch download picker entirely in code, then fills it for each
 * chapter. The constructor lays out a relative row: a select box on the left and a title to its
 * right. Beneath the title sit a status strip, holding a downloaded icon and a duration, and then
 * a purchase hint. A thin divider is added under the row. bind writes the chapter's check status,
 * download state, duration and purchase state into these views. Both the box and a row click
 * change the bean's check status and then send the same broadcast intent. isAccessible decides the
 * purchase hint: a bought or free chapter hides it.
 */
package com.torbedor.iReader.batch.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torbedor.iReader.R;
import com.torbedor.iReader.batch.ui.view.ThreeStateCheckBox;
import com.torbedor.iReader.idea.ActionManager;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.voice.entity.ChapterBean;

class ChapterDownloadItem extends LinearItemHolder<ChapterBean> {
 	private Context context;
    private ThreeStateCheckBox selectCheckBox;
    private TextView titleView;
    private ImageView statusIcon;
    private TextView durationView;
    private TextView buyHintView;

    ChapterDownloadItem(LinearLayout itemView, Context context) {
        super(itemView, context);
        // The context is kept for string lookups in bind.
        this.context = context;
        RelativeLayout rlRoot = new RelativeLayout(context);
        rlRoot.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // The row content gets 10 dip of space above and below, and none at the sides.
        rlRoot.setPadding(0, Util.dipToPixel(context,10), 0, Util.dipToPixel(context,10));
        {//选中
            selectCheckBox = new ThreeStateCheckBox(context);
            // Ids are set before any rule refers to them, because the RIGHT_OF and BELOW rules
            // take the referenced view's id.
            selectCheckBox.setId(R.id.id_download_iv_select);
            // The box is 35 by 30 dip, pinned to the left edge and centred vertically, with 10 dip
            // between it and the title.
            selectCheckBox.setLayoutParams(new RelativeLayout.LayoutParams(Util.dipToPixel(context,35), Util.dipToPixel(context,30)));
            ((RelativeLayout.LayoutParams) selectCheckBox.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            ((RelativeLayout.LayoutParams) selectCheckBox.getLayoutParams()).addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            ((RelativeLayout.LayoutParams) selectCheckBox.getLayoutParams()).rightMargin = Util.dipToPixel(context,10);
            rlRoot.addView(selectCheckBox);
        }
        {
            titleView = new TextView(context);
            titleView.setId(R.id.id_download_tv_audio);
            titleView.setLayoutParams(new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            // Long chapter names wrap to at most two lines and end in an ellipsis after that.
            titleView.setMaxLines(2);
            titleView.setEllipsize(TextUtils.TruncateAt.END);
            titleView.setTextColor(ContextCompat.getColor(context, R.color.color_222222));
            ((RelativeLayout.LayoutParams) titleView.getLayoutParams()).rightMargin = Util.dipToPixel(context,5);
            ((RelativeLayout.LayoutParams) titleView.getLayoutParams()).bottomMargin = Util.dipToPixel(context,6);
            ((RelativeLayout.LayoutParams) titleView.getLayoutParams()).addRule(RelativeLayout.RIGHT_OF, selectCheckBox.getId());
            rlRoot.addView(titleView);
        }
        {//下载状态
            LinearLayout llStatus = new LinearLayout(context);
            llStatus.setId(R.id.id_download_ll_status);
            llStatus.setOrientation(LinearLayout.HORIZONTAL);
            // The status strip has a fixed 75 dip width, so the purchase hint to its right starts
            // at the same place in every row. The strip sits under the title and to the right of
            // the box.
            llStatus.setLayoutParams(new RelativeLayout.LayoutParams(Util.dipToPixel(context,75), LinearLayout.LayoutParams.WRAP_CONTENT));
            ((RelativeLayout.LayoutParams) llStatus.getLayoutParams()).addRule(RelativeLayout.BELOW,titleView.getId());
            ((RelativeLayout.LayoutParams) llStatus.getLayoutParams()).addRule(RelativeLayout.RIGHT_OF, selectCheckBox.getId());
            rlRoot.addView(llStatus);

            //图标
            statusIcon = new ImageView(context);
            statusIcon.setId(R.id.id_download_iv_status);
            statusIcon.setLayoutParams(new LinearLayout.LayoutParams(Util.dipToPixel(context,11), Util.dipToPixel(context,11)));
            // The image never changes; bind only toggles its visibility.
            statusIcon.setImageResource(R.drawable.icon_downloaded);
            ((LinearLayout.LayoutParams)statusIcon.getLayoutParams()).rightMargin = Util.dipToPixel(context,3);
            llStatus.addView(statusIcon);

            //下载时长
            durationView = new TextView(context);
            durationView.setId(R.id.id_download_tv_duration);
            // The duration text takes 68 dip of the strip, beside the 11 dip icon and its 3 dip
            // margin.
            durationView.setLayoutParams(new LinearLayout.LayoutParams(Util.dipToPixel(context,68), LinearLayout.LayoutParams.WRAP_CONTENT));
            // setTextSize without a unit uses sp, unlike the dip sizes on the other texts, so only
            // this text follows the user's font scale.
            durationView.setTextSize(10);
            durationView.setTextColor(Color.parseColor("#999999"));
            llStatus.addView(durationView);

            {// 需要购买
                buyHintView = new TextView(context);
                buyHintView.setLayoutParams(new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                buyHintView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                buyHintView.setText(context.getString(R.string.selections_need_to_buy));
                buyHintView.setGravity(Gravity.CENTER);
                // The hint's text and placement are fixed here; bind only toggles its visibility.
                buyHintView.setTextColor(PluginRely.getColor(R.color.theme_red_font_color));
                ((RelativeLayout.LayoutParams) buyHintView.getLayoutParams()).addRule(RelativeLayout.BELOW,titleView.getId());
                ((RelativeLayout.LayoutParams) buyHintView.getLayoutParams()).addRule(RelativeLayout.RIGHT_OF, llStatus.getId());
                rlRoot.addView(buyHintView);
            }
        }
        // The relative row is added before the divider line, so the divider comes after it in
        // itemView's child order.
        itemView.addView(rlRoot);
        {
            View line = new View(context);
            // The height is one dip in pixels, capped at 2. Where one dip is 3 pixels the line is
            // 2 pixels high; where it is 1 pixel the line stays 1.
            line.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Math.min(2, Util.dipToPixel(context,1))));
            line.setBackgroundColor(Color.parseColor("#eeeeee"));
            itemView.addView(line);
        }
    }

    /**
     * bind fills this object's own view fields and does not read the holder argument.
     */
    @Override
    void bind(LinearItemHolder holder, final ChapterBean bean) {
        selectCheckBox.setCheckStatus(bean.getCheckedStatus());
        // When the chapter is not downloaded the icon is GONE, so the duration text moves left
        // into the icon's place.
        statusIcon.setVisibility(bean.isDownloaded() ? View.VISIBLE : View.GONE);
        String content = bean.mChapterName;
        titleView.setText(content);
        String timestr = context.getString(R.string.downloaded_duration) +  Util.getFormatDuration(bean.mDuration / 1000);
        durationView.setText(timestr);
        // INVISIBLE keeps the hint's space when the chapter is accessible. The hint shows only
        // when isAccessible returns false.
        buyHintView.setVisibility(isAccessible(bean)?View.INVISIBLE:View.VISIBLE);
        // A row whose box is disabled gets no pressed highlight, which matches the click handler
        // below ignoring taps on such rows.
        if(!selectCheckBox.isDisabled()){
            // 设置item的背景色
            StateListDrawable  drawable = new StateListDrawable();
            drawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(Color.parseColor("#f3f3f3")));
            itemView.setBackgroundDrawable(drawable);
        }else {
            itemView.setBackgroundDrawable(null);
        }
        selectCheckBox.setOnActionClickedListener(new ThreeStateCheckBox.OnActionClickedListener() {
            @Override
            public void onActionClicked(boolean isChecked) {
                // A checked box stores 1 and an unchecked one stores 0, written straight to the
                // bean field.
                bean.mCheckStatus = !isChecked ? 0 : 1;
                // The intent carries only its action, so receivers learn that some check changed
                // but not which chapter.
                ActionManager.sendBroadcast(new Intent("action_batch_download_check"));

            }
        });
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Row taps toggle only while the box is enabled. The new status is taken from the
                // box before switchStatus flips it, so 1 becomes 0 and anything else becomes 1.
                if (!selectCheckBox.isDisabled()) {
                    bean.mCheckStatus =  selectCheckBox.getCheckStatus() == 1 ? 0 : 1;
                    selectCheckBox.switchStatus();
                    ActionManager.sendBroadcast(new Intent("action_batch_download_check"));
                }
            }
        });
    }

    @Override
    boolean isAccessible(ChapterBean bean) {
        // Either flag equal to 1 is enough. For example, isBuy 0 with isFree 1 returns true, and
        // the purchase hint stays invisible.
        return bean.isBuy == 1 || bean.isFree == 1;
    }
}
