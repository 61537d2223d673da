/*
 * Builds the language settings screen: a title bar made with the model's OK listener and handed
 * back to the model, above a single-choice ListView of the model's language items. Each row shows
 * the item's compiled label and is checked when the model's getCheckedState returns true for its
 * id. Tapping a row reports that id through onItemSelected and redraws the list, so the checks
 * follow the model and not the ListView's own selection. Whether OK appears depends on what the
 * model does with the title bar it was given.
 */
package com.drabevan.say.ui.controllers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.drabevan.say.ui.contentmodels.SayUILanguageReactorModel;
import com.drabevan.say.ui.interfaces.SayUIInterface;
import com.drabevan.say.ui.interfaces.SayUILanguageInterface;
import com.drabevan.say.ui.items.SayUITopTitlebar;

import java.util.List;

import org.json.JSONObject;

/**
 * Language settings: a title bar whose OK button shows once another language is picked, over a
 * list of the languages with the current one checked.
 */
public class SayUILanguageViewController extends SayUIViewController {

    /**
     * Held through the interface, although the constructor takes the reactor model.
     */
    private final SayUILanguageInterface languageModel;

    public SayUILanguageViewController(Context context, SayUILanguageReactorModel model) {
        super(context);
        this.languageModel = model;
        initViews(context);
    }

    private void initViews(final Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(languageModel.getColorForIdentifier("C5"));
        rootView = layout;

        // Cast to SayUITopTitlebar because setTopTitleBar needs that type.
        SayUITopTitlebar titleBar = (SayUITopTitlebar) getTopTitleBar(context, languageModel.getTitleText(), languageModel.getOkButtonListener());
        languageModel.setTopTitleBar(titleBar);
        layout.addView(titleBar);

        // Read once when the screen is built; the adapter and the click listener share this list,
        // so their positions agree.
        final List<JSONObject> items = languageModel.getItemList();
        final BaseAdapter adapter = new BaseAdapter() {
            public int getCount() {
                return items.size();
            }

            public JSONObject getItem(int position) {
                return items.get(position);
            }

            public long getItemId(int position) {
                return position;
            }

            public View getView(int position, View convertView, ViewGroup parent) {
                // Rows are reused when possible; a row from simple_list_item_single_choice is a
                // CheckedTextView.
                CheckedTextView row = (CheckedTextView) (convertView != null ? convertView
                        : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_single_choice, parent, false));
                JSONObject item = getItem(position);
                row.setText(languageModel.getCompiledText(item.optString("itemLabel")));
                row.setTextColor(languageModel.getColorForIdentifier("C2"));
                // The check comes from the model each time a row is drawn, not from ListView
                // choice mode.
                row.setChecked(languageModel.getCheckedState(item.optString("id")));
                setCustomFontForView(context, row);
                return row;
            }
        };
        ListView listView = new ListView(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                languageModel.onItemSelected(items.get(position).optString("id"));
                // Redraws every row, so the old check clears and the new one appears.
                adapter.notifyDataSetChanged();
            }
        });
        // A height of 0 with weight 1 lets the list fill the space below the title bar.
        layout.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
    }

    @Override
    public SayUIInterface getModel() {
        return languageModel;
    }
}
