/*
 * Static factories that build the content, header and footer views of a dialog. Each one inflates
 * a layout with no parent, fills in its text and wires up click listeners, leaving the caller to
 * attach the view. The content factory prefers the current activity as its context, while the
 * others use the application context. There are two kinds of footer. One is a
 * GroupButtonUnSelected button group driven by an array resource id. The other is a layout with an
 * optional cancel button and a confirm button that report codes 12 and 11, together with the
 * caller's ext object, to an IDefaultFooterListener. INVALID (-1) marks a colour or icon argument
 * that should be left at its default.
 */
package com.torbedor.iReader.ui.view.widget.dialog;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torbedor.iReader.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.view.GroupButtonUnSelected;
import com.torbedor.iReader.ui.extension.view.listener.OnEventListener;

public class DefaultView {
    /**
     * 无效参数
     */
    public final static int INVALID = -1;

    /**
     * 获取默认Content
     */
    public static ViewGroup getDefaultContent(String content, SpannableStringBuilder tvContent) {
        Context currActivity = APP.getCurrActivity();
        // An activity context lets the inflated view pick up the activity theme; the application
        // context is used only when there is no current activity.
        Context context = currActivity == null ? APP.getAppContext() : currActivity;
        LayoutInflater inflater = LayoutInflater.from(context);
        // With a null root, the layout params of the XML root are not applied; the caller gives
        // the view its place in a container.
        ViewGroup content_layout = (ViewGroup) inflater.inflate(R.layout.alert_delete_base, null);
        Util.applyAlertDialogCenterMargin(content_layout);
        TextView tv = (TextView) content_layout.findViewById(R.id.delete_source_show);
        // content takes precedence: the spannable is used only when content is empty. For example,
        // content "" with tvContent "Delete?" shows "Delete?".
        if (StringUtil.isEmpty(content)) {
            tv.setText(tvContent);
        } else {
            tv.setText(content);
        }
        CheckBox checkBox = (CheckBox) content_layout.findViewById(R.id.delete_source_checkbox);
        // The shared delete layout has a checkbox, but it is hidden here so the default content is
        // text only.
        checkBox.setVisibility(View.GONE);
        return content_layout;
    }

    /**
     * 获取默认Header
     *
     * @param title        标题
     * @param gravity      位置 参考 Gravity
     * @param rightIcon    小叉叉
     * @param clickListener 小叉叉OnClick事件
     */
    public static ViewGroup getDefaultHeader(String title, int gravity, int rightIcon,
                                             View.OnClickListener clickListener) {
        // Stays null when the title is empty, so callers get no header and must handle null.
        RelativeLayout header = null;

        if (TextUtils.isEmpty(title) == false) {
            LayoutInflater inflater = LayoutInflater.from(APP.getAppContext());
            header = (RelativeLayout) inflater.inflate(R.layout.zydialog_view_header, null);
            TextView tv = (TextView) header.findViewById(R.id.tv_title);
            tv.setText(title);
            tv.setGravity(gravity);

            // The close icon is set only when rightIcon is a resource id; INVALID keeps the
            // layout's default image and attaches no click handler.
            if (rightIcon != INVALID) {
                ImageView imageView = (ImageView) header.findViewById(R.id.iv_close);
                imageView.setImageResource(rightIcon);
                if (clickListener != null) {
                    imageView.setOnClickListener(clickListener);
                }
            }
        }
        return header;
    }

    /**
     * 获取默认Footer
     *
     * @param colorRight  右侧颜色，-1代表使用默认
     * @param colorMiddle  中间颜色，-1代表使用默认
     * @param colorLeft  左侧颜色，-1代表使用默认
     * @param event      点击事件
     */
    public static ViewGroup getDefaultFooter(int arrayId, Object[] value, int colorRight, int colorMiddle, int colorLeft, OnEventListener event) {
        GroupButtonUnSelected footer = new GroupButtonUnSelected(APP.getAppContext());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        footer.setLayoutParams(params);
        // The base text colour is applied first, and each side colour below overrides it only when
        // that argument is not INVALID.
        footer.setColor(R.color.color_common_text_tertiary);
        footer.setBackgroundID(R.drawable.common_buttons_l_selector, R.drawable.common_buttons_r_selector,
                R.drawable.common_buttons_l_selector);
        if (colorLeft != INVALID) {
            footer.setColorLeft(colorLeft);
        }

        if (colorRight != INVALID) {
            footer.setColorRight(colorRight);
        }

        if (colorMiddle != INVALID) {
            footer.setColorMiddle(colorMiddle);
        }
        footer.setItemValue(value);
        footer.show(arrayId);
        // A null event leaves the buttons with no change callback.
        if (event != null) {
            footer.setCompoundChangeListener(event);
        }
        return footer;
    }


    /**
     * 默认Footer
     */
    public static ViewGroup getDefaultFooter(IDefaultFooterListener listener) {
        // A shortcut using the cancel and OK strings from resources; ext is null, so the listener
        // receives null as its second argument.
        return getDefaultFooter(APP.getString(R.string.btn_cancel),
                APP.getString(R.string.btn_ok), listener, null);
    }

    public static ViewGroup getDefaultFooter(String cancel, String represent, final IDefaultFooterListener listener, final Object ext) {
        LayoutInflater inflater = LayoutInflater.from(APP.getAppContext());
        final RelativeLayout footer = (RelativeLayout) inflater.inflate(R.layout.zydialog_view_footer, null);

        final TextView tvRight = (TextView) footer.findViewById(R.id.zy_dialog_footer_right);
        final TextView tvLeft = (TextView) footer.findViewById(R.id.zy_dialog_footer_left);
        View vDivider = footer.findViewById(R.id.zy_dialog_footer_divider_v);

        // An empty cancel label gives a single-button footer: the left button and the divider are
        // hidden, and the right button takes the single-button background.
        boolean hasLeftButton = !StringUtil.isEmpty(cancel);
        if (!hasLeftButton) {
            vDivider.setVisibility(View.GONE);
            tvLeft.setVisibility(View.GONE);
        } else {
            vDivider.setVisibility(View.VISIBLE);
            tvLeft.setVisibility(View.VISIBLE);
            tvLeft.setText(cancel);
            // With a null listener the buttons are still shown but do nothing when clicked.
            if (listener != null) {
                tvLeft.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // 12: 左侧（取消）按钮事件
                        listener.onEvent(12, ext);
                    }
                });
            }
        }
        tvRight.setText(represent);
        int bgId;
        // The right button's background depends on the left button: the right-half shape when
        // paired, the full single shape when alone.
        if (hasLeftButton) {
            bgId = R.drawable.select_zydialog_footer_right;
        } else {
            bgId = R.drawable.select_zydialog_footer_single;
        }
        tvRight.setBackgroundResource(bgId);
        if (listener != null) {
            tvRight.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 11: 右侧（确定）按钮事件
                    listener.onEvent(11, ext);
                }
            });
        }
        // The width fills the parent and the height is fixed at 50 dp, converted to pixels with
        // Util.dipToPixel; FrameLayout params are attached here.
        ViewGroup.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, Util.dipToPixel(APP.getAppContext(), 50));
        footer.setLayoutParams(layoutParams);
        return footer;
    }
}
