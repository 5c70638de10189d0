/*
 * Base for a command with a fixed id that produces a script string, plus a shared static atomic
 * counter.
 */
package com.evernote.note.composer.richtext.ce;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class WebViewCommand {

    public static final AtomicInteger counter = new AtomicInteger();

    public final int mId;

    public WebViewCommand(int id) {
        mId = id;
    }

    public int getId() {
        return mId;
    }

    public abstract String script();
}
