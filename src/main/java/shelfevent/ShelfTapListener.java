/*
 * Callback interface that receives the tapped layout View as its only argument.
 */
package shelfevent;

import android.view.View;

public interface ShelfTapListener {
    void onTap(View layout);
}
