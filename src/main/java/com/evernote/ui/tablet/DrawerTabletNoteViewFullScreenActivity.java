/*
 * Shows the phone drawer note view inside the tablet drawer shell layout.
 */
package com.evernote.ui.tablet;

import com.evernote.ui.phone.DrawerNoteViewActivity;
import com.obnevio.everconnection.R;

public class DrawerTabletNoteViewFullScreenActivity extends DrawerNoteViewActivity {

    @Override
    public int getLayoutId() {
        return R.layout.fragment_shell_drawer_tablet;
    }

}
