/*
 * Lets the user pick a starting verse when a widget is placed. onCreate loads the verse list,
 * shows the first entry, and wires the picker, cancel and confirm buttons; choosing from the
 * picker dialog updates the selected index and the shown label. Confirm stores the choice for the
 * widget, draws it once, and returns RESULT_OK with the widget id. Any other way out leaves the
 * RESULT_CANCELED that is set at the start.
 */
package com.nortetra.dhammapada;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.View;
import android.widget.TextView;

import compat.DialogCompat;

import model.VerseAdapter;
import model.VerseRef;

import style.ShadowStyle;

import java.util.ArrayList;

public class AppWidgetConfigure extends Activity {
    String format;
    TextView verseView;
    int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    /**
     * Index into verses of the current choice; it starts at the first entry, so onCreate needs a
     * non-empty list.
     */
    int selected = 0;
    ArrayList verses;
    private VerseAdapter adapter;

    private void selectVerse(DialogInterface dialog, int item) {
        selected = item;
        VerseRef mverse = (VerseRef) verses.get(selected);
        // The format receives the chapter name, the chapter and the verse, in that order.
        verseView.setText(String.format(format, mverse.chapterName, mverse.chapter, mverse.verse));
    }

    private void showPicker(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setAdapter(adapter, this::selectVerse);

        AlertDialog alert = builder.create();
        alert.show();

        // apply the activity theme to the dialog on older platforms
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            DialogCompat.applyTheme(alert, getTheme());
        }
    }

    private void cancel(View v) {
        finish();
    }

    private void confirm(View v) {
        // Stores the list index in the id's chapter byte with verse 0: index 2 becomes 512, which
        // the widget decodes as chapter 3, verse 0.
        SettingsActivity.setWidgetVerse(this, widgetId, selected * 256);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        // The widget is drawn here before the result is returned; passing null options draws it at
        // the stored verse without advancing it.
        AppWidget.updateWidget(this, appWidgetManager, widgetId, null);
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        setResult(RESULT_OK, resultValue);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and setContentView, so whatever it applies is in place before
        // the layout is inflated.
        SettingsActivity.applySettings(this,this);

        super.onCreate(savedInstanceState);
        // Set first so that backing out, or the finish below for a missing id, reports
        // cancellation and the host discards the new widget.
        setResult(RESULT_CANCELED);
        setContentView(R.layout.app_widget_configure);
        TextView title = findViewById(R.id.configure_title);
        SpannableString s_title = new SpannableString(getString(R.string.configure_title));
        s_title.setSpan(new ShadowStyle(Color.argb(96, 0, 0, 0), title.getTextSize() / 8), 0, s_title.length(), 0);
        title.setText(s_title);
        verses = VerseLookup.loadVerses(this);
        adapter = new VerseAdapter(this, R.layout.verse_item, verses);
        format = getString(R.string.verse_format);
        // The adapter's row format is static state, set here to the same string used for the
        // label.
        VerseAdapter.setFormat(format);
        verseView = findViewById(R.id.verse_selector);

        VerseRef mverse = (VerseRef) verses.get(selected);
        verseView.setText(String.format(format,
                mverse.chapterName, mverse.chapter, mverse.verse));
        findViewById(R.id.pick_verse_button).setOnClickListener(this::showPicker);
        findViewById(R.id.cancel_button).setOnClickListener(this::cancel);
        findViewById(R.id.confirm_button).setOnClickListener(this::confirm);
        verseView.setOnClickListener(this::showPicker);

        // Find the widget id from the intent.
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        // If they gave us an intent without the widget id, just bail.
        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
        }
    }
}
