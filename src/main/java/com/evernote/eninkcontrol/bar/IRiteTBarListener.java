/*
 * Callbacks a button bar sends on button changes, clicks and long clicks.
 */
package com.evernote.eninkcontrol.bar;

public interface IRiteTBarListener {
    public void onButtonsChanged();

    public void onButtonClicked(RiteTButton button);

    public boolean onButtonLongClicked(RiteTButton button);
}
