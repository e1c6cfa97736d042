/*
 * Adds a blurred drop shadow to the span's paint.
 */
package style;

import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;

/**
 * Draws its text with a shadow of the given colour and blur radius.
 */
public class ShadowStyle extends CharacterStyle implements UpdateAppearance {
    private final int color;
    private final float radius;

    public ShadowStyle(int color, float radius) {
        this.color = color;
        this.radius = radius;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        // The shadow is moved down and right by half the radius, so radius 4 blurs by 4 and shifts
        // by 2 on each axis.
        paint.setShadowLayer(radius, radius / 2, radius / 2, color);
    }
}
