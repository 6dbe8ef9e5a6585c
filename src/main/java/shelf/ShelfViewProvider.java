package shelf;

import android.view.ViewGroup;

/** Implemented by an activity that hosts the shelf's overlays in a container of its own. */
public interface ShelfViewProvider {
    ViewGroup getContainer();
}
