/*
 * Builds the survey list screen from the say_ui_landing_page layout: a top bar with the title, a
 * menu button, an inbox button, and a RecyclerView of cards. The menu button is shown only when
 * the menu model has a menu. reload takes a fresh list of JSON objects from the landing page
 * model, both in the constructor and in viewWillAppear, and the inner adapter binds each object to
 * a SurveyViewHolder. The fixed column count only chooses each card's orientation. The side menu
 * lists the menu model's entries in a dialog and sends the chosen target to the landing page
 * model, converting web item targets first.
 */
package com.drabevan.say.ui.controllers;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drabevan.say.ui.R;
import com.drabevan.say.ui.contentmodels.SayUILandingPageModel;
import com.drabevan.say.ui.contentmodels.SayUIMenuReactorModel;
import com.drabevan.say.ui.helpers.WebItemHelper;
import com.drabevan.say.ui.interfaces.SayUIInterface;
import com.drabevan.say.ui.items.SayUIProgressCircle;
import com.drabevan.say.ui.viewholders.SurveyViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The survey list: a title bar with the side menu (from app_menu) and the notification center,
 * and a card per survey, folder and web item. With one column a card is a row (icon beside the
 * text), otherwise the icon stands above the text. The cards are read again whenever the screen
 * appears, e.g. after a survey.
 */
public class SayUILandingPageViewController extends SayUIViewController {

    private final SayUILandingPageModel landingPageModel;
    private final SayUIMenuReactorModel menuModel;
    private final int fixedColumns;
    private final SurveyListAdapter adapter = new SurveyListAdapter();
    /**
     * Replaced on each reload rather than changed in place; the adapter reads it whenever it
     * binds.
     */
    private List<JSONObject> items = new ArrayList<JSONObject>();

    public SayUILandingPageViewController(Context context, SayUILandingPageModel landingPageModel, SayUIMenuReactorModel menuModel, int fixedColumns, Drawable topBarImage) {
        super(context);
        this.landingPageModel = landingPageModel;
        this.menuModel = menuModel;
        this.fixedColumns = fixedColumns;
        // Inflated with this as parent for layout params, but not attached to it.
        rootView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.say_ui_landing_page, this, false);
        rootView.setBackgroundColor(landingPageModel.getColorForIdentifier("C10"));

        View topBar = rootView.findViewById(R.id.landing_top_bar);
        // A top bar image, when given, takes the place of the C1 background color.
        if (topBarImage != null) {
            topBar.setBackground(topBarImage);
        } else {
            topBar.setBackgroundColor(landingPageModel.getColorForIdentifier("C1"));
        }
        TextView title = rootView.findViewById(R.id.landing_title);
        title.setText(landingPageModel.getTitle());
        title.setTextColor(landingPageModel.getColorForIdentifier("C6"));
        setCustomFontForView(context, title);
        Button menuButton = rootView.findViewById(R.id.landing_menu_button);
        menuButton.setTextColor(landingPageModel.getColorForIdentifier("C6"));
        menuButton.setVisibility(menuModel.menu != null ? View.VISIBLE : View.GONE);
        menuButton.setOnClickListener(v -> openSideMenu());
        Button inboxButton = rootView.findViewById(R.id.landing_inbox_button);
        inboxButton.setTextColor(landingPageModel.getColorForIdentifier("C6"));
        inboxButton.setOnClickListener(v -> menuModel.openNotificationCenter());

