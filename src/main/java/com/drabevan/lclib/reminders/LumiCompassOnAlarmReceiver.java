// shell: the reminders part (issue 8) fills this
package com.drabevan.lclib.reminders;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class LumiCompassOnAlarmReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) { }
}
