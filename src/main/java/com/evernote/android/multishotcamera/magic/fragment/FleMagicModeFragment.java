/*
 * Displays a tappable explanation of the automatic mode. As soon as its view is created it records
 * in MagicPref that it was shown, so shouldShow returns false from then on even if the user never
 * taps it. A tap, or a back press while it is visible, removes the fragment.
 */
package com.evernote.android.multishotcamera.magic.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.multishotcamera.R;
import com.evernote.android.multishotcamera.magic.data.MagicPref;

/**
 * First launch explanation of the automatic (magic) mode, shown once per install over the preview. A tap closes it.
 */
public class FleMagicModeFragment extends BaseMagicFragment {

    private static final String PREF_SHOWN = "FLE_MAGIC_MODE_SHOWN";

    /**
     * @return {@code true} if the explanation was never shown
     */
    public static boolean shouldShow(@NonNull Context context) {
        return !MagicPref.getBoolean(context, PREF_SHOWN, false);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        TextView view = new TextView(inflater.getContext());
        view.setGravity(Gravity.CENTER);
        view.setText(R.string.amsc_automatic_mode);
        view.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.amsc_vd_mode_auto, 0, 0);
        view.setClickable(true);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Written when the view is created rather than on dismissal, so a screen that is closed
        // any other way still counts as shown.
        MagicPref.setBoolean(view.getContext(), PREF_SHOWN, true);
    }

    public boolean isShowing() {
        // Counts as showing only while attached, with a view that isn't hidden.
        return isAdded() && getView() != null && getView().getVisibility() == View.VISIBLE;
    }

    @Override
    public boolean onBackPressed() {
        if (isShowing()) {
            dismiss();
            return true;
        }
        // When not showing, back is left to the activity.
        return false;
    }

    private void dismiss() {
        // The fragment manager is null once the fragment is detached, and then there is nothing to
        // remove.
        if (getFragmentManager() != null) {
            // Allowing state loss means a removal after the activity saved its state doesn't
            // throw, though it may not be kept on restore.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
