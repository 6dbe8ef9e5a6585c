/*
 * Serializable holder for a notification's id, title, message, action code and action URL, plus
 * one extra string. The fixed serialVersionUID keeps earlier serialized forms readable after the
 * class changes.
 */
package com.torbedor.iReader.service;

import java.io.Serializable;

public class NotificationItem implements Serializable {
    public int mID;
    public String mTitle;
    public String mMsg;
    public int mAction;
    public String mActionURL;
    public String mOther;
    private static final long serialVersionUID = 2198060985101877636L;

    public NotificationItem() {
    }

    public NotificationItem(String title, String msg, int action, String actionURL) {
        mTitle = title;
        mMsg = msg;
        mAction = action;
        mActionURL = actionURL;

    }

    public void setId(int id) {
        mID = id;
    }

}
