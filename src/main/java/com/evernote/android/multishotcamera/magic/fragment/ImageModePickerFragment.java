/*
 * Shows the image modes as a full-screen vertical list and reports the mode the user taps to the
 * host activity. The host must implement Callback, because onAttach casts the context to it. The
 * mode that is current when the fragment is created travels in the arguments and marks its row as
 * selected. A tap on a row, a tap beside the rows and the back key all remove the fragment through
 * close(); a tap on a row also reports its mode afterwards.
 */
package com.evernote.android.multishotcamera.magic.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.evernote.android.multishotcamera.magic.image.ImageMode;

/**
 * Full screen list of the image modes. The chosen mode goes to the host's {@link Callback}; back closes the list.
 */
public class ImageModePickerFragment extends Fragment implements BackPressFragment {

    /**
     * Implemented by the activity hosting the fragment; it receives the mode picked in the list.
     */
    public interface Callback {
        void onImageModeChanged(ImageMode mode);
    }

    private static final String EXTRA_IMAGE_MODE = "EXTRA_IMAGE_MODE";

    /**
     * A null mode is allowed and simply leaves every row unselected.
     */
    public static ImageModePickerFragment create(@Nullable ImageMode current) {
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_IMAGE_MODE, current);
        ImageModePickerFragment fragment = new ImageModePickerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private Callback mCallback;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A host that doesn't implement Callback makes this cast throw ClassCastException when the
        // fragment is attached.
        mCallback = (Callback) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Context context = inflater.getContext();
        // Missing arguments are treated like a null mode, so no row is marked.
        ImageMode current = getArguments() == null ? null : getArguments().<ImageMode>getParcelable(EXTRA_IMAGE_MODE);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        // Being clickable, the background takes the touches that miss the rows, so they close the
        // list and don't reach the views underneath.
        layout.setClickable(true);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });

        // One TextView per mode, with the mode's icon to the left of its label.
        for (final ImageMode mode : ImageMode.forReleaseType(false, false)) {
            TextView item = new TextView(context);
            item.setText(mode.getLabel(context));
            item.setCompoundDrawablesWithIntrinsicBounds(mode.getIconRes(), 0, 0, 0);
            // Modes are compared by identity, which is enough for enum-like constants.
            item.setSelected(mode == current);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    close();
                    // close() only commits a removal, so the callback still runs on this fragment
                    // while it is attached.
                    mCallback.onImageModeChanged(mode);
                }
            });
            layout.addView(item);
        }
        return layout;
    }

    @Override
    public boolean onBackPressed() {
        // When the fragment isn't attached there is nothing to close, so the press isn't consumed.
        if (!isAdded()) {
            return false;
        }
        close();
        return true;
    }

    private void close() {
        // The manager is null once the fragment is detached, and then there is nothing to remove.
        if (getFragmentManager() != null) {
            // Allowing state loss lets the removal go through even after the activity has saved
            // its state, for example when a tap arrives late.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
