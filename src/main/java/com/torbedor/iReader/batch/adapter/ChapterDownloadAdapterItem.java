/*
 * Binds one downloaded chapter into the same kind of download row as the album binding, but as a
 * text-only row. The cover, author and status views are hidden, and the title and info line show
 * the chapter name, a duration and a file size. Check, row-click and more-menu handling follow the
 * album pattern. The check status is kept on the chapter bean, and the inherited listener is told
 * of check changes, clicks and delete requests. The content padding and checkbox margin are
 * changed so the text sits below a top inset.
 */
package com.torbedor.iReader.batch.adapter;

import android.app.ActionBar;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torbedor.iReader.R;
import com.torbedor.iReader.batch.ui.view.ThreeStateCheckBox;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.voice.entity.ChapterBean;

class ChapterDownloadAdapterItem extends DownloadItemHolder<ChapterBean> {
    /**
     * This prefix is placed before the formatted duration in the info line.
     */
    private static final String durationLabel = "\u65f6\u957f ";

    ChapterDownloadAdapterItem(Context context, DownloadItemLayout itemView) {
        super(context, itemView);
    }

    @Override
    void bind(final DownloadItemHolder holder, final ChapterBean item, final boolean isMultiModeOn) {
        // The sides share itemPadding, the top inset comes from itemTopPadding, and the bottom is
        // zero.
        holder.contentLayout.setPadding(itemPadding, itemTopPadding, itemPadding, 0);
        holder.coverView.setNeedVoice(false);
        // 设置item的背景色
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(Color.parseColor("#f3f3f3")));
        holder.itemView.setBackgroundDrawable(drawable);
        ((FrameLayout.LayoutParams) holder.checkBox.getLayoutParams()).topMargin = itemPadding;
        holder.checkBox.setOnActionClickedListener(new ThreeStateCheckBox.OnActionClickedListener() {
            @Override
            public void onActionClicked(boolean isChecked) {
                item.setCheckStatus(!isChecked ? 0 : 1);
                if (listener != null) listener.onCheckChanged();
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isMultiModeOn) {
                    // The status is computed from the box before switchStatus flips it: 1 gives 0
                    // and anything else gives 1.
                    item.setCheckStatus(holder.checkBox.getCheckStatus() == 1 ? 0 : 1);
                    holder.checkBox.switchStatus();
                }
                if (listener != null) listener.onItemClick(item);
            }
        });

        // Applied on every bind, so a holder reused for another chapter shows this chapter's
        // stored status.
        holder.checkBox.setCheckStatus(item.getCheckedStatus());

        if (isMultiModeOn) {
            holder.contentLayout.setTranslationX(multiModeOffset);
        } else {
            // The shift is reset to zero so a holder last bound in multi mode does not stay
            // shifted.
            holder.contentLayout.setTranslationX(0f);
        }
        holder.checkBox.setVisibility(isMultiModeOn ? View.VISIBLE : View.GONE);
        // Chapter rows have no author, cover or status text, so these views are hidden on every
        // bind.
        holder.authorView.setVisibility(View.GONE);
        holder.coverView.setVisibility(View.GONE);
        holder.statusView.setVisibility(View.GONE);
        holder.titleView.setText(item.mChapterName);
        // Integer division by 1000 drops the remainder before formatting; for example, an
        // mDuration of 65999 is passed as 65.
        String content = durationLabel + Util.getFormatDuration(item.mDuration / 1000);
        // A dip size does not follow the user's font scale, and it is set again on each bind.
        holder.infoView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        // An empty or null mSize shows as size 0. A value that is not a plain long makes parseLong
        // throw NumberFormatException.
        holder.infoView.setText(content + "    " + Util.fastFileSizeToM(StringUtil.isEmpty(item.mSize) ? 0 : Long.parseLong(item.mSize)));
        // INVISIBLE rather than GONE keeps the button's space while multi mode is on.
        holder.moreView.setVisibility(isMultiModeOn ? View.INVISIBLE : View.VISIBLE);
        holder.moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View dropdownView = inflater.inflate(R.layout.download_op_menu, null);
                TextView mDeleteMenu = (TextView) dropdownView.findViewById(R.id.menu_delete);
                if (ConfigMgr.getInstance().getGeneralConfig().mEnableNight) {
                    mDeleteMenu.setBackgroundResource(R.drawable.booklibrary_right_menu_night_bg);
                } else {
                    mDeleteMenu.setBackgroundResource(R.drawable.booklibrary_right_menu_bg);
                }
                int colorNormal = context.getResources().getColor(R.color.colorContent);
                colorNormal = util.ColorUtil.withAlpha(colorNormal, 0.65F);
                int colorPressed = util.ColorUtil.withAlpha(colorNormal, 0.5F);
                int colorDisable = util.ColorUtil.withAlpha(colorNormal, 0.3F);
                mDeleteMenu.setTextColor(Util.createColorStateList(colorNormal, colorPressed, colorDisable));
                final PopupWindow mDropdown = new PopupWindow(dropdownView, ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT, true);
                mDropdown.setOutsideTouchable(true);
                mDropdown.setBackgroundDrawable(new BitmapDrawable());
                // Unlike the album row, both offsets here are always -menuOffset, with no choice
                // by type.
                mDropdown.showAsDropDown(holder.moreView, -menuOffset, -menuOffset);
                mDeleteMenu.setOnClickListener(new View.OnClickListener() { // 触发删除的监听事件
                    @Override
                    public void onClick(View v) {
                        // The menu is closed first, and only then is the delete handed to the
                        // listener.
                        mDropdown.dismiss();
                        if (listener != null) listener.onDeleteClick(item);
                    }
                });
            }
        });
        // The divider height is written straight into the existing layout params on each bind.
        holder.dividerView.getLayoutParams().height = dividerHeight;
    }

}
