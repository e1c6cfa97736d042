/*
 * Holds one immutable chapter summary, which VerseLookup builds from the chapter's header line and
 * its first verse line.
 */
package model;

/**
 * One chapter of the book as the verse picker lists it: its name, its number (from 1) and the
 * number of its first verse.
 */
public class VerseRef {
    public final String chapterName;
    public final int chapter;
    public final int verse;

    public VerseRef(String chapterName, int chapter, int verse) {
        this.chapterName = chapterName;
        this.chapter = chapter;
        this.verse = verse;
    }
}
