/*
 * Builds a choice question as a list or a two-column grid fed by SayUIChoiceAdapter, which is
 * given both the model and this controller. The model is restored from the answer packet before
 * any view reads it. With a search bar, each edit stores the search text in the model and pushes
 * the model's filtered item list back into the adapter. validateAnswer and setSelectionFromTop are
 * public; the adapter and the side index receive this controller.
 */
package com.drabevan.say.ui.controllers;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drabevan.say.ui.R;
import com.drabevan.say.ui.adapters.SayUIChoiceAdapter;
import com.drabevan.say.ui.contentmodels.SayUIChoiceInputReactorModel;
import com.drabevan.say.ui.contentmodels.SayUIReactorModel;
import com.drabevan.say.ui.interfaces.SayUIChoiceInputInterface;
import com.drabevan.say.ui.interfaces.SayUIInterface;
import com.drabevan.say.ui.items.SayUIAlphabeticalScrollView;
import com.drabevan.say.ui.items.SayUINavigationContainer;

/**
 * Single, multiple and ranking choice: the choices in a list or a two-column grid (rows from
 * SayUIChoiceAdapter), optionally under a search bar and beside an alphabetical side index.
 * Without the search bar the question heads the list; with it, the question, the subtitle and the
 * hide-on-lookup hint stand above the search bar.
 */
public class SayUIChoiceInputViewController extends SayUIViewController {

    /**
     * Public so that code holding the controller can reach the model and the search-bar flag.
     */
    public SayUIChoiceInputInterface choiceInputModel;
    public boolean isUsingSearchBar;

    /**
     * Typed as AbsListView because it is either a GridView or a ListView.
     */
    private AbsListView listView;
    private SayUIChoiceAdapter choiceAdapter;

    public SayUIChoiceInputViewController(Context context, SayUIChoiceInputReactorModel model) {
        super(context);
        this.choiceInputModel = model;
        initViews(context);
    }

