/*
 * Wraps a fixed script as a WebViewCommand; without an explicit id, each command takes the current
 * value of counter and advances it.
 */
package com.evernote.note.composer.richtext.ce;

public class JsCommand extends WebViewCommand {

    public final String script;

    public JsCommand(String script) {
        this(script, counter.getAndIncrement());
    }

    public JsCommand(final String script, final int id) {
        super(id);
        this.script = script;
    }

    @Override
    public String script() {
        return script;
    }

    @Override
    public String toString() {
        return script;
    }
}
