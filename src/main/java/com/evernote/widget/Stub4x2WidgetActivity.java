/*
 * Shows a large dialog that describes the stub widget and offers two buttons. The negative button
 * only dismisses the dialog. The positive button calls SystemUtils.openAppDetailsSettings with
 * this activity as context and then dismisses. getDialog returns null, so no Messages dialog is
 * tied to this activity.
 */
package com.evernote.widget;

import android.os.Bundle;
import android.view.View;

import com.evernote.messages.Messages;
import com.evernote.ui.dialog.MaterialLargeDialogActivity;
import com.evernote.util.SystemUtils;
import com.obnevio.everconnection.R;

public class Stub4x2WidgetActivity extends MaterialLargeDialogActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMessageText(R.string.stub_widget_description);
        setNegativeButton(R.string.no_thanks_stub_widget, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setPositiveButton(R.string.go_to_settings_stub_widget, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SystemUtils.openAppDetailsSettings(Stub4x2WidgetActivity.this);
                dismiss();
            }
        });
    }

    @Override
    public Messages.Dialog getDialog() {
        return null;
    }
}
