/*
 * Fills the picker's rows from the chapter list, replacing each row's default text with one shared
 * format.
 */
package model;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of the verse picker: each VerseRef formatted with the format given to setFormat, which
 * takes the chapter name, the chapter and the first verse.
 */
public class VerseAdapter extends ArrayAdapter<VerseRef> {
    /**
     * The format is static, so one setFormat call changes the rows of every adapter. The default
     * shows only the chapter name, because String.format ignores extra arguments.
     */
    private static String format = "%s";

    public VerseAdapter(Context context, int layout, List<VerseRef> verses) {
        super(context, layout, verses);
    }

    public static void setFormat(String format) {
        VerseAdapter.format = format;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The root of the row layout must be a TextView for this cast to work.
        TextView view = (TextView) super.getView(position, convertView, parent);
        VerseRef ref = getItem(position);
        view.setText(String.format(format, ref.chapterName, ref.chapter, ref.verse));
        return view;
    }
}
