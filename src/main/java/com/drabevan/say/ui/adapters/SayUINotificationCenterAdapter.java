package com.drabevan.say.ui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drabevan.lclib.LumiCompassLibNotificationList;
import com.drabevan.say.ui.R;
import com.drabevan.say.ui.controllers.SayUINotificationCenterViewController;
import com.drabevan.say.ui.interfaces.SayUINotificationCenterInterface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * A View Adapter used for populating and rendering SayUI Notification Center Menu/Inbox Items.
 */
public class SayUINotificationCenterAdapter extends BaseAdapter {

    /**
     * The list of JSONObjects backing this Notification Center.
     */
    private List<JSONObject> itemList = Collections.emptyList();

    /**
     * The application context used by this View Adapter.
     */
    private final Context context;

    /**
     * A reference to the Notification Center model for this adapter.
     */
    private final SayUINotificationCenterInterface notificationCenterModel;

    /**
     * A reference to the SayUI Notification Center View Controller. This is used for obtaining proper font references.
     */
    private final SayUINotificationCenterViewController viewController;

    /**
     * Constructs a new SayUI Notification Center Adapter with the given item list.
     *
     * @param itemList the JSON source for the menu item
     */
    public SayUINotificationCenterAdapter(Context applicationContext, List<JSONObject> itemList, SayUINotificationCenterInterface notificationCenterModel, SayUINotificationCenterViewController viewController) {
        this.context = applicationContext;
        this.notificationCenterModel = notificationCenterModel;
        this.viewController = viewController;

        updateItemList(itemList);

        // Runs after the item list has been stored and the refresh requested.
        LumiCompassLibNotificationList.getInstance().validateCurrentNotifications();
    }

    /**
     * Helper to update the dataset for this adapter.
     *
     * @param itemList the list of items to set for this adapter
     */
    public void updateItemList(final List<JSONObject> itemList) {
        final List<JSONObject> internalList = new ArrayList<JSONObject>(itemList);
        // A copy of the list is swapped in on the root activity's UI thread together with the
        // refresh, so later changes to the caller's list do not reach the ListView. If the caller
        // is already on that thread, both run immediately.

        // Always invoke from the UI thread
        notificationCenterModel.getRootActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SayUINotificationCenterAdapter.this.itemList = internalList;
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getCount() {
        return itemList.size();
    }

    @Override
    public JSONObject getItem(int i) {
        // Unlike the choice adapter, positions are not clamped.
        return itemList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        JSONObject item = getItem(position);
        TextView titleText, descriptionText;

        // Colors and fonts are applied at inflate time. Text and read-state colors are set again
        // below on every bind, for fresh and reused rows alike.
        if (convertView == null) {
            // View not recycled
            convertView = LayoutInflater.from(context).inflate(R.layout.say_ui_notification_center_menu_item, parent, false);

            // Recycle/update the internal references to child views
            titleText = (TextView) convertView.findViewById(R.id.notification_center_menuitem_title);
            titleText.setTextColor(notificationCenterModel.getColorForIdentifier("C3"));
            viewController.setCustomFontForView(context, titleText);

            descriptionText = (TextView) convertView.findViewById(R.id.notification_center_menuitem_description);
            descriptionText.setTextColor(notificationCenterModel.getColorForIdentifier("C4"));
            viewController.setCustomFontForView(context, descriptionText);

            // The holder keeps the two TextViews, so a reused row skips findViewById and the
            // inflate-time setup.
            convertView.setTag(new ViewHolder(titleText, descriptionText));
        } else {
            ViewHolder holder = (ViewHolder) convertView.getTag();

            // Preserve the children from the current ViewHolder
            titleText = holder.menuItemTitle;
            viewController.setCustomFontForView(context, titleText);

            descriptionText = holder.menuItemDescription;
            viewController.setCustomFontForView(context, descriptionText);
        }

        titleText.setText(item.optString("itemTitle"));
        descriptionText.setText(item.optString("itemDescription"));

        // Read items fade both texts to half alpha. For example, an opaque alpha of 255 becomes
        // round(127.5) = 128.
        if (item.optBoolean("is_read")) {
            titleText.setTextColor(this.adjustAlpha(notificationCenterModel.getColorForIdentifier("C3"), 0.5f));
            descriptionText.setTextColor(this.adjustAlpha(notificationCenterModel.getColorForIdentifier("C4"), 0.5f));
        } else {
            // Reset colors that a recycled read item may have faded
            titleText.setTextColor(notificationCenterModel.getColorForIdentifier("C3"));
            descriptionText.setTextColor(notificationCenterModel.getColorForIdentifier("C4"));
        }

        convertView.setBackgroundColor(notificationCenterModel.getColorForIdentifier("C5"));

        return convertView;
    }

    /**
     * Helper Method to change the opacity of a color value.
     * @param color the ARGB color value
     * @param factor the factor applied to the color's alpha
     * @return the color with the adjusted alpha
     */
    private int adjustAlpha(int color, float factor) {
        // Only the alpha channel is scaled; red, green and blue are copied unchanged. For example,
        // a factor of 0.5 on alpha 200 gives 100.
        int alpha = Math.round(Color.alpha(color) * factor);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);

        return Color.argb(alpha, red, green, blue);
    }

    /**
     * Internal holder used for holding onto View references.
     */
    private static class ViewHolder {
        /**
         * A reference to the menu item title view (R.id.notification_center_menuitem_title).
         */
        public final TextView menuItemTitle;

        /**
         * A reference to the menu item description View (R.id.notification_center_menuitem_description).
         */
        private final TextView menuItemDescription;

        /**
         * Constructs a new View Holder for the corresponding notification center menu item view.
         *
         * @param title a reference to the notification item title View
         * @param description a reference to the notification item description View
         */
        private ViewHolder(TextView title, TextView description) {
            this.menuItemTitle = title;
            this.menuItemDescription = description;
        }
    }
}
