/*
 * Turns the paint into an outline pen for the span's characters.
 */
package style;

import android.graphics.Paint;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;

/**
 * Outline of the text: a stroke in the given colour whose width grows with scale. JustifyTextView
 * draws it first and then fills the text over it in the text's own colour.
 */
public class CustomCharacterStyle extends CharacterStyle implements UpdateAppearance {
    private final int color;
    private final float scale;

    public CustomCharacterStyle(int color, float scale) {
        this.color = color;
        this.scale = scale;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        paint.setStyle(Paint.Style.STROKE);
        // The stroke is twice the scale, so scale 1.5 gives a 3-pixel stroke. UpdateAppearance
        // marks the span as changing only how text is drawn, not its layout.
        paint.setStrokeWidth(2 * scale);
        paint.setColor(color);
    }
}
