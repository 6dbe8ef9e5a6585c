/*
 * Lets a view be handed its presenter of type P.
 */
package com.torbedor.iReader.ui.view;

public interface BaseView<P> {
    void setPresenter(P presenter);
}
