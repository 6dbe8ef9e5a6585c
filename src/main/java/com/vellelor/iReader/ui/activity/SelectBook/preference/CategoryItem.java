/*
 * Holds one reading-preference category: its ids, name, icon, optional sub-labels, and the state a
 * picker needs, meaning selection, the chosen label index, and refresh and add-click flags.
 * SelectBookFreePresenter reads only getId and isSelected from it when uploading. Label selection
 * is kept on each CategoryLabel, separate from the category's own selected flag.
 */
package com.vellelor.iReader.ui.activity.SelectBook.preference;

import java.util.List;

public class CategoryItem {
    // 所属类别id
    private int id;
    /**
     * Set only through the five-argument constructor and has no setter.
     */
    private int uploadId;
    // 类别名称
    private String name;
    private int icon;
    // 该类别下的子标签
    private List<CategoryLabel> labels;
    // 该类别下所有标签中当前选中的标签索引
    private int selectedIndex;
    /**
     * A plain flag with no effect inside this class.
     */
    private boolean refreshing;
    // 类别是否被选中
    private boolean selected;
    private boolean clickedAdd;

    /**
     * Leaves id and uploadId at 0 and name and labels null.
     */
    public CategoryItem() {
    }

    /**
     * labels may be null, and the presenter passes null, so code that reads getLabels has to allow
     * for it.
     */
    public CategoryItem(int id, String classfy, List<CategoryLabel> labels, int icon, int uploaded) {
        this.id = id;
        name = classfy;
        this.labels = labels;
        this.icon = icon;
        this.uploadId = uploaded;
    }

    public int getUploadId() {
        return uploadId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    /**
     * Not checked against the size of labels; the default is 0 even when there are no labels.
     */
    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Returns the stored list itself, or null, rather than a copy.
     */
    public List<CategoryLabel> getLabels() {
        return labels;
    }

    public void setRefreshing(boolean isRefresh) {
        refreshing = isRefresh;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isClickedAdd() {
        return clickedAdd;
    }

    public void setClickedAdd(boolean clickAdd) {
        this.clickedAdd = clickAdd;
    }

    /**
     * Clears only the labels' flags, skipping a null list and null entries; the category's own
     * selected flag and selectedIndex stay as they are.
     */
    public void clearLabelSelections() {
        if (labels != null) {
            for (CategoryLabel label : labels) {
                if (label != null) {
                    label.setSelected(false);
                }
            }
        }
    }

    /**
     * Each label keeps its own selected and refreshing flags, independent of the enclosing
     * category's flags.
     */
    public static class CategoryLabel {
        private int id;
        private String name;
        private boolean selected;
        private boolean refreshing;

        public CategoryLabel(int id, String labName) {
            this.id = id;
            name = labName;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public void setId(int id) {
            this.id = id;
        }

        public boolean isRefreshing() {
            return refreshing;
        }

        public void setRefreshing(boolean isRefresh) {
            refreshing = isRefresh;
        }
    }
}
