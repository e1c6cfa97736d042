package res;

import com.nortetra.dhammapada.R;

/**
 * Layouts and preference screens of the app.
 */
public final class WidgetLayouts {
    public static final int appWidget = R.layout.app_widget;
    public static final int appWidgetConfigure = R.layout.app_widget_configure;
    public static final int verseItem = R.layout.verse_item;
    public static final int notification = R.layout.notification;
    public static final int notificationV24 = R.layout.notification_v24;
    public static final int dayDream = R.layout.day_dream;
    public static final int main = R.layout.activity_main;
    public static final int settings = R.xml.preferences;
    public static final int dreamSettings = R.xml.dream_preferences;
    public static final int WIDGET_LAYOUT = R.layout.image_list_widget;
    public static final int DEFAULT_ITEM_LAYOUT = R.layout.image_list_item;
}
