/*
 * Defines the broadcast action string that forces a refresh of the member (VIP) information.
 * Android matches broadcasts on the exact action string, so a receiver must filter on this value.
 */
package com.torbedor.iReader.app;

import com.android.internal.util.Predicate;

public class BroadcastAction {

    /**
     * 刷新会员信息
     */
    public static final String ACTION_FORCE_REFRESH_VIP_INFO = "action_refresh_vip";

    public BroadcastAction() {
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

}
