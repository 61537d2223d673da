package com.drabevan.lclib.reminders;

import java.util.ArrayList;

/**
 * Local notifications scheduled together: they are stored once, then their alarms are set.
 */
public class LocalNotificationBatch extends ArrayList<LocalNotification> {

	public void schedule() {
		LocalNotificationManager.getInstance().scheduleBatch(this);
	}
}
