/*
 * Holds one parsed verse as two immutable strings: the text with '\n' line breaks, and its number
 * from the book.
 */
package com.nortetra.dhammapada;

/**
 * One verse: its lines split by '\n', and its number as the book gives it.
 */
public class VerseText {
    public final String text;
    public final String reference;

    public VerseText(String text, String reference) {
        this.text = text;
        this.reference = reference;
    }
}
