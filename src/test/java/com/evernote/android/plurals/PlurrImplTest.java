/*
 * Exercises PlurrImpl formatting. The locale passed to the constructor picks the plural rule, and
 * format takes a template followed by name and value pairs. {NAME} inserts a value,
 * {NAME_PLURAL:...} chooses among pipe-separated forms by the plural category of NAME, and
 * {NAME:...} chooses by the number itself. A value missing from the pairs, or an unclosed brace,
 * raises IllegalArgumentException.
 */
package com.evernote.android.plurals;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PlurrImplTest {

    @Test
    public void englishPluralAndPlaceholder() {
        PlurrImpl plurr = new PlurrImpl("en");
        String template = "{N_PLURAL:{N} file|{N} files}";
        // English has two forms: 1 takes the first, while 0 and 5 both take the second.
        assertEquals("1 file", plurr.format(template, "N", "1"));
        assertEquals("0 files", plurr.format(template, "N", "0"));
        assertEquals("5 files", plurr.format(template, "N", "5"));
    }

    @Test
    public void russianHasThreeForms() {
        PlurrImpl plurr = new PlurrImpl("ru");
        String template = "{N_PLURAL:{N} a|{N} b|{N} c}";
        // 21 ends in 1 but not 11, so it takes the first form. 3 takes the second, and 12 falls in
        // the teens, so it takes the third.
        assertEquals("21 a", plurr.format(template, "N", "21"));
        assertEquals("3 b", plurr.format(template, "N", "3"));
        assertEquals("12 c", plurr.format(template, "N", "12"));
    }

    @Test
    public void chineseHasOneForm() {
        // Chinese has a single form, so 2 still picks the first.
        assertEquals("2 x", new PlurrImpl("zh").format("{N_PLURAL:{N} x|{N} y}", "N", "2"));
    }

    /** A choice beyond the forms takes the last form; forms may hold further choices. */
    @Test
    public void nestedChoiceAndLastForm() {
        PlurrImpl plurr = new PlurrImpl("en");
        // The outer choice indexes by X directly. 0 picks No files, and 7 lies past the three
        // forms, so it takes the last, whose nested X_PLURAL then picks files.
        String template = "{X:No files|One file|{X} {X_PLURAL:file|files}} in {M}";
        assertEquals("No files in A", plurr.format(template, "X", "0", "M", "A"));
        assertEquals("7 files in B", plurr.format(template, "X", "7", "M", "B"));
    }

    @Test(expected = IllegalArgumentException.class)
    public void missingValueFails() {
        // M has no value among the pairs.
        new PlurrImpl("en").format("{N} and {M}", "N", "1");
    }

    @Test(expected = IllegalArgumentException.class)
    public void unclosedPlaceholderFails() {
        // The opening brace is never closed.
        new PlurrImpl("en").format("{N_PLURAL:a|b", "N", "1");
    }
}