        RecyclerView list = rootView.findViewById(R.id.landing_survey_list);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(adapter);
        // Runs after the adapter is set, so the first notification reaches the list.
        reload();
    }

    @Override
    public SayUIInterface getModel() {
        return landingPageModel;
    }

    @Override
    public void viewWillAppear() {
        reload();
    }

    private void reload() {
        items = landingPageModel.getItemList();
        // notifyDataSetChanged binds every card again, with no per-item diffing.
        adapter.notifyDataSetChanged();
    }

    /** The side menu: invoking an entry runs its target; a web item's target is its address. */
    public void openSideMenu() {
        // Final so the click lambda indexes the same list the labels came from, keeping which
        // aligned with the rows.
        final List<JSONObject> menuItems = menuModel.getMenuItemList();
        CharSequence[] labels = new CharSequence[menuItems.size()];
        for (int i = 0; i < labels.length; i++) {
            // An entry without itemTitle gets optString's empty string and shows as a blank row.
            labels[i] = menuItems.get(i).optString("itemTitle");
        }
        new AlertDialog.Builder(getContext()).setItems(labels, (dialog, which) -> {
            JSONObject item = menuItems.get(which);
            String target = item.optString("itemTarget");
            // For a web item the target is taken as its address, wrapped as {"web_item_url":
            // target}, and given to WebItemHelper with the reactor section. If building the JSON
            // fails, the choice does nothing.
            if ("webitem".equals(item.optString("itemType"))) {
                try {
                    target = WebItemHelper.getWebItemTarget(landingPageModel.getReactorSection(), new JSONObject().put("web_item_url", target));
                } catch (JSONException e) {
                    return;
                }
            }
            landingPageModel.invokeTarget(target);
        }).show();
    }

    private class SurveyListAdapter extends RecyclerView.Adapter<SurveyViewHolder> {

        @Override
        public SurveyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View card = LayoutInflater.from(getContext()).inflate(R.layout.say_ui_survey_item, parent, false);
            // The holder gets this controller, the model and the context, and handles the card's
            // clicks itself.
            return new SurveyViewHolder(card, SayUILandingPageViewController.this, landingPageModel, getContext());
        }

        @Override
        public void onBindViewHolder(SurveyViewHolder holder, int position) {
            JSONObject item = items.get(position);
            // Folders show their foldername; every other type shows name.
            boolean folder = "folder".equals(item.optString("type"));
            // A value of exactly 1 gives a horizontal row with the icon beside the text; any other
            // value, including 0, stacks the card vertically.
            holder.getLinearSurveyCardItem().setOrientation(fixedColumns == 1 ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
            holder.getSurveyCard().setBackgroundColor(landingPageModel.getColorForIdentifier("C5"));
            holder.getSurveyTitle().setText(landingPageModel.getCompiledText(item.optString(folder ? "foldername" : "name")));
            holder.getSurveyTitle().setTextColor(landingPageModel.getColorForIdentifier("C2"));
            setText(holder.getSurveyDescription(), null, item.optString("description"));
            holder.getSurveyDescription().setTextColor(landingPageModel.getColorForIdentifier("C4"));
            Drawable icon = landingPageModel.getDrawable(item.optString("icon"));
            // The image is replaced only when the model returns a drawable for the icon name.
            if (icon != null) {
                holder.getSurveyCardImage().setImageDrawable(icon);
            }
            ((SayUIProgressCircle) holder.getSurveyCardProgress().getDrawable()).setProgress(item.optInt("progress", 0) / 100f);
            boolean points = setText(holder.getSurveyPoints(), holder.getSurveyPointView(), item.optString("points"));
            boolean duration = setText(holder.getSurveyDuration(), holder.getSurveyDurationView(), item.optString("duration"));
            // The metadata row is hidden only when both texts are empty; points "10" with an empty
            // duration keeps the row and hides just the duration.
            holder.getSurveyMetaDataView().setVisibility(points || duration ? View.VISIBLE : View.GONE);
            holder.getSurveyStatusView().setVisibility(landingPageModel.isSurveyCompleted(item) ? View.VISIBLE : View.GONE);
            // Shown only when highlight reads as "1"; optString turns a number 1 into "1" as well.
            holder.getSurveyHighlightView().setVisibility("1".equals(item.optString("highlight")) ? View.VISIBLE : View.GONE);
            // One listener object is reused per holder, so it gets the current item on every bind
            // and a click always matches the card shown.
            holder.getClickListener().setSurvey(item);
            holder.getSurveyCard().setOnClickListener(holder.getClickListener());
        }

        /** Shows text (and its icon), or hides them when it is empty; true when shown. */
        private boolean setText(TextView view, View icon, String text) {
            // Both the visibility and the return value come from the same empty check.
            int visibility = text.length() > 0 ? View.VISIBLE : View.GONE;
            view.setText(text);
            view.setVisibility(visibility);
            if (icon != null) {
                icon.setVisibility(visibility);
            }
            return text.length() > 0;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
