/*
 * Shows the crash dialog and forwards its optional start intent and legal copy extras to the
 * send-logs dialog. Choosing help starts that dialog and clears the send flag. Declining only
 * finishes, so onDestroy sends the earlier crashes with a false argument.
 */
package com.evernote.util.crash;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import com.evernote.util.SystemUtils;
import com.obnevio.everconnection.R;

public class ENCrashDialogActivity extends Activity {

    public static final String EXTRA_START_ACTIVITY = "EXTRA_START_ACTIVITY";
    public static final String EXTRA_CRASH_LEGAL_COPY = "EXTRA_CRASH_LEGAL_COPY";

    /**
     * Decides whether onDestroy sends crashes. It starts true and is cleared by the help choice or
     * by recreation.
     */
    public boolean mSendCrashesOnOnDestroy = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.crash_dialog);

        final Intent i = new Intent(this, SendCrashWithLogsActivity.class);
        if (getIntent().hasExtra(EXTRA_START_ACTIVITY)) {
            // The cast picks the Parcelable overload of putExtra, since getParcelableExtra is
            // generic.
            i.putExtra(EXTRA_START_ACTIVITY, (Parcelable) getIntent().getParcelableExtra(EXTRA_START_ACTIVITY));
        }
        if (getIntent().hasExtra(EXTRA_CRASH_LEGAL_COPY)) {
            i.putExtra(EXTRA_CRASH_LEGAL_COPY, getIntent().getStringExtra(EXTRA_CRASH_LEGAL_COPY));
        }

        findViewById(R.id.help_fix_issue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSendCrashesOnOnDestroy = false;
                startActivity(i);
                finish();
            }
        });

        findViewById(R.id.no_thanks).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // A recreated instance never sends. The instance destroyed before it still had the flag
        // set and already sent.
        if (savedInstanceState != null) {
            mSendCrashesOnOnDestroy = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mSendCrashesOnOnDestroy) {
            SystemUtils.sendPreviousCrashesToServer(false);
        }
    }

}
