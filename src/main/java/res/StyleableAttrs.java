package res;

import com.nortetra.dhammapada.R;

/**
 * The attributes of ImageListPreference and their indexes.
 */
public final class StyleableAttrs {
    public static final int[] ATTRS = R.styleable.ImageListPreference;
    public static final int ITEMS = R.styleable.ImageListPreference_items;
    public static final int ICON_TINT = R.styleable.ImageListPreference_iconTint;
    public static final int BACKGROUND_COLOR = R.styleable.ImageListPreference_backgroundColor;
    public static final int DEFAULT_ICON = R.styleable.ImageListPreference_defaultIcon;
    public static final int ITEM_LAYOUT = R.styleable.ImageListPreference_itemLayout;
}
