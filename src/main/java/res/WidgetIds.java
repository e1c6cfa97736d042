package res;

import com.nortetra.dhammapada.R;

/**
 * View ids of the app's layouts.
 */
public final class WidgetIds {
    public static final int widgetBackground = R.id.widget_background;
    public static final int widgetColor = R.id.widget_color;
    public static final int widgetText = R.id.widget_text;
    public static final int widgetNext = R.id.widget_next;
    public static final int widgetPrevious = R.id.widget_previous;
    public static final int widgetTitle = R.id.widget_title;
    public static final int widgetVerseArea = R.id.widget_verse_area;
    public static final int widgetHeaderArea = R.id.widget_header_area;
    public static final int configureTitle = R.id.configure_title;
    public static final int verseSelector = R.id.verse_selector;
    public static final int pickVerseButton = R.id.pick_verse_button;
    public static final int cancelButton = R.id.cancel_button;
    public static final int confirmButton = R.id.confirm_button;
    public static final int notificationText = R.id.notification_text;
    public static final int speakButton = R.id.speak_button;
    public static final int dreamImages = R.id.dream_images;
    public static final int dreamContainer = R.id.dream_container;
    public static final int dreamText = R.id.dream_text;
    public static final int verseTitle = R.id.verse_title;
    public static final int verseText = R.id.verse_text;
    public static final int speakVerseButton = R.id.speak_verse_button;
    public static final int settingsButton = R.id.settings_button;
    public static final int WIDGET_ICON = R.id.image_list_widget_icon;
    public static final int TITLE = R.id.image_list_title;
    public static final int ICON = R.id.image_list_icon;
    public static final int RADIO = R.id.image_list_radio;
}
