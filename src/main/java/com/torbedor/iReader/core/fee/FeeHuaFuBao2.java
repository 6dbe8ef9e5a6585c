package com.torbedor.iReader.core.fee;

import com.torbedor.iReader.app.APP;

import java.io.Serializable;

/**
 * A fee paid through the phone bill (HuaFuBao). Stand-in: carrier billing is not rebuilt, so the
 * fee answers unpaid (message 602: the fee page hears smsSendConfirm(false)).
 */
public class FeeHuaFuBao2 implements Serializable {
    public int mFeePurpose;
    public boolean mLargeFee;

    public boolean isLargeFee() {
        return mLargeFee;
    }

    public void openHuaFuBao() {
        APP.sendMessage(602, mFeePurpose, mLargeFee ? 0 : 1);
    }
}
