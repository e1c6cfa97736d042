/*
 * Tests ImageListPreference inside the real SettingsActivity. The dialog rows show icon, title and
 * a radio that marks the current value, and picking a row stores its value and puts its icon in
 * the preference row, greyed when disabled. Colours come from int preferences whose keys are named
 * by the iconTint and backgroundColor attributes. Values with no matching icon fall back to
 * list_default_icon.
 */
package com.nortetra.widget;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.nortetra.dhammapada.R;
import com.nortetra.dhammapada.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImageListPreferenceTest {
    /**
     * JUnit makes a new instance for each test, so each test gets a fresh settings screen.
     */
    private final PreferenceActivity screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();

    /**
     * Reads the list of the dialog shown most recently.
     */
    static ListView dialogList() {
        return ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView();
    }

    /**
     * Checks the drawable's source resource id and returns the view for further checks.
     */
    static ImageView icon(View row, int id, int drawable) {
        ImageView icon = row.findViewById(id);
        assertEquals(drawable, shadowOf(icon.getDrawable()).getCreatedFromResId());
        return icon;
    }

    @Test
    public void dialogListsIconsAndValueAndAClickSetsTheWidgetIcon() {
        // Item 1 of the settings list opens the dialog. runToEndOfTasks also runs delayed tasks,
        // so the dialog is showing afterwards.
        shadowOf(screen.getListView()).performItemClick(1);
        shadowOf(Looper.getMainLooper()).runToEndOfTasks();
        ListView list = dialogList();
        // Row i should carry icons[i], so row 0, "None", uses the default list icon.
        int[] icons = {R.drawable.list_default_icon, R.drawable.widget_background_stone, R.drawable.widget_background_leaf};
        String rows = "";
        for (int i = 0; i < 3; i++) {
            View row = list.getAdapter().getView(i, null, list);
            icon(row, R.id.image_list_icon, icons[i]);
            rows += ((TextView) row.findViewById(R.id.image_list_title)).getText()
                    + (((RadioButton) row.findViewById(R.id.image_list_radio)).isChecked() ? "*" : "") + " ";
        }
        // "*" marks the checked radio, so the first entry is the value selected at the start.
        assertEquals("None* Stone Leaf ", rows);

        // Picking row 2 stores the entry value "2". The idle lets the dialog finish before the
        // value is read.
        shadowOf(list).performItemClick(2);
        shadowOf(Looper.getMainLooper()).idle();
        ImageListPreference pref = (ImageListPreference) screen.findPreference("widget_background");
        assertEquals("2", pref.getValue());
        icon(pref.getView(null, screen.getListView()), R.id.image_list_widget_icon, icons[2]);
        pref.setEnabled(false);
        // Disabling tints the widget icon dark grey with SRC_IN.
        assertEquals(new PorterDuffColorFilter(Color.DKGRAY, PorterDuff.Mode.SRC_IN),
                icon(pref.getView(null, screen.getListView()), R.id.image_list_widget_icon, icons[2]).getColorFilter());
    }

    @Test
    public void intsUnderIconTintAndBackgroundKeysColourTheIcons() {
        // commit() writes synchronously, so the colours are stored before the preference is built.
        PreferenceManager.getDefaultSharedPreferences(screen).edit().putInt("tint_key", Color.RED)
                .putInt("background_key", Color.BLUE).commit();
        // iconTint and backgroundColor name preference keys, not colours, and items supplies the
        // icon for each entry.
        ImageListPreference pref = new ImageListPreference(screen, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.iconTint, "tint_key").addAttribute(R.attr.backgroundColor, "background_key")
                .addAttribute(R.attr.items, "@array/widget_backgrounds")
                .addAttribute(android.R.attr.entries, "@array/widget_background_names")
                .addAttribute(android.R.attr.entryValues, "@array/widget_background_values").build());
        screen.getPreferenceScreen().addPreference(pref);
        // Opens the dialog directly, without clicking a settings row.
        pref.showDialog(null);
        ListView list = dialogList();
        ImageView icon = icon(list.getAdapter().getView(1, null, list), R.id.image_list_icon, R.drawable.widget_background_stone);
        // The stored tint uses SRC_ATOP, unlike the SRC_IN grey used when disabled, and the stored
        // background colour becomes a ColorDrawable behind the icon.
        assertEquals(new PorterDuffColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP), icon.getColorFilter());
        assertEquals(Color.BLUE, ((ColorDrawable) icon.getBackground()).getColor());
    }

    @Test
    public void rowBindsWithNoValueAndWithAValueBeyondTheIcons() {
        // no items and no default value: every entry is beyond the icon list
        ImageListPreference pref = new ImageListPreference(screen, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.entries, "@array/widget_background_names")
                .addAttribute(android.R.attr.entryValues, "@array/widget_background_values").build());
        screen.getPreferenceScreen().addPreference(pref);
        // The row binds with no value at all and again with "2", and both times shows
        // list_default_icon.
        icon(pref.getView(null, screen.getListView()), R.id.image_list_widget_icon, R.drawable.list_default_icon);
        pref.setValue("2");
        icon(pref.getView(null, screen.getListView()), R.id.image_list_widget_icon, R.drawable.list_default_icon);
    }
}
