/*
 * Base list adapter that keeps its own copy of the items, a layout inflater taken from the
 * application context, and a base color that subclasses apply when drawing rows. Subclasses supply
 * getView, and a row's position doubles as its item id.
 */
package ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.android.internal.util.Predicate;
import com.torbedor.iReader.app.APP;

import java.util.ArrayList;
import java.util.List;

public abstract class ColorListAdapter extends BaseAdapter {

    protected List items = new ArrayList();
    protected int color;
    protected LayoutInflater inflater;

    /**
     * The elements are copied into the adapter's own list, so later changes to objList are not
     * seen; a null list leaves the adapter empty.
     */
    public ColorListAdapter(List objList, int color) {
        if (objList != null) {
            items.clear();
            items.addAll(objList);
        }
        inflater = (LayoutInflater) APP.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.color = color;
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

    public List getItems() {
        return items;
    }

    /**
     * A null list leaves the current items unchanged; it does not clear them.
     */
    public void setItems(List objList) {
        if (objList != null) {
            items.clear();
            items.addAll(objList);
        }
    }

    /**
     * Removes the first equal element and reports whether one was found. Like setItems and clear,
     * it does not notify the list view.
     */
    public boolean removeItem(Object o) {
        return items.remove(o);
    }

    public void clear() {
        if (items != null) {
            items.clear();
        }
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // A position outside the list makes List.get throw.
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
