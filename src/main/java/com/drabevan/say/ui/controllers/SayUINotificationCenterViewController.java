/*
 * Builds a notification list screen with two tabs, unarchived and archived, switched by a pair of
 * image buttons in the top title bar. The model supplies the colors, the header text and the item
 * lists: getItemList(false) for unarchived and getItemList(true) for archived. The adapter
 * receives the unarchived list at construction and a new list on each tab switch. Whether the
 * archived header is attached to the list is the only record of which tab is shown, and the click
 * handlers and updateNotificationCenterList all read it through getHeaderViewsCount(). Going back
 * marks every notification read, and showing the screen asks for notification permission on
 * Android 13 and higher.
 */
package com.drabevan.say.ui.controllers;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.drabevan.lclib.LumiCompassLibNotificationList;
import com.drabevan.say.ui.R;
import com.drabevan.say.ui.adapters.SayUINotificationCenterAdapter;
import com.drabevan.say.ui.interfaces.SayUIInterface;
import com.drabevan.say.ui.interfaces.SayUINotificationCenterInterface;

public class SayUINotificationCenterViewController extends SayUIViewController {

    private SayUINotificationCenterInterface notificationCenterModel;

    private ImageButton archivedNotificationsButton;
    private ImageButton unarchivedNotificationsButton;

    ListView menuListView;
    /**
     * Attached to the list only while the archived tab is shown, so its presence doubles as the
     * tab state. It is inflated once and reused across tab switches.
     */
    View notificationCenterHeader;
    public SayUINotificationCenterAdapter menuAdapter;

    /**
     * Request code passed to requestPermissions; the activity receives the permission result
     * tagged with this value.
     */
    private static final int PERMISSION_POST_NOTIFICATIONS_REQUEST_CODE = 111;

    public SayUINotificationCenterViewController(Context context, SayUINotificationCenterInterface model){
        super(context);
        this.notificationCenterModel = model;


        initViews(context);
    }

    @Override
    public SayUIInterface getModel(){
        return this.notificationCenterModel;
    }

    /**
     * Starts on the unarchived tab. The adapter gets the unarchived list, and the archived button
     * is styled as unselected in the same way its click handler leaves it.
     */
    private void initViews(Context context){
        rootView = new RelativeLayout(context);
        RelativeLayout.LayoutParams rootViewParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        rootView.setLayoutParams(rootViewParams);
        rootView.setBackgroundColor(notificationCenterModel.getColorForIdentifier("C5"));

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.say_ui_notification_center, rootView);


        menuListView = rootView.findViewById(R.id.notification_center_list);

        // Inflated against the list so it gets list layout params, but not attached. addHeaderView
        // attaches it only when the archived tab is chosen.
        notificationCenterHeader = LayoutInflater.from(context).inflate(R.layout.say_ui_notifications_header,menuListView,false);
        notificationCenterHeader.setBackgroundColor(notificationCenterModel.getColorForIdentifier("C8"));
        TextView archivedNotifcationsHeader = notificationCenterHeader.findViewById(R.id.notification_center_header_txt);
        archivedNotifcationsHeader.setText(notificationCenterModel.getStyleString("sayui-archived-txt","Archived"));
        archivedNotifcationsHeader.setTextColor(notificationCenterModel.getColorForIdentifier("C5"));

        menuListView.setDivider(new ColorDrawable(notificationCenterModel.getColorForIdentifier("C6")));
        // setDividerHeight takes pixels, so the one-unit height is converted first.
        int dividerHeightPx = getDpInPx(context, 1);
        menuListView.setDividerHeight(dividerHeightPx);
        menuAdapter = new SayUINotificationCenterAdapter(context,
                notificationCenterModel.getItemList(false),
                notificationCenterModel,
                this);

        menuListView.setAdapter(menuAdapter);

        View titleBar = getTopTitleBar(context, null, null);
        LinearLayout topToolBar = (LinearLayout) rootView.findViewById(R.id.top_toolbar_container);
        // The title bar is attached before the top_title_bar lookups below, which search rootView
        // and so can only reach views already added to it.
        topToolBar.addView(titleBar);
        View title = rootView.findViewById(R.id.top_title_bar_title);
        title.setVisibility(View.GONE);

        View archiveButtons = rootView.findViewById(R.id.top_title_bar_archive_buttons_container);
        archiveButtons.setVisibility(View.VISIBLE);
        unarchivedNotificationsButton = rootView.findViewById(R.id.top_title_bar_unarchived);
        archivedNotificationsButton =  rootView.findViewById(R.id.top_title_bar_archived);

