package com.cyveno.diary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/*
Dummy receiver, it only logs the received action.
 */
public class ReminderDummyReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// A null action is logged as the text null; nothing else happens.
		Utils.log("Dummy Alarm receiver : "+intent.getAction());
	}
}
