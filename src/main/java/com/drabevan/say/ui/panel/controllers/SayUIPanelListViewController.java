/*
 * Builds the whole list screen once, in the constructor, from the model's getItemList, and keeps
 * it in rootView; nothing is rebuilt later, so model changes after construction are not shown.
 * Each row's tap calls the model's invokeTarget with the target captured when that row was made,
 * and getModel returns the same list model.
 */
package com.drabevan.say.ui.panel.controllers;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.drabevan.say.ui.R;
import com.drabevan.say.ui.controllers.SayUIViewController;
import com.drabevan.say.ui.interfaces.SayUIInterface;
import com.drabevan.say.ui.panel.contentmodels.SayUIPanelListReactorModel;

import org.json.JSONObject;

/**
 * The panel's list screens: a title bar with Back, then a row per item. A row with a target is a
 * link (colour C3) that invokes it; a row without one is text (C9).
 */
public class SayUIPanelListViewController extends SayUIViewController {

    protected final SayUIPanelListReactorModel listModel;

    public SayUIPanelListViewController(Context context, SayUIPanelListReactorModel model) {
        super(context);
        this.listModel = model;
        // Runs after listModel is set, because building the views reads the model.
        initViews(context);
    }

    @Override
    public SayUIInterface getModel() {
        return listModel;
    }

    private void initViews(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(listModel.getColorForIdentifier("C5"));
        layout.addView(getTopTitleBar(context, listModel.getTitleText().toString(), null));

        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        int padding = getDpInPx(context, 16);
        for (JSONObject item : listModel.getItemList()) {
            // optString gives "" for a missing target, so such rows become plain text below.
            final String target = item.optString("target");
            TextView row = new TextView(context);
            // opt keeps the model's compiled CharSequence with its styling; optString would turn
            // it into a plain String.
            row.setText((CharSequence) item.opt("text"));
            row.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_size_normal));
            row.setPadding(padding, padding, padding, padding);
            setCustomFontForView(context, row);
            // Only menu rows whose item has an image carry "icon", since putOpt skips null; other
            // rows get no drawable.
            Drawable icon = item.has("icon") ? listModel.getDrawable(item.optString("icon")) : null;
            row.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
            if (target.length() > 0) {
                row.setTextColor(listModel.getColorForIdentifier("C3"));
                row.setOnClickListener(v -> listModel.invokeTarget(target));
            } else {
                row.setTextColor(listModel.getColorForIdentifier("C9"));
            }
            list.addView(row);
            View divider = new View(context);
            divider.setBackgroundColor(listModel.getColorForIdentifier("C8"));
            // A 1 px C8 divider follows every row, the last one included.
            list.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(list);
        // Zero height with weight 1 lets the scroll area take all the height left under the title
        // bar.
        layout.addView(scrollView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        rootView = layout;
    }
}
