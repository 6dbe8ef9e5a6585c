/*
 * Single-method callback interface that hands the clicked View to its implementer.
 */
package shelfedit;

import android.view.View;

public interface IBottomClickListener {
    void onBottomClick(View v);
}
