package com.nortetra.dhammapada;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import model.VerseAdapter;
import model.VerseRef;
import res.StringIds;
import res.WidgetLayouts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

@RunWith(RobolectricTestRunner.class)
public class VerseLookupTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void pickerListsTheChaptersByNameWithTheirFirstVerse() {
        List<VerseRef> chapters = VerseLookup.loadVerses(context);
        assertEquals(26, chapters.size());
        assertEquals(383, chapters.get(25).verse);
        VerseAdapter.setFormat(context.getString(StringIds.verseFormat));
        TextView row = (TextView) new VerseAdapter(context, WidgetLayouts.verseItem, chapters)
                .getView(2, null, new FrameLayout(context));
        assertEquals("3. Citta (The Mind), from verse 33", row.getText().toString());
    }

    @Test
    public void nextAndPreviousWalkEveryVerse() throws Exception {
        List<Integer> ids = new ArrayList<>();
        int id = 0;
        do {
            ids.add(id);
            VerseText verse = VerseLookup.find(context, (id >> 8) + 1, id & 0xFF);
            assertEquals("Verse " + verse.reference + ", first line.\nSecond line.", verse.text);
            id = VerseLookup.nextIndex(id);
        } while (id != 0 && ids.size() < 100);
        assertEquals(52, ids.size());
        assertEquals("22", VerseLookup.find(context, 2, 1).reference);
        for (int i = ids.size() - 1; i >= 0; i--) {
            id = VerseLookup.previousIndex(id);
            assertEquals(ids.get(i).intValue(), id);
        }
    }

    @Test
    public void aMissingVerseThrows() {
        assertThrows(IndexOutOfBoundsException.class, () -> VerseLookup.find(context, 1, 2));
        assertThrows(IndexOutOfBoundsException.class, () -> VerseLookup.find(context, 27, 0));
    }
}
