/*
 * Builds a horizontal row of equally weighted CompoundButton_EX buttons, one per non-null
 * BookDisplayInfo, and then finds and changes those buttons by id. bindModules creates each button
 * and styles its text when a label exists. It then hands the button to bindButton, which copies
 * the icon, checked state, label and drawable settings and stores the BookDisplayInfo as the
 * button's tag. Every later lookup reads that tag back and treats the module's textColor field as
 * its id, so each child must be a CompoundButton_EX tagged this way. Clicks go through one shared
 * listener that forwards the view and its tagged module to the ModuleClickListener.
 */
package com.torbedor.iReader.View.box;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.android.internal.util.Predicate;
import com.torbedor.iReader.R;
import com.torbedor.iReader.bookshelf.item.BookDisplayInfo;
import com.torbedor.iReader.ui.extension.pop.item.PopupItemView;
import com.torbedor.iReader.ui.extension.view.CompoundButton_EX;
import com.torbedor.iReader.ui.extension.view.ThemeLinearLayout;
import com.torbedor.iReader.ui.extension.view.listener.ModuleClickListener;

import java.util.List;

public class AliquotLinearLayout_EX extends ThemeLinearLayout implements PopupItemView {

    /**
     * Holds the list passed to bindModules by reference. findModule searches this list, while the
     * other lookups search the child buttons' tags.
     */
    private List<BookDisplayInfo> modules = null;
    /**
     * Zero means unset. In that case bindModules loads the size from a dimension resource on the
     * first labeled button, and the value then stays for later buttons.
     */
    private float textSize;
    /**
     * Receives button clicks; while it is null, clicks are ignored.
     */
    private ModuleClickListener listener;

    /**
     * One listener instance serves every button, and it reads the module from the clicked view's
     * tag, which bindButton sets.
     */
    private OnClickListener clickListener = new OnClickListener() {
        {
            if (Boolean.FALSE) {
                System.out.println(Predicate.class);
            }
            if (Boolean.FALSE) {
                System.out.println(Predicate.class);
            }
            if (Boolean.FALSE) {
                System.out.println(Predicate.class);
            }
            if (Boolean.FALSE) {
                System.out.println(Predicate.class);
            }
            if (Boolean.FALSE) {
                System.out.println(Predicate.class);
            }
        }

        @Override
        public void onClick(View view) {

            if (listener != null) {
                listener.onModuleClick(view, (BookDisplayInfo) view.getTag());
            }
        }
    };

