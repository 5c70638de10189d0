/*
 * Shows a LinkedIn sign-in prompt within the card scan flow, limited to MAX_SHOW_COUNT displays
 * counted in Preferences. The close button and a successful sign-in both end in close(), which
 * removes the fragment through ActivityVisibilityHelper and increments the stored count that
 * canShow compares with the limit. Sign-in starts LinkedInAuthActivity for a result; on RESULT_OK
 * the host reloads LinkedIn data before closing.
 */
package com.evernote.cardscan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.evernote.Preferences;
import com.evernote.android.multishotcamera.util.ActivityVisibilityHelper;
import com.evernote.ui.BetterFragment;
import com.evernote.ui.LinkedInAuthActivity;
import com.obnevio.everconnection.R;

public class MagicCardscanLinkedInFragment extends BetterFragment<MagicCardscanActivity> {

    public static final String TAG = "MagicCardscanLinkedInFragment";

    public static final int LINKED_IN_REQUEST_CODE = 9;

    public static final String KEY_SHOW_COUNT = "LinkedInBusinessCardLogin";

    //Display at most twice
    public static final int MAX_SHOW_COUNT = 2;

    /**
     * With the default count 0, only counts 0 and 1 pass, so the prompt can be shown twice.
     */
    public static boolean canShow(){
        return Preferences.getIntValue(KEY_SHOW_COUNT, 0) < MAX_SHOW_COUNT;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast fails if the host is any other activity.
        mActivity = (MagicCardscanActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_magic_cardscan_linked_in, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.close_linkedin: {
                        close();
                        break;
                    }
                    case R.id.sign_in_linkedin: {
                        // The result comes back to this fragment's onActivityResult under
                        // LINKED_IN_REQUEST_CODE.
                        startActivityForResult(LinkedInAuthActivity.createIntent(getAccount()), LINKED_IN_REQUEST_CODE);

                        break;
                    }
                }
            }
        };

        view.findViewById(R.id.close_linkedin).setOnClickListener(listener);
        view.findViewById(R.id.sign_in_linkedin).setOnClickListener(listener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled sign-in leaves the prompt open and the count unchanged; other request codes
        // go to the superclass.
        if (requestCode == LINKED_IN_REQUEST_CODE) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    mActivity.reloadLinkedInDataFromField();
                    close();
                    break;
                case Activity.RESULT_CANCELED:
                default:
                    break;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public String getFragmentName() {
        return TAG;
    }

    @Override
    public int getDialogId() {
        return 0;
    }

    /**
     * When detached nothing is removed and the count is not incremented; otherwise each close
     * counts as one display, whichever button led here.
     */
    public void close() {
        if (mActivity != null) {
            ActivityVisibilityHelper.get(mActivity).removeFragment(this, 0);


            Preferences.writeInt(KEY_SHOW_COUNT, Preferences.getIntValue(KEY_SHOW_COUNT, 0) + 1);
        }
    }
}
