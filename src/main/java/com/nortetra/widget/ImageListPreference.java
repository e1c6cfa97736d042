/*
 * Shows an icon beside each choice of a list preference, both in its selection dialog and in the
 * preference row's own widget. The constructor reads the layout attributes and the default shared
 * preferences once, filling the tint, background, fallback icon, row layout and a position-ordered
 * list of icon resource ids. onBindView picks one of those icons for the widget from the stored
 * value. onPrepareDialogBuilder pairs each entry with the icon at the same position and its
 * checked state, and hands the rows to an ArrayAdapter subclass that inflates and caches row
 * views.
 */
package com.nortetra.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.nortetra.dhammapada.R;

import compat.DialogCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * ListPreference that shows an icon beside each entry in its dialog and in its widget. Icons come
 * from the typed array named by the items attribute and are matched to entries by position.
 */
public class ImageListPreference extends ListPreference {

    /**
     * Zero means no colour filter is applied to dialog icons; a stored preference can replace it
     * in the constructor.
     */
    private int iconTint = 0;
    private int defaultIconRes;
    private int itemLayoutRes;
    private int backgroundColor;
    /**
     * Holds Integer resource ids whose index matches the entry position; it is filled only in the
     * constructor and read by both the widget and the dialog.
     */
    private List iconResIds = new ArrayList();

