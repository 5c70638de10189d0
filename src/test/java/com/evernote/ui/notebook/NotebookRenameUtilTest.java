/*
 * Covers both error paths of NotebookRenameUtil: checkName classifies a raw name and returns -1
 * when it passes, and toErrorKind maps a NotebookUtil create error onto the same ERR_ constants.
 */
package com.evernote.ui.notebook;

import static org.junit.Assert.assertEquals;

import com.evernote.provider.NotebookUtil;

import org.junit.Test;

/** The name rules of a renamed notebook match those of a new one (NotebookUtil.createNotebook). */
public class NotebookRenameUtilTest {

    @Test
    public void checkNameGivesTheErrorKindOfABadName() {
        assertEquals(NotebookRenameUtil.ERR_EMPTY, NotebookRenameUtil.checkName(""));
        // A 101-character name, made by filling a char array of '\0' and replacing each with 'a'.
        assertEquals(NotebookRenameUtil.ERR_SIZE, NotebookRenameUtil.checkName(new String(new char[101]).replace('\0', 'a')));
        assertEquals(NotebookRenameUtil.ERR_INVALID, NotebookRenameUtil.checkName(" Work"));
        assertEquals(-1, NotebookRenameUtil.checkName("My Work"));
    }

    @Test
    public void createErrorsMapToTheDialogErrorKinds() {
        assertEquals(NotebookRenameUtil.ERR_EXISTS,
                NotebookRenameUtil.toErrorKind(NotebookUtil.NewNotebookResult.Error.NAME_EXISTS));
        assertEquals(NotebookRenameUtil.ERR_INVALID,
                NotebookRenameUtil.toErrorKind(NotebookUtil.NewNotebookResult.Error.NAME_INVALID));
    }
}
