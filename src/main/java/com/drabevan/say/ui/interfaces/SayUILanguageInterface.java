/*
 * Lists the language list's model calls: the rows, the checked state per id, selection by id with
 * a boolean result, the initial value, the OK button's listener, and a setter for the title bar.
 */
package com.drabevan.say.ui.interfaces;

import android.view.View;

import com.drabevan.say.ui.items.SayUITopTitlebar;

import java.util.List;

import org.json.JSONObject;

/**
 * Model contract of the language settings list.
 */
public interface SayUILanguageInterface extends SayUIInterface {

    String getTitleText();

    boolean onItemSelected(String itemId);

    boolean getCheckedState(String id);

    List<JSONObject> getItemList();

    void setInitialValue();

    View.OnClickListener getOkButtonListener();

    void setTopTitleBar(SayUITopTitlebar topTitleBar);
}
