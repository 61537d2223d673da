/*
 * Holds the views of one survey list item, looked up once in the constructor and styled there with
 * the custom font and a white progress circle, for adapter code to fill through the getters. Each
 * holder owns one click listener. That listener's survey must be set before a click. On a click it
 * sends a web item to the helper's target, opens a folder through a target string, and otherwise
 * invokes the survey itself. The listener's target field keeps its value between clicks and is
 * only overwritten in the web item and folder cases.
 */
package com.drabevan.say.ui.viewholders;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.drabevan.say.ui.R;
import com.drabevan.say.ui.controllers.SayUIViewController;
import com.drabevan.say.ui.helpers.WebItemHelper;
import com.drabevan.say.ui.interfaces.SayUISurveyListInterface;
import com.drabevan.say.ui.items.SayUIProgressCircle;

import org.json.JSONObject;

public class SurveyViewHolder extends RecyclerView.ViewHolder {

    private final MaterialCardView surveyCard;
    private final FrameLayout surveyCardItem;
    private final LinearLayout linearSurveyCardItem;
    private final FrameLayout surveyCardIconHolder;
    private final ImageView surveyCardImage;
    private final ImageView surveyCardProgress;
    private final ImageView surveyStatusView;
    private final ImageView surveyHighlightView;
    private final TextView surveyTitle;
    private final TextView surveyDescription;
    private final LinearLayout surveyMetaDataView;
    private final ImageView surveyPointView;
    private final TextView surveyPoints;
    private final ImageView surveyDurationView;
    private final TextView surveyDuration;
    /**
     * A single listener is created per holder and reused each time the holder is rebound, so the
     * caller updates its survey instead of creating a new listener.
     */
    private final SurveyItemClickListener clickListener = new SurveyItemClickListener();
    private final SayUISurveyListInterface landingPageModel;

    public SurveyViewHolder(View itemView, SayUIViewController sayUIViewController, SayUISurveyListInterface landingPageModelInterface, Context context) {
        super(itemView);
        Context applicationContext = context;
        this.landingPageModel = landingPageModelInterface;

        surveyCard = itemView.findViewById(R.id.survey_card);
        surveyCardItem = itemView.findViewById(R.id.say_ui_survey_item_container);
        linearSurveyCardItem = itemView.findViewById(R.id.say_ui_survey_item_one_column_container);
        surveyCardIconHolder = itemView.findViewById(R.id.survey_card_icon_holder);
        surveyCardImage = itemView.findViewById(R.id.survey_card_image);
        surveyCardProgress = itemView.findViewById(R.id.survey_card_progress);
        // The progress circle size comes from 6 dp converted to pixels for the given context, so
        // it scales with screen density.
        SayUIProgressCircle sayUIProgressBar = new SayUIProgressCircle(Color.WHITE, sayUIViewController.getDpInPx(applicationContext,6));
        surveyCardProgress.setImageDrawable(sayUIProgressBar);
        surveyTitle = itemView.findViewById(R.id.surveyTitle);
        surveyDescription = itemView.findViewById(R.id.surveyDescription);
        sayUIViewController.setCustomFontForView(applicationContext, surveyTitle);
        sayUIViewController.setCustomFontForView(applicationContext, surveyDescription);
        surveyStatusView = itemView.findViewById(R.id.surveyStatusView);
        surveyHighlightView = itemView.findViewById(R.id.surveyHighlightIcon);
        surveyMetaDataView = itemView.findViewById(R.id.surveyMetaData);
        surveyPointView = itemView.findViewById(R.id.surveyPointsImage);
        surveyPoints = itemView.findViewById(R.id.surveyPoints);
        surveyDurationView = itemView.findViewById(R.id.surveyDurationImage);
        surveyDuration = itemView.findViewById(R.id.surveyDuration);

        sayUIViewController.setCustomFontForView(applicationContext, surveyPoints);
        sayUIViewController.setCustomFontForView(applicationContext, surveyDuration);
    }


    public MaterialCardView getSurveyCard() {
        return surveyCard;
    }

    public FrameLayout getSurveyCardItem() {
        return surveyCardItem;
    }

    public LinearLayout getLinearSurveyCardItem() {
        return linearSurveyCardItem;
    }

    public FrameLayout getSurveyCardIconHolder() {
        return surveyCardIconHolder;
    }

    public ImageView getSurveyCardImage() {
        return this.surveyCardImage;
    }
    public ImageView getSurveyCardProgress() {
        return this.surveyCardProgress;
    }

    public ImageView getSurveyStatusView() {
        return surveyStatusView;
    }

    public ImageView getSurveyHighlightView() {
        return surveyHighlightView;
    }

    public TextView getSurveyTitle() {
        return surveyTitle;
    }

    public TextView getSurveyDescription() {
        return surveyDescription;
    }

    public LinearLayout getSurveyMetaDataView() {
        return surveyMetaDataView;
    }

    public ImageView getSurveyPointView() {
        return surveyPointView;
    }

    public TextView getSurveyPoints() {
        return surveyPoints;
    }

    public ImageView getSurveyDurationView() {
        return surveyDurationView;
    }

    public TextView getSurveyDuration() {
        return surveyDuration;
    }

    public SurveyItemClickListener getClickListener() { return clickListener; }

    /**
     * The class is an inner class so that onClick can reach the holder's landingPageModel.
     */
    public class SurveyItemClickListener implements View.OnClickListener {

        private JSONObject survey;
        private String target;

        @Override
        public void onClick(View v) {
            // The survey must have been set through setSurvey before any click, or this call
            // throws on null.
            if (survey.has("web_item_url")) {
                target = WebItemHelper.getWebItemTarget(landingPageModel.getReactorSection(), survey);
            } else if (survey.optString("type").equals("folder")) {
                target = getFolderTarget();
            }
            // A null or empty target falls back to opening the survey directly, and this includes
            // a web item whose helper returned no target.
            if (target != null && !"".equals(target)) {
                landingPageModel.invokeTarget(target);
            } else {
                landingPageModel.invokeSurvey(survey);
            }
        }

        private String getFolderTarget() {
            // optInt yields 0 when folderid is missing or not numeric, so folderid 42 gives
            // "__openfolder(42)" and a missing id gives "__openfolder(0)".
            return "__openfolder(" + survey.optInt("folderid") + ")";
        }

        public JSONObject getSurvey() {
            return survey;
        }

        public void setSurvey(JSONObject survey) {
            this.survey = survey;
        }

        public String getTarget() {
            return target;
        }

        /**
         * A target set here is used on the next click whenever the survey is neither a web item
         * nor a folder.
         */
        public void setTarget(String target) {
            this.target = target;
        }
    }

}
