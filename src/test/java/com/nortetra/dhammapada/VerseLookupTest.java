/*
 * Checks VerseLookup's packed verse id, whose bits above the low 8 hold the zero-based chapter and
 * whose low 8 bits hold the verse within it. For example, id 0x0201 becomes find(context, 3, 1).
 * nextIndex and previousIndex walk these ids in order and wrap at the ends.
 */
package com.nortetra.dhammapada;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

@RunWith(RobolectricTestRunner.class)
public class VerseLookupTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void nextAndPreviousWalkEveryVerse() throws Exception {
        List<Integer> ids = new ArrayList<>();
        int id = 0;
        // Walks forward from 0 until nextIndex wraps back to 0. The cap of 100 ends the loop if it
        // never wraps.
        do {
            ids.add(id);
            VerseText verse = VerseLookup.find(context, (id >> 8) + 1, id & 0xFF);
            assertEquals("Verse " + verse.reference + ", first line.\nSecond line.", verse.text);
            id = VerseLookup.nextIndex(id);
        } while (id != 0 && ids.size() < 100);
        assertEquals(52, ids.size());
        assertEquals("22", VerseLookup.find(context, 2, 1).reference);
        // The loop left id at 0, so previousIndex wraps to the last id, and walking back gives the
        // recorded ids in reverse.
        for (int i = ids.size() - 1; i >= 0; i--) {
            id = VerseLookup.previousIndex(id);
            assertEquals(ids.get(i).intValue(), id);
        }
    }

    @Test
    public void aMissingVerseThrows() {
        // A verse index past the chapter's end and a chapter past the last both throw instead of
        // giving null.
        assertThrows(IndexOutOfBoundsException.class, () -> VerseLookup.find(context, 1, 2));
        assertThrows(IndexOutOfBoundsException.class, () -> VerseLookup.find(context, 27, 0));
    }
}
