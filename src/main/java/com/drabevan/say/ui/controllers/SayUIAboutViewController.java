/*
 * Builds the whole About view once in the constructor and reads every colour and text from the
 * model. A vertical layout receives the title bar first, then the inflated About layout, whose
 * views are then filled in. The logo falls back to the drawable passed in, and the version comes
 * from the package manager. Tapping the privacy link hands off to the model's openTermsAndPrivacy.
 */
package com.drabevan.say.ui.controllers;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabevan.say.ui.R;
import com.drabevan.say.ui.contentmodels.SayUIAboutReactorModel;
import com.drabevan.say.ui.interfaces.SayUIAboutInterface;
import com.drabevan.say.ui.interfaces.SayUIInterface;

/**
 * About screen: a title bar with Back, the company logo (else the app's), the title, the app
 * version and the privacy-policy link.
 */
public class SayUIAboutViewController extends SayUIViewController {

    private final SayUIAboutInterface aboutModel;

    /**
     * logoImage is used only when the model has no company logo.
     */
    public SayUIAboutViewController(Context context, SayUIAboutReactorModel model, Drawable logoImage) {
        super(context);
        this.aboutModel = model;
        // Must run after aboutModel is assigned, because initViews reads colours and texts from
        // it.
        initViews(context, logoImage);
    }

    private void initViews(Context context, Drawable logoImage) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(aboutModel.getColorForIdentifier("C5"));
        rootView = layout;
        String title = aboutModel.getTitleText(context);
        // The bar is added before inflating, so it stays above the layout; inflating with a parent
        // attaches the layout's views to that parent after the bar.
        layout.addView(getTopTitleBar(context, title, null));
        LayoutInflater.from(context).inflate(R.layout.say_ui_about_layout, layout);

        ImageView logoView = (ImageView) layout.findViewById(R.id.about_logo_image);
        // The company logo is preferred; if it is null, the drawable passed to the constructor is
        // shown, even if that drawable is null too.
        Bitmap companyLogo = aboutModel.getLogo(context);
        if (companyLogo != null) {
            logoView.setImageBitmap(companyLogo);
        } else {
            logoView.setImageDrawable(logoImage);
        }

        TextView titleView = (TextView) layout.findViewById(R.id.about_title);
        titleView.setText(title);
        titleView.setTextColor(aboutModel.getColorForIdentifier("C2"));
        setCustomFontForView(context, titleView);

        TextView versionView = (TextView) layout.findViewById(R.id.about_version);
        try {
            // The version comes from this app's own package info; versionName is read with flags
            // 0.
            String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // The version is formatted into the say_ui_version string resource.
            versionView.setText(context.getString(R.string.say_ui_version, version));
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the version view is hidden rather than left blank.
            versionView.setVisibility(View.GONE);
        }
        versionView.setTextColor(aboutModel.getColorForIdentifier("C9"));
        setCustomFontForView(context, versionView);

        TextView privacyView = (TextView) layout.findViewById(R.id.about_privacy_link);
        String privacyText = aboutModel.getTextForIdentifier("about.link_privacy_policy");
        // An empty text hides the link, but the span, colour and click listener below are still
        // applied to the hidden view.
        if (privacyText.length() == 0) {
            privacyView.setVisibility(View.GONE);
        }
        SpannableString privacySpan = new SpannableString(privacyText);
        // The underline covers the whole text; for an empty text the span runs from 0 to 0.
        privacySpan.setSpan(new UnderlineSpan(), 0, privacyText.length(), 0);
        privacyView.setText(privacySpan);
        privacyView.setTextColor(aboutModel.getColorForIdentifier("C3"));
        setCustomFontForView(context, privacyView);
        privacyView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opening the page is left to the model.
                aboutModel.openTermsAndPrivacy();
            }
        });
    }

    @Override
    public SayUIInterface getModel() {
        return aboutModel;
    }
}
