package com.torbedor.iReader.thirdplatform.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torbedor.iReader.DB.SPHelperTemp;

/**
 * A push notification was swiped away: its id is added to PUSH_BU_REMOVE_PF and PUSH_BU_NUM_PF
 * counts them (both are cleared at start).
 */
public class PushRemoveReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String id = intent.getStringExtra("id");
		String removed = SPHelperTemp.getInstance().getString("PUSH_BU_REMOVE_PF", "");
		SPHelperTemp.getInstance().setString("PUSH_BU_REMOVE_PF", removed.length() == 0 ? String.valueOf(id) : removed + "," + id);
		SPHelperTemp.getInstance().setInt("PUSH_BU_NUM_PF", SPHelperTemp.getInstance().getInt("PUSH_BU_NUM_PF", 0) + 1);
	}
}
