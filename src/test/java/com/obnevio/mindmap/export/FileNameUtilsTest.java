/*
 * Checks FileNameUtils on two jobs: making a name valid for FAT, and picking a free name for an
 * export file.
 */
package com.obnevio.mindmap.export;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileNameUtilsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void replacesCharactersThatFatDoesNotAllow() {
        // Each of /, : and ? becomes _, and an empty name gives (invalid).
        assertEquals("a_b_c_.png", FileNameUtils.INSTANCE.buildValidFatFilename("a/b:c?.png"));
        assertEquals("(invalid)", FileNameUtils.INSTANCE.buildValidFatFilename(""));
    }

    @Test
    public void numbersANameThatIsTaken() throws IOException {
        File file = new File(folder.getRoot(), "Plan.png");
        // A file that does not exist yet is returned unchanged; with Plan.png and Plan (1).png
        // taken, the counter goes to (2), placed before the extension.
        assertEquals(file, FileNameUtils.INSTANCE.resolveDuplicateName(file));
        file.createNewFile();
        new File(folder.getRoot(), "Plan (1).png").createNewFile();
        assertEquals(new File(folder.getRoot(), "Plan (2).png"), FileNameUtils.INSTANCE.resolveDuplicateName(file));
    }
}
