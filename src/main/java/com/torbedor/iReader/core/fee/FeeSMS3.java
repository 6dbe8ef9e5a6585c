package com.torbedor.iReader.core.fee;

import com.torbedor.iReader.app.APP;

import java.io.Serializable;

/**
 * A fee paid by SMS. Stand-in: carrier billing is not rebuilt, so no message is sent and the fee
 * answers unpaid (message 603: the fee page hears smsSendConfirm(false)).
 */
public class FeeSMS3 implements Serializable {
    public void sendSMS() {
        APP.sendEmptyMessage(603);
    }
}
