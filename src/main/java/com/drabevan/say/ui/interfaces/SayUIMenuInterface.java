/*
 * Lists the side menu's model calls: its entries as JSON objects, opening the notification center,
 * and access to its ReactorSection.
 */
package com.drabevan.say.ui.interfaces;

import com.dorvovik.ReactorSection;

import java.util.List;

import org.json.JSONObject;

/**
 * Model contract of the side menu.
 */
public interface SayUIMenuInterface extends SayUIInterface {

    List<JSONObject> getMenuItemList();

    void openNotificationCenter();

    ReactorSection getReactorSection();
}
