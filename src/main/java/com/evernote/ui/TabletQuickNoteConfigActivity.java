/*
 * Tablet variant of the quick-note config screen: it swaps in the tablet layout and, on finish,
 * slides the screen out toward the bottom.
 */
package com.evernote.ui;

import com.obnevio.everconnection.R;

public class TabletQuickNoteConfigActivity extends QuickNoteConfigActivity {

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.slide_out_bottom);
    }

    @Override
    public int getContentView() {
        return R.layout.quick_note_config_tablet;
    }
}
