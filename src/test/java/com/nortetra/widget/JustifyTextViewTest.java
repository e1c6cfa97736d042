/*
 * Tests JustifyTextView by drawing onto a Canvas that records each drawText string with its x, and
 * each drawLine as its x range. draw() lays the view out 62 wide and returns the justified gap
 * after the first word. The tests check equal gaps and a right edge at 62, left-aligned lines that
 * end a paragraph, underlines, outline-then-fill styling, fitTextSize, and how a touch on
 * justified text finds its ClickableSpan.
 */
package com.nortetra.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.View.MeasureSpec;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import style.CustomCharacterStyle;

import static org.junit.Assert.assertEquals;

// legacy graphics never wraps a line
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class JustifyTextViewTest {
    private final List<String> drawn = new ArrayList<>();
    private final List<Float> xs = new ArrayList<>();
    private final List<String> lines = new ArrayList<>();
    private final Canvas canvas = new Canvas() {
        @Override
        public void drawText(String t, float x, float y, Paint p) {
            // Adds " stroke" for an outline paint and " _" for underlined text, so one string
            // shows how each piece was painted.
            drawn.add(t + (p.getStyle() == Paint.Style.STROKE ? " stroke" : "") + (p.isUnderlineText() ? " _" : ""));
            xs.add(x);
        }

        @Override
        public void drawLine(float x0, float y0, float x1, float y1, Paint p) {
            lines.add(x0 + "-" + x1);
        }
    };
    private final JustifyTextView view = new JustifyTextView(RuntimeEnvironment.getApplication());

    private float draw(CharSequence text) {
        // Clickable so that onTouchEvent handles the touch tests. Spanned text is set as SPANNABLE
        // so its spans stay active.
        view.setClickable(true);
        view.setLayoutParams(new ViewGroup.LayoutParams(62, -2));
        view.setText(text, text instanceof String ? TextView.BufferType.NORMAL : TextView.BufferType.SPANNABLE);
        view.setJustified(true);
        view.measure(MeasureSpec.makeMeasureSpec(62, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, 62, view.getMeasuredHeight());
        view.draw(canvas);
        // This assumes the text starts with "ab" drawn at x 0, so the second word's x minus the
        // width of "ab" is the widened gap.
        return xs.get(1) - view.getPaint().measureText("ab");
    }

    @Test
    public void wrappedLinesFillTheWidthWithEqualGaps() {
        float gap = draw("ab cd ef gh ij\nkl mn op qr");
        // "gh ij" ends its paragraph and is drawn whole, unjustified. The wrapped line "kl mn op"
        // is justified word by word, and "qr" ends the text.
        assertEquals("[ab, cd, ef, gh ij, kl, mn, op, qr]", drawn.toString());
        Paint p = view.getPaint();
        // The gap between cd and ef equals the gap between ab and cd.
        assertEquals(xs.get(1) + p.measureText("cd") + gap, xs.get(2), 0.01);
        assertEquals(62, xs.get(2) + p.measureText("ef"), 0.01);
        // The x values are never negative, so a sum of 0 means ab, "gh ij", kl and qr each start
        // at 0.
        assertEquals(0, xs.get(0) + xs.get(3) + xs.get(4) + xs.get(7), 0);
    }

    @Test
    public void underlineCrossesTheGapsAndCustomStyleIsOutlinedThenFilled() {
        SpannableString text = new SpannableString("ab cd ef gh ij kl mn op");
        text.setSpan(new UnderlineSpan(), 0, 5, 0);
        text.setSpan(new CustomCharacterStyle(Color.RED, 1), 6, 15, 0);
        draw(text);
        // On each line all outlines of the styled run are drawn before its fills, as with gh and
        // ij. The underlined words themselves carry no " _".
        assertEquals("[ab, cd, ef stroke, ef, gh stroke, ij stroke, gh, ij, kl, mn, op]", drawn.toString());
        // The underline is one line from 0 to the end of "cd", so it also covers the widened gap
        // between the words.
        assertEquals("[0.0-" + (xs.get(1) + view.getPaint().measureText("cd")) + "]", lines.toString());
        // "mn" ends the justified second line at 62, with "op" wrapped to a line of its own.
        assertEquals(62, xs.get(9) + view.getPaint().measureText("mn"), 0.01);
    }

    @Test
    public void fitTextSizeStepsDownBy2ToTheLargestThatFits() {
        // Sizes step down from 20 by 2. With 45 the answer is 16. With 1 nothing fits, and the
        // floor of 12 comes back.
        assertEquals(16, view.fitTextSize("aaa bbb ccc ddd eee", 100, 45, 20, 12));
        assertEquals(12, view.fitTextSize("aaa bbb ccc ddd eee", 100, 1, 20, 12));
    }

    @Test
    public void aTouchOnALinkInJustifiedTextClicksIt() {
        // An array so the anonymous span can change the count.
        int[] clicks = {0};
        SpannableString text = new SpannableString("ab cd ef gh ij");
        text.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View v) {
                clicks[0]++;
            }
        }, 3, 5, 0);
        float gap = draw(text);
        // first where "cd" would be unjustified (a gap now), then on its drawn end
        float[] at = {xs.get(1) - gap / 2, xs.get(1) + view.getPaint().measureText("cd") - 1};
        // The touch in the gap gives no click, and the touch on the drawn end of "cd" gives one,
        // so after pass i the count is i.
        for (int i = 0; i < 2; i++) {
            view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[i], 5, 0));
            view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, at[i], 5, 0));
            assertEquals(i, clicks[0]);
        }
    }

    @Test
    public void aTouchMeasuresEachSegmentInItsOwnStyleAndStopsAtTheLineEnd() {
        List<String> clicked = new ArrayList<>();
        SpannableString text = new SpannableString("a iiiiii cd.\nef");
        // A bold "a" is measured wider than a plain one, so the touch must use each segment's own
        // style to land on the drawn "cd".
        text.setSpan(new StyleSpan(Typeface.BOLD), 0, 1, 0);
        for (int start : new int[]{9, 13}) {
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View v) {
                    clicked.add(text.subSequence(start, start + 2).toString());
                }
            }, start, start + 2, 0);
        }
        draw(text);
        // The links are drawn underlined. The first line is not justified and is drawn in pieces
        // split at span edges, so "cd" has its own x.
        assertEquals("[a,  iiiiii , cd _, ., ef _]", drawn.toString());
        // just inside the drawn "cd", then right of the first line's text
        for (float x : new float[]{xs.get(2) + 1, 61}) {
            view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 5, 0));
            view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 5, 0));
            // x 61 lies right of the first line's text, and it must not reach the "ef" link on the
            // next line.
            assertEquals("[cd]", clicked.toString());
        }
    }
}
