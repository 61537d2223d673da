/*
 * Builds a question screen's bottom bar from the view controller's model and sends taps back to
 * that controller: Back, Menu and the action button call its invoke methods, and Next calls
 * invokeNextButton unless the state is StateInfo. The state and errorText, set together by
 * updateNextButton, decide what a Next tap does, and setCurrentNavigationState restyles the button
 * on each change. The hint view appears only through showStaticExtendedFab with non-empty text and
 * is hidden whenever Next becomes StateNext or StateSkip.
 */
package com.drabevan.say.ui.items;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabevan.say.ui.R;
import com.drabevan.say.ui.controllers.SayUIViewController;
import com.drabevan.say.ui.interfaces.SayUIInterface;

/**
 * The layout of a question screen: its content in R.id.navigation_container_view, a floating
 * hint, and the bottom bar with Back, Menu, the action button and Next. Next reads NEXT or SKIP
 * by state; in StateInfo a tap shows the error text instead of going on.
 */
public class SayUINavigationContainer extends LinearLayout {

    /**
     * StateJumpInsideQuestion gets the same NEXT label and full fill as StateNext, and its tap
     * also goes to invokeNextButton; it differs only in leaving the hint as it is in
     * updateNextButton.
     */
    public enum NavigationState {
        StateNext,
        StateSkip,
        StateInfo,
        StateJumpInsideQuestion
    }

    private final SayUIViewController viewController;
    private final SayUIInterface model;
    /**
     * The Next listener reads this field at tap time, so a later state change alters what a tap
     * does without re-registering the listener.
     */
    private NavigationState currentNavigationState = NavigationState.StateNext;
    /**
     * A Next tap shows this in StateInfo; it is replaced on every updateNextButton, so passing
     * null or empty there makes such a tap hide the hint instead.
     */
    private String errorText;

    private final Button nextButton;
    private final TextView hintView;

    public SayUINavigationContainer(Context context, SayUIViewController viewController) {
        super(context);
        this.viewController = viewController;
        this.model = viewController.getModel();
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.say_ui_navigation_container, this);
        setBackgroundColor(model.getColorForIdentifier("C5"));

        hintView = findViewById(R.id.navigation_hint);
        hintView.setTextColor(model.getColorForIdentifier("C6"));
        viewController.setGradientColorsWithShadow(hintView, model.getColorForIdentifier("C8"), model.getColorForIdentifier("C8"));
        viewController.setCustomFontForView(context, hintView);

        Button backButton = findViewById(R.id.navigation_back_button);
        // A disabled Back is GONE, not just invisible, so it takes no room in the bar.
        backButton.setVisibility(model.isBackButtonDisabled() ? View.GONE : View.VISIBLE);
        backButton.setOnClickListener(v -> viewController.invokePreviousButton());

        Button menuButton = findViewById(R.id.navigation_menu_button);
        menuButton.setVisibility(model.isOptionButtonDisabled() ? View.GONE : View.VISIBLE);
        menuButton.setOnClickListener(v -> viewController.invokeMenuButton());

        Button actionButton = findViewById(R.id.navigation_action_button);
        // Without an action button from the model, this button keeps the layout's visibility and
        // gets no text or click listener.
        SayUIActionButton action = model.getActionButton();
        if (action != null) {
            actionButton.setText(action.getLabel());
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setOnClickListener(v -> viewController.invokeCustomButton());
        }
        // All three get colour C1 and the custom font, whether hidden or not.
        for (Button button : new Button[]{backButton, menuButton, actionButton}) {
            button.setTextColor(model.getColorForIdentifier("C1"));
            viewController.setCustomFontForView(context, button);
        }

        // Next's colours are not set here; setCurrentNavigationState sets its text, background and
        // text colour on every state change.
        nextButton = findViewById(R.id.navigation_next_button);
        viewController.setCustomFontForView(context, nextButton);
        nextButton.setOnClickListener(v -> {
            if (currentNavigationState == NavigationState.StateInfo) {
                showStaticExtendedFab(errorText);
            } else {
                viewController.invokeNextButton();
            }
        });
        // Gives Next its first label and colours and hides the hint; until this runs the button
        // has only the layout's defaults.
        updateNextButton(null, NavigationState.StateNext);
    }

    /**
     * Sets the state of Next and the error text a tap shows in StateInfo.
     */
    public void updateNextButton(String errorText, NavigationState state) {
        // Stored before the state so that a tap right after this call sees both.
        this.errorText = errorText;
        setCurrentNavigationState(state);
        // StateInfo and StateJumpInsideQuestion leave the hint untouched, so a message already
        // shown stays.
        if (state == NavigationState.StateNext || state == NavigationState.StateSkip) {
            hideStaticExtendedFab();
        }
    }

    /**
     * Makes a new background each call, starting from fill C1 and text C6. StateSkip turns this
     * into C1 text on a C5 fill; StateInfo keeps C6 text on C1 faded by adjustAlpha with 0.4;
     * StateNext and StateJumpInsideQuestion keep C6 on full C1.
     */
    public void setCurrentNavigationState(NavigationState state) {
        currentNavigationState = state;
        int fill = model.getColorForIdentifier("C1");
        int text = model.getColorForIdentifier("C6");
        if (state == NavigationState.StateSkip) {
            nextButton.setText(model.getToolbarText("SKIP"));
            // outlined: skipping answers nothing
            text = fill;
            fill = model.getColorForIdentifier("C5");
        } else {
            nextButton.setText(model.getToolbarText("NEXT"));
            if (state == NavigationState.StateInfo) {
                fill = viewController.adjustAlpha(fill, 0.4f);
            }
        }
        GradientDrawable background = new GradientDrawable();
        background.setColor(fill);
        // The 1 dp stroke is always C1, so in StateSkip the outline still shows against the C5
        // fill.
        background.setStroke(viewController.getDpInPx(getContext(), 1), model.getColorForIdentifier("C1"));
        background.setCornerRadius(viewController.getDpInPx(getContext(), 4));
        nextButton.setBackground(background);
        nextButton.setTextColor(text);
    }

    public NavigationState getCurrentNavigationState() {
        return currentNavigationState;
    }

    /**
     * Null or empty text hides the hint rather than showing an empty one.
     */
    public void showStaticExtendedFab(String text) {
        if (text == null || text.length() == 0) {
            hideStaticExtendedFab();
            return;
        }
        hintView.setText(text);
        hintView.setVisibility(View.VISIBLE);
    }

    public void hideStaticExtendedFab() {
        hintView.setVisibility(View.GONE);
    }
}
