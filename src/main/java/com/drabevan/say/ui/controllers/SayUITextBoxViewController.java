package com.drabevan.say.ui.controllers;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.drabevan.say.ui.R;
import com.drabevan.say.ui.contentmodels.SayUITextBoxReactorModel;
import com.drabevan.say.ui.interfaces.SayUIInterface;

/**
 * Screen of a text: title, image, the HTML body (its links open outside the app) or a web page,
 * and a button per command. As a survey question it sits in the navigation container (title as
 * the question, Next below); otherwise under a title bar. The form, web, info message, slider and
 * feedback screens are this one; the last two add their input in addQuestionViews.
 */
public class SayUITextBoxViewController extends SayUIViewController {

    protected SayUITextBoxReactorModel textModel;

    public SayUITextBoxViewController(Context context, SayUITextBoxReactorModel model) {
        super(context);
        this.textModel = model;
        initViews(context);
    }

    @Override
    public SayUIInterface getModel() {
        return textModel;
    }

    private void initViews(Context context) {
        String title = textModel.getTitleText();
        ViewGroup container;
        LinearLayout contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        if (textModel.isQuestion()) {
            rootView = getNavigationContainer(context);
            container = rootView.findViewById(R.id.navigation_container_view);
            if (title.length() > 0) {
                contentLayout.addView(getQuestionTextView(context, title, textModel.getColorForIdentifier("C2")));
            }
        } else {
            LinearLayout screen = new LinearLayout(context);
            screen.setOrientation(LinearLayout.VERTICAL);
            screen.setBackgroundColor(textModel.getColorForIdentifier("C5"));
            screen.addView(getTopTitleBar(context, title, null));
            rootView = container = screen;
        }
        contentLayout.addView(getImageView(context));

        LinearLayout.LayoutParams fill = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1);
        String url = textModel.getWebUrl();
        if (url != null) {
            WebView webView = new WebView(context);
            // pages and their links stay in this view
            webView.setWebViewClient(new WebViewClient());
            webView.getSettings().setJavaScriptEnabled(true);
            webView.loadUrl(url);
            contentLayout.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
            container.addView(contentLayout, fill);
        } else {
            TextView body = getSubtitleTextView(context, "", textModel.getColorForIdentifier("C9"));
            setTextWithLinks(body, textModel.getHtmlQuestionText());
            contentLayout.addView(body);
            addQuestionViews(context, contentLayout);
            ScrollView scrollView = new ScrollView(context);
            scrollView.addView(contentLayout);
            container.addView(scrollView, fill);
        }

        String[] commandIds = textModel.getCommandIds();
        for (int i = 0; i < commandIds.length; i++) {
            final int index = i;
            Button button = new Button(context);
            button.setText(textModel.getCommandLabel(commandIds[i]));
            button.setTextColor(textModel.getColorForIdentifier("C6"));
            setGradientColorsWithShadow(button, textModel.getColorForIdentifier("C1"), textModel.getColorForIdentifier("C1"));
            setCustomFontForView(context, button);
            button.setOnClickListener(v -> textModel.invokeCommand(index));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            int margin = getDpInPx(context, 8);
            params.setMargins(margin * 2, margin, margin * 2, margin);
            container.addView(button, params);
        }
        if (textModel.isQuestion()) {
            validateAnswer();
        }
    }

    /**
     * Adds the screen's input below the body. Runs inside the constructor of this class, so a
     * subclass's fields set here must not have initializers.
     */
    protected void addQuestionViews(Context context, LinearLayout layout) {
    }

    /**
     * Sets Next for the answer given so far; a text is always done.
     */
    protected void validateAnswer() {
    }

    /**
     * The links of the text call the model's openURL.
     */
    private void setTextWithLinks(TextView textView, CharSequence text) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        for (final URLSpan span : builder.getSpans(0, builder.length(), URLSpan.class)) {
            builder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    textModel.openURL(span.getURL());
                }
            }, builder.getSpanStart(span), builder.getSpanEnd(span), builder.getSpanFlags(span));
            builder.removeSpan(span);
        }
        textView.setText(builder);
        textView.setLinkTextColor(textModel.getColorForIdentifier("C3"));
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
