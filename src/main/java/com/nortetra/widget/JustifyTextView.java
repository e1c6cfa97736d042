/*
 * Replaces TextView's text drawing with its own line-by-line drawing that can stretch the gaps
 * between words on wrapped lines. onDraw walks each layout line and splits it into runs at span
 * boundaries. Each run's CharacterStyle spans are applied to the view's shared paint, the run is
 * drawn, and the paint is then reset. For each justified line, onDraw records the gap width in
 * lineExtraSpace. getOffsetForJustifiedLine reads these widths to turn a touch position back into
 * a character offset, and the link movement class uses that offset to find clickable spans, so a
 * line must have been drawn before touches on it can be mapped. fitTextSize is a separate sizing
 * helper.
 */
package com.nortetra.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.CharacterStyle;
import android.text.style.ClickableSpan;
import android.text.style.MetricAffectingSpan;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.TextView;

import style.CustomCharacterStyle;

/**
 * <b>JustifyTextView</b> - TextView that can stretch the spaces of its lines to fill the full width.
 */

public class JustifyTextView extends TextView {

	/**
	 * Used to detect a run that consists only of the line break, which is not drawn.
	 */
	private static final String NEWLINE = String.valueOf('\n');

	/**
	 * setJustified only stores the flag; the next onDraw reads it.
	 */
	private boolean justified;
	/**
	 * Maps line number to a Float gap width, with -1 for lines drawn without stretching; it is
	 * rewritten on every onDraw.
	 */
	private final SparseArray lineExtraSpace = new SparseArray();

	public JustifyTextView(Context context) {
		this(context, null);
	}

	public JustifyTextView(Context context, AttributeSet set) {
		super(context, set);
		getPaint().setAntiAlias(true);
	}

	/**
	 * Draws the words of one run with spaceWidth between them and returns the width it advanced.
	 * Example: "ab cd" with words 20 wide and a gap of 10 draws "ab" at x and "cd" at x+30, and
	 * returns 50.
	 */
	private float drawJustifiedLine(Canvas canvas, String line, float x, float y, float spaceWidth, Paint paint) {
		String[] words;
		float totalWidth;
		float wordWidth;
		float drawX;
		boolean underlineWasEnabled;
		float height;

		int lineLength = line.length();
		if (lineLength <= 0) {
			return 0;
		} else {
			// Limit -1 keeps empty strings from repeated, leading and trailing spaces; the loop
			// skips them, so several spaces in a row give a single gap.
			words = line.split(" ", -1);
			totalWidth = 0;

			underlineWasEnabled = paint.isUnderlineText();
			// The paint's own underline is turned off so it is not drawn word by word.
			if (underlineWasEnabled)
				paint.setUnderlineText(false);

			drawX = x;
			if (line.startsWith(" ")) {
				drawX += spaceWidth;
				totalWidth += spaceWidth;
			}

			for (String word : words) {
				if (word.length() <= 0) continue;
				canvas.drawText(word, drawX, y, paint);
				wordWidth = paint.measureText(word) + spaceWidth;
				totalWidth += wordWidth;
				drawX += wordWidth;
			}

			// The value named height is a width: a trailing space keeps its gap so the next run
			// starts after it.
			if (line.endsWith(" ")) {
				height = totalWidth;
			} else {
				height = totalWidth - spaceWidth;
			}

			// the underline is drawn as one line across the stretched spaces
			if (underlineWasEnabled) {
				Paint.FontMetrics fm = paint.getFontMetrics();
				float lineY = y + (fm.descent * 0.6f);
				paint.setStrokeWidth((Math.abs(fm.ascent) / 14));
				// The line ends at the last word, excluding the gap added after it.
				canvas.drawLine(x, lineY, drawX - spaceWidth, lineY, paint);
			}

			// Restores the flag so the caller's paint keeps its underline state.
			paint.setUnderlineText(underlineWasEnabled);
			return height;
		}
	}

	/**
	 * A line that does not end in '\n' was wrapped by the layout; an empty line counts as not
	 * wrapped.
	 */
	private boolean isSoftBreak(String line) {
		return (line.length() == 0
				? false
				: line.charAt(line.length() - 1) != '\n');
	}

	// steps the text size (in dp) down by 2 until the text fits into width x height
	public int fitTextSize(CharSequence text, int width, int height, int maxSize, int minSize) {
		// Tries sizes from maxSize down in steps of 2, for example 20, 18, 16 and 14 when minSize
		// is 12. If none fits, the loop exits and returns the first value at or below minSize
		// without testing it, here 12, or 11 for a range from 19 to 12. The result is in dp and is
		// not applied to the view.
		int i = maxSize;
		for (; i > minSize; i = i - 2) {
			TextPaint textPaint = new TextPaint();
			textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
					i,
					getResources().getDisplayMetrics()));
			textPaint.setTypeface(getTypeface());

