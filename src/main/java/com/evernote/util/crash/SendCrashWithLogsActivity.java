/*
 * Builds a dialog that asks whether to send crash logs, with a message that links to the privacy
 * policy. The positive button either starts the forwarded intent, leaving the dialog open, or
 * sends the earlier crashes with true, dismisses and shows a toast. The negative button sends them
 * with false and dismisses. getDialog returns null, and the activity declares that no login is
 * required.
 */
package com.evernote.util.crash;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;

import com.evernote.constants.ServiceURLs;
import com.evernote.messages.Messages;
import com.evernote.ui.dialog.MaterialDialogActivity;
import com.evernote.util.SystemUtils;
import com.evernote.util.ToastUtils;
import com.obnevio.everconnection.R;

public class SendCrashWithLogsActivity extends MaterialDialogActivity {

    /**
     * The copy comes from the extra or, if absent, from the default string. It is used as a format
     * string whose first argument is the URL, and a second argument placeholder in it would make
     * String.format throw.
     */
    public final Spanned getMessageTextWithPrivacyPolicyLink() {
        String tmpl;
        tmpl = ServiceURLs.getPrivacyPolicyUrl(getAccount().info().getMarketingUrl());
        final String translatedCrash;
        if (getIntent().hasExtra(ENCrashDialogActivity.EXTRA_CRASH_LEGAL_COPY)) {
            translatedCrash = getIntent().getStringExtra(ENCrashDialogActivity.EXTRA_CRASH_LEGAL_COPY);
        } else {
            translatedCrash = getString(R.string.crash_dialog_send_logs_content);
        }
        // The result is parsed as HTML, so a link in the copy stays clickable.
        return Html.fromHtml(String.format(translatedCrash, tmpl));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText(R.string.crash_dialog_send_logs_title);

        setMessageText(getMessageTextWithPrivacyPolicyLink(), true);

        // Null when the crash dialog forwarded no start intent, which picks the send-and-dismiss
        // branch below.
        final Intent intent = getIntent().getParcelableExtra(ENCrashDialogActivity.EXTRA_START_ACTIVITY);

        setPositiveButton(R.string.crash_dialog_send_logs_send, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (intent != null) {
                    // In this branch nothing is sent and the dialog is not dismissed.
                    startActivity(intent);
                } else {
                    SystemUtils.sendPreviousCrashesToServer(true);
                    dismiss();
                    ToastUtils.showToast(R.string.logs_sent_successfully);
                }
            }
        });

        setNegativeButton(R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SystemUtils.sendPreviousCrashesToServer(false);
                dismiss();
            }
        });
    }

    @Override
    public Messages.Dialog getDialog() {
        return null;
    }

    @Override
    public boolean isLoginRequired() {
        return false;
    }
}