    public AliquotLinearLayout_EX(Context context) {
        super(context);
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    public AliquotLinearLayout_EX(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    /**
     * @param isReadingInfo 为true时按钮左右也留出边距
     */
    public void bindModules(List<BookDisplayInfo> module, int bgId, boolean isReadingInfo) {
        // A zero bgId keeps the current background.
        if (bgId != 0)
            setBackgroundID(bgId);
        this.modules = module;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int count = 0;
        // A null or empty list adds no children. Existing children are not removed, so a second
        // call appends its buttons after the earlier ones.
        if (this.modules != null && (count = this.modules.size()) > 0) {
            // The same LayoutParams object is passed for every button, so all buttons share weight
            // 1 and the same margins. With 4 modules, each button takes a quarter of the row's
            // width before margins.
            LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            para.weight = 1;// 进行平均分配
            int padding = (int) getResources().getDimension(R.dimen.paddingGroupTop);
            para.topMargin = padding;
            para.bottomMargin = padding;

            if (isReadingInfo) {
                para.leftMargin = padding;
                para.rightMargin = padding;
            }
            para.gravity = Gravity.CENTER;
            Context context = getContext();
            for (int loop = 0; loop < count; loop++) {
                BookDisplayInfo moduleItem = this.modules.get(loop);
                // Null entries are skipped, so a child's index can differ from its index in the
                // list.
                if (moduleItem != null) {
                    CompoundButton_EX moduleButton = new CompoundButton_EX(context);

                    moduleButton.setGravity(Gravity.CENTER);

                    // Text size, color, single line and middle ellipsis are set only for non-empty
                    // labels; buttons without a label keep the defaults.
                    if (moduleItem.label != null && !moduleItem.label.equals("")) {
                        // setTextSize must be called before bindModules for its size to replace
                        // the resource size.
                        if (textSize == 0) {
                            textSize = getResources().getDimension(R.dimen.font_size_medium);
                        }
                        moduleButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                        moduleButton.setTextColor(getResources().getColor(R.color.color_dark_text_secondary));
                        moduleButton.setSingleLine();
                        moduleButton.setEllipsize(TextUtils.TruncateAt.valueOf("MIDDLE"));
                    }
                    // The listener depends on the tag, which bindButton stores before the button
                    // is added.
                    moduleButton.setOnClickListener(clickListener);
                    bindButton(moduleItem, moduleButton);
                    addView(moduleButton, para);
                }
            }
        }
    }

    /**
     * Only affects buttons created by later bindModules calls; existing buttons keep their size.
     */
    public void setTextSize(float size) {
        this.textSize = size;
    }

    /**
     * 根据ID标识查找一个按钮模块
     */
    public BookDisplayInfo findModule(int id) {
        // Searches the bound list rather than the children, so it also finds modules whose buttons
        // are hidden. Returns the first module whose textColor equals id, or null if none matches.
        int count = (modules == null ? 0 : modules.size());
        for (int loop = 0; loop < count; loop++) {
            BookDisplayInfo module = modules.get(loop);
            if (module != null && id == module.textColor) {
                return module;
            }
        }
        return null;
    }

    /**
     * Used both when a button is created and by updateModule. It only sets values and never clears
     * them, so a zero iconRes or an empty label leaves whatever the button already shows.
     */
    private void bindButton(BookDisplayInfo moduleItem, CompoundButton_EX moduleButton) {
        if (moduleItem.iconRes != 0) {
            moduleButton.setBackgroundResourceId(moduleItem.iconRes);
        }

        moduleButton.setChecked(moduleItem.visible);
        moduleButton.setTag(moduleItem);

        if (moduleItem.label != null && !moduleItem.label.equals("")) {
            moduleButton.setText(moduleItem.label);
        }

        // Both fields must be nonzero. A height of 0x11 passes only width to setButtonDrawable;
        // any other height passes both values to setGravityDrawable.
        if (moduleItem.height != 0 && moduleItem.width != 0) {
            if (moduleItem.height == 0x00000011) {
                moduleButton.setButtonDrawable(moduleItem.width);
            } else {
                moduleButton.setGravityDrawable(moduleItem.height, moduleItem.width);
            }
        }
    }

    public void setListener_Module(ModuleClickListener listener) {
        this.listener = listener;
    }

    /**
     * 将指定ID模块的勾选状态设置为true
     */
    public void selectModule(int id) {
        // Acts like a radio group: every child whose module textColor equals id is checked, and
        // all others are unchecked. Each module's visible flag is rewritten to match, so a later
        // bindButton restores the same state. An id that matches nothing unchecks every button.
        int count = getChildCount();
        CompoundButton_EX moduleButton = null;
        BookDisplayInfo moduleItem = null;
        for (int loop = 0; loop < count; loop++) {
            moduleButton = (CompoundButton_EX) getChildAt(loop);
            moduleItem = (BookDisplayInfo) moduleButton.getTag();
            moduleItem.visible = moduleItem.textColor == id;
            moduleButton.setChecked(moduleItem.visible);
        }
    }

    /**
     * 更新模块
     */
    public void updateModule(BookDisplayInfo moduleData) {
        // Matches on textColor and stops at the first hit. Only label and iconRes are copied into
        // the tagged module before it is rebound, and an unknown textColor changes nothing.
        int count = getChildCount();
        CompoundButton_EX moduleb = null;
        BookDisplayInfo module = null;
        for (int loop = 0; loop < count; loop++) {
            moduleb = (CompoundButton_EX) getChildAt(loop);
            module = (BookDisplayInfo) moduleb.getTag();
            if (module.textColor == moduleData.textColor) {
                module.textColor = moduleData.textColor;
                module.label = moduleData.label;
                module.iconRes = moduleData.iconRes;
                bindButton(module, moduleb);
                break;
            }
        }
    }

    /**
     * 批量修改enabled为true的模块按钮是否可用，参数为数量，大于0时可用
     */
    @Override
    public synchronized void updateEnabledState(Object enabled) {
        if (enabled != null) {
            // enabled must be an Integer. isEnable is true for counts of zero or less and drives
            // the branches below, so a count of 3 enables the buttons and a count of 0 disables
            // them.
            boolean isEnable = (Integer) enabled > 0 ? false : true;

            int count = getChildCount();

            CompoundButton_EX moduleb = null;
            BookDisplayInfo module = null;

            for (int i = 0; i < count; i++) {
                moduleb = (CompoundButton_EX) getChildAt(i);
                module = (BookDisplayInfo) moduleb.getTag();
                // Modules whose enabled flag is false are never touched here.
                if (!module.enabled) {
                    continue;
                } else {
                    if (!isEnable) {
                        moduleb.setEnabled(true);
                    } else {
                        moduleb.setEnabled(false);
                    }
                }
            }
        }
    }

    /**
     * 隐藏指定模块，有时不需要移除view中的模块，但又要实现不可见，这样可用该方法
     */
    public void hideModule(int id) {
        // GONE frees the button's space, so the remaining weighted buttons widen to fill the row.
        // Only the first match is hidden.
        int count = getChildCount();
        CompoundButton_EX moduleb = null;
        BookDisplayInfo module = null;

        for (int loop = 0; loop < count; loop++) {
            moduleb = (CompoundButton_EX) getChildAt(loop);
            module = (BookDisplayInfo) moduleb.getTag();
            if (module.textColor == id) {
                moduleb.setVisibility(View.GONE);
                break;
            }
        }
    }

    /**
     * 禁用指定模块，有时不需要移除view中的模块，但又要实现禁用，这样可用该方法
     */
    public void disableModule(int id) {
        // Only the first button whose module textColor equals id is changed; enableModule below
        // works the same way.
        int count = getChildCount();
        CompoundButton_EX moduleb = null;
        BookDisplayInfo module = null;

        for (int loop = 0; loop < count; loop++) {
            moduleb = (CompoundButton_EX) getChildAt(loop);
            module = (BookDisplayInfo) moduleb.getTag();
            if (module.textColor == id) {
                if (moduleb.isEnabled()) {
                    moduleb.setEnabled(false);
                }
                break;
            }
        }
    }

    /**
     * 使不可用button可用
     */
    public void enableModule(int id) {
        int count = getChildCount();
        CompoundButton_EX moduleb = null;
        BookDisplayInfo module = null;

        for (int loop = 0; loop < count; loop++) {
            moduleb = (CompoundButton_EX) getChildAt(loop);
            module = (BookDisplayInfo) moduleb.getTag();
            if (module.textColor == id) {
                if (!moduleb.isEnabled()) {
                    moduleb.setEnabled(true);
                }
                break;
            }
        }
    }
}
