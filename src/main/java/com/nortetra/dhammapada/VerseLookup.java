/*
 * Parses the verse asset on first use into two parallel static lists: one summary per chapter, and
 * each chapter's verse texts. load fills both on its first call and does nothing after; loadVerses
 * and find both go through it. nextIndex and previousIndex step a packed id through the fixed
 * CHAPTER_SIZES table and wrap at the book's ends, without reading the asset.
 */
package com.nortetra.dhammapada;

import android.content.Context;

import model.VerseRef;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The book's verses, read once from the asset verses.txt. There a line "# name" starts a chapter,
 * and each line after it is one verse: its number, a tab, then its lines separated by tabs.
 * A verse id packs chapter-1 in bits 8-15 and the verse's position in its chapter in bits 0-7.
 */
public class VerseLookup {
    /** Verses in each chapter, in order; they match verses.txt. */
    private static final int[] CHAPTER_SIZES = {2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2};

    private static ArrayList<VerseRef> chapters;
    private static List<List<VerseText>> verses;

    private static synchronized void load(Context context) throws IOException {
        // chapters serves as the loaded flag and is assigned last. A failed read therefore leaves
        // both fields null, and the next call tries again.
        if (chapters != null) return;
        ArrayList<VerseRef> refs = new ArrayList<>();
        List<List<VerseText>> texts = new ArrayList<>();
        String name = null;
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                context.getAssets().open("verses.txt"), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                if (line.startsWith("# ")) {
                    name = line.substring(2);
                    texts.add(new ArrayList<>());
                } else if (!line.isEmpty()) {
                    String[] parts = line.split("\t", 2);
                    // A verse line before any header finds no chapter here and throws. A line with
                    // no tab has no parts[1] and throws as well.
                    List<VerseText> chapter = texts.get(texts.size() - 1);
                    // Only a chapter's first verse adds a VerseRef, numbered from 1 by the list
                    // size. A chapter with no verses gets no entry.
                    if (chapter.isEmpty())
                        refs.add(new VerseRef(name, texts.size(), Integer.parseInt(parts[0])));
                    // For example, "33\tVerse 33, first line.\tSecond line." gives reference "33"
                    // and text "Verse 33, first line.\nSecond line.".
                    chapter.add(new VerseText(parts[1].replace('\t', '\n'), parts[0]));
                }
            }
        }
        verses = texts;
        chapters = refs;
    }

    /**
     * One entry a chapter, in order.
     */
    public static ArrayList<VerseRef> loadVerses(Context context) {
        try {
            load(context);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return chapters;
    }

    /**
     * The verse at position verse (from 0) of chapter (from 1); throws when there is none.
     */
    public static VerseText find(Context context, int chapter, int verse) throws IOException {
        load(context);
        return verses.get(chapter - 1).get(verse);
    }

    public static int nextIndex(int id) {
        // For id 1 the chapter index is 0 and the position becomes 1+1=2. That reaches
        // CHAPTER_SIZES[0]=2, so it moves to chapter 1, position 0, and returns 256. From the last
        // chapter the modulo wraps to chapter 0. A chapter index of 26 or more throws.
        int chapter = (id & 0xFF00) >> 8;
        int verse = (id & 0xFF) + 1;
        if (verse >= CHAPTER_SIZES[chapter]) {
            verse = 0;
            chapter = (chapter + 1) % CHAPTER_SIZES.length;
        }
        return chapter * 256 + verse;
    }

    public static int previousIndex(int id) {
        int chapter = (id & 0xFF00) >> 8;
        int verse = (id & 0xFF) - 1;
        if (verse < 0) {
            // For id 0 the chapter index becomes (0+26-1)%26 = 25 and the position its last one,
            // 1, giving 25*256+1 = 6401.
            chapter = (chapter + CHAPTER_SIZES.length - 1) % CHAPTER_SIZES.length;
            verse = CHAPTER_SIZES[chapter] - 1;
        }
        return chapter * 256 + verse;
    }
}