    private void initViews(Context context) {
        rootView = getNavigationContainer(context);
        ViewGroup containerView = (ViewGroup) rootView.findViewById(R.id.navigation_container_view);
        containerView.setBackgroundColor(choiceInputModel.getColorForIdentifier("C5"));

        // Runs before hasSearchBar and before the adapter reads the item list.
        choiceInputModel.setInitialValueFromAnswerPacket();
        isUsingSearchBar = choiceInputModel.hasSearchBar();
        // Only in this branch are the question, subtitle and hint views added above the list.
        if (isUsingSearchBar) {
            containerView.addView(getQuestionTextView(context, choiceInputModel.getHtmlQuestionText(), choiceInputModel.getColorForIdentifier("C2")));
            containerView.addView(getSubtitleTextView(context, choiceInputModel.getSubtitle(), choiceInputModel.getColorForIdentifier("C9")));
            if (choiceInputModel.isHideOnLookupEnabled()) {
                containerView.addView(getHideOnLookupTextView(context, choiceInputModel.getHideOnLookupInfoText(), choiceInputModel.getColorForIdentifier("C9")));
            }
            containerView.addView(getSearchBar(context));
        }

        if (choiceInputModel.isGridView()) {
            GridView gridView = new GridView(context);
            gridView.setNumColumns(2);
            // 8 dp converted to pixels is used for both grid gaps and the side padding.
            int spacing = getDpInPx(context, 8);
            gridView.setHorizontalSpacing(spacing);
            gridView.setVerticalSpacing(spacing);
            gridView.setPadding(spacing, 0, spacing, 0);
            listView = gridView;
        } else {
            ListView list = new ListView(context);
            // Rows are drawn without dividers.
            list.setDivider(null);
            listView = list;
        }
        choiceAdapter = new SayUIChoiceAdapter(context, choiceInputModel.getItemList(true), choiceInputModel, this);
        listView.setAdapter(choiceAdapter);

        LinearLayout listRow = new LinearLayout(context);
        listRow.setOrientation(LinearLayout.HORIZONTAL);
        // Width 0 with weight 1 lets the list take all the width the side index leaves.
        listRow.addView(listView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        if (choiceInputModel.hasAlphabeticalIndex()) {
            listRow.addView(new SayUIAlphabeticalScrollView(context, this), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Height 0 with weight 1 fills whatever height the header views leave.
        containerView.addView(listRow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        // Sets the first navigation state from the restored answer.
        validateAnswer();
    }

    /**
     * The search text field with its cancel button; each change filters the list.
     */
    private View getSearchBar(Context context) {
        LinearLayout searchRow = new LinearLayout(context);
        searchRow.setOrientation(LinearLayout.HORIZONTAL);
        int padding = getDpInPx(context, 8);
        searchRow.setPadding(padding, 0, padding, padding);

        final EditText searchField = new EditText(context);
        searchField.setSingleLine(true);
        searchField.setHint(choiceInputModel.getStyleString(SayUIReactorModel.ATTRIBUTE_SEARCH_BAR_HINT_TXT, "Search"));
        searchField.setTextColor(choiceInputModel.getColorForIdentifier("C2"));
        setGradientColorsWithStroke(searchField, getDpInPx(context, 1), getDpInPx(context, 4), choiceInputModel.getColorForIdentifier("C9"), choiceInputModel.getColorForIdentifier("C5"));
        setCursorColor(searchField, choiceInputModel.getColorForIdentifier("C8"));
        setCustomFontForView(context, searchField);
        searchField.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                // The model is updated first, so getItemList returns the list filtered by the new
                // text.
                choiceInputModel.setSearchText(s.toString());
                choiceAdapter.updateItemList(choiceInputModel.getItemList(true));
            }
        });
        searchRow.addView(searchField, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        Button cancelButton = new Button(context);
        cancelButton.setText(choiceInputModel.getStyleString(SayUIReactorModel.ATTRIBUTE_SEARCH_BAR_CANCEL_BUTTON_TXT, "Cancel"));
        cancelButton.setTextColor(choiceInputModel.getColorForIdentifier("C1"));
        cancelButton.setBackground(null);
        setCustomFontForView(context, cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Clearing the field fires afterTextChanged with "", which refreshes the list
                // through the same path.
                searchField.setText("");
            }
        });
        searchRow.addView(cancelButton);
        return searchRow;
    }

    public TextView getHideOnLookupTextView(Context context, String text, int color) {
        TextView textView = getSubtitleTextView(context, text, color);
        // getDimension returns pixels, so the size is set in COMPLEX_UNIT_PX.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_size_extra_small));
        return textView;
    }

    /**
     * Next, Skip (an optional question with nothing checked) or the reason the answer is not
     * valid yet.
     */
    public void validateAnswer() {
        // Skip is offered only when the question is optional and nothing is checked.
        if (choiceInputModel.isOptionalResponse() && choiceInputModel.getCheckedCount() == 0) {
            navigationContainer.updateNextButton(null, SayUINavigationContainer.NavigationState.StateSkip);
        } else if (!choiceInputModel.validateAnswer()) {
            navigationContainer.updateNextButton(choiceInputModel.getValidationErrorString(), SayUINavigationContainer.NavigationState.StateInfo);
        } else {
            navigationContainer.updateNextButton(null, SayUINavigationContainer.NavigationState.StateNext);
        }
    }

    /**
     * Scrolls the list so the row at position is on top (the side index's letters).
     */
    public void setSelectionFromTop(int position, int y) {
        // Only ListView takes a pixel offset; a GridView just jumps to the position and ignores y.
        if (listView instanceof ListView) {
            ((ListView) listView).setSelectionFromTop(position, y);
        } else {
            listView.setSelection(position);
        }
    }

    @Override
    public Object getAnswer() {
        // The answer comes straight from the model's checked state.
        return choiceInputModel.getAnswer();
    }

    @Override
    public SayUIInterface getModel() {
        return choiceInputModel;
    }
}
