/*
 * Callback for a seek step button, given the current value, the increase and whether the maximum
 * or minimum was reached.
 */
package com.torbedor.iReader.View.box.listener;

public interface ListenerSeekBtnClick {
    void onClick(int current, int increase, boolean reachMax, boolean reachMin);
}
