package res;

import com.nortetra.dhammapada.R;

/**
 * Colour resources of the screensaver.
 */
public final class ColorIds {
    public static final int dreamTextColor = R.color.dream_text_color;
    public static final int dreamAccent = R.color.dream_accent;
}