    public ImageListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ImageListPreference);
        try {
            // Stays 0 when the items attribute is absent; the icon array is then looked up with
            // that id further down.
            int paramId = a.getResourceId(R.styleable.ImageListPreference_items, 0);
            // The tint and background attributes are read as plain strings and used as keys into
            // the default shared preferences. A stored int under that key overrides the value
            // taken from the attribute; a background given as a key is not read as a colour.
            String strIconTintKey = a.getNonResourceString(R.styleable.ImageListPreference_iconTint);
            String strBgColorKey = a.getNonResourceString(R.styleable.ImageListPreference_backgroundColor);

            // A colour attribute is read here only when the attribute was not given as a plain
            // string key.
            if (strBgColorKey == null)
                backgroundColor = a.getColor(R.styleable.ImageListPreference_backgroundColor, 0);
            defaultIconRes = a.getResourceId(R.styleable.ImageListPreference_defaultIcon, 0);
            itemLayoutRes = a.getResourceId(R.styleable.ImageListPreference_itemLayout, 0);

            if (strIconTintKey != null) {
                // The fallback for a missing key is the current value, so a missing preference
                // keeps the tint at 0.
                iconTint = prefs.getInt(strIconTintKey, iconTint);
            }
            if (strBgColorKey != null) {
                backgroundColor = prefs.getInt(strBgColorKey, backgroundColor);
            }

            TypedArray ta = context.getResources().obtainTypedArray(paramId);
            for (int i = 0; i < ta.length(); ++i) {
                // A position that is not a resource yields 0, which the dialog rows replace with
                // defaultIconRes.
                iconResIds.add(ta.getResourceId(i, 0));
            }
            ta.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            a.recycle();
        }

        // This layout must supply image_list_widget_icon, which onBindView looks up.
        setWidgetLayoutResource(R.layout.image_list_widget);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        ImageView icon = view.findViewById(R.id.image_list_widget_icon);

        if (icon != null) {
            // The stored value is parsed as a decimal and used directly as an index into
            // iconResIds. Entry values must therefore be numeric positions, and a value of 0,
            // no value or one beyond the icon list leaves the icon unchanged.
            int iValue = getValue() == null ? 0 : Integer.parseInt(getValue());
            // For example, value "2" with three icons shows the third icon.
            if (iValue > 0 && iValue < iconResIds.size()) {
                icon.setImageResource((int) iconResIds.get(iValue));

                // Applied only when an icon is set: disabled rows draw it in dark grey, and
                // enabled rows clear any earlier filter.
                if (!isEnabled())
                    icon.setColorFilter(Color.DKGRAY, PorterDuff.Mode.SRC_IN);
                else
                    icon.clearColorFilter();
            }
        }
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        List items = new ArrayList();

        // getEntryValues must have at least as many items as getEntries, since both are indexed by
        // i.
        for (int i = 0, n = getEntries().length; i < n; ++i) {
            int iconRes = 0;
            if (iconResIds.size() > i) {
                iconRes = (int) iconResIds.get(i);
            }
            // A null stored value matches no entry, so no row is checked.
            if (getEntryValues()[i].equals(getValue())) {
                items.add(new EntryItem(getEntries()[i], iconRes,true));
            } else {
                items.add(new EntryItem(getEntries()[i], iconRes, false));
            }
        }

        int layoutRes = R.layout.image_list_item;
        if (itemLayoutRes != 0)
            layoutRes = itemLayoutRes;

        // The listener calls the inherited onClick(DialogInterface, int) implementation, bypassing
        // any override in this class.
        builder.setAdapter(new ImageAdapter(getContext(), layoutRes, items), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ImageListPreference.super.onClick(dialog, which);
            }
        });

        // This runs after setAdapter, so anything the superclass sets on the builder is applied
        // last.
        super.onPrepareDialogBuilder(builder);
    }

    @Override
    protected void showDialog(Bundle state) {
        super.showDialog(state);
        // Below API 14 the shown dialog is restyled with the context theme through DialogCompat.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            DialogCompat.applyTheme((AlertDialog) getDialog(), getContext().getTheme());
        }
    }

    /**
     * Builds dialog rows from layoutRes, which must contain image_list_title, image_list_icon and
     * image_list_radio views.
     */
    private class ImageAdapter extends ArrayAdapter {

        private int layoutRes;
        private List items;

        ImageAdapter(Context context, int layoutRes, List objects) {
            super(context, layoutRes, objects);
            this.layoutRes = layoutRes;
            this.items = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh;

            // A new row is inflated and its child views are cached in a ViewHolder tag; recycled
            // rows reuse that tag.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                try {
                    convertView = inflater.inflate(layoutRes, parent, false);
                    vh = new ViewHolder();
                    vh.title = convertView.findViewById(R.id.image_list_title);
                    vh.icon = convertView.findViewById(R.id.image_list_icon);
                    vh.radio = convertView.findViewById(R.id.image_list_radio);
                    convertView.setTag(vh);
                } catch (Exception e) {
                    e.printStackTrace();
                    // If inflation fails, the row falls back to ArrayAdapter's standard view.
                    return super.getView(position, null, parent);
                }
            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            // A recycled view without a ViewHolder tag is also rendered by ArrayAdapter.
            if (vh == null) {
                return super.getView(position, convertView, parent);
            }

            EntryItem item = (EntryItem) items.get(position);
            vh.title.setText(item.title);
            if (item.iconRes != 0) {
                vh.icon.setImageResource(item.iconRes);
            } else {
                vh.icon.setImageResource(defaultIconRes);
            }
            // Zero tint and zero background both mean the icon view is left as the layout defines
            // it.
            if (iconTint != 0) {
                vh.icon.setColorFilter(iconTint);
            }
            if (backgroundColor != 0) {
                vh.icon.setBackgroundColor(backgroundColor);
            }
            vh.radio.setChecked(item.checked);

            return convertView;
        }
    }

    /**
     * One dialog row: entry text, icon resource (0 for none) and whether it is the stored value.
     */
    private class EntryItem {
        private String title;
        private int iconRes;
        private boolean checked;

        EntryItem(CharSequence title, int iconRes, boolean checked) {
            // Entries come as CharSequence and are stored as plain strings.
            this(title.toString(), iconRes, checked);
        }

        EntryItem(String title, int iconRes, boolean checked) {
            this.title = title;
            this.iconRes = iconRes;
            this.checked = checked;
        }
    }

    /**
     * Caches the three child views of one row so getView avoids repeated lookups.
     */
    private class ViewHolder {
        TextView title;
        ImageView icon;
        RadioButton radio;
    }
}
