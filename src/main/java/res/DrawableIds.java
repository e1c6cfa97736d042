package res;

import com.nortetra.dhammapada.R;

/**
 * Drawables of the app, and the array of widget backgrounds.
 */
public final class DrawableIds {
    public static final int notificationIcon = R.drawable.notification_icon;
    public static final int appIcon = R.drawable.app_icon;
    public static final int stopIcon = R.drawable.stop_icon;
    public static final int speakIcon = R.drawable.speak_icon;
    public static final int dreamImageOne = R.drawable.dream_image_one;
    public static final int dreamImageTwo = R.drawable.dream_image_two;
    public static final int dreamImageThree = R.drawable.dream_image_three;
    public static final int widgetBackgrounds = R.array.widget_backgrounds;
}
