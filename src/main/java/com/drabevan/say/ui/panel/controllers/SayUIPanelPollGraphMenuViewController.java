/*
 * Builds the chart once, in the constructor, from getPollResults and stores it as rootView. A
 * first pass over the results finds the largest value; a second adds, per result, a label and then
 * a row holding a weighted bar and the count text.
 */
package com.drabevan.say.ui.panel.controllers;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.drabevan.say.ui.controllers.SayUIViewController;
import com.drabevan.say.ui.interfaces.SayUIInterface;
import com.drabevan.say.ui.panel.contentmodels.SayUIPanelPollGraphMenuReactorModel;

import java.util.List;

import org.json.JSONObject;

/**
 * A poll's results as a bar chart: under the title bar, per answer its label, then a bar (C1) as
 * long against the row as its value against the largest, and the value.
 */
public class SayUIPanelPollGraphMenuViewController extends SayUIViewController {

    private final SayUIPanelPollGraphMenuReactorModel pollGraphModel;

    public SayUIPanelPollGraphMenuViewController(Context context, SayUIPanelPollGraphMenuReactorModel model) {
        super(context);
        this.pollGraphModel = model;
        initViews(context);
    }

    @Override
    public SayUIInterface getModel() {
        return pollGraphModel;
    }

    private void initViews(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(pollGraphModel.getColorForIdentifier("C5"));
        layout.addView(getTopTitleBar(context, pollGraphModel.getTitleText().toString(), null));

        List<JSONObject> results = pollGraphModel.getPollResults();
        // Starting at 0, the largest value is never negative; with empty or all-zero results it
        // stays 0.
        double max = 0;
        for (JSONObject result : results) {
            max = Math.max(max, result.optDouble("value"));
        }
        LinearLayout chart = new LinearLayout(context);
        chart.setOrientation(LinearLayout.VERTICAL);
        int padding = getDpInPx(context, 16);
        chart.setPadding(padding, 0, padding, padding);
        for (JSONObject result : results) {
            double value = result.optDouble("value");
            chart.addView(getSubtitleTextView(context, result.optString("label"), pollGraphModel.getColorForIdentifier("C9")));

            LinearLayout barRow = new LinearLayout(context);
            // With a weight sum of 1, the bar's weight is its share of the row's width; the count
            // text has no weight and sits right after the bar.
            barRow.setWeightSum(1);
            View bar = new View(context);
            bar.setBackgroundColor(pollGraphModel.getColorForIdentifier("C1"));
            // The weight is value / max × 0.85, leaving 15% of the row for the count; values 30
            // and 60 give 0.425 and 0.85. With max 0 every bar gets weight 0.
            barRow.addView(bar, new LinearLayout.LayoutParams(0, getDpInPx(context, 24), max > 0 ? (float) (value / max) * 0.85f : 0));
            TextView count = new TextView(context);
            // Whole numbers print without a decimal part: 12.0 shows as 12, while 12.5 stays 12.5.
            count.setText(value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value));
            count.setTextColor(pollGraphModel.getColorForIdentifier("C2"));
            count.setPadding(getDpInPx(context, 8), 0, 0, 0);
            setCustomFontForView(context, count);
            barRow.addView(count);
            chart.addView(barRow);
        }
        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(chart);
        // Zero height with weight 1 gives the scrolling chart the height left under the title bar.
        layout.addView(scrollView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        rootView = layout;
    }
}
