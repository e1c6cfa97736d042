/*
 * Runs a screen saver that cycles through verses beside switching images. onAttachedToWindow
 * inflates the layout, reads the interval, and installs factories for the image and text
 * switchers. onDreamingStarted sets the dreaming flag, shows one verse and schedules rotateTask on
 * the handler. Each run shows the next stored verse and reschedules itself while dreaming is true,
 * so clearing the flag in onDreamingStopped ends the cycle. The verse position is kept through
 * DreamConfigure, so a later session resumes where this one stopped.
 */
package com.nortetra.dhammapada;

import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.service.dreams.DreamService;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TypefaceSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;

import com.nortetra.widget.JustifyTextView;

import compat.DialogCompat;

import com.nortetra.dhammapada.VerseText;

import style.CustomCharacterStyle;

public class DayDreamService extends DreamService {
    private float fontScale;
    private int textColor;
    private ImageSwitcher imageSwitcher;
    private LinearLayout container;
    private TextSwitcher textSwitcher;
    private long intervalMillis;
    /**
     * The rotation loop checks this flag on each run; it is its only stop signal.
     */
    boolean dreaming;
    /**
     * Last image used, cycling 1, 2, 3; createImageView increments it before choosing.
     */
    int imageIndex = 0;

    private View createImageView() {
        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        imageView.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));

        int newRes = 0;
        // After 3 the increment wraps to 1, so successive calls give 1, 2, 3, 1 and so on; any
        // value outside 1 to 3 leaves newRes at 0 and the view without an image.
        if (++imageIndex > 3) imageIndex = 1;
        switch (imageIndex) {
            case 1:
                newRes = R.drawable.dream_image_one;
                break;
            case 2:
                newRes = R.drawable.dream_image_two;
                break;
            case 3:
                newRes = R.drawable.dream_image_three;
                break;
        }
        if (newRes > 0) {
            imageView.setImageResource(newRes);
        }
        return imageView;
    }

    private View createTextView() {
        JustifyTextView mTextView = new JustifyTextView(this);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        mTextView.setLayoutParams(layoutParams);
        mTextView.setTextColor(this.getResources().getColor(R.color.dream_text_color));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Justification is turned off on Android M and later, where the mode exists.
            DialogCompat.setJustificationMode(mTextView, Layout.JUSTIFICATION_MODE_NONE);
        }
        return mTextView;
    }

    private final Handler handler = new Handler();
    private final Runnable rotateTask = new Runnable() {
        @Override
        public void run() {
            if (dreaming) {
                showVerse();
                // The task reposts itself after each verse, giving one verse per interval while
                // dreaming lasts.
                scheduleRotation(intervalMillis);
            }
        }
    };

    private void scheduleRotation(long delayMillis) {
        // When not dreaming, every pending callback and message on this handler is dropped instead
        // of posting.
        if (!dreaming)
            handler.removeCallbacksAndMessages(null);
        else
            handler.postDelayed(rotateTask, delayMillis);
    }

    void updateOrientation() {
        // A configuration change can arrive before the layout is attached, while container is
        // still null.
        if (container == null) return;
        Configuration configuration = getResources().getConfiguration();
        container.setOrientation(
                (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
                        ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
    }

    void showVerse() {
        // show the stored verse and store the following one for the next round
        int id = DreamConfigure.getVerse(this);
        // The following id is saved before the lookup, so a verse whose lookup fails is still
        // passed over next time.
        DreamConfigure.setVerse(this, VerseLookup.nextIndex(id));
        // Same packing as the widget: the chapter counted from zero in the second byte, the verse
        // in the low byte.
        int chapter = (id & 0xFF00) / 256 + 1;
        int verse = id & 0xFF;
        String wtext = "";
        String wtitle = "";
        try {
            VerseText vt = VerseLookup.find(this,chapter,verse);
            wtext = HtmlCompat.fromHtml(vt.text.toString().replace("\n","<br/>"), HtmlCompat.FROM_HTML_MODE_LEGACY).toString();
            wtitle = String.format("%s (%s)", getString(R.string.verse_label), vt.reference);
            int fontStyle = SettingsActivity.getFontStyle(this);
            // Title and verse go into one string with a blank line between, so one text view and
            // one fit calculation cover both.
            SpannableString wcontext = new SpannableString(wtitle + "\n\n" + wtext);
            if (fontStyle == 1) {
                TypefaceSpan span = new TypefaceSpan("serif");
                wcontext.setSpan(span, 0, wcontext.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (fontStyle == 2) {
                TypefaceSpan span = new TypefaceSpan("sans-serif");
                wcontext.setSpan(span, 0, wcontext.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            // getNextView is the hidden child; it is filled and sized before showNext brings it on
            // screen.
            JustifyTextView mTextView = (JustifyTextView) (textSwitcher.getNextView());
            // The switcher's current width and height are passed in, so the result depends on the
            // layout having been measured.
            float textSize = mTextView.fitTextSize(wcontext, textSwitcher.getWidth(), textSwitcher.getHeight(), 32, 12);
            mTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);

            // getTextSize returns pixels, so fontScale is the fitted size relative to 16 px; for
            // example 32 px gives 2.
            fontScale = mTextView.getTextSize() / 16;
            wcontext.setSpan(new CustomCharacterStyle(textColor, fontScale), 0, wcontext.length(), 0);
            mTextView.setText(wcontext, TextView.BufferType.SPANNABLE);
            // Text and image switch together, one of each per verse.
            textSwitcher.showNext();
            imageSwitcher.showNext();
        } catch (Exception e) {}
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        setInteractive(false);
        setFullscreen(false);
        // Brightness follows the stored setting; the dream takes no touch input and is not shown
        // fullscreen.
        setScreenBright(DreamConfigure.isScreenBright(this));

        setContentView(R.layout.day_dream);

        intervalMillis = 1000L * DreamConfigure.getInterval(this);
        // The stored interval is in seconds with a floor of 30 seconds: 10 gives 10000 ms, which
        // is raised to 30000.
        if (intervalMillis < 30000) intervalMillis = 30000;

        textColor = ContextCompat.getColor(this, R.color.dream_accent);
        imageSwitcher = findViewById(R.id.dream_images);
        imageSwitcher.setFactory(this::createImageView);
        container = findViewById(R.id.dream_container);
        textSwitcher = findViewById(R.id.dream_text);
        // Each switcher calls its factory when the factory is installed, to build its two
        // children, so image choice and text view setup happen here.
        textSwitcher.setFactory(this::createTextView);
        updateOrientation();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateOrientation();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void onDreamingStarted() {
        super.onDreamingStarted();
        dreaming = true;
        imageIndex = (int) System.currentTimeMillis() % 3;
        showVerse();
        scheduleRotation(intervalMillis);
    }

    @Override
    public void onDreamingStopped() {
        dreaming = false;
        super.onDreamingStopped();
    }

}