        unarchivedNotificationsButton.setColorFilter(notificationCenterModel.getColorForIdentifier("C8"));
        archivedNotificationsButton.setColorFilter(notificationCenterModel.getColorForIdentifier("C6"));
        // setBackgroundResource swaps the button's drawable, so the fill color is applied
        // afterwards to the drawable now in place.
        archivedNotificationsButton.setBackgroundResource(R.drawable.archive_button_solid);
        setSolidButtonBackgroundColor(archivedNotificationsButton, notificationCenterModel.getColorForIdentifier("C8"));

        setButtonStrokeColor(unarchivedNotificationsButton, notificationCenterModel.getColorForIdentifier("C8"));
        setButtonStrokeColor(archivedNotificationsButton, notificationCenterModel.getColorForIdentifier("C8"));

        // A selected button gets the border drawable and a C8 icon. An unselected one gets the
        // solid drawable filled with C8 and a C6 icon.
        unarchivedNotificationsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //Mess around with buttons so that unarchived is selected
                archivedNotificationsButton.setColorFilter(notificationCenterModel.getColorForIdentifier("C6"));
                archivedNotificationsButton.setBackgroundResource(R.drawable.archive_button_solid);
                setSolidButtonBackgroundColor(archivedNotificationsButton, notificationCenterModel.getColorForIdentifier("C8"));

                unarchivedNotificationsButton.setColorFilter(notificationCenterModel.getColorForIdentifier("C8"));
                unarchivedNotificationsButton.setBackgroundResource(R.drawable.archive_button_border);

                // Removing only when a header exists keeps repeated taps on this tab harmless.
                if (menuListView.getHeaderViewsCount() == 1) {
                    menuListView.removeHeaderView(notificationCenterHeader);
                }


                // The list changes only after the header state is settled, so
                // updateNotificationCenterList reads the same tab as the one loaded here.
                menuAdapter.updateItemList(notificationCenterModel.getItemList(false));
            }
        });
        archivedNotificationsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                //Mess around with buttons so that archived is selected
                archivedNotificationsButton.setColorFilter(notificationCenterModel.getColorForIdentifier("C8"));
                archivedNotificationsButton.setBackgroundResource(R.drawable.archive_button_border);

                unarchivedNotificationsButton.setColorFilter(notificationCenterModel.getColorForIdentifier("C6"));
                unarchivedNotificationsButton.setBackgroundResource(R.drawable.archive_button_solid);
                setSolidButtonBackgroundColor(unarchivedNotificationsButton, notificationCenterModel.getColorForIdentifier("C8"));

                // Adding only when none exists keeps the header count at most one, which the == 1
                // checks rely on.
                if (menuListView.getHeaderViewsCount() == 0) {
                    menuListView.addHeaderView(notificationCenterHeader);
                }

                menuAdapter.updateItemList(notificationCenterModel.getItemList(true));
            }
        });
    }

    /**
     * Does nothing unless the background is a GradientDrawable, as a shape drawable is; any other
     * background keeps its own color.
     */
    private void setSolidButtonBackgroundColor(ImageButton button, int color) {
        Drawable background = button.getBackground();
        if (background instanceof GradientDrawable) {
            ((GradientDrawable) background).setColor(color);
        }
    }
    private void setButtonStrokeColor(ImageButton button, int strokeColor) {
        Drawable background = button.getBackground();
        if (background instanceof GradientDrawable) {
            // Width is in pixels, not dp, so the border's visible thickness varies with screen
            // density.
            int strokeWidth = 4;
            ((GradientDrawable) background).setStroke(strokeWidth, strokeColor);
        }
    }

    @Override
    public boolean backSelected(){
        // Every notification is marked read before the base back handling runs, whatever that
        // handling then returns.
        LumiCompassLibNotificationList.getInstance().setAllNotificationsRead();
        return super.backSelected();
    }

    @Override
    public void viewDidAppear(){
        // Ask for notification permission on Android 13 and higher
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) { // 13
            // The check uses the application context, but the request needs the activity. Nothing
            // is asked once the permission is granted, and the request repeats on each appearance
            // while it is missing.
            Activity activity = notificationCenterModel.getRootActivity();
            if (ContextCompat.checkSelfPermission(activity.getApplicationContext(),
                    Manifest.permission.POST_NOTIFICATIONS) !=
                    PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.POST_NOTIFICATIONS},
                        PERMISSION_POST_NOTIFICATIONS_REQUEST_CODE);
            }
        }
    }

    /**
     * Reloads the items of the tab shown: the archived ones while the archived header is attached.
     * The header and button state are left as they are.
     */
    public void updateNotificationCenterList() {
        menuAdapter.updateItemList(notificationCenterModel.getItemList(menuListView.getHeaderViewsCount() == 1));
    }

}
