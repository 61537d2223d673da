/*
 * Opens screens of the app's sections, either by invoking a target or by starting a survey, then
 * clicks their buttons and links and checks which object is shown and what the server receives.
 * launch() starts the server and the app and waits until the controller has a section; tests that
 * need the main section call app.login() themselves. shownId reads the object id behind the
 * current view controller, and shown asserts that id before returning the screen. received waits
 * for a packet with a given id and returns it.
 */
package com.drabevan.say.ui;

import static com.dorvovik.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.drabevan.lclib.LumiCompassLibPlugin;
import com.drabevan.say.ui.contentmodels.SayUIMenuReactorModel;
import com.drabevan.say.ui.controllers.SayUIViewController;
import com.dorvovik.ReactorController;
import com.dorvovik.ReactorSection;
import com.dorvovik.TestApp;
import com.dorvovik.content.Menu;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The text, web, form, message, slider, feedback, forgot-password and menu screens, opened from
 * the sections of the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class SayUITextAndMenuScreensTest {

    @Rule
    public TestApp app = new TestApp();

    ReactorController controller;

    @Before
    public void launch() throws Exception {
        app.startServer();
        app.launch(null);
        controller = app.controller;
        // Waits for a section because tests invoke their targets on the controller's current
        // section.
        waitFor(() -> controller.hasSection());
    }

    String shownId() {
        return controller.uiController.getCurrentViewController().getObject().objectId;
    }

    SayUIViewController shown(String objectId) {
        // Fails as soon as a different object is on screen, so each step of a flow is checked
        // before its views are used.
        assertEquals(objectId, shownId());
        return app.screen();
    }

    /** The first view of the class under root whose text (if it has one) contains text. */
    static <T extends View> T find(View root, Class<T> viewClass, String text) {
        // Matches by containment, so a label inside a longer text counts, such as a profile row
        // that holds a field name and its value on two lines.
        return TestApp.find(root, viewClass, view -> text == null || ((TextView) view).getText().toString().contains(text));
    }

    static void next(View screen) {
        // When the answer fails its check, the same object stays shown, which the slider and
        // feedback steps rely on.
        screen.findViewById(R.id.navigation_next_button).performClick();
    }

    JSONObject received(String id) throws Exception {
        // Waits until any received packet has the id, then returns the first such packet, so an
        // earlier packet with the same id would be the one returned.
        waitFor(() -> app.server.getReceivedPackets().stream().anyMatch(p -> id.equals(p.optString("id"))));
        return app.server.getReceivedPackets().stream().filter(p -> id.equals(p.optString("id"))).findFirst().get();
    }

    @Test
    public void forgotPasswordSendsUserIdAndReturnsToLogin() throws Exception {
        controller.getCurrentSection().invokeTarget("forgot_password");
        SayUIViewController screen = shown("forgot_password");
        assertNotNull(find(screen, TextView.class, "link to set a new password"));
        // The sent value loses the spaces around it and its capitals, as the check on answers
        // shows.
        find(screen, EditText.class, null).setText(" Anna@Example.com ");
        find(screen, TextView.class, "Send").performClick();
        JSONArray answers = received("forgot_password").getJSONArray("answers");
        assertEquals("forgot_password.userid", answers.getJSONObject(0).getString("id"));
        assertEquals("anna@example.com", answers.getJSONObject(0).getString("value"));
        // After the send, the app returns to the login object.
        waitFor(() -> "login".equals(shownId()));
    }

    @Test
    public void textBoxShowsItsTextAndItsCommandLeads() throws Exception {
        controller.getCurrentSection().invokeTarget("no_connection");
        SayUIViewController screen = shown("no_connection");
        assertNotNull(find(screen, TextView.class, "The server cannot be reached"));
        // The text box's Ok command leads to login.
        find(screen, TextView.class, "Ok").performClick();
        waitFor(() -> "login".equals(shownId()));
    }

    @Test
    public void privacyFormOpensItsLinkAndAnswersWithTheCommand() throws Exception {
        // login() returns the main section, where the privacy form is.
        app.login().invokeTarget("privacy");
        SayUIViewController screen = shown("privacy");
        TextView text = find(screen, TextView.class, "Read the privacy policy");
        Spanned spanned = (Spanned) text.getText();
        // The link in the text is a ClickableSpan; calling its onClick directly opens the privacy
        // address in a new activity.
        spanned.getSpans(0, spanned.length(), ClickableSpan.class)[0].onClick(text);
        Intent opened = shadowOf(controller.rootActivity).getNextStartedActivity();
        assertEquals("https://example.com/privacy", opened.getDataString());

        find(screen, TextView.class, "Decline").performClick();
        // Decline sends decline_cmd as the privacy answer, and then the survey list is shown.
        assertEquals("decline_cmd", received("privacy").getString("value"));
        waitFor(() -> "survey_list".equals(shownId()));
    }

    @Test
    public void rewardsPageShowsTheRespondentsRewardsUrl() throws Exception {
        ReactorSection main = app.login();
        // the side menu sets the rewards page's address from the respondent's rewards_url
        new SayUIMenuReactorModel(main, (Menu) main.getObject("app_menu")).getMenuItemList();
        main.invokeTarget("rewards");
        WebView web = find(shown("rewards"), WebView.class, null);
        // The loaded address carries the respondent's panelist id as a query parameter.
        assertEquals("https://example.com/rewards?panelist=P-2001", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void settingsLeadToTheProfileWithTheRespondentsFields() throws Exception {
        app.login().invokeTarget("settings_menu");
        find(shown("settings_menu"), TextView.class, "My profile").performClick();
        SayUIViewController profile = shown("profile");
        assertNotNull(find(profile, TextView.class, "User name\nAnna"));
        assertNotNull(find(profile, TextView.class, "E-mail\nanna@example.com"));
        find(profile, TextView.class, "About the app").performClick();
        waitFor(() -> "about".equals(shownId()));
    }

    @Test
    public void tourSurveyAnswersMessagesSliderFeedbackAndMenu() throws Exception {
        ReactorSection main = app.login();
        ((LumiCompassLibPlugin) controller.getRegisteredPlugin(LumiCompassLibPlugin.class)).getSurveyHandler().startSurvey("tour", main);
        SayUIViewController screen = shown("tour.info");
        assertNotNull(find(screen, TextView.class, "Welcome to the screen tour."));
        next(screen);

        screen = shown("tour.details");
        assertNotNull(find(screen, TextView.class, "How it works"));
        assertNotNull(find(screen, ImageView.class, null).getDrawable());
        next(screen);

        screen = shown("tour.slider");
        next(screen);
        // With the slider untouched, next keeps it on screen.
        assertEquals("tour.slider", shownId());
        // A progress of 4 is sent as the number 5, the first answer below.
        find(screen, SeekBar.class, null).setProgress(4);
        next(screen);

        screen = shown("tour.feedback");
        find(screen, EditText.class, null).setText("Nice");
        next(screen);
        // Text alone is not enough; the rating is also needed before next moves on.
        assertEquals("tour.feedback", shownId());
        find(screen, RatingBar.class, null).setRating(4);
        next(screen);

        // The menu choice opens the web object and becomes the third answer, tour.menu_web.
        find(shown("tour.menu"), TextView.class, "Visit our website").performClick();
        screen = shown("tour.web");
        assertEquals("https://example.com/", shadowOf(find(screen, WebView.class, null)).getLastLoadedUrl());
        next(screen);

        JSONArray answers = received("tour").getJSONArray("answers");
        // Only the slider, the feedback (a nested rating and text) and the menu choice add
        // answers; the info, details and web screens add none.
        assertEquals(3, answers.length());
        assertEquals(5, answers.getJSONObject(0).getInt("number"));
        JSONArray feedback = answers.getJSONObject(1).getJSONArray("answers");
        assertEquals(4, feedback.getJSONObject(0).getInt("number"));
        assertEquals("Nice", feedback.getJSONObject(1).getString("value"));
        assertEquals("tour.menu_web", answers.getJSONObject(2).getString("value"));
    }
}
