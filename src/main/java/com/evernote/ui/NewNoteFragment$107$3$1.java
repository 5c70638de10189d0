package com.evernote.ui;

import com.evernote.note.composer.richtext.RichTextComposerCe;
import com.evernote.util.function.Consumer;

/**
 * setSelection is given this callback. It inserts a block placeholder and ignores the Integer it
 * receives.
 */
public class NewNoteFragment$107$3$1 implements Consumer<Integer>
{
    public final NewNoteFragment$107$3 insertTask;
    public final RichTextComposerCe richTextComposerCe;

    public NewNoteFragment$107$3$1( NewNoteFragment$107$3 insertTask, RichTextComposerCe richTextComposerCe)
    {
        this.insertTask = insertTask;
        this.richTextComposerCe = richTextComposerCe;
    }

    @Override
    public void accept( Integer num)
    {
        this.richTextComposerCe.mCommandDispatcher.insertBlockPlaceHolder();
    }
}
