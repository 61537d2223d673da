/*
 * Declares a notification list model: JSON items, optionally unread only, and a title.
 */
package com.drabevan.say.ui.interfaces;

import android.content.Context;

import java.util.List;

import org.json.JSONObject;

public interface SayUINotificationCenterInterface extends SayUIInterface {

    List<JSONObject> getItemList(boolean unreadOnly);

    String getTitleText(Context context);

}