			Layout layout;
			// Q and later use the simple break strategy, before M the legacy constructor, and in
			// between the builder's default strategy.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				StaticLayout.Builder builder = StaticLayout.Builder.obtain(text, 0, text.length(), textPaint, width);
				builder.setBreakStrategy(StaticLayout.BREAK_STRATEGY_SIMPLE);
				layout = builder.build();
			} else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
				layout = new StaticLayout(text, textPaint, width, Layout.Alignment.ALIGN_NORMAL, 1f, 0, false);
			} else {
				StaticLayout.Builder builder = StaticLayout.Builder.obtain(text, 0, text.length(), textPaint, width);
				layout = builder.build();
			}

			// The layout width equals the width passed in, so in practice the height decides the
			// fit.
			if (layout.getHeight() <= height && layout.getWidth() <= width) {
				return i;
			}
		}
		return i;
	}

	/**
	 * Maps an x position on a line back to a character offset by replaying the drawn widths, using
	 * the gap width stored for this line by onDraw. A non-spannable text yields the line start.
	 * Running past the end of the line yields -1.
	 */
	public int getOffsetForJustifiedLine(int line, float posX) {
		CharSequence text = getText();
		if (text.length() <= 0) {
			return 0;
		}

		Layout layout = getLayout();
		int endOfLine = layout.getLineEnd(line);
		int lineBegin = layout.getLineStart(line);
		// onDraw must already have stored a value for this line, since a missing entry cannot be
		// unboxed.
		float spaceWidthInLine = (Float) lineExtraSpace.get(line);

		TextPaint defaultPaint = getPaint();
		Typeface defaultTypeface = getTypeface();
		float defaultTextSize = getTextSize();

		defaultPaint.setTextSize(getTextSize());
		defaultPaint.setColor(getCurrentTextColor());
		defaultPaint.drawableState = getDrawableState();

		// a negative value marks a line that is not justified
		boolean spacesAreInUse = spaceWidthInLine > 0;
		if (spaceWidthInLine < 0) {
			spaceWidthInLine = defaultPaint.measureText(" ");
		}

		if (text instanceof Spannable) {
			Spannable sb = (Spannable) text;
			CharacterStyle[] characterStyles = sb.getSpans(0, sb.length(), CharacterStyle.class);
			String s = text.toString();
			float currentPosX = 0;
			int offset = lineBegin;
			int startIndex = lineBegin;

			while (true) {
				// Walks span runs as onDraw does, applying only metric spans so measured widths
				// match the drawn widths.
				int nextBreak = sb.nextSpanTransition(startIndex, endOfLine, CharacterStyle.class);
				int firstBreak = Math.min(nextBreak, endOfLine);
				if (s.substring(startIndex, firstBreak).equals(NEWLINE)) {
					return offset;
				}

				for (CharacterStyle characterStyle : characterStyles) {
					int spanStart = sb.getSpanStart(characterStyle);
					int spanEnd = sb.getSpanEnd(characterStyle);
					// Only metric affecting spans are applied here, because they change glyph
					// widths while color spans do not.
					if (spanEnd > startIndex && spanStart < firstBreak
							&& characterStyle instanceof MetricAffectingSpan) {
						characterStyle.updateDrawState(defaultPaint);
					}
				}

				boolean done = false;
				if (offset < s.length()) {
					// Adds character widths until posX is passed. Example: with characters 10 wide
					// and posX 25, the sums are 10 and 20, then 30 stops the loop at the third
					// character, offset lineBegin+2.
					while (currentPosX < posX && offset < firstBreak) {
						String s2 = Character.toString(s.charAt(offset));
						if (spacesAreInUse && s2.equals(" ")) {
							currentPosX += spaceWidthInLine;
						} else {
							currentPosX += defaultPaint.measureText(s2);
						}

						if (!(currentPosX < posX)) {
							done = true;
							break;
						}
						// Reaching the line's last character before posX returns -1.
						if (offset >= endOfLine - 1) {
							offset = -1;
							done = true;
							break;
						}
						offset++;
					}
				} else {
					done = true;
				}

				// Spans changed the view's own paint, so its typeface and size are restored before
				// the next run.
				defaultPaint.setTypeface(defaultTypeface);
				defaultPaint.setTextSize(defaultTextSize);

				if (done || nextBreak >= endOfLine) {
					break;
				}

				startIndex = nextBreak;
			}

			return offset;
		} else {
			return lineBegin;
		}
	}

	public boolean isJustified() {
		return justified;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Any exception while drawing is swallowed, leaving the frame partly drawn.
		try {

			// super.onDraw is never called, so this method alone draws the text.
			TextPaint defaultPaint = getPaint();
			Typeface defaultTypeface = getTypeface();
			float defaultTextSize = getTextSize();
			int defaultTextColor;
			float yBase;
			float lineXStart;

			defaultPaint.setTextSize(getTextSize());
			defaultTextColor = getCurrentTextColor();
			defaultPaint.setColor(defaultTextColor);
			defaultPaint.drawableState = getDrawableState();

			CharSequence text = getText();
			String srcText = text.toString();
			Layout layout = getLayout();
			CharacterStyle[] characterStyles = null;
			Spannable sb = null;

			if (text instanceof Spannable) {
				sb = (Spannable) text;
				characterStyles = sb.getSpans(0, sb.length(), CharacterStyle.class);
			}

			float layoutWidth = layout.getWidth();

			// Selection bounds are read only while focused; they decide whether a clickable span
			// is underlined.
			int start = -1, end = -1;
			if (isFocused()) {
				start = Selection.getSelectionStart(text);
				end = Selection.getSelectionEnd(text);
			}

			for (int lineNumber = 0; lineNumber < layout.getLineCount(); lineNumber++) {
				// init extra space for each line start with -1
				lineExtraSpace.put(lineNumber, -1.0F);

				// get the offsets and the text string displayed on this line
				int startLineOffset = layout.getLineStart(lineNumber);
				int endLineOffset = layout.getLineEnd(lineNumber);

				String strLine = srcText.substring(startLineOffset, endLineOffset);
				boolean justify;

				// Only wrapped lines that are not the last line are stretched.
				if (justified && isSoftBreak(strLine) && lineNumber < layout.getLineCount() - 1) {
					justify = true;
				} else {
					justify = false;
				}

				String[] words = new String[0];
				int beginOfLine = startLineOffset;
				int endOfLine = endLineOffset;

				if (justify) {
					// The number of gaps is words.length - 1.
					words = strLine.split(" +");
				}

				float spaceWidthInLine = 0;
				yBase = getPaddingTop()
						+ layout.getLineBaseline(lineNumber);
				lineXStart = getPaddingLeft();

				if (sb != null && characterStyles != null) {
					TextPaint paint;
					String strLine2;
					paint = defaultPaint;
					spaceWidthInLine = 0;

					// The first pass sums the width of each run without spaces, using that run's
					// spans. Example: width 300 with glyphs 240 wide and 4 words gives a gap of
					// (300-240)/3 = 20.
					if (justify && words.length > 1) {
						int firstBreak = sb.nextSpanTransition(beginOfLine, endOfLine, CharacterStyle.class);

						int startIndex = beginOfLine;
						do {
							firstBreak = Math.min(firstBreak, endOfLine);
							strLine2 = srcText.substring(startIndex, firstBreak);
							if (strLine2.equals(NEWLINE)) {
								break;
							}

							for (CharacterStyle characterStyle : characterStyles) {
								int spanStart = sb.getSpanStart(characterStyle);
								int spanEnd = sb.getSpanEnd(characterStyle);
								if (spanEnd <= startIndex || spanStart >= firstBreak) continue;
								characterStyle.updateDrawState(paint);
							}

							spaceWidthInLine += paint.measureText(strLine2.replace(" ", ""));

							paint.setTypeface(defaultTypeface);
							paint.setTextSize(defaultTextSize);
							// The paint is reset after each measured run so the next run starts
							// from the defaults.
							paint.setColor(defaultTextColor);
							paint.setUnderlineText(false);
							paint.setStyle(Paint.Style.FILL);

							if (firstBreak < endOfLine) {
								startIndex = firstBreak;
								firstBreak = sb.nextSpanTransition(startIndex, endOfLine, CharacterStyle.class);
							} else {
								break;
							}
						} while (true);

						spaceWidthInLine = (layoutWidth - spaceWidthInLine) / (words.length - 1);
						lineExtraSpace.put(lineNumber, spaceWidthInLine);
					}

					boolean customTagMatch = false;

					int firstBreak = sb.nextSpanTransition(beginOfLine, endOfLine, CharacterStyle.class);
					int startIndex = beginOfLine;
					CustomCharacterStyle customCharacterStyle = null;

					do {
						firstBreak = Math.min(firstBreak, endOfLine);
						strLine2 = srcText.substring(startIndex, firstBreak);
						if (strLine2.equals(NEWLINE)) {
							break;
						}

						// Keeps the colour from non-custom spans for the second drawing of a
						// custom-styled run.
						int colorToSetAfterDraw = getCurrentTextColor();
						customTagMatch = false;

						for (CharacterStyle characterStyle : characterStyles) {
							int spanStart = sb.getSpanStart(characterStyle);
							int spanEnd = sb.getSpanEnd(characterStyle);
							if (spanEnd <= startIndex || spanStart >= firstBreak) continue;
							characterStyle.updateDrawState(paint);

							// Underlines a clickable span only while the selection lies inside it,
							// which happens after the touch-down selection below.
							if (characterStyle instanceof ClickableSpan && start >= 0) {
								if (start >= spanStart && end <= spanEnd) {
									paint.setUnderlineText(true);
								}
							}

							if (characterStyle instanceof CustomCharacterStyle) {
								customCharacterStyle = (CustomCharacterStyle) characterStyle;
								customTagMatch = true;
							} else {
								colorToSetAfterDraw = paint.getColor();
							}
						}

						// The custom style is applied after all other spans. The run is then drawn
						// a second time with the saved colour and fill style on top.
						if (customTagMatch) {
							customCharacterStyle.updateDrawState(paint);
						}

						if (justify) {
							float lineWidth = drawJustifiedLine(canvas, strLine2, lineXStart, yBase, spaceWidthInLine, paint);

							if (customTagMatch) {
								paint.setUnderlineText(false);
								paint.setColor(colorToSetAfterDraw);
								paint.setStyle(Paint.Style.FILL);
								drawJustifiedLine(canvas, strLine2, lineXStart, yBase, spaceWidthInLine, paint);
							}
							// Runs are placed one after another along the line using the width
							// each one reports.
							lineXStart += lineWidth;
						} else {
							// The width is measured on the raw run, but the text is drawn with
							// '\n' removed.
							float lineWidth = paint.measureText(strLine2);
							canvas.drawText(strLine2.replace(NEWLINE, ""), lineXStart, yBase, paint);

							if (customTagMatch) {
								paint.setUnderlineText(false);
								paint.setColor(colorToSetAfterDraw);
								paint.setStyle(Paint.Style.FILL);
								canvas.drawText(strLine2.replace(NEWLINE, ""), lineXStart, yBase, paint);
							}
							lineXStart += lineWidth;
						}

						paint.setTypeface(defaultTypeface);
						paint.setTextSize(defaultTextSize);
						paint.setColor(getCurrentTextColor());
						paint.setUnderlineText(false);
						// Every span change is undone before the next run.
						paint.drawableState = getDrawableState();

						if (firstBreak >= endOfLine) {
							break;
						}

						startIndex = firstBreak;
						firstBreak = sb.nextSpanTransition(startIndex, endOfLine, CharacterStyle.class);
					} while (true);

				} else {
					if (justify) {
						if (words.length > 1) {
							// Plain text never writes lineExtraSpace, so its lines keep -1.
							spaceWidthInLine = (layoutWidth - defaultPaint.measureText(strLine.replace(" ", ""))) / (words.length - 1);
						}
						drawJustifiedLine(canvas, strLine, lineXStart, yBase, spaceWidthInLine, defaultPaint);

					} else {
						canvas.drawText(strLine.replace(String.valueOf(NEWLINE), ""), lineXStart, yBase, defaultPaint);
					}
				}
			}
		}
		catch (Exception e) {

		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		// The link movement is installed only if the view is clickable and the text is spannable
		// when it changes.
		if (isClickable() && getText() instanceof Spannable) {
			setMovementMethod(JustifyLinkMovement.getInstance());
		}
	}

	public void setJustified(boolean justified) {
		this.justified = justified;
	}

	/**
	 * One shared instance, created on first use, serves every view.
	 */
	private static class JustifyLinkMovement extends LinkMovementMethod {

		static JustifyLinkMovement instance;

		public static JustifyLinkMovement getInstance() {
			if (instance == null) {
				instance = new JustifyLinkMovement();
			}
			return instance;
		}

		@Override
		public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
			int action = event.getAction();

			// Only down and up are handled; all other actions return false without handling.
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
				int x = (int) event.getX();
				int y = (int) event.getY();

				// Converts touch coordinates into layout coordinates by removing padding and
				// adding scroll.
				x -= widget.getTotalPaddingLeft();
				y -= widget.getTotalPaddingTop();

				x += widget.getScrollX();
				y += widget.getScrollY();

				Layout layout = widget.getLayout();
				int line = layout.getLineForVertical(y);
				int off;
				// Assumes the widget is a JustifyTextView; justified text needs the replayed gap
				// widths, because the layout's own offsets ignore stretching.
				if (((JustifyTextView) widget).isJustified()) {
					off = ((JustifyTextView) widget).getOffsetForJustifiedLine(line, x);
				} else {
					off = layout.getOffsetForHorizontal(line, x);
				}

				ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

				if (link.length != 0) {
					// Up fires the link, and down selects its range so onDraw underlines it.
					if (action == MotionEvent.ACTION_UP) {
						link[0].onClick(widget);
					} else {
						Selection.setSelection(buffer,
								buffer.getSpanStart(link[0]),
								buffer.getSpanEnd(link[0]));
					}
					return true;
				}
			}

			return false;
		}
	}
}
