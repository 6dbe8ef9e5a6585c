/*
 * Item click callback that passes a ZYDialog along with the usual list click arguments.
 */
package com.torbedor.iReader.ui.view.widget.dialog;

import android.view.View;
import android.widget.AdapterView;

public interface OnZYItemClickListener {
    void onItemClick(ZYDialog dialog, AdapterView<?> adapterView, View view, int position, long id);
}
