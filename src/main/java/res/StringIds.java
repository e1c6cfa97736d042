package res;

import com.nortetra.dhammapada.R;

/**
 * String resources, named as the app's code uses them.
 */
public final class StringIds {
    public static final int verseLabel = R.string.verse_label;
    public static final int configureTitle = R.string.configure_title;
    public static final int verseFormat = R.string.verse_format;
    public static final int notificationTitle = R.string.notification_title;
    public static final int notificationText = R.string.notification_text;
    public static final int speak = R.string.speak;
    public static final int stop = R.string.stop;
}
