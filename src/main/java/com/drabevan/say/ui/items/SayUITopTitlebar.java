package com.drabevan.say.ui.items;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabevan.say.ui.R;
import com.drabevan.say.ui.controllers.SayUIViewController;
import com.drabevan.say.ui.interfaces.SayUIInterface;
import com.dorvovik.ReactorController;

/**
 * The title bar of a settings screen: Back, the title, the archive toggle (hidden unless a screen
 * shows it) and a custom button (OK, hidden until setCustomButtonVisibility(true)). The custom
 * button calls the listener given, else the model's topTitleButtonClicked.
 */
public class SayUITopTitlebar extends LinearLayout {

    private final Button customButton;

    public SayUITopTitlebar(Context context, SayUIViewController viewController, String title, View.OnClickListener customButtonListener) {
        super(context);
        final SayUIInterface model = viewController.getModel();
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.say_ui_top_title_bar, this);
        setBackgroundColor(model.getColorForIdentifier("C1"));

        TextView titleView = findViewById(R.id.top_title_bar_title);
        titleView.setText(title != null ? title : "");
        titleView.setTextColor(model.getColorForIdentifier("C6"));
        viewController.setCustomFontForView(context, titleView);

        Button backButton = findViewById(R.id.top_title_bar_back);
        backButton.setTextColor(model.getColorForIdentifier("C6"));
        viewController.setCustomFontForView(context, backButton);
        // the same as the device's Back key
        backButton.setOnClickListener(v -> ReactorController.reactorController.uiController.getCurrentViewController().backSelected());

        customButton = findViewById(R.id.top_title_bar_custom_button);
        customButton.setText(model.getStyleString("cmd-ok-txt", "OK"));
        customButton.setTextColor(model.getColorForIdentifier("C6"));
        viewController.setCustomFontForView(context, customButton);
        if (customButtonListener != null) {
            customButton.setOnClickListener(customButtonListener);
        } else {
            customButton.setOnClickListener(v -> model.topTitleButtonClicked());
        }
    }

    public void setCustomButtonVisibility(boolean visible) {
        customButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
