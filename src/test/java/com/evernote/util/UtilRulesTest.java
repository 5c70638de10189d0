/*
 * Collects small rule checks for several util helpers. They cover revision naming of files in a
 * temp directory, trimming in ArraysUtil, index and extension lookup in StringUtils, the project's
 * Optional and the height rule of SoftKeyboardStateHelper. Each test stands alone.
 */
package com.evernote.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evernote.util.function.Optional;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UtilRulesTest {

    @Test
    public void aTakenNameWithoutExtensionGetsTheNextRevision() throws Exception {
        // A fresh temp directory, so the bare name is free at first; each file created then moves
        // the next answer on by one revision, (1) then (2).
        File dir = Files.createTempDirectory("export").toFile();
        assertEquals("report", FileUtils.getNextFileRevisionName(dir, "report", false));
        assertTrue(new File(dir, "report").createNewFile());
        assertEquals("report (1)", FileUtils.getNextFileRevisionName(dir, "report", false));
        assertTrue(new File(dir, "report (1)").createNewFile());
        assertEquals("report (2)", FileUtils.getNextFileRevisionName(dir, "report", false));
    }

    @Test
    public void stripToSizeKeepsTheNewestEntries() {
        // A mutable list is needed because stripToSize changes the list itself, and Arrays.asList
        // alone is fixed-size. Keeping 2 of 5 drops the three oldest from the front.
        List<String> breadcrumbs = new LinkedList<>(Arrays.asList("1", "2", "3", "4", "5"));
        ArraysUtil.stripToSize(breadcrumbs, 2);
        assertEquals(Arrays.asList("4", "5"), breadcrumbs);
    }

    @Test
    public void stripOutNullDropsEmptyOnlyWhenAsked() {
        String[] values = {"a", null, "", "b"};
        // With false only null is removed; with true the empty string goes as well.
        assertArrayEquals(new String[]{"a", "", "b"}, ArraysUtil.stripOutNull(values, false));
        assertArrayEquals(new String[]{"a", "b"}, ArraysUtil.stripOutNull(values, true));
    }

    @Test
    public void getOutsideTheArrayIsNull() {
        String[] values = {"a"};
        assertEquals("a", ArraysUtil.get(values, 0));
        assertNull(ArraysUtil.get(values, 1));
        assertNull(ArraysUtil.get(values, -1));
    }

    @Test
    public void containsIgnoreCaseGivesTheIndex() {
        // Returns the match index like indexOf: content starts at 4 in rte.Content.set. A miss or
        // a null text gives -1.
        assertEquals(4, StringUtils.containsIgnoreCase("rte.Content.set", "content"));
        assertEquals(-1, StringUtils.containsIgnoreCase("paste", "find"));
        assertEquals(-1, StringUtils.containsIgnoreCase(null, "find"));
    }

    @Test
    public void extensionComesFromTheLastPathComponent() {
        // The dot in the directory a.b is ignored. A last component with no dot, or with nothing
        // after its final dot, gives null.
        assertEquals("pdf", StringUtils.pathExtensionForFilename("/a.b/file.pdf"));
        assertNull(StringUtils.pathExtensionForFilename("/a.b/file"));
        assertNull(StringUtils.pathExtensionForFilename("file."));
    }

    @Test
    public void implodeLeavesOutNullParts() {
        // The separator is placed only between kept parts, so a and c are joined by one UNION, not
        // two.
        assertEquals("a UNION c", StringUtils.implode(" UNION ", "a", null, "c"));
    }

    @Test
    public void optionalOrElseAndOrNull() {
        assertEquals(Boolean.TRUE, Optional.<Boolean>empty().orElse(true));
        assertNull(Optional.empty().orNull());
        assertTrue(Optional.of(1).isPresent());
        assertEquals(Optional.of("x"), Optional.of("x"));
    }

    /**
     * An empty Optional's get throws IllegalStateException, not the NoSuchElementException of
     * java.util.Optional.
     */
    @Test(expected = IllegalStateException.class)
    public void emptyOptionalHasNoValue() {
        Optional.empty().get();
    }

    @Test
    public void keyboardCountsAsShownAboveAQuarterOfTheHeight() {
        // By these numbers, a difference of 1000 out of 2000 is above a quarter (500) and counts
        // as shown, 100 is not, and a zero height counts as not shown.
        assertTrue(SoftKeyboardStateHelper.isKeyboardShown(2000, 1000));
        assertFalse(SoftKeyboardStateHelper.isKeyboardShown(2000, 1900));
        assertFalse(SoftKeyboardStateHelper.isKeyboardShown(0, 0));
    }
}
